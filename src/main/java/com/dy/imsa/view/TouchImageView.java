package com.dy.imsa.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dy.rcp.photozoom.PhotoView;

/**
 * Image fitted to the view that zooms by pinch or double tap and pans while zoomed; a single tap is a
 * click. The zoom itself is the course platform's PhotoView.
 */
public class TouchImageView extends PhotoView {

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
