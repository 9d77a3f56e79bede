/*
 * A full-screen translucent dialog that lists five course menu entries; tapping an entry dismisses
 * the dialog and opens another activity. onCreate copies the course id, purchase flag and author
 * id from the fragment arguments. initView builds the list and its click handler, which forwards
 * those values. Entries 3 and 4 open the course detail and result screens. Entries 0 to 2 open
 * CourseDynamicActivity with the tapped position as its page number. The view is inflated once and
 * reused when onCreateView runs again.
 */
package com.dy.rcp.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dy.rcp.activity.CourseDetailActivity;
import com.dy.rcp.activity.CourseDynamicActivity;
import com.dy.rcp.activity.CourseResultShowActivity;
import com.dy.rcp.bean.MenuInfo;
import com.dy.rcp.view.adapter.RightPopListAdapter;
import com.dy.rcpsdk.R;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 课程动态Menu菜单
 *
 */
public class FragmentCDMenuDialog extends DialogFragment{
	private static Logger L = LoggerFactory.getLogger(FragmentCDMenuDialog.class);
	private View rootView ; 
	private ListView rightPoplist;
	private Button yincan ; 
	private Button yinyin ; 
	private RightPopListAdapter rightPopListAdapter;
	private ImageButton close ; 
	private Context context ; 
	private int courseId;
	private boolean hasPurchased;
	/**
	 * Filled from the "courseAuthorId" argument, 0 when absent, and passed on under that same key
	 * when a dynamic page is opened.
	 */
	private  int uid ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle has to run before the dialog is created, so it is done here rather than in
		// onCreateView.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
		if(getArguments() !=null){
			// getInt without a default returns 0 when the argument is missing.
			courseId = getArguments().getInt("courseId") ; 
			hasPurchased = getArguments().getBoolean("hasPurchased", false) ;
			uid = getArguments().getInt("courseAuthorId", 0) ; 
		}
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		getDialog().getWindow().setWindowAnimations(R.style.AnimationFadeRight);
		
		// The view is inflated only the first time and the cached view is returned on later calls.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.pop_right_menu, container, false);
		}
		if(context == null){
			context = getActivity() ; 
		}
		initView();
		return rootView ; 
	}

	private void initView() {
		// close is never assigned in this class, so this condition always holds and the list is
		// looked up on every call.
		if(close==null){
			rightPoplist = (ListView) rootView.findViewById(R.id.rightPopList);
		}
		
		// The add order fixes the positions the click handler tests: 0 discussion, 1 Q&A, 2 notes,
		// 3 evaluation, 4 results.
		ArrayList<MenuInfo> keyList = new ArrayList<MenuInfo>() ; 
		keyList.add(new MenuInfo(R.drawable.course_discuss, "课程讨论"));
		keyList.add(new MenuInfo(R.drawable.course_ask, "课程问答")) ; 
		keyList.add(new MenuInfo(R.drawable.course_note, "课程笔记")) ; 
		keyList.add(new MenuInfo(R.drawable.course_evaluation, "课程评价"));
		keyList.add(new MenuInfo(R.drawable.show_result, "成果展示"));
		rightPopListAdapter = new RightPopListAdapter(context, keyList);
		rightPoplist.setAdapter(rightPopListAdapter);
		rightPoplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// The dialog is dismissed only while it is visible; the activity is started after
				// this in every branch.
				if(isVisible()){
					dismiss();
				}
				// Positions 3 and 4 open their own screens with the course id under "id" and a
				// slide flag. Every other position goes to the dynamic page.
				if(position == 3 || position == 4 ){
					if(position == 3){//课程评价
						Bundle bundle = new Bundle();
						bundle.putInt("id", courseId);
						bundle.putBoolean("slide", true);
						Intent intent = new Intent();
						intent.setClass(context,CourseDetailActivity.class);
						intent.putExtras(bundle);
						// With CLEAR_TOP, an existing instance of the target activity in the task
						// is brought to the front and the activities above it are closed.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
						// overridePendingTransition only affects the transition that was just
						// started, so it must come after startActivity.
						getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}else{
						Bundle bundle = new Bundle();
						bundle.putInt("id", courseId);
						bundle.putBoolean("slide", true);
						Intent intent = new Intent();
						intent.setClass(context,CourseResultShowActivity.class);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
					
				}else{
					Bundle bundle = new Bundle();
					bundle.putInt("courseId", courseId);
					// The list position, 0 to 2 here, is sent as "pageNumber". FragmentCDyIndex
					// reads that key from its activity's intent to pick its starting page.
					bundle.putInt("pageNumber", position);
					bundle.putInt("courseAuthorId", uid); 
					bundle.putBoolean("hasPurchased", hasPurchased);
					Intent intent = new Intent();
					intent.setClass(context,CourseDynamicActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				
			}
		});
		// yincan is never assigned here, so yinyin is looked up every time; tapping it only
		// dismisses the dialog.
		if(yincan==null){
			yinyin = (Button) rootView.findViewById(R.id.yinyin_right_menu);
		}

		yinyin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isVisible()){
					dismiss();
				}
				
			}
		});
	}
}
