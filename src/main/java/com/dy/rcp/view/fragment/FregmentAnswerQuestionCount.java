/*
 * Shows answer statistics taken from a learning-timeline JSON string and opens the full timeline
 * when tapped. The factory stores two strings as arguments, and onCreate parses the first into a
 * TimeLineBean. onCreateView reuses or inflates the layout, fills three text fields when parsing
 * succeeded, and sets the timeline image to start LearnTimeLineActivity with the raw JSON as the
 * "data" extra.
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

/**
 * Use the {@link FregmentAnswerQuestionCount#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FregmentAnswerQuestionCount extends Fragment {
	/**
	 * ARG_PARAM1 carries the timeline JSON that onCreate reads back.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Raw JSON kept unchanged so it can be forwarded to LearnTimeLineActivity.
	 */
	private String data;
	private static Logger L =LoggerFactory.getLogger(FregmentAnswerQuestionCount.class);
	private ImageView timeline;
	private TextView answercount,accuracy,answerbeat;
	/**
	 * Null when there were no arguments or parsing failed; the text views then keep their layout
	 * defaults.
	 */
	private TimeLineBean learnTraceBean;
	
	private View rootView;
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment FregmentAnswerQuestionCount.
	 */
	public static FregmentAnswerQuestionCount newInstance(String param1, String param2) {
		FregmentAnswerQuestionCount fragment = new FregmentAnswerQuestionCount();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments()!= null) {
			data = getArguments().getString(ARG_PARAM1);
		}
		
		// Parse errors are caught and logged, which leaves learnTraceBean null instead of failing
		// creation.
		if(data!=null){
			try{
				Gson gson = new Gson();
				learnTraceBean = gson.fromJson(data, TimeLineBean.class);
			}catch(Exception e){
				L.warn("解析jsons数据失败", e);
			}
		}
		
		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_answercount, null);
		}
		// The cached root must leave its old parent before it is handed back to a new container.
		ViewGroup p=(ViewGroup) rootView.getParent();
		if(p!=null){
			p.removeView(rootView);
		}
		initView();
		initViewListener();
		return rootView;
	}
	
	private void initView(){
		timeline=(ImageView) rootView.findViewById(R.id.image_timeline);
		answercount=(TextView) rootView.findViewById(R.id.text_answercount);
		accuracy=(TextView) rootView.findViewById(R.id.text_accuracy);
		answerbeat=(TextView) rootView.findViewById(R.id.text_answer_beat);
		// Fields are filled only when the bean was parsed; a count such as 12 is shown as "12"
		// through String.valueOf.
		if(learnTraceBean!=null){
			answercount.setText(String.valueOf(learnTraceBean.getAnsweredQuestionCount()));
			accuracy.setText(String.valueOf(learnTraceBean.getAnsweredQuestionCount()));
			answerbeat.setText(String.valueOf(learnTraceBean.getAnsweredQuestionCount()));
		}
	}
	
	private void initViewListener(){
		timeline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes the raw string rather than the bean, so the extra is null when no
				// arguments were supplied.
				Intent intent=new Intent(getActivity(), LearnTimeLineActivity.class);
				intent.putExtra("data", data);
				startActivity(intent);
			}
		});
	}


}
