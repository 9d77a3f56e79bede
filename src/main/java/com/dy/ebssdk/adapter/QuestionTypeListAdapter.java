/*
 * Lists question groups one row per group, showing the group name and a left icon that rotates
 * through three images. The group list is held by reference, so changes to it appear after
 * notifyDataSetChanged. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.dy.ebssdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.bean.QuestionGrps;

import java.util.List;

public class QuestionTypeListAdapter extends BaseAdapter {
    private List<QuestionGrps> questionGrps;
    private LayoutInflater inflater;
    private ViewHolder viewHolder;
    /**
     * Chosen by position % 3, so the fourth row (position 3) uses the first icon again.
     */
    private int[] imgs = {R.drawable.ebs_xuanzhe_icon,R.drawable.ebs_fanyi_icon,R.drawable.ebs_wenda_icon};

    public QuestionTypeListAdapter(Context context,List<QuestionGrps> grps){
        this.questionGrps = grps;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return questionGrps.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index, not the group object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Child views are found only when a row is first inflated; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ebs_questiontype_item, null);
            viewHolder = new ViewHolder();
            viewHolder.left_icon  = (ImageView)convertView.findViewById(R.id.type_icon);
            viewHolder.type       = (TextView) convertView.findViewById(R.id.question_type);
            viewHolder.right_icon = (ImageView)convertView.findViewById(R.id.goanddo_icon);
            viewHolder.typeLayout = (RelativeLayout)convertView.findViewById(R.id.type_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        viewHolder.type.setText(questionGrps.get(position).getName());
        viewHolder.left_icon.setImageResource(imgs[position%3]);

        return convertView;
    }

    /**
     * Caches a row's child views so getView avoids repeated findViewById calls.
     */
    class ViewHolder{
        ImageView left_icon;
        TextView  type;
        ImageView right_icon;
        RelativeLayout typeLayout;
    }
}
