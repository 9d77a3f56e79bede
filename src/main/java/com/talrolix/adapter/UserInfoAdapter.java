/*
 * Shows each map's "userItem" on the first line and "userContent" on the second line of the
 * platform's two-line list row.
 */
package com.talrolix.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户信息列表：每行为项目名(userItem)和内容(userContent)
 */
public class UserInfoAdapter extends SimpleAdapter {

	public UserInfoAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		super(context, data, android.R.layout.simple_list_item_2, new String[] { "userItem", "userContent" },
				new int[] { android.R.id.text1, android.R.id.text2 });
	}
}
