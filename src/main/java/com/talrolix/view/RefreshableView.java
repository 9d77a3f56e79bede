/*
 * A vertical LinearLayout that puts a pull-to-refresh header above its inflated ListView and
 * listens to that list's touches. While the list is at its top, a downward drag lowers the header
 * by raising its negative top margin. Releasing once the header is fully out calls the listener.
 * Status then stays refreshing, and touches are left to the list, until finishRefreshing hides the
 * header again.
 */
package com.talrolix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新布局：顶部隐藏一个提示头，内部的ListView滑到顶部后继续下拉，超过提示头高度松手即刷新
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {
	private static final int STATUS_PULL = 0, STATUS_RELEASE = 1, STATUS_REFRESHING = 2, STATUS_DONE = 3;

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private final TextView header;
	private final LayoutParams headerParams;
	private final int hideHeaderHeight;
	private ListView listView;
	private PullToRefreshListener listener;
	private int status = STATUS_DONE;
	/**
	 * -1 means no drag baseline yet; it is reset whenever the list leaves its top or a gesture
	 * ends.
	 */
	private float yDown = -1;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		// The header is 50dp converted to pixels. At density 2 it is 100 px, so hideHeaderHeight
		// is -100 and the header starts fully above the layout.
		int height = (int) (50 * getResources().getDisplayMetrics().density);
		hideHeaderHeight = -height;
		headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		headerParams.topMargin = hideHeaderHeight;
		addView(header, 0, headerParams);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The header was added at index 0 in the constructor, before the inflated children. The
		// loop keeps the last ListView it finds as the list whose touches drive the header.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				listView = (ListView) getChildAt(i);
				listView.setOnTouchListener(this);
			}
		}
	}

	/** id为区分不同页面的刷新，这里不需要 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		this.listener = listener;
	}

	public void finishRefreshing() {
		status = STATUS_DONE;
		setHeaderTop(hideHeaderHeight);
	}

	private void setHeaderTop(int top) {
		headerParams.topMargin = top;
		header.setLayoutParams(headerParams);
	}

	private boolean atTop() {
		View first = listView.getChildAt(0);
		// A list with no child views counts as being at its top, so an empty list can still be
		// pulled.
		return first == null || (listView.getFirstVisiblePosition() == 0 && first.getTop() >= 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (status == STATUS_REFRESHING || !atTop()) {
			yDown = -1;
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			return false;
		case MotionEvent.ACTION_MOVE:
			// If the press began while the list was scrolled, no ACTION_DOWN was recorded, so the
			// first MOVE at the top becomes the baseline.
			if (yDown < 0) {
				yDown = event.getRawY();
			}
			int distance = (int) (event.getRawY() - yDown);
			// Upward moves while the header is hidden go to the list, so it scrolls normally.
			if (distance <= 0 && headerParams.topMargin <= hideHeaderHeight) {
				return false;
			}
			// The header follows half the finger distance. With hideHeaderHeight -100, a 300 px
			// drag gives a margin of 50, which means release; a 150 px drag gives -25, which is
			// still pull.
			setHeaderTop(distance / 2 + hideHeaderHeight);
			status = headerParams.topMargin > 0 ? STATUS_RELEASE : STATUS_PULL;
			header.setText(status == STATUS_RELEASE ? "释放立即刷新" : "下拉可以刷新");
			return true;
		// UP, CANCEL and every other action end the gesture here.
		default:
			yDown = -1;
			if (status == STATUS_RELEASE) {
				status = STATUS_REFRESHING;
				setHeaderTop(0);
				header.setText("正在刷新...");
				if (listener != null) {
					listener.onRefresh();
				}
				return true;
			}
			if (status == STATUS_PULL) {
				finishRefreshing();
				return true;
			}
			return false;
		}
	}
}
