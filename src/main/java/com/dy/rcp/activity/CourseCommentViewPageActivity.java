/*
 * Shows comment pictures in a swipeable pager with one indicator dot per picture. The caller
 * supplies the URLs as "imgs" and the start page as "position". onCreate first builds one image
 * view per URL and the adapter, then the dots, then moves to the start page; the dots must exist
 * before setCurDot runs. currentIndex names the single disabled dot marking the current page, and
 * both swiping (onPageSelected) and tapping a dot (its Integer tag) move it through setCurDot.
 * Tapping a picture closes the activity.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dy.rcp.BaseActivity;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

public class CourseCommentViewPageActivity extends BaseActivity {
	private ViewPager viewpage;
	private CommentViewPageAdapter  image_vpAdapter;
	
	private ArrayList<View> views=new ArrayList<View>();						//存放滚动图片的view容器
	/**
	 * Index of the dot currently shown as disabled; setCurDot keeps it within 0 to pictures.length
	 * - 1.
	 */
	private int currentIndex=0;   												//滚动图片当前的页
		
	private ImageView[]  points;  												//滚动的点的数组
	private String[] pictures;													//滚动图片数组
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_comment_image_viewpage);
		viewpage=(ViewPager)findViewById(R.id.comment_viewpage_layout);
		Intent intent=getIntent();
		pictures=intent.getStringArrayExtra("imgs");
		// Defaults to the first page when the caller passes no position.
		int pos = intent.getIntExtra("position", 0);
		initImg();
		initPoint();
		// If changing the page already fired onPageSelected, the dot has moved and the following
		// setCurDot returns early because currentIndex equals pos.
		setCurView(pos);
		setCurDot(pos);
	}
	
	//动态添加图片
		private void initImg(){
			LinearLayout.LayoutParams mParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
			for(int i=0;i<pictures.length;i++){
				org.cny.awf.view.ImageView iv=new org.cny.awf.view.ImageView(this);
				iv.setLayoutParams(mParams);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// A null or empty URL still gets a blank page, so page i always matches
				// pictures[i] and dot i.
				if (pictures[i] != null && !pictures[i].isEmpty()) {
					iv.setUrl(pictures[i]);
				} else {
					iv.setImageDrawable(null);
				}
				views.add(iv);
			}
			image_vpAdapter=new CommentViewPageAdapter(this,views);
			viewpage.setAdapter(image_vpAdapter);
			viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					setCurDot(position);
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}
				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
		}

	private void initPoint() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.comment_viewpage_point_layout);
		// Child i of the dot layout is taken as dot i, which holds only while this layout has no
		// other children.
		points = new ImageView[pictures.length];

		// 循环取得小点图片
		for (int i = 0; i < pictures.length; i++) {
			// 为每张图片创建一个小点
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            
            ImageView point_view = new ImageView(this);
			point_view.setPadding(10, 5, 10, 5);
			point_view.setClickable(true);
			llp.gravity = Gravity.CENTER_VERTICAL;
			point_view.setImageDrawable(getResources().getDrawable(R.drawable.point));
			
			linearLayout.addView(point_view, llp);
		}

		// 循环绑定点的事件
		for (int i = 0; i < pictures.length; i++) {
			// 遍历取得小点
			points[i] = (ImageView) linearLayout.getChildAt(i);
			// 给小点设置默认样式
			points[i].setEnabled(true);
			// 给小点绑定事件
			points[i].setOnClickListener(new View.OnClickListener() {
				// The index comes from the Integer tag set on each dot just after this listener is
				// attached.
				@Override
				public void onClick(View v) {
					// 获取小点的下标
					int position = (Integer) v.getTag();
					// 根据下标设置当前的View
					setCurView(position);
					// 根据下标设置小点的状态
					setCurDot(position);
					}
			});
			// 给每个小点设置其下标作为Tag
			points[i].setTag(i);
		}
		// 当图片数量大于1时显示小点
		// 否则不显示
		if(pictures.length > 1){
			// With a single picture the dots are hidden, since there is nothing to switch between.
			linearLayout.setVisibility(View.VISIBLE);
			} else {
				linearLayout.setVisibility(View.GONE);
			}
		// 设置当前页的状态
		currentIndex = 0;
		// Dot 0 starts as current to match currentIndex; onCreate then moves it to the requested
		// page.
		points[currentIndex].setEnabled(false);
	} 

	// 设置当前小点的位置
	private void setCurDot(int positon) {
		// 如果下标越界或者当前的currentIndex和下标相同，则直接返回
		if (positon < 0 || positon > pictures.length - 1 ||
				currentIndex == positon) {
			// Returning on an equal index avoids re-enabling the dot that was just disabled.
			return;
		}
		
		// 把当前位置的点Enabled设置为false
		points[positon].setEnabled(false);
		// 把之前的点Enabled恢复为true
		points[currentIndex].setEnabled(true);

		currentIndex = positon;
	} 

	// 当窗口改变时设置当前窗口的序号
	private void setCurView(int position) {
		// 如果下标越界则直接返回
		if (position < 0 || position > pictures.length - 1) {
			// Out-of-range positions are ignored rather than passed to the pager.
			return;
		}
   
		viewpage.setCurrentItem(position);
		}
	

		/*********************************** 轮显内容Adapter **************************************************/
		private class CommentViewPageAdapter extends PagerAdapter {
				
				private ArrayList<View> views;		
				private Activity mContext;
				
				public CommentViewPageAdapter(Activity context,ArrayList<View> views){
					this.mContext=context;
					this.views=views;

			}		
			@Override
			public int getCount() {
				return views != null ? views.size() : 0;
			}
			@SuppressWarnings("deprecation")
			@Override
			public Object instantiateItem(View view, int position) {
				// 在指定位置将构造好的View添加到ViewPager中去，并将其返回作为该position的标记
				((ViewPager) view).addView(views.get(position), 0);
				// Any tap on a page finishes the viewer.
				views.get(position).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mContext.finish();
					}
				});
				// The page view itself is the key object, which isViewFromObject compares by
				// identity.
				return views.get(position);
				
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				//当前view是否是指定位置的view
				return view == object;
			}
			
			@SuppressWarnings("deprecation")
			@Override
			public void destroyItem(View view,int position,Object object){
				((ViewPager)view).removeView(views.get(position));
			}

		}

}
