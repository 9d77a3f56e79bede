/*
 * Passes list style "6" to ComprehensiveAdapter, which renders these record rows the same way as
 * that notice style.
 */
package com.talrolix.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 只有"message"的记录列表（乘车、考勤）：整条显示、不显示日期，即通知列表"6"的样式
 */
public class ExpendseAdapter extends ComprehensiveAdapter {

	public ExpendseAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		super(context, data, "6");
	}
}
