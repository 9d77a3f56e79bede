package com.talrolix.tools;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 全局共享的HttpClient：线程安全、保留会话Cookie，按系统代理设置联网
 */
public class MyHttpClient {
	private static DefaultHttpClient client;

	public static synchronized DefaultHttpClient getHttpClient() {
		if (client == null) {
			client = new SystemDefaultHttpClient();
			HttpParams params = client.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
		}
		return client;
	}
}
