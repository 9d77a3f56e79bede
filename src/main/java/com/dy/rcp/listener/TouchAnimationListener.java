/*
 * Slides a header view out of sight when the user swipes up on the touched view, and back in on a
 * swipe down. onTouch compares the y of the press with the y of the release, then calls
 * hideTopMenu or showTopMenu. hideTopMenu acts only when the view is VISIBLE and showTopMenu only
 * when it is GONE. onTouch returns false, so the touched view still receives every event.
 */
package com.dy.rcp.listener;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 头部 底部 控件隐藏 动画 侦听的类
 */
public class TouchAnimationListener implements View.OnTouchListener {
	public static final int HIDE_SHOW_UP_DOWN_TRANSLATE = 0;
	private float y = 0;
	private float newY = 0;
	private View view;
	private int animationStyle ;
	public TouchAnimationListener(View view,int animationStyle ){
		this.view = view;
		this.animationStyle = animationStyle;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hide_show_up_down_translate(event);
		return false;
	}


	public void hide_show_up_down_translate(MotionEvent event) {
		// Only style 0 is handled; any other style makes every touch a no-op.
		if(animationStyle==HIDE_SHOW_UP_DOWN_TRANSLATE){
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				y = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				newY = event.getY();
				// Equal positions, as in a tap, leave the view unchanged.
				if (newY < y) {
					hideTopMenu();
				} else if (newY > y) {
					showTopMenu();
				}
				break;
		}
		}
	}

	public void hideTopMenu() {
		if(view.getVisibility() == View.VISIBLE){
			// Moves the view up by its own height over 400 ms, then sets it GONE when the
			// animation ends.
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f);
			animation.setDuration(400);
			animation.setAnimationListener(
				new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						view.setVisibility(View.GONE);
					}
				}
			);
			
			view.startAnimation(animation);
		
		}
	}

	public void showTopMenu() {
			if(view.getVisibility() == View.GONE){
				TranslateAnimation animation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				animation.setDuration(400);
				view.startAnimation(animation);
				view.setVisibility(View.VISIBLE);
				
				// The view is VISIBLE at once and set GONE again 3 seconds later on the thread
				// that created this Handler.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setVisibility(View.GONE);
					}
				}, 3000); 
			}
		
	}
	
}
