package com.dy.rcp.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.activity.LearningtraceActivity;
import com.dy.rcp.bean.CourseMine;
import com.dy.rcp.util.ImageTools;
import com.dy.rcpsdk.R;

import java.util.LinkedList;

import org.cny.awf.net.http.H;
import org.cny.awf.view.ImageView;

/**
 * List of the user's courses, each with a chapter count, on-sale label, progress bar and
 * learning-trace button.
 */
public class CourseMineListAdapter extends BaseAdapter{

    ViewHolder viewHolder;
    private Context context;
    private LinkedList<CourseMine> courseMineList;
    private LayoutInflater mInflater;
    private static final String TAG = "CourseMineListAdapter";
    private static final String ONSELL = "ONSELL";

    public CourseMineListAdapter(Context c, LinkedList<CourseMine> courseList) {
        // c's application context is stored in H.CTX before any row is bound.
        H.CTX = c.getApplicationContext();
        context = c;
        mInflater = LayoutInflater.from(context);
        courseMineList = courseList;
    }

    @Override
    public int getCount() {
        return courseMineList.size();
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.coursemine_item, null);
            viewHolder = new ViewHolder();
            viewHolder.detailName = (TextView)convertView.findViewById(R.id.coursemine_item_courseName);
            viewHolder.detailImg = (ImageView) convertView.findViewById(R.id.coursemine_item_mine_image_item);
            viewHolder.courseLabel = (TextView)convertView.findViewById(R.id.coursemine_item_mine_image_item_label);
            viewHolder.chapter = (TextView)convertView.findViewById(R.id.coursemine_item_chapter);
            viewHolder.learnProgress = (ProgressBar)convertView.findViewById(R.id.coursemine_item_learnProgress);
            viewHolder.courseMine_layout = (RelativeLayout)convertView.findViewById(R.id.coursemine_item_courseMine_layout);
            viewHolder.learntrace = (Button)convertView.findViewById(R.id.coursemine_item_button_learntrace);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getImgUrl returns null when imgs is null, and that null is passed on to
        // MyCourseImageSize as is.
        String img = getImgUrl(position);
        viewHolder.detailImg.setUrl(ImageTools.MyCourseImageSize(img));
        viewHolder.detailName.setText(courseMineList.get(position).getName());

        // Without detail the label reads "0章节"; otherwise the chapter count is followed by "章".
        if(courseMineList.get(position).getDetail() == null){
            viewHolder.chapter.setText("0章节");
        }else{
            viewHolder.chapter.setText(courseMineList.get(position).getDetail().getChapterCnt() + "章");
        }

        // The test label is hidden only when the status equals "ONSELL"; a null or any other
        // status shows it.
        if(isOnSell(position)){
            viewHolder.courseLabel.setVisibility(View.GONE);
        }else{
            viewHolder.courseLabel.setVisibility(View.VISIBLE);

        }

        // Fresh listeners per bind keep recycled rows pointing at their current position.
        viewHolder.courseMine_layout.setOnClickListener(new CourseMineOnClickListener(position));
        viewHolder.learntrace.setOnClickListener(new LearnTraceOnClickListener(position));
        viewHolder.learnProgress.setMax(100);
        float process = courseMineList.get(position).getProcess();

        // process is a fraction: 0.37 becomes 37 out of 100, and anything above 1 is drawn as 100.
        if(process > 1) {
            viewHolder.learnProgress.setProgress(100);
        }else{
            viewHolder.learnProgress.setProgress((int)(process*100));
        }

        return convertView;
    }

    /**
     * 获取图片url
     */
    private String getImgUrl(int position){
        // Only the first of a comma-separated list is used, e.g. "a.jpg,b.jpg" gives "a.jpg".
        String img = courseMineList.get(position).getImgs();
        if(img != null){
            img = img.split(",")[0];
        }
        return img;
    }

    /**
     * The null check comes before equals, so a missing status counts as not on sale.
     */
    private boolean isOnSell(int position){
        if(courseMineList.get(position).getStatus() == null ||  !courseMineList.get(position).getStatus().equals(ONSELL)){
            return false;
        }
        return true;
    }

    class ViewHolder {
        ImageView detailImg;   //  课程图片
        TextView detailName;      //  课程名称
        TextView courseLabel;      //  课程测试标签
        TextView chapter;     //  章节数
        ProgressBar learnProgress;   // 进度条
        RelativeLayout courseMine_layout;
        Button learntrace;
    }
    class CourseMineOnClickListener implements View.OnClickListener {
        int position;
        public CourseMineOnClickListener(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            // Extras are nested: ID, courseName and uid sit inside a Bundle stored under
            // "Course_ID", not at the top level of the Intent.
            Intent courseContent = new Intent(context, CourseContentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("ID", courseMineList.get(position).getCid());
            bundle.putString("courseName", courseMineList.get(position).getName());
            bundle.putInt("uid", courseMineList.get(position).getUid());
            courseContent.putExtra("Course_ID", bundle);
            context.startActivity(courseContent);
        }
    }
    class LearnTraceOnClickListener implements View.OnClickListener {
        int position;
        public LearnTraceOnClickListener(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View view) {
            // Only ID is sent, under the same nested "Course_ID" Bundle. The transition cast
            // requires context to be an Activity.
            Intent courseContent = new Intent(context, LearningtraceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("ID", courseMineList.get(position).getCid());
            courseContent.putExtra("Course_ID", bundle);
            context.startActivity(courseContent);
            ((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

}
