/*
 * Lists course results with a title, user name and time on each row, reusing rows through a
 * ViewHolder stored in each row's tag. changeResultList swaps the backing list by reference, and
 * getResultList returns that same list object. Either way the caller must call
 * notifyDataSetChanged for the view to update.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.bean.Result;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

import org.cny.awf.view.ImageView;

public class ResultAdapter extends BaseAdapter {
    /**
     * 布局容器, 控件声名
     */
    private LayoutInflater inflater;
    /**
     * Starts empty so no rows show before changeResultList is called; a null replacement would
     * make getCount throw.
     */
    private ArrayList<Result> resultList = new ArrayList<Result>();

    public ResultAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void changeResultList(ArrayList<Result> newResultList) {
        resultList = newResultList;
    }

    public ArrayList<Result> getResultList() {
        return resultList;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Result; getResultList gives access to the items.
        return position;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Held locally on each call, taken either from the new row or from the reused row's tag.
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_course_result_show, parent, false);
            viewHolder.resultImage = (ImageView) convertView.findViewById(R.id.item_course_result_show_image);
            viewHolder.resultTitle = (TextView) convertView.findViewById(R.id.item_course_result_show_title);
            viewHolder.resultUser = (TextView) convertView.findViewById(R.id.item_course_result_show_username);
            viewHolder.resultTime = (TextView) convertView.findViewById(R.id.item_course_result_show_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Result result = resultList.get(position);
        // All three text fields are set on every bind, so a reused row shows only this Result's
        // values.
        viewHolder.resultTitle.setText(result.getTitle());
        viewHolder.resultUser.setText(result.getUname());
        viewHolder.resultTime.setText(result.getTime());

        return convertView;
    }

    class ViewHolder {
        public ImageView resultImage;
        public TextView resultTitle;
        public TextView resultUser;
        public TextView resultTime;
    }
}
