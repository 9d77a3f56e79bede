/*
 * Sends a form-encoded POST to baseUrl joined with _type and returns the response body as text.
 * Each map entry becomes one form field from its key and its toString value. Only a 200 status
 * yields a body; any other status, or a protocol or I/O failure, returns null.
 */
package com.talrolix.net;

import com.talrolix.tools.MyHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;

public class IMPhttpAction implements IhttpAction {

	@Override
	public String doHttp(String baseUrl, Map<String, Object> paramsMap, String _type) {
		String responseBody = null;
		HttpClient client = MyHttpClient.getHttpClient();
		// The URL is plain concatenation, so a base of "/api/" and a type of "list" give
		// "/api/list"; any separator has to be in one of them.
		HttpPost post = new HttpPost(baseUrl + _type);
		List<NameValuePair> parms = new ArrayList<NameValuePair>();
		// paramsMap must not be null, and an empty map sends an empty form; a null value throws
		// NullPointerException at toString, and that exception is not caught here.
		if (!paramsMap.isEmpty()) {
			Set<String> _kset = paramsMap.keySet();
			Iterator<String> strItor = _kset.iterator();
			while (strItor.hasNext()) {
				String _key = strItor.next();
				Object val = paramsMap.get(_key);
				NameValuePair nvp = new BasicNameValuePair(_key, val.toString());
				parms.add(nvp);
			}
		}
		try {
			HttpEntity entity = new UrlEncodedFormEntity(parms);
			post.setEntity(entity);
			ResponseHandler<String> resh = new BasicResponseHandler();
			HttpResponse resHttp = client.execute(post);
			StatusLine stateLine = resHttp.getStatusLine();
			if (stateLine.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity he = resHttp.getEntity();
				InputStream is = he.getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String line = null;
				try {
					// readLine drops line breaks, so a body of two lines comes back as one joined
					// string.
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
				} catch (IOException ioe) {
					// a partially read body is discarded and the request reports failure
					throw ioe;
				} finally {
					// Closing the reader also ends use of the entity stream; a failure while
					// closing is ignored so it cannot replace the result or the read error.
					try {
						br.close();
					} catch (Exception ce) {

					}
				}
				responseBody = sb.toString();
			}
		} catch (ClientProtocolException e) {
			// Callers cannot tell a failure from a non-200 reply, because both end as null.
			responseBody = null;
		} catch (IOException e) {
			responseBody = null;
		}
		return responseBody;
	}
}
