/*
 * Shows a list of course comments, one row per CommentList entry, each with author, date, text, a
 * rating icon and label, a picture grid and a nested list of replies. setCommentAdapter swaps the
 * backing list, and getView binds each row. While binding, it hands the comment's image string to
 * CourseCommentImageAdapter and its replies to CourseCommentReplyAdapter. Rows are recycled
 * through a ViewHolder stored as the view tag.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.bean.CommentList;
import com.dy.rcp.view.BuildInGridView;
import com.dy.rcp.view.LinearLayoutForListView;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.view.ImageView;

public class CourseCommentAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty, so getCount returns 0 before any data is set.
	 */
	private List<CommentList> courseComment = new ArrayList<CommentList>();

	/** 构造函数 */
	public CourseCommentAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the given list by reference and does not copy it. The ListView only redraws after
	 * notifyDataSetChanged, and a null list makes getCount throw.
	 */
	public void setCommentAdapter(List<CommentList> comments) {
		courseComment = comments;
	}

	public int getCount() {
		return courseComment.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the CommentList at that position.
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
		// Only a freshly inflated row looks up its child views; a recycled row reuses the holder
		// saved with setTag, so that tag must always be a ViewHolder.
		if (convertView == null) {
			// 获得容器
			viewHolder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			// 获得视图文件
			convertView = mInflater.inflate(R.layout.item_course_comment, null);

			viewHolder.head = (ImageView) convertView
					.findViewById(R.id.comment_people_ico);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.comment_author);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.item_comment_date);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.comment_content);
			viewHolder.contentLayout = convertView
					.findViewById(R.id.content_layout);
			viewHolder.goodPic = (ImageView) convertView
					.findViewById(R.id.comment_good_img);
			viewHolder.goodText = (TextView) convertView
					.findViewById(R.id.comment_good_text);
			viewHolder.replyView = (LinearLayout) convertView
					.findViewById(R.id.comment_reply_layout);
			viewHolder.listImgGridView = (BuildInGridView) convertView
					.findViewById(R.id.item_course_comment_img_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CommentList list = courseComment.get(position);

		// 得到评论图片数据
		CourseCommentImageAdapter ccia = new CourseCommentImageAdapter(
				mContext, list.getAttrs().getIMG());
		// A new image adapter is built on every bind, because a recycled row still holds the
		// previous comment's grid.
		viewHolder.listImgGridView.setAdapter(ccia);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayoutForListView ll = new LinearLayoutForListView(mContext);
		ll.setOrientation(LinearLayoutForListView.VERTICAL);
		CourseCommentReplyAdapter commentedListAdapter = new CourseCommentReplyAdapter(
				mContext, list.getReplys());
		ll.setAdapter(commentedListAdapter);
		// The reply container is rebuilt on every bind, so it must be cleared first; without
		// removeAllViews a recycled row would stack the old replies above the new ones.
		viewHolder.replyView.removeAllViews();
		viewHolder.replyView.addView(ll, llp);

		viewHolder.name.setText(list.uName);
		// Keeps only the first ten characters of the time string, so the time must have at least
		// ten characters or subSequence throws.
		viewHolder.time.setText(list.time.subSequence(0, 10));
		viewHolder.content.setText(list.msg);

		// Scores 1, 2 and 3 map to bad, middle and good. Any other score sets neither icon nor
		// label, so a recycled row keeps what it showed for its previous comment.
		switch ((int) list.getAttrs().getSCORE()) {
		case 1:
			Log.i("AAAAA", "");
			viewHolder.goodPic.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.comment_bad));
			viewHolder.goodText.setText("差评");
			break;

		case 2:
			viewHolder.goodPic.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.comment_middle));
			viewHolder.goodText.setText("中评");
			break;
		case 3:
			viewHolder.goodPic.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.comment_good));
			viewHolder.goodText.setText("好评");
			break;
		}

		return convertView;
	}

	class ViewHolder {
		ImageView head; // 头像
		TextView name; // 名字
		TextView time; // 评论时间
		TextView content; // 评论内容
		View contentLayout;
		ImageView goodPic;
		TextView goodText;
		LinearLayout replyView; // 回复
		BuildInGridView listImgGridView; // 图片
	}
}
