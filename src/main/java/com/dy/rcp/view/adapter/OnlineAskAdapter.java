/*
 * Renders an online question thread as chat rows. Each OnlineAskItem shows its time and then its
 * content in either the user's own bubble or the other side's bubble, chosen by whether getOwner()
 * is "my". Both bubbles are in the same row layout and one is always hidden, so a reused row can
 * switch sides. The caller's list is kept by reference and must not be null, since getCount reads
 * its size directly.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.bean.OnlineAskItem;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

public class OnlineAskAdapter extends BaseAdapter {
    private ArrayList<OnlineAskItem> onlineAskItemList;
    /**
     * One holder shared by all rows, reassigned on each getView call before use.
     */
    private ViewHolder viewHolder;
    /**
     * 布局容器, 控件声名
     */
    private LayoutInflater inflater;

    public OnlineAskAdapter(Context context, ArrayList<OnlineAskItem> onlineAskItemList) {
        this.onlineAskItemList = onlineAskItemList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.online_ask_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.time = (TextView) convertView.findViewById(R.id.online_ask_time);
            // The bubble containers are kept as plain Views because only their visibility changes.
            viewHolder.linear = convertView.findViewById(R.id.my_ask_linear);
            viewHolder.myAsk = (TextView) convertView.findViewById(R.id.my_ask);
            viewHolder.askMyIco = (ImageView) convertView.findViewById(R.id.ask_my_ico);
            viewHolder.otheAskLinear = convertView.findViewById(R.id.other_ask_linear);
            viewHolder.otherAsk = (TextView) convertView.findViewById(R.id.other_ask);
            viewHolder.otherAskIco = (ImageView) convertView.findViewById(R.id.other_ask_ico);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        OnlineAskItem onlineaskItem = onlineAskItemList.get(position);
        viewHolder.time.setText(onlineaskItem.getTime());
        // Only the exact string "my" counts as the user's own message; any other owner goes to the
        // other side, and a null owner throws here.
        if (onlineaskItem.getOwner().equals("my")) {
            // Each branch sets the visibility of both containers, so a recycled row never keeps
            // the bubble from its previous item.
            viewHolder.otheAskLinear.setVisibility(View.GONE);
            viewHolder.linear.setVisibility(View.VISIBLE);
            viewHolder.myAsk.setText(onlineaskItem.getContent());
            // The icon is a fixed drawable for each side, not taken from the item.
            viewHolder.askMyIco.setImageResource(R.drawable.ask_my_ico);
        } else {
            viewHolder.linear.setVisibility(View.GONE);
            viewHolder.otheAskLinear.setVisibility(View.VISIBLE);
            viewHolder.otherAsk.setText(onlineaskItem.getContent());
            viewHolder.otherAskIco.setImageResource(R.drawable.ask_other_ico);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return onlineAskItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the OnlineAskItem.
        return position;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView time;
        View linear;
        TextView myAsk;
        ImageView askMyIco;
        View otheAskLinear;
        TextView otherAsk;
        ImageView otherAskIco;
    }

}
