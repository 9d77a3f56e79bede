package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView of the detail screens that reports each new scroll position to a listener.
 */
public class CDScrollView extends ScrollView {

	private OnCDScrollListener onScrollListener;

	public CDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnCDScrollListener l) {
		onScrollListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll(t);
		}
	}

	public interface OnCDScrollListener {
		void onScroll(int scrollY);
	}
}
