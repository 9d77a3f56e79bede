package com.dy.rcp.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Picture grid built into a comment row.
 */
public class BuildInGridView extends NonScrollGridView {

	public BuildInGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
