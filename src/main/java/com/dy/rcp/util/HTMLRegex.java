package com.dy.rcp.util;

/**
 * Turns an HTML message body into plain text.
 */
public class HTMLRegex {

	/**
	 * Drops script and style blocks and every tag, and trims the rest.
	 */
	public static String delHTMLTag(String html) {
		return html.replaceAll("(?is)<script[^>]*?>.*?</script>", "")
				.replaceAll("(?is)<style[^>]*?>.*?</style>", "")
				.replaceAll("<[^>]+>", "").trim();
	}
}
