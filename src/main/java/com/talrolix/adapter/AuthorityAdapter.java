/*
 * Grid adapter over maps that each hold "name" and "role"; each cell is a centered TextView with a
 * role icon drawn above the name.
 */
package com.talrolix.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrolix.zzxy.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 身份选择宫格：角色"0"显示家长图标，其他显示教师图标，下面是身份名称
 */
public class AuthorityAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> data;

	public AuthorityAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view can be cast because this method only ever makes TextViews.
		TextView item = convertView == null ? new TextView(context) : (TextView) convertView;
		item.setGravity(Gravity.CENTER);
		item.setText(data.get(position).get("name"));
		// Any role other than "0", including a missing one, gets the teacher icon.
		int icon = "0".equals(data.get(position).get("role")) ? R.drawable.parents : R.drawable.teacher;
		// Setting the top drawable on every call replaces whatever icon a recycled cell showed
		// before.
		item.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
		return item;
	}
}
