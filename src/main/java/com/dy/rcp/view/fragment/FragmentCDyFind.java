package com.dy.rcp.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dy.rcpsdk.R;

/**
 * "Find" tab of the course dynamics, still being built. Like every tab but the home one, it hides
 * the host's top bar selector.
 */
public class FragmentCDyFind extends FragmentBuilding {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().findViewById(R.id.course_dyn_aty_topbar_selector).setVisibility(View.GONE);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
