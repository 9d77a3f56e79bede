/*
 * Lists the replies under one course comment. CourseCommentAdapter creates one adapter per comment
 * row with that comment's reply list, and each row shows a fixed label, the reply date and the
 * reply text.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.bean.CommentList;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

public class CourseCommentReplyAdapter extends BaseAdapter {
	private Context mContext;
	private List<CommentList> courseComment = new ArrayList<CommentList>();

	/** 构造函数 */
	public CourseCommentReplyAdapter(Context context,
			List<CommentList> argCourseComment) {
		mContext = context;
		// The list is kept by reference; a null list makes getCount throw.
		courseComment = argCourseComment;
	}

	public int getCount() {
		return courseComment.size();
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
		// 自定义视图
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// 获得容器
			viewHolder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			// 获得视图文件
			convertView = mInflater.inflate(R.layout.item_course_comment_reply,
					null);

			viewHolder.name = (TextView) convertView
					.findViewById(R.id.comment_reply_author);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.comment_reply_date);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.comment_reply_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CommentList list = courseComment.get(position);

		// Every reply gets the same teacher-reply label; the reply's own author name is never
		// read.
		viewHolder.name.setText("[老师回复]");
		// Only the first ten characters of the time are shown, so a time string shorter than ten
		// characters throws.
		viewHolder.time.setText(list.time.subSequence(0, 10));
		viewHolder.content.setText(list.msg);
		return convertView;
	}

	class ViewHolder {
		TextView name; // 名字
		TextView time; // 评论时间
		TextView content; // 评论内容
	}
}
