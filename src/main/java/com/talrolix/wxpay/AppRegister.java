/*
 * Registers the app with the WeChat SDK whenever this receiver gets a broadcast, building a fresh
 * API object each time from the given context.
 */
package com.talrolix.wxpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
* 将该app注册到微信
*/
public class AppRegister extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// 将该app注册到微信
			IWXAPI api = WXAPIFactory.createWXAPI(context, null);
			api.registerApp("YOUR_WECHAT_APP_ID");
		
	}
}
