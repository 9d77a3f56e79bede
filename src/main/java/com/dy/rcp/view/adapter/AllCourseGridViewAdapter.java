package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.util.ImageTools;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.Map;

import org.cny.awf.view.ImageView;

/**
 * Subject cells of one catalogue group, each a picture and a name read by the keys "pic" and
 * "name". Clicks are left to the grid's listener.
 */
public class AllCourseGridViewAdapter extends BaseAdapter {
	private ArrayList<Map<String, String>> conList;
	private LayoutInflater inflater;

	public AllCourseGridViewAdapter(Context context, ArrayList<Map<String, String>> conList) {
		this.conList = conList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return conList.size();
	}

	@Override
	public Object getItem(int position) {
		return conList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.allcourse_gridview_item, parent, false);
		}
		Map<String, String> subject = conList.get(position);
		((TextView) convertView.findViewById(R.id.allcourse_gridview_item_textView)).setText(subject.get("name"));
		ImageView pic = (ImageView) convertView.findViewById(R.id.allcourse_gridview_item_imageView);
		String url = subject.get("pic");
		if (url == null || url.isEmpty() || "null".equals(url)) {
			pic.setImageResource(R.drawable.noram_bg);
		} else {
			pic.setUrl(ImageTools.AllCourseImageSize(url));
		}
		return convertView;
	}
}
