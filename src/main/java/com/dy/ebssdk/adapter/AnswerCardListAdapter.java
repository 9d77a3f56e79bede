/*
 * Lists the question groups on the answer card inside QuestionListActivity. Each row shows the
 * group name and an icon, and holds a non-scrolling grid backed by a new AnswerCardGridAdapter for
 * that group. Tapping a number reads the AnswerCard behind it and moves the host's pager to that
 * entry's abs index. The context passed in must be a QuestionListActivity, because the click
 * handler casts it.
 */
package com.dy.ebssdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.activity.QuestionListActivity;
import com.dy.ebssdk.bean.AnswerCard;
import com.dy.ebssdk.util.Paper;
import com.dy.rcp.view.NonScrollGridView;

public class AnswerCardListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ViewHolder viewHolder;
	/**
	 * Picked by position % 4, so the fifth group (position 4) reuses the first icon.
	 */
	private int[] qtype_icons = {R.drawable.ebs_singlechoose_icon,R.drawable.ebs_multichoose_icon,
			R.drawable.ebs_blank_icon,R.drawable.ebs_translate_icon};

	public AnswerCardListAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return Paper.questionGrps.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the group object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ebs_answercard_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.qtype_label = (ImageView)convertView.findViewById(R.id.qt_title_label);
			viewHolder.qtype_text  = (TextView)convertView.findViewById(R.id.qt_title);
			viewHolder.qtnum_gridView = (NonScrollGridView)convertView.findViewById(R.id.qt_num_gridview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.qtype_text.setText(Paper.questionGrps.get(position).getName());
		viewHolder.qtype_label.setImageDrawable(context.getResources().getDrawable(qtype_icons[position%4]));

		// A fresh grid adapter is made on every bind, recycled rows included, so each row reflects
		// Paper.answerCard as it is at that moment.
		AnswerCardGridAdapter answerCardQuestionGridAdapter = new AnswerCardGridAdapter(context,position);
		viewHolder.qtnum_gridView.setAdapter(answerCardQuestionGridAdapter);

		viewHolder.qtnum_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// The nested adapter's items are AnswerCard objects. If the context is not a
				// QuestionListActivity, the cast on the next line throws ClassCastException.
				AnswerCard answerCard = (AnswerCard)arg0.getAdapter().getItem(arg2);
				((QuestionListActivity)context).setViewPagerCurItem(answerCard.abs);
			}
		});
		return convertView;
	}

	class ViewHolder{
		ImageView qtype_label;
		TextView qtype_text;
		NonScrollGridView qtnum_gridView;
	}
}
