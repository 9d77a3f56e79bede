package com.dy.rcp.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager inside a CDScrollView: it takes the full height of the page shown, so the page's
 * content scrolls with the outer view.
 */
public class CDViewPager extends ViewPager {

	/** The page the last measure was taken from. */
	private int measuredItem = -1;

	public CDViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View currentPage() {
		if (!(getAdapter() instanceof FragmentPagerAdapter) || getAdapter().getCount() == 0) {
			return null;
		}
		Fragment f = ((FragmentPagerAdapter) getAdapter()).getItem(getCurrentItem());
		return f.getView();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View page = currentPage();
		measuredItem = getCurrentItem();
		if (page != null) {
			page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(page.getMeasuredHeight(), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		// Once another page has settled, the height follows it.
		if (offset == 0 && position != measuredItem) {
			requestLayout();
		}
	}
}
