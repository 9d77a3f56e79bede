/*
 * Shows exam figures parsed from a JSON string passed as the first fragment argument, and opens
 * the learning timeline screen with that same string when the timeline image is tapped. onCreate
 * turns the string into a TimeLineBean. onCreateView inflates the layout once and reuses it each
 * time the view is recreated. It then runs initView, which binds the widgets and fills in the
 * texts, and after that initViewListener, which needs the timeline image that initView found.
 */
package com.dy.rcp.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.activity.LearnTimeLineActivity;
import com.dy.rcp.bean.TimeLineBean;
import com.dy.rcpsdk.R;
import com.google.gson.Gson;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FregmentExamScore extends Fragment {
	private View rootView;
	private ImageView timeline;    //时间轴
	private TextView examscore_img;     //拍照解题个数
	private TextView examscore;         //答题最高分
	private TextView exambeat;          //最好的记录

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private String data;
	private static Logger L = LoggerFactory.getLogger(FregmentExamScore.class);
	private  TimeLineBean learnTraceBean;
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment FregmentExamScore.
	 */
	public static FregmentExamScore newInstance(String param1, String param2) {
		FregmentExamScore fragment = new FregmentExamScore();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the arguments are missing or the JSON fails to parse, learnTraceBean stays null and
		// initView leaves the layout's default texts in place.
		if (getArguments() != null) {
			data = getArguments().getString(ARG_PARAM1);
		}
		if (data != null) {
			try {
				Gson gson = new Gson();
				learnTraceBean = gson.fromJson(data, TimeLineBean.class);
			} catch (Exception e) {
				L.warn("解析jsons数据失败", e);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_examscore, null);
		}
		// A reused rootView can still be attached to the container from a previous onCreateView,
		// and returning a view that already has a parent makes the framework throw, so it is
		// detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// This order is required: initView assigns timeline, which initViewListener then
		// dereferences.
		initView();
		initViewListener();
		return rootView;
	}



	private void initView(){
		timeline = (ImageView) rootView.findViewById(R.id.image_timeline);
		examscore_img = (TextView) rootView.findViewById(R.id.text_examscore_img);
		examscore = (TextView) rootView.findViewById(R.id.text_examscore);
		exambeat = (TextView) rootView.findViewById(R.id.text_exambeat);
		if(null!= learnTraceBean){
			examscore_img.setText(String.valueOf(learnTraceBean.getExamScore()));
			examscore.setText(String.valueOf(learnTraceBean.getExamScore()));
			exambeat.setText(String.valueOf(learnTraceBean.getAnsweredQuestionCount()));
		}
	}

	private void initViewListener(){
		timeline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), LearnTimeLineActivity.class);
				// Passes the raw JSON string rather than the parsed bean, so the timeline screen
				// receives it even when parsing failed, and null when no argument was given.
				intent.putExtra("data",data);
				startActivity(intent);
			}
		});
	}

}
