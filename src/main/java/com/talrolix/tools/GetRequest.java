/*
 * Static helpers read the base request address, the user name and the cookie from the private
 * preferences file talrolix_userInfo, and getItemUrl appends the detail script name to that base
 * address.
 */
package com.talrolix.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 获取地址
 */
public class GetRequest {
	private static SharedPreferences sp;
	public static String getUrls(Context context){
		
		sp = context.getSharedPreferences("talrolix_userInfo", Context.MODE_PRIVATE);
		// An unset key yields an empty string, so getItemUrl then returns the bare script name.
		String urls = sp.getString("REQUEST_URL", "");
		return urls;
	}
	public static String getItemUrl(Context context){
		
		String itemUrl = getUrls(context)+ "info_detail.php";
		return itemUrl;
	}
	public static String getName(Context context){
		
		sp = context.getSharedPreferences("talrolix_userInfo", Context.MODE_PRIVATE);
		String name = sp.getString("USER_NAME", "");
		return name;
	}
	public static String getCookie(Context context){
		
		sp = context.getSharedPreferences("talrolix_userInfo", Context.MODE_PRIVATE);
		String name = sp.getString("Cookie", "");
		return name;
	}
}
