/*
 * Passes list style "1" to ComprehensiveAdapter, which does all of the row rendering.
 */
package com.talrolix.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 班级作业列表：内容（过长截断）和日期，与通知列表的一般样式相同
 */
public class ClassWorkAdapter extends ComprehensiveAdapter {

	public ClassWorkAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		super(context, data, "1");
	}
}
