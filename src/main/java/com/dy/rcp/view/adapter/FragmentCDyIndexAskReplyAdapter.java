/*
 * Binds a list of CDyItem.ReplyContent entries to list rows, one reply per row, showing the
 * replier's name, time, up count and message with HTML tags removed. getView inflates a row only
 * when the list gives no recycled view. It caches the row's child views in a ViewHolder stored as
 * the row's tag, then refills every field from the reply at that position. The adapter reads the
 * list it was given directly, so the list's size and contents at call time decide what getCount
 * and getView return.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.bean.CDyItem;
import com.dy.rcp.util.HTMLRegex;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

import org.cny.awf.view.ImageView;

/**
 * 回复问答Adapter
 * 
 */
public class FragmentCDyIndexAskReplyAdapter extends BaseAdapter {

	/**
	 * Holds the holder of whichever row getView handled last; it is reassigned on every call and
	 * carries no state from one row to the next.
	 */
	private ViewHolder viewHolder;
	private ArrayList<CDyItem.ReplyContent> replyContentslist;
	private LayoutInflater inflater;

	public FragmentCDyIndexAskReplyAdapter(Context context,
			ArrayList<CDyItem.ReplyContent> replyContenslist) {
		this.replyContentslist = replyContenslist;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.course_dynamic_index_fragment_reply_ask_item,
					null, false);
			viewHolder = new ViewHolder();
			viewHolder.fragment_cdy_index_replypeople_ico = (ImageView) convertView
					.findViewById(R.id.fragment_cdy_index_replypeople_ico);
			viewHolder.fragment_cdy_index_replypeople_name = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_replypeople_name);
			viewHolder.fragment_cdy_index_replypeople_time = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_replypeople_time);
			viewHolder.fragment_cdy_index_replypeople_upCount = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_replypeople_upCount);
			viewHolder.fragment_cdy_index_replypeople_text = (TextView) convertView
					.findViewById(R.id.fragment_cdy_index_replypeople_text);
			viewHolder.xu_line = convertView.findViewById(R.id.xu_line);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CDyItem.ReplyContent replyContent = replyContentslist.get(position);
		// Every bind sets a software layer on this view, and the avatar always gets the default
		// icon rather than an image tied to the replier.
		viewHolder.xu_line
				.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
		viewHolder.fragment_cdy_index_replypeople_ico
				.setImageResource(R.drawable.default_user_icon);
		viewHolder.fragment_cdy_index_replypeople_name.setText(replyContent
				.getuName());
		viewHolder.fragment_cdy_index_replypeople_time.setText(replyContent
				.getTime());
		viewHolder.fragment_cdy_index_replypeople_upCount.setText(Integer
				.toString(replyContent.getUp()));
		viewHolder.fragment_cdy_index_replypeople_text.setText(HTMLRegex
				.delHTMLTag(replyContent.getMsg()));
		return convertView;
	}

	@Override
	public int getCount() {
		return replyContentslist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the reply, so a caller wanting the data must index the
		// list itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView fragment_cdy_index_replypeople_ico;
		TextView fragment_cdy_index_replypeople_name;
		TextView fragment_cdy_index_replypeople_time;
		TextView fragment_cdy_index_replypeople_text;
		TextView fragment_cdy_index_replypeople_upCount;
		View xu_line;

	}

}
