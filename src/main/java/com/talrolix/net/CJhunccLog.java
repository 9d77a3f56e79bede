package com.talrolix.net;

import android.util.Log;

/**
 * 调试日志，isPrintLog为true时调用方才打印
 */
public class CJhunccLog {
	/**
	 * The flag is not read here, so d logs every time it is called.
	 */
	public static boolean isPrintLog = false;

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
