/*
 * Feeds a list of share targets to a list view, one row per AppInfo showing its icon and package
 * name, inflated from ebs_item_share.
 */
package com.dy.ebssdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.util.AppInfo;

import java.util.List;

/**
 * Share targets: icon and package name per row; a null list shows nothing.
 */
public class ShareListviewadapter extends BaseAdapter {

	private Context context;
	private List<AppInfo> list;

	public ShareListviewadapter(Context context, List<AppInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row's position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Rows handed back for reuse are rebound rather than inflated again, so each call sets
		// both the icon and the text.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.ebs_item_share, parent, false);
		}
		AppInfo ai = list.get(position);
		((ImageView) v.findViewById(R.id.imageView1)).setImageDrawable(ai.getAppIcon());
		((TextView) v.findViewById(R.id.textView1)).setText(ai.getAppPkgName());
		return v;
	}
}
