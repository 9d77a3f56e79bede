package com.dy.rcp.view;

import android.support.v4.app.Fragment;

/**
 * A pager page that loads its data only once it is shown: subclasses load in lazyLoad, which runs
 * whenever the page becomes visible.
 */
public abstract class LazyFragment extends Fragment {

	/** Whether the page is the one the user sees. */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = getUserVisibleHint();
		if (isVisible) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}
