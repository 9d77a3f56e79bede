// Stand-in for the outside library org.cny.awf: synchronous GET of a list reply.
package org.cny.awf.net.http.cres;

import com.google.gson.Gson;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.HResp;

public class SyncH {

	/** The parsed envelope; transport and parse failures are thrown. */
	public static <T> CRes<List<T>> doGetLS(String url, List<BasicNameValuePair> args, Class<T> cls) throws Exception {
		String body = new CBase("GET", url, args).exec(new HResp(), null, null);
		return new Gson().fromJson(body, CRes.listOf(cls));
	}
}
