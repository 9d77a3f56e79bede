/*
 * Fills the answer-card number grid for one question group. The constructor picks the group at the
 * given position in Paper.questionGrps. It copies into a local list, in order, every
 * Paper.answerCard entry whose gType equals that group's name. Membership is fixed at
 * construction, but the entries are the same objects, so isAnswered is read fresh each time a cell
 * is bound.
 */
package com.dy.ebssdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.bean.AnswerCard;
import com.dy.ebssdk.util.Paper;

import java.util.ArrayList;
import java.util.List;

public class AnswerCardGridAdapter extends BaseAdapter {

	private List<AnswerCard> questionAnswerGrid = new ArrayList<AnswerCard>();
	private LayoutInflater inflater;
	private ViewHolder viewHolder;
	private Context context;
	
	public AnswerCardGridAdapter(Context context, int positionFromListView){
		inflater = LayoutInflater.from(context);
		this.context = context;
		// Groups are matched by name, so two groups with the same name would each show the entries
		// of both.
		String qtype = Paper.questionGrps.get(positionFromListView).getName();
		for(int i=0;i<Paper.answerCard.size();i++){
			if(qtype.equals(Paper.answerCard.get(i).gType)){
				questionAnswerGrid.add(Paper.answerCard.get(i));
			}
		}
	}

	@Override
	public int getCount() {
		return questionAnswerGrid.size();
	}

	@Override
	public Object getItem(int position) {
		return questionAnswerGrid.get(position);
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
		// Answered entries get the filled circle with white text; the rest get the outline with
		// the top-bar colour.
		if(questionAnswerGrid.get(position).isAnswered){
			viewHolder.record_item.setBackgroundResource(R.drawable.ebs_shape_ovil_fill);
			viewHolder.record_item.setTextColor(context.getResources().getColor(R.color.white));
		}else{
			viewHolder.record_item.setBackgroundResource(R.drawable.ebs_shape_ovil);
			viewHolder.record_item.setTextColor(context.getResources().getColor(R.color.topbar_color));
		}
		// Numbering restarts at 1 for each group: the group's second cell shows 2 whatever its
		// place in the whole paper.
		viewHolder.record_item.setText((position+1)+"");
		return convertView;
	}
	
	class ViewHolder{
		TextView record_item;
	}
}
