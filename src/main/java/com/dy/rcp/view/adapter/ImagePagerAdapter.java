package com.dy.rcp.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dy.rcp.util.ImageTools;
import com.dy.rcpsdk.R;

import java.util.List;

import org.cny.awf.view.ImageView;

/**
 * One page per picture URL. With the infinite loop on, the pages repeat without end.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private Context context;
	private List<String> imageUrls;
	private boolean infiniteLoop;

	public ImagePagerAdapter(Context context, List<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
	}

	public ImagePagerAdapter setInfiniteLoop(boolean infiniteLoop) {
		this.infiniteLoop = infiniteLoop;
		return this;
	}

	@Override
	public int getCount() {
		return infiniteLoop && !imageUrls.isEmpty() ? Integer.MAX_VALUE : imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		String url = imageUrls.get(position % imageUrls.size());
		ImageView iv = new ImageView(context);
		iv.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
		// An empty address keeps the placeholder picture.
		if (url == null || url.isEmpty()) {
			iv.setImageResource(R.drawable.noram_detail_bg);
		} else {
			iv.setUrl(ImageTools.DetailHeaderImageSize(url));
		}
		container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
