package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dy.rcp.util.ImageTools;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.view.ImageView;

/**
 * Cells of the pictures uploaded for a comment, followed by one "add" cell.
 */
public class CourseCommentUploadImgAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> imgs = new ArrayList<String>();

	public CourseCommentUploadImgAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setUploadImgAdapterData(List<String> imgs) {
		this.imgs = imgs;
	}

	@Override
	public int getCount() {
		return imgs.size() + 1;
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_course_comment_upload_img, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.comment_upload_img);
		if (position < imgs.size()) {
			img.setUrl(ImageTools.CommentListImageSize(imgs.get(position)));
		} else {
			img.clear();
			img.setImageResource(R.drawable.comment_upload_add);
		}
		return convertView;
	}
}
