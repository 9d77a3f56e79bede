/*
 * Shows the replies under one floor of a discussion: user name, reply text with HTML tags
 * stripped, and time. The list is fixed at construction and read by position on each bind.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.bean.DiscussDetail;
import com.dy.rcp.util.HTMLRegex;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

//楼评论列表的Adapter
public class CommentedListAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private ArrayList<DiscussDetail> cidDataList = new ArrayList<DiscussDetail>();// 该楼的所有评论数据
    private ViewHolder viewHolder;

    /**
     * Only the inflater and list are kept; the floor number argument is not stored.
     */
    public CommentedListAdapter(Context context, ArrayList<DiscussDetail> cidDataList, int floorNo) {
        inflater = LayoutInflater.from(context);
        // Stored by reference, so changes made by the caller appear after the caller calls
        // notifyDataSetChanged.
        this.cidDataList = cidDataList;
    }

    @Override
    public int getCount() {
        return cidDataList.size();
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
    	if(convertView == null){
            // Inflated with a null parent, so the root layout params of lou_comment_item are not
            // applied.
            convertView = inflater.inflate(R.layout.lou_comment_item, null);
            viewHolder = new ViewHolder();
            viewHolder.userName = (TextView) convertView.findViewById(R.id.lou_comment_item_username);
            viewHolder.commentedContent = (TextView) convertView.findViewById(R.id.lou_comment_item_content);
            viewHolder.commentedDate = (TextView) convertView.findViewById(R.id.lou_comment_item_date);
            convertView.setTag(viewHolder);
        }else{
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        
        viewHolder.userName.setText(cidDataList.get(position).getuName());
        // Tags are removed by HTMLRegex before display, and a full-width colon is put first so the
        // text reads as a continuation of the user name.
        viewHolder.commentedContent.setText("："+HTMLRegex.delHTMLTag(cidDataList.get(position).getMsg()));
        viewHolder.commentedDate.setText(cidDataList.get(position).getTime());
        
        return convertView;                  
    }

    class ViewHolder {
    	TextView userName; // 用户名
		TextView commentedContent; // 回复内容	
		TextView commentedDate; // 回复日期	
    }
}
