/*
 * Reports whether the device has an active network that is connected, read through the
 * ConnectivityManager of the BaseApp instance.
 */
package com.dy.rcp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dy.rcp.BaseApp;

public class InternetUtil {
	/**
	 * 判断网络连接
	 * @param context
	 * @return true 可用 false 不可用
	 */
	public static boolean hasInternet(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)BaseApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network (null) or one that is not connected gives false. A roaming connection
		// still gives true.
		if (networkInfo == null || !networkInfo.isConnected()) {
			return false;
		}
		if (networkInfo.isRoaming()) {
			// 漫游状态下也视为可用
		}
		return true;
	}

}
