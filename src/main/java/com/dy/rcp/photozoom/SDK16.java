/*
 * Wraps View.postOnAnimation, an API 16 call that runs r on the next animation frame.
 */
package com.dy.rcp.photozoom;

import android.annotation.TargetApi;
import android.view.View;

/**
 * @desc 兼容Android 4.1 
 */

@TargetApi(16)
public class SDK16 {
	
	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}
}
