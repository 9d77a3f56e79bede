/*
 * Hosts the conversation-list view from the layout and calls its init once on create; its receiver
 * is registered in onResume and unregistered in onPause, so it is only active while the screen is
 * in front.
 */
package com.dy.imsa;

import android.app.Activity;
import android.os.Bundle;

import com.dy.imsa.msl.MsL;

/**
 * Demo screen hosting the conversation list.
 */
public class MslActivity extends Activity {

	protected MsL msl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msl);
		msl = (MsL) findViewById(R.id.msl_rview);
		msl.init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		msl.regRec();
	}

	@Override
	protected void onPause() {
		msl.unregRec();
		super.onPause();
	}
}
