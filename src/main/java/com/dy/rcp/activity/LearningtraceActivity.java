/*
 * Shows a course's learning-trace data as three swipeable pages with a row of dot indicators.
 * onCreate reads the course ID from the launching intent, sets up the title bar, starts a loading
 * animation and sends a GET request whose response goes to cback. The callback passes either the
 * fresh body or, on error, the cached body to doCallBreakResult, which parses the JSON, builds the
 * pager on success or shows the server message otherwise, and then always stops the loading
 * animation. Page swipes and dot taps both end in setCurDot, which keeps currentIndex and the
 * dots' enabled states in step.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.adapter.LearnTraceViewPagerAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LearningtraceActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private final Logger L = LoggerFactory.getLogger(getClass());

	private Context context;
	private TextView titleText;
	private ImageButton returnBtn;
	private View searchImgL;

	private int courseId;

	private ViewPager viewpager;
	private LinearLayout pointLinearLayout;
	private android.widget.ImageView[] points;
	private int currentIndex;

	private ImageView animationLoading;
	private AnimationDrawable animationDrawable;

	private LearnTraceViewPagerAdapter traceViewPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		this.setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);

		// A custom title feature must be requested before setContentView, and its layout is only
		// set with setFeatureInt after the content view exists.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		this.setContentView(R.layout.activity_learntrace);

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);

		context = this;
		// The intent must carry a bundle under "Course_ID", or this line throws; if the bundle
		// lacks "ID", getInt yields 0.
		courseId = this.getIntent().getBundleExtra("Course_ID").getInt("ID");

		viewpager = (ViewPager) this.findViewById(R.id.viewpager);
		pointLinearLayout = (LinearLayout) this.findViewById(R.id.point_lin);

		this.initTitle();
		this.initView();
		
		this.loadLearnTraceData();
	}

	private void initView() {
		animationLoading = (ImageView) this.findViewById(R.id.loading_animation);

		// The cast only works if the layout gives this view an AnimationDrawable.
		animationDrawable = (AnimationDrawable) animationLoading.getDrawable();

		animationDrawable.start();

	}

	private void initTitle() {
		/** 初始化标题信息 */
		titleText = (TextView) this.findViewById(R.id.title_text);
		titleText.setText("学习痕迹");

		returnBtn = (ImageButton) this.findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewpager.removeAllViews();
				LearningtraceActivity.this.finish();
			}
		});

		searchImgL = this.findViewById(R.id.courseList_search); 
		// INVISIBLE hides the search icon but keeps its space in the title layout.
		searchImgL.setVisibility(View.INVISIBLE);
	}

	/**
	 * If the request fails and no cache exists, nothing is called, so the loading animation keeps
	 * running.
	 */
	protected HCallback.HCacheCallback cback = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase call, HResp response, String data)
				throws Exception {
			if (data != null) {
				doCallBreakResult(data);
			}

		}

		@Override
		public void onError(CBase call, String cache, Throwable error)
				throws Exception {
			if (cache != null) {
				doCallBreakResult(cache);
			}
		}

	};

	private void loadLearnTraceData() {

		// The course ID is appended straight after the configured prefix, followed by the login
		// token.
		H.doGet(Config.getLearnTraceURL() + this.courseId + "&token=" + Dysso.getToken(),
				this.cback);
		// The logged URL leaves out the token.
		L.info(Config.getLearnTraceURL() + this.courseId);
	}

	/**
	 * 处理返回结果
	 */
	private void doCallBreakResult(String result) {
		// Any parse error, such as a missing "code", "data" or "msg" key, is logged and dropped so
		// the loading view below is still cleared.
		try {

			JSONObject jsonobject = new JSONObject(result);
			int code = jsonobject.getInt("code");
			if (code == 0) {
				String data = jsonobject.getString("data");
				this.initViewPager(data);
			} else {
				Tools.showToast(context,
						jsonobject.getString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			L.error(e.getMessage());
		}

		// Reached on every path, whether success, server error or parse failure.
		animationDrawable.stop();
		animationLoading.setVisibility(View.GONE);
	}

	/**
	 * 初始化viewpager和小圆点
	 */
	private void initViewPager(String data) {

		traceViewPagerAdapter = new LearnTraceViewPagerAdapter(
				this.getSupportFragmentManager(), data, courseId);

		viewpager.setFocusable(true);
		viewpager.setFocusableInTouchMode(true);
		viewpager.requestFocus();

		// 绑定适配器
		viewpager.setAdapter(traceViewPagerAdapter);
		viewpager.setOnPageChangeListener(this);

		this.initPoint();

	}

	private void initPoint() {

		// The dots are the first three children of pointLinearLayout, so that layout must hold at
		// least three ImageViews; an enabled dot means not selected, a disabled one means
		// selected.
		points = new android.widget.ImageView[3];

		// 循环取得小点图片
		for (int i = 0; i < 3; i++) {
			// 得到一个LinearLayout下面的每一个子元素
			points[i] = (android.widget.ImageView) pointLinearLayout.getChildAt(i);
			// 默认都设为未选中状态
			points[i].setEnabled(true);
			// 给每个小点添加点击事件
			points[i].setOnClickListener(this);
			// 设置位置tag，方便取出与当前位置对应
			points[i].setTag(i);
		}

		// 设置当前默认的位置0
		currentIndex = 0;
		// 设置为选中状态
		points[currentIndex].setEnabled(false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		setCurDot(position);
	}

	@Override
	public void onClick(View v) {
		// The tag is the dot index set in initPoint.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);
	}

	/**
	 * 设置当前页面的位置
	 */
	private void setCurView(int position) {
		if (position < 0 || position >= 3) {
			return;
		}
		viewpager.setCurrentItem(position);
	}

	/**
	 * 设置小圆点状态
	 */
	private void setCurDot(int positon) {
		// For example, with currentIndex 0 and position 2, dot 2 is disabled, dot 0 re-enabled and
		// currentIndex becomes 2; a second call with 2 returns early, which is why the
		// onPageSelected call that follows a dot tap does no harm.
		if (positon < 0 || positon > 2 || currentIndex == positon) {
			return;
		}
		points[positon].setEnabled(false);
		points[currentIndex].setEnabled(true);

		currentIndex = positon;
	}

}
