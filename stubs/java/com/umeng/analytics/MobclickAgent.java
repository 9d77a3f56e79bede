// Stand-in for the outside library UMeng analytics (MobclickAgent): logs page sessions locally, sends nothing.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class MobclickAgent {
	private static String page;
	private static long start;

	public static synchronized void onResume(Context ctx) {
		page = ctx.getClass().getName();
		start = SystemClock.elapsedRealtime();
	}

	public static synchronized void onPause(Context ctx) {
		if (ctx.getClass().getName().equals(page)) {
			Log.i("MobclickAgent", page + " " + (SystemClock.elapsedRealtime() - start) + "ms");
			page = null;
		}
	}
}
