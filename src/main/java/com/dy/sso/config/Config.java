/*
 * Builds the SSO login and register addresses from the "SRV-SSO" manifest meta-data, and keeps the
 * base address in a static field once it has been found.
 */
package com.dy.sso.config;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.cny.awf.net.http.H;

public class Config {

	private static String Srv_Address = "";

	/** SSO 服务器地址: manifest meta-data "SRV-SSO", ending with "/"; "" when it is missing. */
	public static String getSrvAddr() {
		// Only a found address is cached, so while the meta-data is missing each call looks it up
		// again and returns "".
		if (Srv_Address.length() > 1)
			return Srv_Address;
		String msg = null;
		try {
			ApplicationInfo appInfo = H.CTX.getPackageManager()
					.getApplicationInfo(H.CTX.getPackageName(), PackageManager.GET_META_DATA);
			// A missing meta-data bundle throws here and is caught, leaving msg null.
			msg = appInfo.metaData.getString("SRV-SSO");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (msg == null || "".equals(msg))
			return "";
		Srv_Address = msg.endsWith("/") ? msg : msg + "/";
		return Srv_Address;
	}

	/** 登录 */
	public static String LoginAddr() {
		return getSrvAddr() + "sso/api/login";
	}

	/** 注册 */
	public static String RegAddr() {
		return getSrvAddr() + "sso/api/register";
	}
}
