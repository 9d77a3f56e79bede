/*
 * Both request methods go through request(), which runs on XinUtils' queue with the shared client
 * and sends exactly one message to the caller's Handler. The message starts with what=274 and
 * changes to 0 or 1 only after a 200 response has been read, or when parsing fails. The class also
 * holds a double-tap throttle, screen size readers and small visibility helpers.
 */
package com.talrolix.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.talrolix.net.XinUtils;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联网请求及常用工具。请求结果经Handler返回：
 * what=0 成功，obj为retData数组，retData不是数组时为整个返回的JSONObject；
 * what=1 retCode不是"000"或数据错误，obj为提示文字；what=274 网络不通或请求失败。
 */
public final class Util {
	/**
	 * Starts far below any elapsedRealtime value, so the first click is never counted as fast and
	 * now minus this value cannot overflow.
	 */
	private static long lastClickTime = Long.MIN_VALUE / 2;

	public static void PostRequest(String url, List<NameValuePair> params, Handler h, Context ctx) {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
		request(post, h);
	}

	public static void getRequest(String url, Handler h, Context ctx) {
		request(new HttpGet(url), h);
	}

	private static void request(final HttpUriRequest req, final Handler h) {
		XinUtils.queueWork(new Runnable() {
			@Override
			public void run() {
				// what=274 is the default, so an I/O failure or a non-200 status reaches the
				// handler with that value.
				Message msg = h.obtainMessage(274);
				try {
					HttpResponse resp = MyHttpClient.getHttpClient().execute(req);
					String body = EntityUtils.toString(resp.getEntity(), "UTF-8");
					if (resp.getStatusLine().getStatusCode() != 200) {
						// For a non-200 reply, the status line text becomes the message instead of
						// the body.
						msg.obj = resp.getStatusLine().toString();
					} else {
						JSONObject json = new JSONObject(body);
						if ("000".equals(json.optString("retCode"))) {
							Object data = json.opt("retData");
							msg.what = 0;
							// For example, {"retCode":"000","retData":[...]} delivers the array;
							// when retData is an object or absent, the whole reply object is
							// delivered.
							msg.obj = data instanceof JSONArray ? data : json;
						} else {
							msg.what = 1;
							// A missing retMessage delivers "".
							msg.obj = json.optString("retMessage");
						}
					}
				} catch (IOException e) {
					msg.obj = e.toString();
				} catch (JSONException e) {
					// A 200 body that is not a JSON object is reported as a data error, not as a
					// network failure.
					msg.what = 1;
					msg.obj = "数据错误";
				}
				h.sendMessage(msg);
			}
		});
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 两次点击间隔小于800毫秒时返回true */
	public static synchronized boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		// For example, taps at 1000 ms and 1500 ms make the second return true; a third tap at
		// 2400 ms returns false, because every call updates the last time, even when the tap was
		// fast.
		boolean fast = now >= lastClickTime && now - lastClickTime < 800;
		lastClickTime = now;
		return fast;
	}

	public static int getScreenWidth(Context ctx) {
		return ctx.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeigh(Context ctx) {
		return ctx.getResources().getDisplayMetrics().heightPixels;
	}

	/** allowAdd为"1"时显示"新建"按钮 */
	public static void isAllowadd(String allowAdd, TextView newBtn) {
		newBtn.setVisibility("1".equals(allowAdd) ? View.VISIBLE : View.GONE);
	}

	/** 家长/学生(角色"0")可以回复 */
	public static void isReply(String role, TextView replyText) {
		replyText.setVisibility("0".equals(role) ? View.VISIBLE : View.GONE);
	}

	/** Closes c if it is set; a failure to close is only printed. */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
