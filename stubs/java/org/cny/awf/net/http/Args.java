// Stand-in for the outside library org.cny.awf: chained request arguments.
package org.cny.awf.net.http;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class Args {

	public static V A(String k, Object v) {
		return new V().A(k, v);
	}

	public static class V extends ArrayList<BasicNameValuePair> {
		private static final long serialVersionUID = 1L;

		public V A(String k, Object v) {
			this.add(new BasicNameValuePair(k, String.valueOf(v)));
			return this;
		}
	}
}
