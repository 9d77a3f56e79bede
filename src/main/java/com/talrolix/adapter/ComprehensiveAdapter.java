/*
 * Binds a list of message maps to list rows, reading the "message" and "date" keys of each map.
 * getView inflates a row once, keeps its two text views and image in a ViewHolder stored as the
 * row's tag, and fills them on every bind. The gridId string given at construction picks one of
 * three styles for every row: 2 gives a blue title on its own background, 6 shows the full message
 * over several lines with the date hidden, and any other number a black title.
 */
package com.talrolix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolix.zzxy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ComprehensiveAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Context context;
    /**
     * Each map is one row; getItem returns the map itself and getItemId its position.
     */
    private ArrayList<HashMap<String, Object>> data;
    private String gridId;

    public ComprehensiveAdapter(Context context,
                                ArrayList<HashMap<String, Object>> data, String gridId) {
        this.context = context;
        this.data = data;
        this.gridId = gridId;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentview, ViewGroup parent) {

        Map<String, Object> workInfo = data.get(position);
        ViewHolder holder;
        if (contentview == null) {
            contentview = inflater.inflate(R.layout.class_tz_list, null);
            TextView wtv = (TextView) contentview.findViewById(R.id.ctztext);
            TextView wdate = (TextView) contentview.findViewById(R.id.ctzdate);
            ImageView img = (ImageView) contentview.findViewById(R.id.item_bg);
            holder = new ViewHolder(wtv, wdate, img);
            contentview.setTag(holder);
        } else {
            holder = (ViewHolder) contentview.getTag();
        }
        TextView name = holder.wtext;
        // Concatenating with an empty string turns any value into text, so a missing key shows as
        // null.
        String workcontext = "" + workInfo.get("message");
        TextView date = holder.wdate;
        date.setText("" + workInfo.get("date"));
        // Text longer than 20 characters is cut to its first 15 plus an ellipsis, so a
        // 23-character message shows as 18 characters, while one of exactly 20 shows whole.
        if (workcontext.length() > 20) {

            workcontext = workcontext.substring(0, 15);
            name.setText(workcontext + "...");
        } else
            name.setText(workcontext);
        ImageView image = holder.img;
        // Parsed on every bind; a gridId that is not a decimal integer throws
        // NumberFormatException here.
        int grid = Integer.parseInt(gridId);
        switch (grid) {
            case 2:
                image.setImageResource(R.drawable.moralism_item);
                name.setTextColor(context.getResources().getColor(com.dy.ebssdk.R.color.blue));
                break;
            case 6:
                image.setImageResource(R.drawable.item_bg);

                name.setTextColor(Color.BLACK);
                // Replaces the truncated text set above, so this style always shows the whole
                // message.
                name.setText("" + workInfo.get("message"));
                name.setTextSize(14);
                name.setSingleLine(false);
                date.setVisibility(View.GONE);

                break;
            default:
                image.setImageResource(R.drawable.item_bg);
                name.setTextColor(Color.BLACK);
                break;
        }
        return contentview;
    }

    public class ViewHolder {
        TextView wtext;
        TextView wdate;
        ImageView img;

        public ViewHolder(TextView name, TextView wdate, ImageView img) {
            this.wtext = name;
            this.wdate = wdate;
            this.img = img;
        }
    }

}
