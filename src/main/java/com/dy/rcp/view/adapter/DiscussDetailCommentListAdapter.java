/*
 * Shows a discussion's replies as rows with the user name, time, message stripped of HTML tags,
 * and floor number. Tapping a row's comment icon opens PublishMsgActivity with the discussion and
 * the reply's id, so the user can answer that reply. The constructor also stores the application
 * context in the static H.CTX used by the HTTP library. setRefreshData swaps the list without
 * notifying, so callers must refresh the list themselves.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.activity.PublishMsgActivity;
import com.dy.rcp.bean.Discuss;
import com.dy.rcp.bean.DiscussDetail;
import com.dy.rcp.util.HTMLRegex;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

import org.cny.awf.net.http.H;
import org.cny.awf.view.ImageView;

public class DiscussDetailCommentListAdapter extends BaseAdapter {
	/** 数据结构 : source */
	private ArrayList<DiscussDetail> ddDataList;

	/** 上下文环境 */
	private Context context;
	private LayoutInflater inflater;

	/** 当前讨论 */
	private Discuss discuss;

	/**
	 * Only replaces the reference; call notifyDataSetChanged afterwards for the rows to update.
	 */
	public void setRefreshData(ArrayList<DiscussDetail> ddDataList) {
		this.ddDataList = ddDataList;
	}

	public DiscussDetailCommentListAdapter(Context context,
			ArrayList<DiscussDetail> ddDataList, Discuss discuss) {
		this.context = context;
		this.ddDataList = ddDataList;
		this.inflater = LayoutInflater.from(context);
		// Assigns the application context to the static H.CTX, which affects every later user of H
		// in the process, not only this adapter.
		H.CTX = context.getApplicationContext();
		this.discuss = discuss;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows rather than failing.
		return (this.ddDataList == null ? 0 : this.ddDataList.size());
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private ViewHolder viewHolder;

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with a null parent means the layout params declared on the row's root
			// element are ignored.
			convertView = inflater.inflate(R.layout.discuss_detail_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ddUserIcon = (ImageView) convertView
					.findViewById(R.id.discuss_detail_item_user_icon);
			viewHolder.ddCommentIcon = (ImageView) convertView
					.findViewById(R.id.discuss_detail_item_comment_icon);
			viewHolder.ddUserName = (TextView) convertView
					.findViewById(R.id.discuss_detail_item_username);
			viewHolder.louType = (TextView) convertView
					.findViewById(R.id.discuss_detail_item_lou_type);
			viewHolder.ddPublishData = (TextView) convertView
					.findViewById(R.id.discuss_detail_item_publish_data);
			viewHolder.ddTopicContent = (TextView) convertView
					.findViewById(R.id.discuss_detail_item_topic_content);
			viewHolder.commentedList = (LinearLayout) convertView
					.findViewById(R.id.discuss_detail_item_commented_layout);
			viewHolder.topLine = convertView
					.findViewById(R.id.discuss_detail_item_topline);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.ddUserName.setText(ddDataList.get(position).getuName());
		viewHolder.ddPublishData.setText(ddDataList.get(position).getTime());
		// HTMLRegex.delHTMLTag removes markup so the message shows as plain text.
		viewHolder.ddTopicContent.setText(HTMLRegex
				.delHTMLTag(ddDataList.get(position).getMsg()));
		viewHolder.ddCommentIcon
				.setOnClickListener(new DDCommentedListener(position));
		int louCount = ddDataList.get(position).getFloorNo();
		// The floor number is shown with the "楼" suffix, so floor 3 shows "3楼".
		viewHolder.louType.setText(louCount + "楼");
		return convertView;
	}

	/**
	 * 讨论回复
	 * 
	 */
	public class DDCommentedListener implements View.OnClickListener {
		/**
		 * Fixed when getView binds the row; it selects which reply the new message answers.
		 */
		int position;

		public DDCommentedListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(context, PublishMsgActivity.class);
			intent.putExtra("keyword", "DISCUSS");
			// tid identifies the whole discussion and pid identifies the tapped reply, taken from
			// that reply's own tid.
			intent.putExtra("tid", discuss.getTid());
			intent.putExtra("pid", ddDataList.get(position).getTid());
			intent.putExtra("Discuss", discuss);
			context.startActivity(intent);
		}

	}

	class ViewHolder {
		ImageView ddUserIcon;
		ImageView ddCommentIcon;
		TextView ddUserName;
		TextView ddPublishData;
		TextView ddTopicContent;
		LinearLayout commentedList;
		View topLine;
		TextView louType;
	}
}
