/*
 * Lists courses with image, title, teacher, rating, participant count and price. The caller swaps
 * in a new list with changeCourseList and then notifies. On each bind, the first URL in the
 * course's comma-separated image string is resized through ImageTools and loaded into a
 * URL-capable image view. When there is no URL, a default drawable is shown.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dy.rcp.bean.Course;
import com.dy.rcp.util.ImageTools;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

import org.cny.awf.view.ImageView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CourseAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	protected static final Logger L = LoggerFactory.getLogger(CourseAdapter.class);

	private LayoutInflater inflater;
	private ArrayList<Course> courseList = new ArrayList<Course>();
	private ViewHolder viewHolder;
	private Context context;
	
	public CourseAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	
	 /**
	  * Replaces the list without notifying; the caller must call notifyDataSetChanged afterwards.
	  */
	 public void changeCourseList(ArrayList<Course> newCourseList){
	    	this.courseList = newCourseList;
	 }

	@Override
	public View getView(int position, View convertView,
			ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_course_list, viewGroup, false);
			viewHolder = new ViewHolder();
			viewHolder.courseImage = (ImageView) convertView.findViewById(R.id.course_image);				// 课程图片
			viewHolder.courseTitle = (TextView) convertView.findViewById(R.id.course_title);// 课程标题
			viewHolder.courseTeacher = (TextView) convertView.findViewById(R.id.course_teacher);// 课程老师
			viewHolder.courseHot = (RatingBar) convertView.findViewById(R.id.course_hot);// 课程热度
			viewHolder.onlinePeople = (TextView) convertView.findViewById(R.id.onlinePeople);// 在线人数
			viewHolder.courseSource = (TextView) convertView.findViewById(R.id.course_source);// 图片来源
			viewHolder.coursePrice = (TextView) convertView.findViewById(R.id.course_price);// 课程价格
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Course course = courseList.get(position);
		
		//取出返回数据中的第一个图片的url
		String imagePath = "";
		// String.split never returns null, so this only guards a null image string; "a.jpg,b.jpg"
		// yields "a.jpg", and an empty string yields "".
		if(course.getImgs() != null && (course.getImgs().split(",") != null)){
			imagePath = course.getImgs().split(",")[0];
		}
		if(!imagePath.equals("")){
			// Only the first image is shown, with its URL passed through ImageTools for list-sized
			// loading.
			viewHolder.courseImage.setUrl(ImageTools.TableListImageSize(imagePath));
		}else{
			// Setting the default drawable also replaces any image left over from the recycled
			// row.
			viewHolder.courseImage.setImageResource(R.drawable.noram_bg);
		}
		viewHolder.courseTitle.setText(course.getName());
		viewHolder.courseTeacher.setText(course.getUserName());
		// The course score is used directly as the star rating.
		viewHolder.courseHot.setRating(course.getScore());
		viewHolder.onlinePeople.setText(Integer.toString(course.getJoinCnt()));
		// The source label is always hidden in this list.
		viewHolder.courseSource.setVisibility(View.GONE);
		// A total price of 0 shows the free label; any other price gets a "Y:" prefix, e.g. 99
		// shows "Y:99".
		viewHolder.coursePrice.setText(course.getTotalPrice() == 0 ? "免费" : "Y:"+course.getTotalPrice());
		return convertView;
	}

	@Override
	public int getCount() {
		return courseList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	//ViewHold中的类
	class ViewHolder {
		TextView courseTitle;			// 课程标题
		TextView courseTeacher;			// 课程老师
		RatingBar courseHot;			// 课程热度
		TextView onlinePeople;			// 在线人数
		TextView courseSource;			// 图片来源
		TextView coursePrice;			// 课程价格
		ImageView courseImage;			// 课程图片
	}
	
}
