package com.dy.rcp.view.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages of the cover pictures of a question bank.
 */
public class AnimationViewPagerAdapter extends AdvViewPagerAdapter {

	public AnimationViewPagerAdapter(List<View> views) {
		super(views);
	}
}
