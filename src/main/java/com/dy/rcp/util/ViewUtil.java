package com.dy.rcp.util;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dy.rcp.listener.TouchAnimationListener;

/**
 * View helpers of the study and detail screens.
 */
public class ViewUtil {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Slides a hidden top menu in; it hides again after 3 s. */
	public static void showTopMenu(View menu) {
		new TouchAnimationListener(menu, TouchAnimationListener.HIDE_SHOW_UP_DOWN_TRANSLATE).showTopMenu();
	}

	public static void hideTopMenu(View menu) {
		new TouchAnimationListener(menu, TouchAnimationListener.HIDE_SHOW_UP_DOWN_TRANSLATE).hideTopMenu();
	}

	/** Fades the view from one alpha to another. */
	public static void setAlpha(View view, float from, float to) {
		AlphaAnimation animation = new AlphaAnimation(from, to);
		animation.setDuration(300);
		view.startAnimation(animation);
	}

	public static boolean isScreenOrientationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Sets the list's height to that of all its rows, so it shows in full inside a scrolling
	 * parent, and returns that height.
	 */
	public static int setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		// Rows are measured at the list's width once it has one, so wrapped text counts in full.
		int widthSpec = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST) : 0;
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, 0);
			height += item.getMeasuredHeight();
		}
		height += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
		listView.setLayoutParams(params);
		return height;
	}
}
