package com.dy.rcp.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.activity.CourseDetailActivity;
import com.dy.rcp.activity.QuestionPoolDetailActivity;
import com.dy.rcp.util.ImageTools;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.Map;

import org.cny.awf.view.ImageView;

/**
 * Grid of course tiles for one home-page row. Each entry is a string map read by the keys name,
 * imgs, id and courseType.
 */
public class CourseMainGridViewAdapter extends BaseAdapter{
    private static final String TAG = "CourseMainGridViewAdapter";
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Map<String,String>> conList;
    private ViewHolder viewHolder;

    public CourseMainGridViewAdapter(Context context,  ArrayList<Map<String,String>> conList){
        this.context = context;
        this.conList = conList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps the list without notifying; CourseMainListViewAdapter calls notifyDataSetChanged right
     * after.
     */
    public void refreshData( ArrayList<Map<String,String>> conList){
        this.conList = conList;
    }

    @Override
    public int getCount() {
        return conList.size();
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
            convertView= inflater.inflate(R.layout.coursemain_gridview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textview = (TextView)convertView.findViewById(R.id.coursemain_gridview_item_textView);
            viewHolder.imageview = (ImageView)convertView.findViewById(R.id.coursemain_gridview_item_imageView);
            viewHolder.gridviewitem_layout = (RelativeLayout)convertView.findViewById(R.id.gridviewitem_layout);
            convertView.setTag(viewHolder);
        }  else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textview.setText(conList.get(position).get("name"));	//设置标题

        // imgs is comma-separated and only the first entry is loaded, e.g. "a.jpg,b.jpg" loads
        // a.jpg. A null value, the literal "null" or an empty first entry falls back to the
        // bundled background.
        String img = "";
        if(conList.get(position).get("imgs") != null && !"null".equals(conList.get(position).get("imgs"))){
            img = conList.get(position).get("imgs").split(",")[0];
        }
        if(!img.equals("")){
            viewHolder.imageview.setUrl(ImageTools.HomePageImageSize(img));
        }else{
            viewHolder.imageview.setImageResource(R.drawable.noram_bg);
        }

        // A fresh listener per bind keeps a recycled tile pointing at its current position.
        viewHolder.gridviewitem_layout.setOnClickListener(new MyGridItemOnClickListener(position));

        return convertView;
    }
    class MyGridItemOnClickListener implements View.OnClickListener {
        int position;
        public MyGridItemOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Log.i(TAG, "data--->"+conList.get(position).get("courseType"));
            Bundle bundle = new Bundle();
            // id must be a numeric string; Integer.valueOf throws NumberFormatException otherwise.
            bundle.putInt("id", Integer.valueOf(conList.get(position).get("id")));
            bundle.putInt("sliding", 0);//1:左右滑动进入课程详情 0：首页点击课程课程详情跳转
            // courseType "10" opens course detail and any other value opens the question-pool
            // detail. A missing courseType throws NullPointerException. The transition cast
            // requires context to be an Activity.
            if(conList.get(position).get("courseType").equals("10")){
                Intent courseDetail = new Intent();
                courseDetail.setClass(context, CourseDetailActivity.class);
                courseDetail.putExtras(bundle);
                context.startActivity(courseDetail);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }else{
                Intent qb_detail = new Intent();
                qb_detail.setClass(context, QuestionPoolDetailActivity.class);
                qb_detail.putExtras(bundle);
                context.startActivity(qb_detail);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }

    class ViewHolder{
        ImageView imageview;
        TextView textview;
        RelativeLayout gridviewitem_layout;
    }
}
