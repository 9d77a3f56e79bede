/*
 * Base activity that plays a slide-in-left, slide-out-right animation whenever a subclass
 * finishes.
 */
package com.dy.sso.activity;

import android.annotation.TargetApi;
import android.app.Activity;

import com.dy.ssosdk.R;

public class BaseActivity extends Activity{
  @TargetApi(5)
 public void finish() {
    super.finish();
    overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
  }
}
