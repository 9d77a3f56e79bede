// Stand-in for the outside library org.cny.awf: string and stream helpers.
package org.cny.awf.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.cny.awf.net.http.CBase;

public class Util {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNoEmpty(String s) {
		return !isNullOrEmpty(s);
	}

	/** Reads in to its end as UTF-8 text and closes it. */
	public static String readAll(InputStream in) throws IOException {
		try (InputStream i = in) {
			return new String(CBase.readAll(i), StandardCharsets.UTF_8);
		}
	}
}
