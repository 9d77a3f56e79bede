/*
 * Address and identifier constants; Log_Url is built from SMEIP_URL, so changing that base also
 * moves the login address, while the others are fixed.
 */
package com.talrolix.tools;

public class Urls {

	public static final String SMEIP_URL="http://api.example/";
	public static final String Log_Url = SMEIP_URL + "login_area.php";
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";   
	public static final String PUBLIC_URL = "https://app.example/";
	// 支付结果通知地址
	public static final String PAY_URL = 
			"http://203.0.113.70:16080/jxt_app/pay_return.php";
	public static final String GET_DATA="http://api.example/get_data.php?type=13"; 
}
