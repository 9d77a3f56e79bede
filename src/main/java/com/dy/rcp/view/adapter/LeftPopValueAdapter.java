/*
 * Lists string values for a popup and highlights the one that matches the current choice. The
 * selection lives in static state on CourseListActivity: choiceKey names the active filter and
 * choiceItem maps each key to its chosen value. When the active key has no chosen value, the "全部"
 * row gets the highlight instead. changeValueList swaps the backing list without notifying, so the
 * caller calls notifyDataSetChanged afterwards.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.activity.CourseListActivity;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

public class LeftPopValueAdapter extends BaseAdapter {
    /**
     * 资源id, 父容器
     */
    private Context context;
    private int resource;
    /**
     * 布局容器, 控件声名
     */
    private LayoutInflater inflater;
    private int keyResource;
    /**
     * One holder field is shared by all rows; it stays correct only because each getView call
     * reassigns it before reading it.
     */
    private ViewHolder viewHolder;


    public ArrayList<String> valueList;

    public LeftPopValueAdapter(Context context, int resource, int keyResource,
                               ArrayList<String> valueList) {
        this.resource = resource;
        this.keyResource = keyResource;
        this.valueList = valueList;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Replaces the list reference only; the list view redraws once the caller notifies it.
     */
    public void changeValueList(ArrayList<String> valueList) {
        this.valueList = valueList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Both the row layout and the id of its TextView come from the constructor, so this
            // adapter works with any layout that has such a TextView.
            convertView = inflater.inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.leftValue = (TextView) convertView
                    .findViewById(keyResource);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String value = valueList.get(position);
        // Text and colour are set only while CourseListActivity.choiceKey is non-null.
        if (CourseListActivity.choiceKey != null && valueList != null) {
            viewHolder.leftValue.setText(value);

            // With a stored choice, only the row equal to it gets title_bg; for example, if the
            // choice is "B" and the rows are "全部" and "B", only the second row is coloured.
            if (CourseListActivity.choiceItem.get(CourseListActivity.choiceKey) != null) {
                if (CourseListActivity.choiceItem.get(CourseListActivity.choiceKey).equals(value)) {
                    viewHolder.leftValue.setTextColor(context.getResources().getColor(R.color.title_bg));
                } else {
                    viewHolder.leftValue.setTextColor(context.getResources().getColor(R.color.text_color));
                }
            } else {
                // No stored choice for the active key means the default, so the "全部" row takes
                // title_bg and every other row takes text_color.
                if (value.equals("全部")) {
                    viewHolder.leftValue.setTextColor(context.getResources().getColor(R.color.title_bg));
                } else {
                    viewHolder.leftValue.setTextColor(context.getResources().getColor(R.color.text_color));
                }
            }

        }
        return convertView;
    }

    @Override
    public int getCount() {
        return valueList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the string; callers read the value from valueList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView leftValue;
    }
}
