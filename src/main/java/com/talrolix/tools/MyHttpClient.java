/*
 * Creates one DefaultHttpClient on the first call and returns that same instance to every caller;
 * synchronized keeps two threads from building two clients. The pooling connection manager lets
 * requests run from several threads, and the route planner follows the default ProxySelector.
 */
package com.talrolix.tools;

import java.net.ProxySelector;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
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
			SchemeRegistry reg = new SchemeRegistry();
			// The only scheme registered is "http", on port 80.
			reg.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
			client = new DefaultHttpClient(new PoolingClientConnectionManager(reg));
			client.setRoutePlanner(new ProxySelectorRoutePlanner(reg, ProxySelector.getDefault()));
			HttpParams params = client.getParams();
			// Timeouts are in milliseconds: 10 s to connect and 20 s while waiting for data.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
		}
		return client;
	}
}
