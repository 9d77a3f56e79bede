package com.dy.ebssdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dy.rcp.view.SearchRecordsFlowLayout;

/**
 * Wrapping line layout of a blank-filling question (one view per character and per blank).
 */
public class XCFlowLayout extends SearchRecordsFlowLayout {

	public XCFlowLayout(Context context) {
		super(context);
	}

	public XCFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
