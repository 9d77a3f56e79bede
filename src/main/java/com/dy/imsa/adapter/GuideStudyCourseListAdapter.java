/*
 * Feeds a list view with course rows built from a list of user relationships, one row per entry,
 * each showing the course name and a selection marker. The marker is shown only on the row whose
 * position equals the index the callback reports, so after that index changes the owner must call
 * notifyDataSetChanged to redraw the rows. Row views are recycled through a view holder stored as
 * the view's tag.
 */
package com.dy.imsa.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.bean.UserRelationship;
import com.dy.imsa.msl.MslChatGuideStudyInfoAty;

import java.util.ArrayList;

public class GuideStudyCourseListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept by reference, not copied, so the caller's changes to this list appear after the next
	 * redraw.
	 */
	private ArrayList<UserRelationship> mRels;
	private MslChatGuideStudyInfoAty.GuideStudyCourseListCallBack mCallBack;

	public GuideStudyCourseListAdapter(Context context,
			ArrayList<UserRelationship> rels, MslChatGuideStudyInfoAty.GuideStudyCourseListCallBack callBack) {
		mContext = context;
		mRels = rels;
		mCallBack = callBack;
	}
	
	@Override
	public int getCount() {
		return mRels.size();
	}

	@Override
	public Object getItem(int position) {
		return mRels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh;
		if (null == convertView) {

			// With a null parent, the root layout params in the item layout are ignored when it is
			// inflated.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.msl_chat_student_info_by_guide_study_teacher_courselist_item,
					null);

			vh = new ViewHolder();
			vh.courseName = (TextView) convertView
					.findViewById(R.id.guide_study_courselist_coursename);
			vh.selectBtn = convertView
					.findViewById(R.id.guide_study_courselist_select_btn);
			convertView.setTag(vh);

		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Any exception while binding, such as a null callback, is printed, and the row is
		// returned still showing whatever its recycled views held.
		try {
			vh.courseName.setText(mRels.get(position).getCname());
			// INVISIBLE rather than GONE keeps the marker's space, so rows do not shift when the
			// selection moves.
			vh.selectBtn.setVisibility(mCallBack.getCurrentSelectIndex() == position ? View.VISIBLE
					: View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		TextView courseName;
		View selectBtn;
	}
}
