// Stand-in for the outside library org.cny.awf: asynchronous HTTP over HttpURLConnection (honours the JVM proxy properties).
package org.cny.awf.net.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicNameValuePair;
import org.cny.jwf.hook.Hooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The request runs on a worker thread and the callbacks on the main thread. A GET reply is cached
 * (unless the args hold _hc_=NO) and handed to onError when the same request fails later.
 */
public class H {
	private static final Logger L = LoggerFactory.getLogger(H.class);
	public static Context CTX;
	public static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "H-worker");
		t.setDaemon(true);
		return t;
	});
	static final Executor INLINE = Runnable::run;
	static final Executor MAIN = r -> new Handler(Looper.getMainLooper()).post(r);

	public static void doGet(String url, HCallback<?> cb) {
		doGet(url, null, cb);
	}

	public static void doGet(String url, List<BasicNameValuePair> args, HCallback<?> cb) {
		async(new CBase("GET", url, args), cb);
	}

	public static void doPost(String url, HCallback<?> cb) {
		doPost(url, null, cb);
	}

	public static void doPost(String url, List<BasicNameValuePair> args, HCallback<?> cb) {
		async(new CBase("POST", url, null).form(args), cb);
	}

	/** Uploads bmp as JPEG in the multipart field name. */
	public static void doPost(String url, String name, Bitmap bmp, HCallback<?> cb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		CBase c = new CBase("POST", url, null);
		c.pis = new PIS(name, name + ".jpg", "image/jpeg", out.toByteArray());
		async(c, cb);
	}

	/** POSTs data as its ISO-8859-1 bytes; args go into the query. */
	public static void doPostData(String url, List<BasicNameValuePair> args, String data, HCallback<?> cb) {
		CBase c = new CBase("POST", url, args);
		c.ctype = "application/json";
		c.body = data.getBytes(StandardCharsets.ISO_8859_1);
		async(c, cb);
	}

	/** The local file holding the cached reply/download of url, or null. */
	public static String findCache(String url) {
		return url == null || CTX == null ? null : HDb.loadDb_(CTX).path(url);
	}

	/** The local file of url, downloaded into the cache when it is not there yet. */
	public static String cacheFile(String url) throws IOException {
		HDb db = HDb.loadDb_(CTX);
		if (db.path(url) == null) {
			HttpURLConnection con = (HttpURLConnection) new URL(CBase.escape(url)).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(60000);
			if (con.getResponseCode() >= 400) {
				throw new IOException("HTTP " + con.getResponseCode() + " " + url);
			}
			try (InputStream in = con.getInputStream()) {
				db.put(url, CBase.readAll(in));
			}
		}
		return db.path(url);
	}

	static void async(final CBase c, final HCallback<?> cb) {
		POOL.execute(() -> run(c, cb, MAIN));
	}

	/** Runs c here and hands the outcome to cb through to. */
	public static <T> void run(final CBase c, final HCallback<T> cb, Executor to) {
		final HResp res = new HResp();
		final HDb db = c.key == null || CTX == null ? null : HDb.loadDb_(CTX);
		final String body;
		final T data;
		try {
			body = c.exec(res, cb, to);
			data = cb.parse(body);
		} catch (final Exception e) {
			L.debug("request {} failed: {}", c, e.toString());
			String cached = db == null ? null : db.body(c.key);
			T cache = null;
			try {
				cache = cached == null ? null : cb.parse(cached);
			} catch (Exception pe) {
				L.debug("bad cache of {}", c);
			}
			final T fc = cache;
			to.execute(() -> {
				try {
					cb.onError(c, fc, e);
				} catch (Throwable t) {
					cb.onExecErr(c, t);
				}
			});
			return;
		}
		if (db != null) {
			try {
				db.put(c.key, body);
			} catch (IOException e) {
				L.warn("cache write of {} failed", c, e);
			}
		}
		to.execute(() -> {
			try {
				Hooks.call(HCallback.HDataCallback.class, cb, c, res, body);
				cb.onSuccess(c, res, data);
			} catch (Throwable t) {
				cb.onExecErr(c, t);
			}
		});
	}
}
