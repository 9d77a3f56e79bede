/*
 * Feeds a list view with message rows, each showing an icon and a title taken from a MessageItem.
 * The constructor keeps the caller's list by reference, so later changes to it appear once the
 * list view is told to redraw. Rows are reused through a ViewHolder stored in each row's tag, so
 * the id lookups run only once per inflated row.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.bean.MessageItem;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

public class FragmentCDyMessageAdapter extends BaseAdapter {
    private ArrayList<MessageItem> messageItemList;
    LayoutInflater inflater;

    public FragmentCDyMessageAdapter(Context context, ArrayList<MessageItem> messageItemList) {
        this.messageItemList = messageItemList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return messageItemList == null ? 0 : messageItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // but leaves attaching it to the list view.
            convertView = inflater.inflate(R.layout.course_dynamic_message_fragment_item, parent, false);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.course_dynamic_message_fragment_icon);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.course_dynamic_message_fragment_tv);
            convertView.setTag(viewHolder);
        } else {
            // A reused row already carries its holder in its tag, so no findViewById calls are
            // needed here.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MessageItem messageItem = messageItemList.get(position);

        // getImg is passed as a drawable resource id, not as image data.
        viewHolder.icon.setImageResource(messageItem.getImg());
        viewHolder.tv.setText(messageItem.getTitle());
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView tv;
    }
}
