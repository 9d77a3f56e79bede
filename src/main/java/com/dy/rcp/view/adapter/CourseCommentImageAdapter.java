/*
 * Backs the picture grid of one comment. The constructor splits a pipe-separated string of image
 * addresses into an array, and getView loads each one as a resized URL. Tapping a picture opens
 * CourseCommentViewPageActivity with the whole array and the tapped index.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.rcp.activity.CourseCommentViewPageActivity;
import com.dy.rcp.util.ImageTools;
import com.dy.rcpsdk.R;

import org.cny.awf.view.ImageView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CourseCommentImageAdapter extends BaseAdapter {
	private Context mContext;
	private String[] commentImgs;
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/** 构造函数 */
	public CourseCommentImageAdapter(Context context, String imgs) {
		mContext = context;
		// An empty string yields no images, where split would give a single empty entry. For
		// "a.jpg|b.jpg" the array has two entries. A null string throws here.
		if (imgs.equals("")) {
			commentImgs = new String[0];
		} else {
			// split takes a regular expression, so the pipe must be escaped; unescaped it would
			// split between every character.
			commentImgs = imgs.split("\\|");
		}

	}

	public int getCount() {
		return commentImgs.length;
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
			convertView = mInflater.inflate(
					R.layout.item_course_comment_image, null);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.comment_tb_img_list);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.image.setUrl(ImageTools
				.CommentListImageSize(commentImgs[position]));
		// A new listener is set on each bind so that a recycled cell opens at its current
		// position, not the one it was first created for.
		viewHolder.image.setOnClickListener(new ImageClickListener(position));
		return convertView;
	}

	private class ImageClickListener implements View.OnClickListener {
		private int position;

		public ImageClickListener(int argPosition) {
			position = argPosition;
		}

		@Override
		public void onClick(View view) {
			logger.info("position:" + position);
			Intent intent = new Intent();
			// Passes the full array so the viewer can page through all of the comment's pictures,
			// starting at position.
			intent.putExtra("imgs", commentImgs);
			intent.putExtra("position", position);
			intent.setClass(mContext, CourseCommentViewPageActivity.class);
			mContext.startActivity(intent);
		}
	}

	class ViewHolder {
		ImageView image;
	}
}
