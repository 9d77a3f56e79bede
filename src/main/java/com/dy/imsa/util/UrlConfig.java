/*
 * Builds service endpoint URLs by joining a fixed path to a prefix looked up by key in a shared
 * CustomUrlPrefix. init must run first, because every getter dereferences that static field.
 */
package com.dy.imsa.util;

public class UrlConfig {

	private static CustomUrlPrefix urlPrefix;

	public static void init(CustomUrlPrefix prefix) {
		// Replaces any earlier prefix. Getters read the field on each call, so URLs built later
		// use the new prefix.
		urlPrefix = prefix;
	}

	public static String getKuxiaoVersionUrl() {
		return urlPrefix.getUrlPrefix("rcp") + "smap?key=version";
	}

	public static String getGuideStudyUrl() {
		return urlPrefix.getUrlPrefix("rcp") + "usr/guide-merge";
	}

	public static String getHelpStudyUrl() {
		return urlPrefix.getUrlPrefix("rcp") + "usr/help-merge";
	}

	public static String getRelationShipUrl() {
		return urlPrefix.getUrlPrefix("rcp") + "usr/get-chat-rel";
	}

	/**
	 * Uses the "SRV-I" prefix key rather than "rcp", and its path has no "usr/" segment.
	 */
	public static String getStudyGroupUrl() {
		return urlPrefix.getUrlPrefix("SRV-I") + "get-grp-info";
	}

	public static String getAddEvaluationUrl() {
		return urlPrefix.getUrlPrefix("rcp") + "usr/create-style";
	}

	public static void throwIllegalStateException() {
		throw new IllegalStateException("UrlConfig not initialized");
	}
}
