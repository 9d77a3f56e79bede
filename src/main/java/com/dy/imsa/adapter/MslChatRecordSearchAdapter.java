/*
 * Shows chat message search results as list rows with avatar, sender alias, text preview and time,
 * and opens a chat record screen when a row is tapped. The adapter is also the item-click
 * listener, so it must be registered with setOnItemClickListener as well as set as the adapter.
 * Each tap passes the target message fixed at construction together with the tapped message's idx.
 * refresh replaces the shown list, add appends to it, and both redraw only when they change
 * something.
 */
package com.dy.imsa.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.imsa.R;
import com.dy.imsa.bean.Notify;
import com.dy.imsa.msl.MslChatRecordAty;
import com.dy.imsa.srv.ImDbI;

import java.util.List;

import org.cny.awf.util.Util;
import org.cny.awf.view.ImageView;
import org.cny.jwf.util.Utils;

public class MslChatRecordSearchAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	private Context mContext;

	private List<ImDbI.MsgG> mMsgs;
	/**
	 * Conversation message passed along with every tap; it is set only in the constructor.
	 */
	protected ImDbI.MsgG mTargetMsg;

	public MslChatRecordSearchAdapter(Context context, List<ImDbI.MsgG> msgs, ImDbI.MsgG msg) {
		super();
		this.mContext = context;
		this.mMsgs = msgs;
		this.mTargetMsg = msg;
	}

	@Override
	public int getCount() {
		return mMsgs.size();
	}

	@Override
	public Object getItem(int position) {
		return mMsgs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.msl_chat_record_search_item_, null);

			vh = new ViewHolder();
			vh.avatar = (ImageView) convertView
					.findViewById(R.id.msl_item_n_avatar);
			vh.text = (TextView) convertView.findViewById(R.id.msl_item_n_text);
			vh.time = (TextView) convertView.findViewById(R.id.msl_item_n_time);
			vh.title = (TextView) convertView
					.findViewById(R.id.msl_item_n_title);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		update(mMsgs.get(position), vh);
		return convertView;
	}

	/**
	 * Picks the preview text by message type: type 101 content is parsed as Notify JSON and its
	 * title shown, types 2 and 3 show fixed picture and file labels, and any other type shows the
	 * content bytes decoded with the platform default charset. For example t=3 shows "文件" whatever
	 * the content holds, and a 101 message that fails to parse shows an empty preview.
	 */
	public void update(ImDbI.MsgG mg, ViewHolder vh) {
		try {
			// Clearing the avatar when there is no image URL keeps a recycled row from showing the
			// previous row's picture.
			if (Util.isNoEmpty(mg.img_g)) {
				vh.avatar.setUrl(mg.img_g);
			} else {
				vh.avatar.clear();
			}

			vh.title.setText(mg.alias_g);

			String tc = "";
			if (mg.t == 101) {
				try {
					Notify notify = Notify.fromJson(new String(mg.c));
					tc = notify.title;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				tc = new String(mg.c);
			}

			// Type 0 and every type other than 2 or 3 show tc.
			if (mg.t == 0) {
				vh.text.setText(tc);
			} else if (mg.t == 2) {
				vh.text.setText("图片");
			} else if (mg.t == 3) {
				vh.text.setText("文件");
			} else {
				vh.text.setText(tc);
			}

			vh.time.setText(Utils.tmsg(mg.time_g, false));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static class ViewHolder {
		ImageView avatar;
		TextView title, text, time;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		startMslChatView(mContext, mTargetMsg, mMsgs.get(position).idx);
	}

	private void startMslChatView(Context context, ImDbI.MsgG targetMsg, long idx) {
		Intent intent = new Intent(context, MslChatRecordAty.class);
		// Reads the field, which is the same object onItemClick passes in as targetMsg.
		intent.putExtra("target_msg", mTargetMsg);
		intent.putExtra("target_idx", idx);
		context.startActivity(intent);
	}

	/**
	 * Non-empty data replaces the list by reference; null or empty data clears the currently held
	 * list in place, which also empties the caller's list object if it is the one held.
	 */
	public void refresh(List<ImDbI.MsgG> data) {
		if (data != null && data.size() != 0) {
			mMsgs = data;
		} else {
			mMsgs.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends into the held list; null or empty data changes nothing and triggers no redraw.
	 */
	public void add(List<ImDbI.MsgG> data) {
		if (data != null && data.size() != 0) {
			mMsgs.addAll(data);
			notifyDataSetChanged();
		}
	}

}
