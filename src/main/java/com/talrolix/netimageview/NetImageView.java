/*
 * ImageView whose setImageUrl passes loading and display to the shared Universal Image Loader
 * instance, which has to be configured before use.
 */
package com.talrolix.netimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示网络图片的ImageView
 */
public class NetImageView extends ImageView {

	public NetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		ImageLoader.getInstance().displayImage(url, this);
	}
}
