// Stand-in for the outside library org.cny.awf: synchronous HTTP, the callback has run when the call returns.
package org.cny.awf.net.http;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SyncH {

	public static void doGet(String url, HCallback<?> cb) {
		doGet(url, null, cb);
	}

	public static void doGet(String url, List<BasicNameValuePair> args, HCallback<?> cb) {
		H.run(new CBase("GET", url, args), cb, H.INLINE);
	}

	public static void doPost(String url, List<BasicNameValuePair> args, HCallback<?> cb) {
		H.run(new CBase("POST", url, null).form(args), cb, H.INLINE);
	}
}
