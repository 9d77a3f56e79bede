package com.dy.imsa.bean;

import com.google.gson.Gson;

/**
 * System notification carried as JSON content of a type 101 message; title and content are HTML.
 */
public class Notify {

	public String title;
	public String content;

	/**
	 * Throws on content that is not a JSON object.
	 */
	public static Notify fromJson(String json) {
		return new Gson().fromJson(json, Notify.class);
	}
}
