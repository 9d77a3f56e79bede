// Stand-in for the outside library org.cny.awf: the status and headers of an HTTP response.
package org.cny.awf.net.http;

import java.util.Map;
import java.util.TreeMap;

public class HResp {
	public int code;
	protected final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	/** Header names match case-insensitively; a repeated header keeps its first value. */
	public Map<String, String> getHeaders() {
		return headers;
	}
}
