// Stand-in for the outside library Alipay SDK: no Alipay here, so every order comes back unpaid, as cancelled by the payer (6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity act) {
	}

	/** Blocking in the real SDK; answers in its "resultStatus={..};memo={..};result={..}" form. */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
