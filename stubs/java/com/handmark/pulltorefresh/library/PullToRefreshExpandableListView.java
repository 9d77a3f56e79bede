// Stand-in for the outside library Android-PullToRefresh: pull-to-refresh around an ExpandableListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {
	public PullToRefreshExpandableListView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context ctx) {
		return new ExpandableListView(ctx);
	}

	@Override
	protected boolean isReadyForPull() {
		ExpandableListView lv = mRefreshableView;
		return lv.getChildCount() == 0 || (lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop());
	}

	/** Shows v in place of the list while the list is empty. */
	public final void setEmptyView(View v) {
		if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		mFrame.addView(v, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mRefreshableView.setEmptyView(v);
	}
}
