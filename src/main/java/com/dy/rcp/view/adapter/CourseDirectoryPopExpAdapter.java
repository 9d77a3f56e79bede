package com.dy.rcp.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.bean.CourseDirectory;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Expandable list of chapters (groups) with their sections (children), built once from a
 * CourseDirectory. Group and child positions index straight into resultList and each chapter's
 * childsection.
 */
public class CourseDirectoryPopExpAdapter extends BaseExpandableListAdapter{

    private Context context;
    private LayoutInflater inflater;
    private List<CourseSection> resultList;

    private CourseSection groupSection;
    private CourseSection childSection;

    /**
     * If courseData.data is null, context, inflater and resultList all stay unset and
     * getGroupCount reports 0. Each top-level item becomes a chapter (ischapter true) and each of
     * its childItems a section (ischapter false), in source order.
     */
    public CourseDirectoryPopExpAdapter(Context context, CourseDirectory courseData){
        if (courseData.data != null) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.resultList = new Vector<CourseSection>();
            List<CourseDirectory.DirectoryItem> resultDirectoryList = courseData.data.items;
            if (resultDirectoryList != null) {
                for (int i = 0; i < resultDirectoryList.size(); i++) {
                    CourseSection courseSection = new CourseSection();

                    CourseDirectory.DirectoryItem courseSectionItem = resultDirectoryList.get(i);
                    courseSection.tid = courseSectionItem.tid;
                    courseSection.name = courseSectionItem.name;
                    courseSection.ischapter = true;
                    //mock test
                    if(i == 0)
                        courseSection.Timeconsuming = 1;
                    if(i == 1)
                        courseSection.Timeconsuming = 4;

                    // childItems is read without a null check, so every top-level item must carry
                    // a list, even an empty one.
                    for(int j = 0; j <courseSectionItem.childItems.size(); j++) {
                        CourseSection chCourseSection = new CourseSection();
                        CourseDirectory.DirectoryItem childCourseSectionItem = courseSectionItem.childItems.get(j);
                        chCourseSection.tid = childCourseSectionItem.tid;
                        chCourseSection.name = childCourseSectionItem.name;
                        chCourseSection.ischapter = false;
                        //mock test
                        if(j == 0) {
                            chCourseSection.Timeconsuming = 1;
                            chCourseSection.noted = true;
                        }
                        if(j == 1) {
                            chCourseSection.Timeconsuming = 4;
                            chCourseSection.maded = true;
                        }
                        courseSection.childsection.add(chCourseSection);
                    }
                    this.resultList.add(courseSection);
                }
            }
        }
    }

    /**
     * When no list was built, this returns a new empty list that the adapter does not keep, so
     * additions to it are never shown.
     */
    public List<CourseSection> getResultlist() {
        if(resultList == null)
            return new ArrayList<CourseSection>();
        return resultList;
    }

    /**
     * Replaces the backing list without notifying; rows change only after notifyDataSetChanged.
     */
    public void setResultlist(List<CourseSection> resultList) {
        this.resultList = resultList;
    }

    /**
     * Row model shared by chapters and sections; only chapters fill childsection. isopen is
     * flipped by the chapter's arrow and drives the highlight colours. Timeconsuming picks the
     * node icon from 0 to 4.
     */
    public class CourseSection {
        public int tid;
        public String name;
        public List<CourseSection> childsection = new ArrayList<CourseSection>();
        public boolean ischapter;
        public boolean isopen = false;
        public boolean noted = false;//判断是否有笔记 有画面显示笔记
        public boolean maded = false;//判断完成情况 根据完成情况显示不同的进度图标
        public int Timeconsuming = 0;
        public String url;

    }

    @Override
    public int getGroupCount() {
        return resultList == null ? 0 : resultList.size();
    }

    /**
     * No null guard on resultList here. It is only called when getGroupCount is above 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return resultList.get(groupPosition).childsection.size();
    }

    @Override
    public CourseSection getGroup(int groupPosition) {
        return resultList == null ? null: resultList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return resultList != null && resultList.get(groupPosition).childsection != null ? resultList.get(groupPosition).childsection.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return resultList == null ? 0 : resultList.get(groupPosition).tid;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return resultList == null ? 0 : resultList.get(groupPosition).childsection.get(childPosition).tid;
    }

    /**
     * Ids are declared unstable, so the list does not use tid to match rows across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        // groupSection is a field overwritten on every bind. The click listeners below look up
        // resultList by position instead, so they do not depend on which group was bound last.
        groupSection = resultList.get(groupPosition);
        final GroupHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pop_left_course_content_chapter, null);
            holder = new GroupHolder();
            holder.rel_pop_item = (RelativeLayout)convertView.findViewById(R.id.rel_course_directory_pop_item);
            holder.iv_group_line_top = (ImageView)convertView.findViewById(R.id.linetop);
            holder.iv_group_line_node = (ImageView)convertView.findViewById(R.id.sectionView);
            holder.tv_group_content = (TextView)convertView.findViewById(R.id.chapter_section);
            holder.iv_group_more = (ImageView)convertView.findViewById(R.id.more_ico);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder)convertView.getTag();
        }

        // The connector above the node is hidden on the first chapter so the timeline starts
        // there.
        if(groupPosition == 0)
            holder.iv_group_line_top.setVisibility(View.INVISIBLE);
        else
            holder.iv_group_line_top.setVisibility(View.VISIBLE);

        // The name "defaultContent" marks the introduction entry, which is shown as "引言".
        if("defaultContent".equals(groupSection.name)){
            holder.tv_group_content.setText("引言");
        } else{
            holder.tv_group_content.setText(groupSection.name);
        }

        // Values outside 0 to 4 set no image, so a recycled row keeps its previous icon.
        switch (groupSection.Timeconsuming){
            case 0:
                holder.iv_group_line_node.setImageResource(R.drawable.introduce_chapter);
                break;
            case 1:
                holder.iv_group_line_node.setImageResource(R.drawable.chapterview1);
                break;
            case 2:
                holder.iv_group_line_node.setImageResource(R.drawable.chapterview2);
                break;
            case 3:
                holder.iv_group_line_node.setImageResource(R.drawable.chapterview3);
                break;
            case 4:
                holder.iv_group_line_node.setImageResource(R.drawable.chapterview4);
                break;
            default:break;
        }

        if(groupSection != null && Tools.isNotEmpty(groupSection.childsection)){
            //箭头标志 章添加 节不添加
            holder.iv_group_more.setImageResource(R.drawable.more_charp); //箭头标志
        }else {
            holder.iv_group_more.setImageResource(R.drawable.more_item);
        }

        //判断选中状态
        if(groupSection.isopen){
            ((CourseContentActivity)context).expandGroupItem(groupPosition, false);
            // Open chapter: up arrow, click-colour background and white text. Closed chapter: down
            // arrow, white background and default text colour.
            holder.iv_group_more.setImageResource(R.drawable.more_up);  //箭头向上
            holder.rel_pop_item.setBackgroundColor(context.getResources().getColor(R.color.course_study_pop_item_text_click));
            holder.tv_group_content.setTextColor(Color.WHITE);
        }else{
            holder.iv_group_more.setImageResource(R.drawable.more_charp); //箭头向下
            holder.rel_pop_item.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.tv_group_content.setTextColor(context.getResources().getColor(R.color.course_study_pop_item_text_default));
        }
        // Listeners are recreated on every bind, so a recycled row acts on the position it was
        // last bound to.
        final int position = groupPosition;
        holder.iv_group_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isExpanded was captured when the row was drawn, not when it is clicked.
                // notifyDataSetChanged rebinds the row, which reapplies colours and calls
                // expandGroupItem again for open chapters.
                CourseSection cs = (CourseSection)resultList.get(position);  //更多
                cs.isopen = !cs.isopen;
                if (isExpanded) {
                    ((CourseContentActivity) context).expandGroupItem(groupPosition, true);
                } else {
                    ((CourseContentActivity) context).expandGroupItem(groupPosition, false);
                }
                CourseDirectoryPopExpAdapter.this.notifyDataSetChanged();
            }
        });
        // Tapping the title hands the whole chapter to the activity, apart from the arrow's open
        // and close toggle.
        holder.tv_group_content.setOnClickListener(new View.OnClickListener() {  //文字
            @Override
            public void onClick(View v) {
                //跳转逻辑
                ((CourseContentActivity)context).hidePopGoWebview(resultList.get(position));

            }
        });

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // childSection is a field overwritten on each bind, like groupSection.
        childSection = resultList.get(groupPosition).childsection.get(childPosition);
        final ChildHolder childHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pop_left_course_content, null);
            childHolder = new ChildHolder();
            childHolder.rel_child_pop_item = (RelativeLayout)convertView.findViewById(R.id.rel_course_directory_pop_item);
            childHolder.iv_child_line_top = (ImageView)convertView.findViewById(R.id.linetop);
            childHolder.iv_child_line_node = (ImageView)convertView.findViewById(R.id.sectionView);
            childHolder.tv_child_content = (TextView)convertView.findViewById(R.id.chapter_section);
            childHolder.iv_child_more = (ImageView)convertView.findViewById(R.id.more_ico);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder)convertView.getTag();
        }

        // Sections always get the plain item icon; only chapters show an arrow state.
        childHolder.tv_child_content.setText(childSection.name);
        //箭头标志 章添加 节不添加
        childHolder.iv_child_more.setImageResource(R.drawable.more_item); //箭头标志
        //pop选中
        if(resultList.get(groupPosition).isopen){
            // Section text uses the default colour while its chapter is open and the click colour
            // otherwise.
            childHolder.tv_child_content.setTextColor(context.getResources().getColor(R.color.course_study_pop_item_text_default));
        }else{
            childHolder.tv_child_content.setTextColor(context.getResources().getColor(R.color.course_study_pop_item_text_click));
        }

        // Same 0 to 4 scale as chapters but with section icons; other values keep the recycled
        // image.
        switch (childSection.Timeconsuming){
            case 0:
                childHolder.iv_child_line_node.setImageResource(R.drawable.introduce_chapter);
                break;
            case 1:
                childHolder.iv_child_line_node.setImageResource(R.drawable.sectionview1);
                break;
            case 2:
                childHolder.iv_child_line_node.setImageResource(R.drawable.sectionview2);
                break;
            case 3:
                childHolder.iv_child_line_node.setImageResource(R.drawable.sectionview3);
                break;
            case 4:
                childHolder.iv_child_line_node.setImageResource(R.drawable.sectionview4);
                break;
            default:break;
        }

        return convertView;
    }

    /**
     * Returning true lets child rows receive item clicks from the list.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupHolder{
        RelativeLayout rel_pop_item;
        ImageView iv_group_line_top;
        ImageView iv_group_line_node;
        TextView tv_group_content;
        ImageView iv_group_more;
    }

    class ChildHolder{
        RelativeLayout rel_child_pop_item;
        ImageView iv_child_line_top;
        ImageView iv_child_line_node;
        TextView tv_child_content;
        ImageView iv_child_more;
    }
}
