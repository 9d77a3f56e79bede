// Stand-in for the outside library Android-PullToRefresh: a vertical layout with a status line over the wrapped view; pulling down past a threshold while the view is at its top starts a refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Only pulling down from the top is handled, and the status line is plain text shown without
 * scrolling or animation; the library also has pull-from-end modes and an animated loading header.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final T mRefreshableView;
	protected final FrameLayout mFrame;
	private final TextView mHeader;
	private final int mSlop, mTrigger;
	private OnRefreshListener<T> mListener;
	private float mDownY;
	private boolean mPulling, mRefreshing;

	public PullToRefreshBase(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		setOrientation(VERTICAL);
		mHeader = new TextView(ctx);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setVisibility(GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mFrame = new FrameLayout(ctx);
		mRefreshableView = createRefreshableView(ctx);
		mFrame.addView(mRefreshableView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		addView(mFrame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		mSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
		mTrigger = (int) (60 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Takes only the Context here; the library's version also receives the AttributeSet.
	 */
	protected abstract T createRefreshableView(Context ctx);

	/** True when the wrapped view shows its top, so a downward drag pulls instead of scrolling. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing && isReadyForPull() && ev.getY() - mDownY > mSlop) {
			mPulling = true;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			return super.onTouchEvent(ev);
		}
		float dy = ev.getY() - mDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mHeader.setVisibility(VISIBLE);
			mHeader.setText(dy > mTrigger ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			if (dy > mTrigger && ev.getAction() == MotionEvent.ACTION_UP) {
				mRefreshing = true;
				mHeader.setText("正在刷新...");
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else {
				mHeader.setVisibility(GONE);
			}
			break;
		}
		return true;
	}
}
