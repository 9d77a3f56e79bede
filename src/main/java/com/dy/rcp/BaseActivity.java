package com.dy.rcp;

import android.app.Activity;

import com.dy.rcpsdk.R;

/**
 * Base of the SDK's screens: closing slides the screen out to the right.
 */
public class BaseActivity extends Activity {

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Closes without the exit slide, keeping a transition the caller has just set.
	 */
	public void finishNoAnimation() {
		super.finish();
	}
}
