/*
 * Binds a list of course-introduction items to rows that each hold two halves: a collapsed half
 * with the title, a short description and a "more" control, and an expanded half with the title,
 * the full description and a collapse control. getView fills a recycled row through its ViewHolder
 * and picks the visible half from the item's look-all flag. It then starts two LoadAsyncTask
 * instances that render the item's HTML content into both description views off the main thread.
 * MoreClickListener flips that flag on the clicked item and calls notifyDataSetChanged, so later
 * getView passes keep the choice when rows are recycled. changeData swaps the backing list without
 * notifying, so callers must call notifyDataSetChanged themselves.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.rcp.bean.CourseIntroduce;
import com.dy.rcp.util.ImageTools;
import com.dy.rcpsdk.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class VPIntroduceAdapter extends BaseAdapter {
    
    /**
     * Backing list; it starts empty and is replaced wholesale by changeData, which may set it to
     * null, in which case getCount reports 0.
     */
    private ArrayList<CourseIntroduce> courseIntroducetList = new ArrayList<CourseIntroduce>();
    
    LayoutInflater inflater;
    
    public VPIntroduceAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }
    
    /**
     * Keeps the caller's list by reference, so later edits to that list show up on the next
     * redraw; no notify is issued here.
     */
    public void changeData(ArrayList<CourseIntroduce> courseIntroducetList) {
        this.courseIntroducetList = courseIntroducetList;
    }

    @Override
    public int getCount() {
        return courseIntroducetList==null?0:courseIntroducetList.size();
    }
    
    @Override
    public Object getItem(int position) {
        return courseIntroducetList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not follow an item when the data changes.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its child views are looked up once. Recycled rows reuse the
        // ViewHolder stored in the tag, so every field below must be set again for the new
        // position.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.course_detail_item_introduce, parent, false);
            holder.introduceAllPart = convertView.findViewById(R.id.introduce_all_part);
            holder.introduceTitle = (TextView)convertView.findViewById(R.id.introduceTitle);
            holder.introduceDesc = (TextView)convertView.findViewById(R.id.introduceDesc);
            holder.instroduceMore = convertView.findViewById(R.id.instroduce_more);
            holder.introduceAllLinear = convertView.findViewById(R.id.introduce_all_linear);
            holder.introduceTitleAll = (TextView)convertView.findViewById(R.id.introduceTitle_all);
            holder.introduceDescAll = (TextView)convertView.findViewById(R.id.introduceDesc_all);
            holder.instroduceShouQi = convertView.findViewById(R.id.instroduce_shouqi);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        CourseIntroduce courseIntroduce = courseIntroducetList.get(position);
        holder.introduceTitle.setText(courseIntroduce.getName());
        holder.introduceTitleAll.setText(courseIntroduce.getName());
        // True shows the expanded half and hides the collapsed one; false does the reverse.
        if (courseIntroduce.isLook_all_decribe()) {
            holder.introduceAllPart.setVisibility(View.GONE);
            holder.introduceAllLinear.setVisibility(View.VISIBLE);
        } else {
            holder.introduceAllPart.setVisibility(View.VISIBLE);
            holder.introduceAllLinear.setVisibility(View.GONE);
        }
        // Null content is replaced by an empty string on the item itself, because this value is
        // handed straight to Html.fromHtml.
        if (courseIntroduce.getContent() == null) {
            courseIntroduce.setContent("");
        }
        // Both tasks parse the same content, one for each description view. Both also drive the
        // shared "more" view, so its visibility ends up set by whichever task finishes last.
        LoadAsyncTask loadDesc = new LoadAsyncTask(holder.introduceDesc,holder.instroduceMore);
        loadDesc.execute(new String[]{
                courseIntroduce.getContent()
        });
        LoadAsyncTask loadContent = new LoadAsyncTask(holder.introduceDescAll,holder.instroduceMore);
        loadContent.execute(new String[]{
                courseIntroduce.getContent()
        });
        // All three clickable views get a listener bound to this position and to this row's two
        // halves; onClick tells them apart by view id.
        holder.instroduceMore.setOnClickListener(new MoreClickListener(position, holder.introduceAllPart, holder.introduceAllLinear));
        holder.instroduceShouQi.setOnClickListener(new MoreClickListener(position, holder.introduceAllPart, holder.introduceAllLinear));
        holder.introduceAllLinear.setOnClickListener(new MoreClickListener(position, holder.introduceAllPart, holder.introduceAllLinear));
        return convertView;
    }
    
    /**
     * Renders an HTML string into a Spanned in the background, fetching any inline images over the
     * network. It then puts the result into the given TextView on the main thread.
     */
    public class LoadAsyncTask extends AsyncTask<String, Integer, Spanned> {

        private TextView tv;
        private View more_linear;
        
        @Override
        public void onPreExecute() {
        }

        public LoadAsyncTask(TextView introduceDescAll, View instroduceMore) {
            this.tv = introduceDescAll;
            this.more_linear = instroduceMore;
        }

        @Override
        protected Spanned doInBackground(String... params) {
            Spanned span = null;
            try {
                // Html.fromHtml calls the ImageGetter for each img tag. It rewrites the source
                // through ImageTools.DetailIntroImageSize, downloads it, and gives every image
                // fixed 185 by 135 bounds whatever its real size. Any failure returns null for
                // that image only.
                span =  Html.fromHtml(
                        params[0],
                        new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String source) {
                                try {
                                    URL url = new URL(ImageTools.DetailIntroImageSize(source));
                                    InputStream is = url.openStream();
                                    try {
                                        Drawable dr = Drawable.createFromStream(is, "");
                                        dr.setBounds(0, 0, 185, 135);
                                        return dr;
                                    } finally {
                                        try {
                                            is.close();
                                        } catch (IOException ignored) {
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return null;
                                }
                            }
                        },
                        null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null when parsing throws; setText then shows an empty text.
            return span;
        }

        @Override
        public void onPostExecute(Spanned params){
            tv.setText(params);
            // only offer "more" when the text is longer than 30 characters
            if (tv.getText().length() > 30) {
                more_linear.setVisibility(View.VISIBLE);
            } else {
                more_linear.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Updates the item's look-all flag, then toggles the row's two halves directly, so the change
     * shows at once, even before the redraw that notifyDataSetChanged requests.
     */
    class MoreClickListener implements View.OnClickListener {

        int position;
        View introduceAllPart;
        View introduceAllLinear;
        
        public MoreClickListener(int position, View introduceAllPart, View introduceAllLinear) {
            this.position = position;
            this.introduceAllPart = introduceAllPart;
            this.introduceAllLinear = introduceAllLinear;
        }

        @Override
        public void onClick(View v) {
            CourseIntroduce courseIntroduceItem = courseIntroducetList.get(position);
            int vid = v.getId();
            // The collapse control and a tap anywhere on the expanded half both collapse the row;
            // only the "more" control expands it.
            if (vid == R.id.instroduce_shouqi) {
                courseIntroduceItem.setLook_all_decribe(false);
                VPIntroduceAdapter.this.notifyDataSetChanged();
                introduceAllLinear.setVisibility(View.GONE);
                introduceAllPart.setVisibility(View.VISIBLE);
            } else if (vid == R.id.instroduce_more) {
                courseIntroduceItem.setLook_all_decribe(true);
                VPIntroduceAdapter.this.notifyDataSetChanged();
                introduceAllLinear.setVisibility(View.VISIBLE);
                introduceAllPart.setVisibility(View.GONE);
            } else if (vid == R.id.introduce_all_linear) {
                courseIntroduceItem.setLook_all_decribe(false);
                VPIntroduceAdapter.this.notifyDataSetChanged();
                introduceAllLinear.setVisibility(View.GONE);
                introduceAllPart.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Caches a row's child-view lookups and is stored as the row view's tag.
     */
    class ViewHolder{
        View introduceAllPart;
        TextView introduceTitle;
        TextView introduceDesc;
        View introduceAllLinear;
        View instroduceMore;
        TextView introduceTitleAll;
        TextView introduceDescAll;
        View instroduceShouQi;
    }
}
