package com.talrolix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolix.netimageview.NetImageView;
import com.talrolix.tools.BadgeView;
import com.talrolix.tools.GetRequest;
import com.talrolix.zzxy.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页九宫格的适配器，BadgeView 为红色提醒的气泡
 */
public class GridHomeAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Maps each grid item "id" to the BadgeView of the row currently showing it. A recycled row's
     * badge is moved to the id it is bound to.
     */
    private HashMap<String, BadgeView> badgeViewMap = new HashMap<>();

    public GridHomeAdapter(Context mContext, ArrayList<HashMap<String, String>> da) {
        this.mContext = mContext;
        this.data = da;
        notifyDataSetChanged();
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

    /**
     * Returns null until getView has bound a row with this id.
     */
    public BadgeView getBadgeView(String infoId) {
        BadgeView bv = null;
        if (badgeViewMap.containsKey(infoId)) {
            bv = badgeViewMap.get(infoId);
        }
        return bv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.night_item, null);
            holder = new ViewHolder();
            holder.initView(convertView, mContext);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.ItemText.setText(data.get(position).get("gridName"));
        // The icon URL is the server base from GetRequest, then "icons/", then gridPic. For
        // gridPic "a.png" it ends in "icons/a.png".
        holder.itemImage.setImageUrl(GetRequest.getUrls(mContext)+"icons/"+data.get(position).get("gridPic"));
        // Each row attaches one BadgeView to its RelativeLayout and reuses it when recycled.
        if (holder.badgeView == null) {
            holder.badgeView = new BadgeView(mContext,holder.relativeLayout);
            holder.badgeView.setBackgroundResource(R.drawable.badge_ifaux);
            holder.badgeView.setTextSize(16);
        }
        String id = data.get(position).get("id");
        // The row's badge is mapped to the id it now shows, so getBadgeView returns the badge of
        // the latest bind of that id.
        badgeViewMap.values().remove(holder.badgeView);
        badgeViewMap.put(id,holder.badgeView);
        return convertView;
    }

    /**
     * 九宫格条目的ViewHolder
     *
     */
    private class ViewHolder {
        TextView ItemText;
        NetImageView itemImage;
        RelativeLayout relativeLayout;
        BadgeView badgeView;

        public void initView(View convertView, Context context) {
            itemImage = (NetImageView) convertView
                    .findViewById(R.id.ItemImage);
            ItemText = (TextView) convertView.findViewById(R.id.ItemText);
            relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relative_group_target);
        }
    }

}
