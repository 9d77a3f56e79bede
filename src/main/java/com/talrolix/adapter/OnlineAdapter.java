/*
 * Shows a product list in which each map supplies a title, a body and a price with its unit
 * fields, written into three text views. Rows are inflated once and their views kept in a
 * ViewHolder set as the row's tag, so recycled rows only get new text.
 */
package com.talrolix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrolix.zzxy.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OnlineAdapter extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, Object>> data;
    LayoutInflater inflater = null;

    public OnlineAdapter(Context context,
                         ArrayList<HashMap<String, Object>> data) {
        this.context = context;
        this.data = data;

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

        ViewHolder holder;
        if (contentview == null) {
            contentview = inflater.inflate(R.layout.pro_list, null);

            TextView title = (TextView) contentview.findViewById(R.id.title);
            TextView body = (TextView) contentview.findViewById(R.id.body);
            TextView price = (TextView) contentview.findViewById(R.id.price);
            holder = new ViewHolder(title, body, price);
            contentview.setTag(holder);
        } else {
            holder = (ViewHolder) contentview.getTag();
        }
        Map<String, Object> proInfo = data.get(position);
        // Reads back the same holder that the branch above stored in or fetched from the tag.
        ViewHolder vh = (ViewHolder) contentview.getTag();
        TextView title = vh.title;
        title.setText("" + proInfo.get("title"));
        TextView body = vh.body;
        String workcontext = "" + proInfo.get("body");
        // Bodies over 25 characters become their first 20 plus an ellipsis, so a 30-character body
        // shows 23 characters and a 25-character one shows whole.
        if (workcontext.length() > 25) {
            workcontext = workcontext.substring(0, 20);
            body.setText(workcontext + "...");
        } else {
            body.setText("" + proInfo.get("body"));
        }
        TextView price = vh.price;
        DecimalFormat df = new DecimalFormat("0.00");
        // The price is a String of whole cents, cast and parsed here, so a non-String value or
        // non-numeric text throws. "1999" times 0.01 formats as 19.99 and "5" as 0.05, since the
        // pattern always keeps two decimals; the unit and unit description follow the slash.
        price.setText("￥" + df.format(Integer.parseInt((String) proInfo.get("price")) * 0.01) + "/" + proInfo.get("unit") + proInfo.get("unitdesc"));
        return contentview;
    }

    public class ViewHolder {
        TextView title;
        TextView body;
        TextView price;

        public ViewHolder(TextView title, TextView body, TextView price) {
            this.title = title;
            this.body = body;
            this.price = price;
        }
    }

}
