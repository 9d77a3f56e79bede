package com.dy.rcp.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class QuestionPoolDetailExtendAdapter extends CourseDetailViewPageAdapter {

	public QuestionPoolDetailExtendAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
