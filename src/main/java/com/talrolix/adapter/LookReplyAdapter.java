/*
 * Fills reply rows from maps holding "role", "students_name", "teachers_name", "date" and
 * "message". Each row's five text views are found once, kept in a ViewHolder tagged on the row,
 * and rebound on every getView call. The gridId given at construction decides how names are laid
 * out: with "3" one label carries the author and the extra reply label is hidden; otherwise the
 * row shows two names whose places depend on the role.
 */
package com.talrolix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrolix.zzxy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LookReplyAdapter extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, Object>> data;
    LayoutInflater inflater = null;
    String gridId;

    public LookReplyAdapter(Context context,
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
            contentview = inflater.inflate(R.layout.xx_work_list, null);
            TextView wtv = (TextView) contentview.findViewById(R.id.jiazhangname);
            TextView wtneirong = (TextView) contentview.findViewById(R.id.zuoyehuifu);
            TextView replyData = (TextView) contentview.findViewById(R.id.huifudate);
            TextView nName = (TextView) contentview.findViewById(R.id.tv_name);
            TextView tvReply = (TextView) contentview.findViewById(R.id.tv_reply);
            holder = new ViewHolder(wtv, wtneirong, replyData, nName, tvReply);
            contentview.setTag(holder);
        } else {

            holder = (ViewHolder) contentview.getTag();
        }
        // gridId must not be null, since equals is called on it.
        if (gridId.equals("3")) {
            // Role "0" marks the student side: a student named A shows as "A的家长：", while any other
            // role shows the teacher's name followed by "老师:".
            holder.replyName.setText(workInfo.get("role").equals("0") ? workInfo.get("students_name") + "的家长：" : workInfo.get("teachers_name") + "老师:");
            holder.tvReply.setVisibility(View.GONE);
        } else {
            // The role must be present, because equals is called on the stored value, and it must
            // be the String "0" to count as the student side; an Integer 0 falls to the teacher
            // branch.
            if (workInfo.get("role").equals("0")) {
                holder.replyName.setText(workInfo.get("students_name") + "");
                holder.nName.setText(workInfo.get("teachers_name") + "老师:");
            } else {
                holder.replyName.setText(workInfo.get("teachers_name") + "老师");
                holder.nName.setText(workInfo.get("students_name") + ":");
            }
        }
        holder.replyData.setText("" + workInfo.get("date"));
        holder.replyContent.setText("" + workInfo.get("message"));
        return contentview;
    }

    public class ViewHolder {
        TextView replyName;
        TextView replyContent;
        TextView replyData;
        TextView nName;
        TextView tvReply;

        public ViewHolder(TextView replyName, TextView replyContent, TextView replyData, TextView nName, TextView tvReply) {
            this.replyName = replyName;
            this.replyContent = replyContent;
            this.replyData = replyData;
            this.nName = nName;
            this.tvReply = tvReply;
        }

    }
}
