/*
 * Shows the payment-success screen with its title, and back(View) closes it.
 */
package com.talrolix.zzxy;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrolix.base.BaseActivity;

/**
 * 支付成功页
 */
public class PaySuccedActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_succed);
		((TextView) findViewById(R.id.title)).setText(R.string.pay_succeed);
	}

	public void back(View view) {
		finish();
	}
}
