/*
 * Adds no behaviour of its own; both constructors pass straight to SearchRecordsFlowLayout, whose
 * layout is used unchanged.
 */
package com.dy.imsa.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dy.rcp.view.SearchRecordsFlowLayout;

/**
 * Label chips in wrapping rows.
 */
public class FlowLayout extends SearchRecordsFlowLayout {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
