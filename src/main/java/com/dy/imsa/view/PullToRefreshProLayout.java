/*
 * Adds load-more to SwipeRefreshLayout by watching raw touches. dispatchTouchEvent records where a
 * gesture starts; on release after an upward move beyond the touch slop, it calls the load
 * listener if the ListView child cannot scroll further down. setLoading guards against repeated
 * loads and adds or removes a ProgressBar footer on that list.
 */
package com.dy.imsa.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * Wraps one ListView: pulling down at its top refreshes (OnRefreshListener, inherited), pulling
 * up at its end loads more (OnLoadListener) with a spinner below the rows until setLoading(false).
 */
public class PullToRefreshProLayout extends SwipeRefreshLayout {

	public interface OnLoadListener {
		void onLoad();
	}

	private OnLoadListener loadListener;
	/**
	 * loadEnable starts false, so load-more stays off until setLoadEnable(true).
	 */
	private boolean loadEnable, loading;
	private float downY;
	private final int slop;
	private View foot;

	public PullToRefreshProLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshProLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnLoadListener(OnLoadListener l) {
		loadListener = l;
	}

	/**
	 * Disabling SwipeRefreshLayout turns off its pull-down refresh gesture.
	 */
	public void setRefreshEnable(boolean enable) {
		setEnabled(enable);
	}

	public void setLoadEnable(boolean enable) {
		loadEnable = enable;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		ListView lv = list();
		if (lv == null) {
			return;
		}
		// foot != null records that a footer is attached, so repeated setLoading(true) calls never
		// stack spinners.
		if (loading && foot == null) {
			foot = new ProgressBar(getContext());
			lv.addFooterView(foot, null, false);
		} else if (!loading && foot != null) {
			lv.removeFooterView(foot);
			foot = null;
		}
	}

	private ListView list() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				return (ListView) getChildAt(i);
			}
		}
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && downY - ev.getY() > slop) {
			ListView lv = list();
			// canScrollVertically(1) false means the list already shows its end.
			if (loadEnable && !loading && loadListener != null && lv != null && !lv.canScrollVertically(1)) {
				setLoading(true);
				loadListener.onLoad();
			}
		}
		// Every event still goes to the base class, so refresh and list scrolling work as usual.
		return super.dispatchTouchEvent(ev);
	}
}
