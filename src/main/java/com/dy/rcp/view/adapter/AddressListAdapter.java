/*
 * An expandable list where each group is an Address entry and its children are that entry's users.
 * Group headers show the name, the user count and an arrow that changes when expanded. Child rows
 * show the user's name, a round-cornered portrait from the first image URL, and a teacher icon
 * when the group's type is TEACHER. Each view is inflated fresh on every call, and each binding
 * step catches and prints its own exception so that one bad field does not stop the others.
 */
package com.dy.rcp.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.bean.Address;
import com.dy.rcp.bean.AddressUser;
import com.dy.rcpsdk.R;

import java.util.List;

@SuppressLint("InflateParams")
public class AddressListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<Address> address;
	private ViewHolder viewHolder;
	private TextView groupText;
	private TextView countText;
	/**
	 * A pixel size from a dimension resource, used as the portrait's corner radius.
	 */
	private int radius;
	private ImageView mArrow;
	private View partingLine;

	static class ViewHolder {
		org.cny.awf.view.ImageView mImageView;
		TextView mUsername;
	}

	public AddressListAdapter(Context context, List<Address> address) {
		this.context = context;
		this.address = address;
		radius = context.getResources()
				.getDimensionPixelSize(R.dimen.ic_friend_portrait_others_width);
	}

	@Override
	public int getGroupCount() {
		return address.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is the size of the group's user list.
		return address.get(groupPosition).getUsers().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return address.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return address.get(groupPosition).getUsers().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, so child ids repeat from group to group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A fresh header is inflated on every call and convertView is ignored. The header widget
		// fields end up holding only the most recently built header.
		View view = LayoutInflater.from(context).inflate(
				R.layout.address_list_listview_header_item, null);
		mArrow = (ImageView) view.findViewById(R.id.address_list_group_arrow);
		groupText = (TextView) view.findViewById(R.id.address_list_group_name);
		countText = (TextView) view.findViewById(R.id.address_list_group_count);
		partingLine = view.findViewById(R.id.address_list_group_parting_line);
		// Expanded groups show the selected arrow and hide the dividing line. Collapsed groups
		// show the line.
		if (isExpanded) {
			mArrow.setImageResource(R.drawable.ic_address_list_group_select);
			partingLine.setVisibility(View.GONE);
		} else {
			partingLine.setVisibility(View.VISIBLE);
			mArrow.setImageResource(R.drawable.ic_address_list_group_normal);
		}
		// Each field has its own try, so a failed lookup leaves the other fields filled.
		try {
			groupText.setText(address.get(groupPosition).getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			countText.setText(address.get(groupPosition).getUsers().size() + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// Child rows are also inflated fresh, so the holder is made anew for each one.
		View view = LayoutInflater.from(context).inflate(
				R.layout.address_list_listview_child_item, null);

		viewHolder = new ViewHolder();
		viewHolder.mImageView = (org.cny.awf.view.ImageView) view
				.findViewById(R.id.address_list_item_portrait_others);
		viewHolder.mUsername = (TextView) view
				.findViewById(R.id.address_list_item_portrait_others_name);
		viewHolder.mImageView.setRoundCorner(radius);
		view.setTag(viewHolder);

		try {
			viewHolder.mUsername.setText(((AddressUser) address.get(groupPosition).getUsers()
					.get(childPosition)).getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The badge depends on the group's type, so every child of a TEACHER group gets it. A
			// null type throws, is caught and leaves no badge.
			if (address.get(groupPosition).getType().equals("TEACHER")) {// 如果是老师身份
				viewHolder.mUsername.setCompoundDrawablesWithIntrinsicBounds(
						0, 0, R.drawable.ic_chat_teacher, 0);
			} else {
				viewHolder.mUsername.setCompoundDrawablesWithIntrinsicBounds(0,
						0, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Only the first image entry is used. An empty list throws, is caught and leaves the
			// portrait unset.
			if (((AddressUser) address.get(groupPosition).getUsers().get(childPosition))
					.getImg().get(0)!=null) {
				viewHolder.mImageView.setUrl((String) ((AddressUser) address.get(groupPosition)
						.getUsers().get(childPosition)).getImg().get(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * A null argument clears the held list in place, which is the caller's own list object when it
	 * came from the constructor. Any other list replaces it. Both paths redraw.
	 */
	public void refresh(List<Address> list) {
		if (list == null)
			address.clear();
		else {
			address = list;
		}
		this.notifyDataSetChanged();
	}

}
