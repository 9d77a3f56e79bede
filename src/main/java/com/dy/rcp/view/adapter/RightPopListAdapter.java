package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.bean.MenuInfo;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

/**
 * Rows of the right-hand menu, each an icon and a name.
 */
public class RightPopListAdapter extends BaseAdapter {
	private ArrayList<MenuInfo> menuList;
	private LayoutInflater inflater;

	public RightPopListAdapter(Context context, ArrayList<MenuInfo> menuList) {
		this.menuList = menuList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_pop_right_menu, parent, false);
		}
		MenuInfo menu = menuList.get(position);
		((ImageView) convertView.findViewById(R.id.item_pop_right_menu_icon)).setImageResource(menu.getIco());
		((TextView) convertView.findViewById(R.id.item_pop_right_menu_name)).setText(menu.getName());
		return convertView;
	}
}
