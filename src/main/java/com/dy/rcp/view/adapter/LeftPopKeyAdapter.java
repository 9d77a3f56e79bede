package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.activity.CourseListActivity;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

/**
 * Fills the key column of a filter popup and highlights CourseListActivity.choiceKey.
 */
public class LeftPopKeyAdapter extends BaseAdapter {
	private Context context;
	private int resource;
	private int keyResource;
	private LayoutInflater inflater;
	private ArrayList<String> keyList;

	public LeftPopKeyAdapter(Context context, int resource, int keyResource, ArrayList<String> keyList) {
		this.context = context;
		this.resource = resource;
		this.keyResource = keyResource;
		this.keyList = keyList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}
		TextView key = (TextView) convertView.findViewById(keyResource);
		key.setText(keyList.get(position));
		key.setTextColor(context.getResources().getColor(
				keyList.get(position).equals(CourseListActivity.choiceKey) ? R.color.title_bg : R.color.text_color));
		return convertView;
	}

	@Override
	public int getCount() {
		return keyList.size();
	}

	@Override
	public Object getItem(int position) {
		return keyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
