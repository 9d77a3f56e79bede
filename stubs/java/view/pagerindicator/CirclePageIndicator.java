// Stand-in for the outside library ViewPagerIndicator (CirclePageIndicator): one dot per page of a ViewPager, the current one filled.
package view.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG), fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager pager;
	private int current;

	public CirclePageIndicator(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		radius = 3 * getResources().getDisplayMetrics().density;
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(Color.WHITE);
		fill.setColor(Color.WHITE);
	}

	public void setViewPager(ViewPager view) {
		pager = view;
		pager.setOnPageChangeListener(this);
		current = pager.getCurrentItem();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		float step = radius * 3, x = (getWidth() - step * (count - 1)) / 2, y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * step, y, radius, i == current % count ? fill : stroke);
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				resolveSize((int) (radius * 2) + getPaddingTop() + getPaddingBottom() + 1, heightSpec));
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		invalidate();
	}

	/**
	 * Empty in this stub, so the filled dot only moves when a page is selected; the library's
	 * indicator records the position and offset here and redraws while the pager is dragged.
	 */
	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
