package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.bean.TimeLineBean;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

/**
 * Rows of the study timeline: the time of each entry and the titles of the sections it covers.
 * A null list shows no rows.
 */
public class TimeLineAdapter extends BaseAdapter {
	private ArrayList<TimeLineBean.TimeLine> timeLines;
	private LayoutInflater inflater;

	public TimeLineAdapter(Context context, ArrayList<TimeLineBean.TimeLine> timeLines) {
		this.timeLines = timeLines;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return timeLines == null ? 0 : timeLines.size();
	}

	@Override
	public Object getItem(int position) {
		return timeLines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_learn_time_line, parent, false);
		}
		TimeLineBean.TimeLine line = timeLines.get(position);
		StringBuilder titles = new StringBuilder();
		if (line.getData() != null && line.getData().getSections() != null) {
			for (TimeLineBean.Sections s : line.getData().getSections()) {
				titles.append(titles.length() > 0 ? "\n" : "").append(s.getTitle());
			}
		}
		((TextView) convertView.findViewById(R.id.item_learn_time_line_time)).setText(line.getTime());
		((TextView) convertView.findViewById(R.id.item_learn_time_line_title)).setText(titles);
		return convertView;
	}
}
