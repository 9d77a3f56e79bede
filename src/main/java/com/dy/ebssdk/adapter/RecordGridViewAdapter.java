/*
 * Fills the report screen's grid with every entry of Paper.answerCard across all groups. It reads
 * the static list on each call, so a reassigned Paper.answerCard shows after the next
 * notifyDataSetChanged. Each cell shows one of three states: outline for unanswered, filled for
 * answered and right, red fill for answered and wrong.
 */
package com.dy.ebssdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.util.Paper;

public class RecordGridViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ViewHolder viewHolder;
	private Context context;

	public RecordGridViewAdapter(Context context){
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// Counts the whole card, so numbering runs on across groups: two groups of 5 give cells 1
		// to 10.
		return Paper.answerCard.size();
	}

	@Override
	public Object getItem(int position) {
		return Paper.answerCard.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ebs_answercard_griview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.record_item = (TextView)convertView.findViewById(R.id.qt_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// isRight is looked at only for answered entries; an unanswered entry shows the outline
		// whatever isRight holds.
		if(Paper.answerCard.get(position).isAnswered){
			if(Paper.answerCard.get(position).isRight){
			    viewHolder.record_item.setBackgroundResource(R.drawable.ebs_shape_ovil_fill);
			    viewHolder.record_item.setTextColor(context.getResources().getColor(R.color.white));
			}else{
				viewHolder.record_item.setBackgroundResource(R.drawable.ebs_shape_ovil_fill_red);
				viewHolder.record_item.setTextColor(context.getResources().getColor(R.color.white));
			}
		}else{
			viewHolder.record_item.setBackgroundResource(R.drawable.ebs_shape_ovil);
			viewHolder.record_item.setTextColor(context.getResources().getColor(R.color.topbar_color));
		}
		// The label is the global position plus 1, matching the "startAt" index that
		// ReportActivity sends when a cell is tapped.
		viewHolder.record_item.setText((position+1)+"");
		return convertView;
	}

	class ViewHolder{
		TextView record_item;
	}
}
