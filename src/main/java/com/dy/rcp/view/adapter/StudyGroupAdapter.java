package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.imsa.msl.IM;
import com.dy.imsa.msl.MslChatAtyStarter;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.srv.ImSrv;
import com.dy.rcp.bean.StudyGroupItem;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the user's chat groups: the group name and its unread message count. A tap opens the
 * group chat, whose IM id is "G-" followed by the group's id.
 */
public class StudyGroupAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<StudyGroupItem> groups;

	public StudyGroupAdapter(Context context, List<StudyGroupItem> groups) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
	}

	/** Shows the given groups; null shows none. */
	public void refresh(List<StudyGroupItem> groups) {
		this.groups = groups == null ? new ArrayList<StudyGroupItem>() : groups;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.study_group_item, parent, false);
		}
		StudyGroupItem group = groups.get(position);
		final String r = "G-" + group.getChatGrp().getId();
		((TextView) convertView.findViewById(R.id.study_group_item_name)).setText(group.getGname());
		TextView count = (TextView) convertView.findViewById(R.id.study_group_item_count);
		int unread = unread(r);
		count.setText(String.valueOf(unread));
		count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.showToast(context, IM.startChat(context, r, new MslChatAtyStarter(context)));
			}
		});
		return convertView;
	}

	/** Received messages of the group not yet read (they keep status 0 until read). */
	private static int unread(String r) {
		int n = 0;
		List<ImDbI.MsgG> msgs = ImSrv.SRV == null ? null : ImSrv.SRV.Db().listMsgGs(r);
		if (msgs != null) {
			for (ImDbI.MsgG m : msgs) {
				if (m.status == 0) {
					n++;
				}
			}
		}
		return n;
	}
}
