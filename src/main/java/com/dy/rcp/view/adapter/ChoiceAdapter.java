/*
 * Displays an ordered choice list: the key list fixes the row order, and each key is looked up in
 * a map for the text shown. The row layout and the text view id inside it are given by the caller,
 * so one adapter can serve different pickers.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class ChoiceAdapter extends BaseAdapter {
	/**
	 * Maps each key to its display text; row order does not come from here.
	 */
	private LinkedHashMap<String, String> choiceItem;
	/**
	 * Public and replaceable; its order and size define the rows.
	 */
	public LinkedList<String> choiceItemKey;
	private LayoutInflater inflater;
	private int resource; // 选择器Item的Layout
	private int nameResource; // 该管理器Item的Layout的Name资源的ID
	private ViewHolder viewHolder;

	public ChoiceAdapter(Context context, int resource, int nameResource,
			LinkedHashMap<String, String> choiceItem,
			LinkedList<String> choiceItemKey) {
		this.resource = resource;
		this.nameResource = nameResource;
		this.choiceItem = choiceItem;
		this.choiceItemKey = choiceItemKey;
		inflater = (LayoutInflater) context
				.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
	}

	// 改变Item的内容
	public void changeChoiceItem(LinkedList<String> choiceItemKey) {
		// Replaces only the key order; the map stays the same and no redraw is triggered, so the
		// caller must notify.
		this.choiceItemKey = choiceItemKey;
	}

	@Override
	public int getCount() {
		return choiceItemKey.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent with attach false keeps the layout params of the
			// caller's item layout.
			convertView = inflater.inflate(resource, parent, false);
			viewHolder = new ViewHolder();
			// nameResource is the id of the text view inside the caller's item layout.
			viewHolder.tv = (TextView) convertView.findViewById(nameResource);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 使用位置
		String key = choiceItemKey.get(position);
		// 选择器的内容
		String value = choiceItem.get(key);
		// A key missing from the map gives null, and setText(null) leaves the row blank.
		viewHolder.tv.setText(value);
		return convertView;
	}

	class ViewHolder {
		TextView tv;
	}

}
