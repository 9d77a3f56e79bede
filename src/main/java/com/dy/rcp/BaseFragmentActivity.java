package com.dy.rcp;

import android.support.v4.app.FragmentActivity;

import com.dy.rcpsdk.R;

/**
 * Base of the SDK's fragment-hosting screens: closing slides the screen out to the right.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
