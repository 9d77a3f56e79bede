/*
 * Combines a header state machine with a footer load lock. Touches while row 0 is visible move
 * setState through DONE, PULL and RELEASE and stretch the header with top padding. Releasing in
 * RELEASE calls onRefresh and stays REFRESHING until the host calls onRefreshComplete. loadMore is
 * reached from a footer tap or from onScroll and stays locked until onLoadMoreComplete.
 */
package com.dy.pull2refresh.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dy.pulltorefresh.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView whose pull header is always row 0 (so data rows start at position 1). Pulling down at
 * the top refreshes; the footer loads more, on reaching it (auto) or on a tap.
 */
public class Pull2RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/**
	 * setState itself sets header padding only for DONE and REFRESHING; in PULL and RELEASE the
	 * padding follows the finger.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	/** The header moves a third of the finger's way. */
	private static final int RATIO = 3;

	private View head, foot;
	private ImageView arrow;
	private ProgressBar headBar, footBar;
	private TextView tips, lastUpdated, footText;
	/**
	 * headHeight is both the distance that switches PULL to RELEASE and the negative padding that
	 * hides the header. startY is where recording began.
	 */
	private int headHeight, state = DONE, startY;
	/**
	 * recording is true from the first touch seen at the top until the finger lifts; footAdded
	 * records whether foot is attached.
	 */
	private boolean recording, loading, footAdded;
	/**
	 * All start false, so pulling does nothing until setCanRefresh(true), and the footer starts
	 * detached.
	 */
	private boolean canRefresh, canLoadMore, autoLoadMore, moveToFirst, doRefreshOnUIChanged;
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadListener;

	public Pull2RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public Pull2RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Pull2RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressLint("InflateParams")
	private void init(Context ctx) {
		LayoutInflater inf = LayoutInflater.from(ctx);
		head = inf.inflate(R.layout.pull_to_refresh_head, null);
		arrow = (ImageView) head.findViewById(R.id.head_arrowImageView);
		arrow.setImageResource(R.drawable.arrow);
		headBar = (ProgressBar) head.findViewById(R.id.head_progressBar);
		tips = (TextView) head.findViewById(R.id.head_tipsTextView);
		lastUpdated = (TextView) head.findViewById(R.id.head_lastUpdatedTextView);
		// Measured without constraints before any layout, so its height is known early enough to
		// hide it with negative padding.
		head.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = head.getMeasuredHeight();
		// Added as a non-selectable header.
		addHeaderView(head, null, false);
		foot = inf.inflate(R.layout.pull_to_refresh_load_more, null);
		footText = (TextView) foot.findViewById(R.id.load_more);
		footBar = (ProgressBar) foot.findViewById(R.id.pull_to_refresh_progress);
		foot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// DONE hides the header and sets the pull hint.
		setState(DONE);
		showFoot();
		// Registers the list as its own scroll listener so onScroll can start automatic loading.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		refreshListener = l;
	}

	public void setOnLoadListener(OnLoadMoreListener l) {
		loadListener = l;
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	/** Shows the load-more footer, or removes it when there is nothing more. */
	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		// The footer is added or removed only when the flag changes, so repeated calls never
		// attach foot twice.
		if (canLoadMore && !footAdded) {
			addFooterView(foot);
		} else if (!canLoadMore && footAdded) {
			removeFooterView(foot);
		}
		footAdded = canLoadMore;
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
		showFoot();
	}

	public void setMoveToFirstItemAfterRefresh(boolean moveToFirst) {
		this.moveToFirst = moveToFirst;
	}

	/** When set, each return to the screen asks the adapter (or the host) to refresh if stale. */
	public void setDoRefreshOnUIChanged(boolean doRefreshOnUIChanged) {
		this.doRefreshOnUIChanged = doRefreshOnUIChanged;
	}

	public void onRefreshComplete() {
		lastUpdated.setText(getResources().getString(R.string.p2refresh_refresh_lasttime)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		setState(DONE);
		// The selection is set only when requested, so by default the scroll position is kept.
		if (moveToFirst) {
			setSelection(0);
		}
	}

	public void onLoadMoreComplete() {
		loading = false;
		showFoot();
	}

	private void loadMore() {
		// Refuses while a load is pending, during a refresh, or without a listener. loading stays
		// true until onLoadMoreComplete, so further loads wait for that call.
		if (loading || state == REFRESHING || loadListener == null) {
			return;
		}
		loading = true;
		showFoot();
		loadListener.onLoadMore();
	}

	private void showFoot() {
		footBar.setVisibility(loading ? VISIBLE : GONE);
		// While loading, the footer shows the loading text; otherwise its hint depends on whether
		// automatic loading is on.
		footText.setText(loading ? R.string.p2refresh_doing_end_refresh
				: autoLoadMore ? R.string.p2refresh_end_load_more : R.string.p2refresh_end_click_load_more);
	}

	private void setState(int s) {
		state = s;
		arrow.setVisibility(s == PULL || s == RELEASE ? VISIBLE : GONE);
		// The arrow turns 180 degrees in RELEASE to show that letting go will refresh.
		arrow.setRotation(s == RELEASE ? 180 : 0);
		headBar.setVisibility(s == REFRESHING ? VISIBLE : GONE);
		tips.setText(s == RELEASE ? R.string.p2refresh_release_refresh
				: s == REFRESHING ? R.string.p2refresh_doing_head_refresh : R.string.p2refresh_pull_to_refresh);
		if (s == DONE) {
			head.setPadding(0, -headHeight, 0, 0);
		} else if (s == REFRESHING) {
			head.setPadding(0, 0, 0, 0);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Header handling is skipped during a refresh, so a second pull cannot restart it.
		if (canRefresh && state != REFRESHING) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// Recording starts at the first DOWN or MOVE seen while row 0 is visible, so a
					// pull that begins mid-list counts only from when the top is reached.
					if (!recording && getFirstVisiblePosition() == 0) {
						recording = true;
						startY = y;
					}
					// Example: with headHeight 150, a 300 px drag gives off 100, which is PULL,
					// and padding -50. A 450 px drag gives off 150, which is RELEASE, and padding
					// 0.
					int off = (y - startY) / RATIO;
					if (recording && off > 0) {
						setState(off >= headHeight ? RELEASE : PULL);
						head.setPadding(0, off - headHeight, 0, 0);
					} else if (state != DONE) {
						setState(DONE);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					recording = false;
					// Without a refresh listener, releasing only collapses the header.
					if (state == RELEASE && refreshListener != null) {
						setState(REFRESHING);
						refreshListener.onRefresh();
					} else {
						setState(DONE);
					}
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/** Reaching the footer loads more when auto loading is on and the list has rows. */
	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		// total counts the header and footer too, so at least one data row is needed. first +
		// visible >= total means the last item is on screen. Example: with only a header and a
		// footer, total is 2 and nothing loads.
		if (autoLoadMore && canLoadMore && total > getHeaderViewsCount() + getFooterViewsCount()
				&& first + visible >= total) {
			loadMore();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (doRefreshOnUIChanged && visibility == VISIBLE) {
			// Once headers exist, ListView returns a HeaderViewListAdapter wrapper, so the wrapped
			// adapter is taken out before the interface check.
			Object a = getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter() : getAdapter();
			// The adapter takes precedence; the Context is asked only when the adapter does not
			// implement the interface.
			if (a instanceof ICheckIsNeededRefresh) {
				((ICheckIsNeededRefresh) a).checkRefresh();
			} else if (getContext() instanceof ICheckIsNeededRefresh) {
				((ICheckIsNeededRefresh) getContext()).checkRefresh();
			}
		}
	}
}
