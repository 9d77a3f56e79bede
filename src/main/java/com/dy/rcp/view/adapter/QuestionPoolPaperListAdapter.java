/*
 * Lists the papers of a question pool by name and shows a go icon on every row only when the pool
 * has been purchased. changeData sets the list and the purchase flag together but does not notify,
 * so the caller calls notifyDataSetChanged afterwards. Until then the list is empty.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.bean.QBTestItem;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

public class QuestionPoolPaperListAdapter extends BaseAdapter {
    private ViewHolder viewHolder;
    /**
     * 布局容器, 控件声名
     */
    private LayoutInflater inflater;
    /**
     * Starts empty so getCount returns 0 before the first changeData call; a null list passed to
     * changeData would make getCount throw.
     */
    private ArrayList<QBTestItem> testItemList = new ArrayList<QBTestItem>();
    private boolean hasPurchased;

    public QuestionPoolPaperListAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void changeData(ArrayList<QBTestItem> testItemList, boolean hasPurchased) {
        this.hasPurchased = hasPurchased;
        this.testItemList = testItemList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.qb_detail_item_test, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.qb_test_name);
            viewHolder.goIco = (ImageView) convertView.findViewById(R.id.qb_test_go_ico);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        QBTestItem testItem = testItemList.get(position);
        // The flag applies to all rows alike; visibility is set in both branches, so reused rows
        // pick up a changed flag.
        if (hasPurchased) {
            viewHolder.goIco.setVisibility(View.VISIBLE);
        } else {
            viewHolder.goIco.setVisibility(View.GONE);
        }
        viewHolder.name.setText(testItem.getName());

        return convertView;
    }

    @Override
    public int getCount() {
        return testItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the QBTestItem.
        return position;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    private static final class ViewHolder {
        TextView name;
        ImageView goIco;
    }

}
