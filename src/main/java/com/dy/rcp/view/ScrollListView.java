package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dy.pull2refresh.view.Pull2RefreshListView;

/**
 * A load-more list inside a scrolling parent: it shows all its rows at full height.
 */
public class ScrollListView extends Pull2RefreshListView {

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Hides the load-more footer, or shows it to load the next page.
	 */
	public void setHideLoadMore(boolean hide) {
		setCanLoadMore(!hide);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
