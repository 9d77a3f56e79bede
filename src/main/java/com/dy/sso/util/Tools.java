package com.dy.sso.util;

import java.util.regex.Pattern;

public class Tools {
	// Local part of at most 64 characters, then a dotted domain.
	private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]{1,64}@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	public static boolean isValidEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/** 11 digits starting with 1. */
	public static boolean isMobileNO(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}
}
