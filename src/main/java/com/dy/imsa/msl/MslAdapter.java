/*
 * Adapts a list of message groups from the IM database into list rows, reusing row views and
 * giving each new one the owning list. A tap opens the chat screen for that group, passing the
 * group and the stored title color. refresh swaps in newly loaded data and redraws.
 */
package com.dy.imsa.msl;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dy.imsa.R;
import com.dy.imsa.srv.ImDbI;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MslAdapter extends BaseAdapter implements
        android.widget.AdapterView.OnItemClickListener {

    private static final Logger L = LoggerFactory.getLogger(MslAdapter.class);
    protected Context ctx;

    protected MsL msl;
    protected List<ImDbI.MsgG> mss;
    protected String color;

    public MslAdapter(Context ctx, List<ImDbI.MsgG> mss, MsL msl) {
        this.ctx = ctx;
        this.mss = mss;
        this.msl = msl;
    }

    @Override
    public View getView(int idx, View v, ViewGroup vg) {
        // A recycled view is reused without calling setMsl again, because that was done when the
        // row was first inflated.
        MslItemN tv = (MslItemN) v;
        if (tv == null) {
            tv = (MslItemN) LayoutInflater.from(ctx).inflate(R.layout.msl_item_n, vg, false);
            tv.setMsl(msl);
        }
        tv.update(mss.get(idx));
        return tv;
    }

    @Override
    public int getCount() {
        return mss.size();
    }

    @Override
    public Object getItem(int idx) {
        return mss.get(idx);
    }

    @Override
    public long getItemId(int idx) {
        // The id comes from the group's id_g hash, so two groups with equal id_g get the same item
        // id.
        return mss.get(idx).id_g.hashCode();
    }

    /**
     * 添加标题颜色
     */
    public void setTitleBarColor(String color) {
        this.color = color;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int idx, long l) {
        Intent it = new Intent(ctx, MslChatAty.class);
        // The group is passed as an Intent extra, so MsgG must be Serializable or Parcelable.
        it.putExtra("MG", mss.get(idx));
        it.putExtra("color", color);
        L.debug("MG : {}", mss.get(idx));
        ctx.startActivity(it);
    }

    public void refresh(List<ImDbI.MsgG> data) {
        // Null or empty data clears the current list in place, so the adapter never holds a null
        // list. Otherwise the new list reference replaces the old one.
        if (data == null || data.size() == 0) {
            mss.clear();
            notifyDataSetChanged();
        } else {
            mss = data;
            notifyDataSetChanged();
        }
    }
}
