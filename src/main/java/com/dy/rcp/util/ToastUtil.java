package com.dy.rcp.util;

import com.dy.rcp.BaseApp;

/**
 * Toasts for code without a Context: they use the application's.
 */
public class ToastUtil {

	public static void toastShort(String text) {
		Tools.toastShort(BaseApp.getInstance(), text);
	}

	public static void toastLong(String text) {
		Tools.toastLong(BaseApp.getInstance(), text);
	}
}
