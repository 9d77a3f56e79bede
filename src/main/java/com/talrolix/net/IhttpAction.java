/*
 * Declares an HTTP call that takes a URL, a parameter map and a type, and returns the response
 * text.
 */
package com.talrolix.net;

import java.util.Map;

public interface IhttpAction {
	public String doHttp(String surl, Map<String, Object> paramsMap, String _type);
}
