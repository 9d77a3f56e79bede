package com.dy.rcp.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dy.rcp.photozoom.PhotoView;

/**
 * Full-screen zoomable picture. Its bounds are the screen size given by the hosting screen, and a
 * tap closes that screen.
 */
public class DragImageView extends PhotoView {

	private int screen_W, screen_H;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(final Activity mActivity) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
		fit();
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
		fit();
	}

	@Override
	protected int boundWidth() {
		return screen_W > 0 ? screen_W : super.boundWidth();
	}

	@Override
	protected int boundHeight() {
		return screen_H > 0 ? screen_H : super.boundHeight();
	}
}
