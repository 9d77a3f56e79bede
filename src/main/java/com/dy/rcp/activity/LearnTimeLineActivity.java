/*
 * Shows the current user's learning timeline for the course id passed in the "courseId" extra.
 * onCreate sets up a custom title bar, starts a loading animation and requests the timeline with
 * the user's token. The callback passes either the fresh reply or, on error, the cached one to
 * doCallBreakResult. A reply with code 0 has its data parsed by Gson into a TimeLineBean, whose
 * list feeds the adapter, and a tip is shown when that list is empty.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.BaseActivity;
import com.dy.rcp.bean.TimeLineBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.adapter.TimeLineAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 课程时间轴
 */
public class LearnTimeLineActivity extends BaseActivity {

	private static Logger L = LoggerFactory
			.getLogger(LearnTimeLineActivity.class);

	private Context context;
	private ListView listViewTimeline;
	private ImageButton returnBtn;
	private TextView titleText;
	private ImageView animationLoading;
	private AnimationDrawable animationDrawable;
	private ArrayList<TimeLineBean.TimeLine> timeLineList;
	private TimeLineBean learnTraceBean;
	private View searchImgL;
	private int courseId;
	private TextView tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		// The custom-title feature must be requested before setContentView; the title layout is
		// applied after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_learn_time_line);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		context = this;
		// getInt returns 0 when the key is missing, and that 0 is still sent in the request.
		courseId = getIntent().getExtras().getInt("courseId");
		initTitle();
		initView();
		loadTimeLineData();
	}

	private void initTitle() {
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("时间轴");
		returnBtn = (ImageButton) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LearnTimeLineActivity.this.finish();
			}
		});
		searchImgL = findViewById(R.id.courseList_search);
		searchImgL.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		animationLoading = (ImageView) findViewById(R.id.loading_animation);
		animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
		animationDrawable.start();
		listViewTimeline = (ListView) findViewById(R.id.listView_timeline);
		tip = (TextView) findViewById(R.id.time_line_tip);
		tip.setText("暂无你对该课程的学习记录");
	}

	private void loadTimeLineData() {
		H.doGet(Config.getTimeLineURL() + courseId + "&token="
				+ Dysso.getToken(), cback);
		// Logs the URL without the token that the request carries.
		L.info(Config.getTimeLineURL() + courseId);
	}

	protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			if (data != null) {
				doCallBreakResult(data);
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {

			// Falls back to the cached reply; with no cache, nothing on screen is updated.
			if (cache != null) {
				doCallBreakResult(cache);
			}
		}
	};

	private void doCallBreakResult(String t) {
		try {
			JSONObject jsonobject = new JSONObject(t);
			int code = jsonobject.getInt("code");
			// Only code 0 reaches initData, which is the one place the loading animation is
			// stopped; any other code shows the server's msg.
			if (code == 0) {
				String data = jsonobject.getString("data");
				initData(data);
			} else {
				Tools.showToast(context, jsonobject.getString("msg"));
			}
		} catch (Exception e) {
			// Any JSON error, including a missing key, is only printed.
			e.printStackTrace();
		}

	}

	private void initData(String data) {

		if (data != null) {
			try {
				Gson gson = new Gson();
				// If parsing fails, learnTraceBean keeps its previous value (null on the first
				// load), and an empty list is shown.
				learnTraceBean = gson.fromJson(data, TimeLineBean.class);
			} catch (Exception e) {
				L.warn("解析jsons数据失败", e);
			}
		}
		timeLineList = new ArrayList<TimeLineBean.TimeLine>();
		if (learnTraceBean != null)
			timeLineList = learnTraceBean.getList();
		listViewTimeline.setAdapter(new TimeLineAdapter(this, timeLineList));
		if (timeLineList != null && timeLineList.size() > 0) {
			tip.setVisibility(TextView.GONE);
		} else {
			tip.setVisibility(TextView.VISIBLE);
		}
		animationDrawable.stop();
		animationLoading.setVisibility(View.GONE);
	}

}
