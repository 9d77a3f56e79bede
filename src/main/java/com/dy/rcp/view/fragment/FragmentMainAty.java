/*
 * Shows a pull-to-refresh list of course categories under a header holding a three-image advert
 * pager that rotates by itself. Course data is fetched with H.doGet, parsed by Gson into
 * CourseMain, and flattened into title_list and content_list, two parallel lists that feed
 * CourseMainListViewAdapter. When the request fails, the callback falls back to cached text and,
 * when offline, shows a reload panel. The advert rotation runs on a scheduled executor that is
 * started in onResume and shut down in onPause. Each tick posts the new page index to a
 * main-thread Handler, and pager swipes and dot clicks update the same currentIndex under a lock
 * on adv_Pager.
 */
package com.dy.rcp.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.activity.AllCourseActivity;
import com.dy.rcp.activity.SearchActivity;
import com.dy.rcp.bean.CourseMain;
import com.dy.rcp.bean.SubCourse;
import com.dy.rcp.bean.SubjectsMain;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.AdvViewPagerAdapter;
import com.dy.rcp.view.adapter.CourseMainListViewAdapter;
import com.dy.rcpsdk.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fragment is its own page-change listener for the advert pager and its own click listener for
 * the indicator dots.
 */
public class FragmentMainAty extends Fragment implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	protected static final Logger LOGGER = LoggerFactory
			.getLogger(FragmentMainAty.class);

	private View rootView;

	/**
	 * The length of this array sets both the page count and the dot count; the Handler below is
	 * written for exactly three entries.
	 */
	private static final int[] pics = { R.drawable.adv_1, R.drawable.adv_2,
			R.drawable.adv_3 };
	// header
	private View headerView;
	private ImageView[] points;
	private ArrayList<View> views;
	private ViewPager adv_Pager;
	private AdvViewPagerAdapter advViewPagerAdapter;
	private LinearLayout pointLinearLayout;
	/**
	 * Index of the advert page shown and of the dot drawn as disabled; both the timer thread and
	 * the UI thread change it.
	 */
	private int currentIndex;
	private RelativeLayout allCourseView;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// content_list is created when the fragment is built, so this log works even before any
		// view exists.
		super.setUserVisibleHint(isVisibleToUser);
		Log.i(TAG,
				"content_list count-------------->" + content_list.size());
	}

	// bottom
	private View noInternetView;

	private static final String TAG = "FragmentCourseMain";

	/**
	 * 学科总分类列表
	 */
	private Pull2RefreshListView courseMainList;
	// 课程标题集合
	private ArrayList<String> title_list = new ArrayList<String>();
	// 课程内容集合
	private ArrayList<ArrayList<Map<String, String>>> content_list = new ArrayList<ArrayList<Map<String, String>>>();

	private CourseMainListViewAdapter courseMainListViewAdapter;

	/**
	 * 获取所有课程主分类表结构
	 */
	protected HCallback.HCacheCallback courseMainCallBack = new HCallback.HCacheCallback() {
		// Ends the pull-to-refresh animation first, then replaces the list contents with the
		// freshly parsed response.
		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			courseMainList.onRefreshComplete();
			loadCourseMainList(data);
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {

			courseMainList.onRefreshComplete();

			// The cached response is used only when it is non-null and non-empty, so an empty
			// cache leaves the list unchanged.
			if (cache != null && !cache.equals("")) {
				loadCourseMainList(cache);
			}
			// When offline, the list is emptied after any cache load above and the no-internet
			// panel is shown; pressing reload fetches again only if a connection is back.
			if (!InternetUtil.hasInternet(getActivity())) {
				// 没有网络
				title_list.clear();
				content_list.clear();
				courseMainListViewAdapter.refreshData(title_list, content_list);
				courseMainListViewAdapter.notifyDataSetChanged();
				noInternetView.setVisibility(View.VISIBLE);
				NetTools.createInstance().onReload(new NetRecoverListener() {
					@Override
					public void onReload() {
						if (InternetUtil.hasInternet(getActivity())) {
							getCourseMainListFromHttp();
						} else {
							Tools.showToast(getActivity(), "当前网络不可用，请检查");
						}
					}
				}, noInternetView);
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Views are looked up only once, since onCreateView reuses the same rootView across view
		// recreations.
		if (courseMainList == null)
			courseMainList = (Pull2RefreshListView) rootView
					.findViewById(R.id.coursemain_list);

		if (noInternetView == null)
			noInternetView = rootView
					.findViewById(R.id.fragment_course_main_no_internet);
		initPullToRefresh();

		// The header is inflated and added only once, so repeated calls never stack duplicate
		// headers, and it is added before setAdapter.
		if (headerView == null) {

			headerView = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragmentmain_list_header, null);
			adv_Pager = (ViewPager) headerView.findViewById(R.id.adv_viewpager);
			allCourseView = (RelativeLayout) headerView.findViewById(R.id.allCourseView);
			pointLinearLayout = (LinearLayout) headerView.findViewById(R.id.point_lin);
			initAdv_Pager();
			courseMainList.addHeaderView(headerView);
		}

		// A new adapter is built on each call but wraps the same two list instances, so data
		// already loaded shows up at once.
		courseMainListViewAdapter = new CourseMainListViewAdapter(
				getActivity(), title_list, content_list);
		courseMainList.setAdapter(courseMainListViewAdapter);

		allCourseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent allCourse_intent = new Intent(getActivity(), AllCourseActivity.class);
				startActivity(allCourse_intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * 初始化下拉刷新
	 */
	private void initPullToRefresh() {
		courseMainList.setCanLoadMore(false);
		courseMainList.setCanRefresh(true);
		courseMainList.setAutoLoadMore(false);
		courseMainList.setMoveToFirstItemAfterRefresh(true);
		// Refresh happens only on an explicit pull; initial loading is handled by onResume.
		courseMainList.setDoRefreshOnUIChanged(false);
		courseMainList
				.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						getCourseMainListFromHttp();
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused, which keeps the list, header and loaded data alive
		// when the fragment's view is rebuilt.
		if (this.rootView == null) {
			this.rootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_course_main, null);
		}
		// A View can have only one parent, so the reused rootView is detached from its old
		// container before it is returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
			parent.removeView(rootView);

		// Gives H the application context before onResume issues any request.
		H.CTX = getActivity().getApplicationContext();

		return rootView;
	}

	public void getCourseMainListFromHttp() {
		H.doGet(Config.getCourseMainListURL(), courseMainCallBack);
	}

	/**
	 * 加载并显示课程列表
	 */
	private void loadCourseMainList(String data) {
		Gson gson = new Gson();
		CourseMain courseMain = gson.fromJson(data, CourseMain.class);
		// Code 0 fills the lists, code 1 only logs, and any other code leaves the current list as
		// it is.
		if (courseMain.getCode() == 0) {
			getSubjectsMainData(title_list, content_list, courseMain);
		} else if (1 == courseMain.getCode()) {
			LOGGER.debug("精选课程请求失败");
		}
	}

	/**
	 * 解析分类数据和课程数据
	 */
	private void getSubjectsMainData(ArrayList<String> titleList,
			ArrayList<ArrayList<Map<String, String>>> contentList,
			CourseMain courseMain) {
		// 清除缓存数据
		titleList.clear();
		contentList.clear();

		// The lists are already cleared here, so an exception part-way leaves them partly filled
		// and the adapter is not refreshed.
		try {
			SubjectsMain[] subjectsMains = courseMain.getData();
			// A title and its course list are added in the same pass, so index i in titleList
			// matches index i in contentList.
			for (int i = 0; i < subjectsMains.length; i++) {
				titleList.add(subjectsMains[i].getName());
				getSubCourseData(contentList, subjectsMains, i);
			}
			courseMainListViewAdapter.refreshData(titleList, contentList);
			courseMainListViewAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			LOGGER.debug("json异常：" + e.toString());
			Tools.showToast(getActivity(), "首页没有数据返回或者部分数据返回json解析失败");
			e.printStackTrace();
		}
	}

	/**
	 * 解析每个分类下的课程数据
	 */
	private void getSubCourseData(
			ArrayList<ArrayList<Map<String, String>>> contentList,
			SubjectsMain[] subjectsMains, int i) {
		SubCourse[] subCourses = subjectsMains[i].getList();
		ArrayList<Map<String, String>> conList = new ArrayList<Map<String, String>>();
		// Each course becomes a map of string fields keyed by name, and these keys are how the
		// adapter reads them.
		for (int j = 0; j < subCourses.length; j++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(subCourses[j].getId()));
			map.put("name", subCourses[j].getName());
			map.put("imgs", subCourses[j].getImgs());
			map.put("startTime", subCourses[j].getStartTime());
			map.put("burden", subCourses[j].getBurden());
			map.put("burdenType", subCourses[j].getBurdenType());
			map.put("guide", subCourses[j].getGuide());
			map.put("guideNames", subCourses[j].getGuideNames());
			map.put("hasUserPurchased", subCourses[j].getHasUserPurchased());
			map.put("credit", subCourses[j].getCredit());
			map.put("totalPrice", subCourses[j].getTotalPrice());
			map.put("sectionPrice", subCourses[j].getSectionPrice());
			map.put("teachPrice", subCourses[j].getTeachPrice());
			map.put("answerPrice", subCourses[j].getAnswerPrice());
			map.put("activityPrice", subCourses[j].getActivityPrice());
			map.put("testPrice", subCourses[j].getTestPrice());
			map.put("user", subCourses[j].getUser());
			map.put("userName", subCourses[j].getUserName());
			map.put("status", subCourses[j].getStatus());
			map.put("time", subCourses[j].getTime());
			map.put("courseType", subCourses[j].getCourseType());
			conList.add(map);
		}
		contentList.add(conList);
	}

	// --------------------------广告自动播放----------------------------

	/**
	 * 图片自动轮换任务
	 */
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Stops the rotation timer, since a shut-down executor cannot be restarted.
	 */
	@Override
	public void onPause() {
		// 当Activity不可见的时候停止切换
		scheduledExecutorService.shutdown();
		super.onPause();
	}

	/**
	 * A new executor is created on every resume, with the first tick after 2 seconds and then one
	 * every 3 seconds.
	 */
	@Override
	public void onResume() {
		// 开启图片自动轮播
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 2秒钟后开启调度器，每隔3秒调度一次 ScrollTask（广告轮播效果）
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 2, 3,
				TimeUnit.SECONDS);

		// Fetches only while the list is empty, so coming back to a loaded page triggers no new
		// request.
		if (content_list.size() == 0) {
			getCourseMainListFromHttp();
		}

		super.onResume();
		initSearchBtn();
	}

	private void initSearchBtn() {
		View v = getActivity().findViewById(R.id.searchImg);
		// The click handler is attached only when the activity holds a searchImg view tagged
		// "search".
		if (v != null && "search".equals(v.getTag())) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(getActivity(), SearchActivity.class);
					startActivity(in);

				}
			});
		}
	}

	/**
	 * 换行切换任务
	 * 
	 * 
	 */
	private boolean shiftLeft = false;

	/**
	 * Runs on the executor thread and only computes the next index; the pager and dots are changed
	 * on the main thread through handler.
	 */
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			// Locks on adv_Pager, as setCurDot does, so a tick and a swipe or dot click cannot
			// change currentIndex at the same time.
			synchronized (adv_Pager) {

				changeOrientation();

				if (shiftLeft) {
					currentIndex--;
				} else {
					currentIndex++;
				}

				// 更新界面
				Message msg = new Message();
				// The message carries the page index. With three pages, ticks produce 1, 2, 1, 0,
				// 1, 2 and so on, bouncing between the ends.
				msg.what = currentIndex;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 切换方向
	 */
	private void changeOrientation() {
		// Reverses direction at either end. At index 2 (size 3 minus 1) it starts counting down,
		// and at 0 it counts up again.
		if (currentIndex == views.size() - 1) {// 到最后一页了，自动左移
			shiftLeft = true;
		} else if (currentIndex == 0) {
			shiftLeft = false;
		}
	}

	/**
	 * 初始化viewpager
	 */

	private void initAdv_Pager() {
		views = new ArrayList<View>();
		advViewPagerAdapter = new AdvViewPagerAdapter(views);

		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Each drawable becomes a full-size ImageView page, in the order it appears in pics.
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(getActivity());
			iv.setLayoutParams(mParams);
			iv.setImageResource(pics[i]);
			views.add(iv);
		}

		adv_Pager.setAdapter(advViewPagerAdapter);
		// Page changes made by swiping go to onPageSelected, which keeps the dots in step.
		adv_Pager.setOnPageChangeListener(this);

		initPoint();
	}

	/**
	 * 初始化指示点
	 */
	private void initPoint() {
		points = new ImageView[pics.length];
		for (int i = 0; i < pics.length; i++) {
			// Expects pointLinearLayout to hold at least pics.length ImageView children; each is
			// tagged with its index for onClick.
			points[i] = (ImageView) pointLinearLayout.getChildAt(i);
			points[i].setEnabled(true);
			points[i].setOnClickListener(this);
			points[i].setTag(i);
		}

		currentIndex = 0;
		// A disabled dot marks the current page, so page 0 starts marked.
		points[currentIndex].setEnabled(false);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adv_Pager.setCurrentItem(msg.what);
			// ScrollTask has already set currentIndex to msg.what, so setCurDot returns early for
			// this change; the branches below set the dots directly, one branch per index 0, 1 and
			// 2.
			points[msg.what].setEnabled(false);

			if (msg.what == 0) {
				points[msg.what].setEnabled(false);
				points[msg.what + 1].setEnabled(true);
				points[msg.what + 2].setEnabled(true);
			}

			if (msg.what == 1) {
				points[msg.what].setEnabled(false);
				points[msg.what - 1].setEnabled(true);
				points[msg.what + 1].setEnabled(true);
			}

			if (msg.what == 2) {
				points[msg.what].setEnabled(false);
				points[msg.what - 1].setEnabled(true);
				points[msg.what - 2].setEnabled(true);
			}

		}
	};

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Fires for swipes and setCurrentItem calls alike; setCurDot makes no change when the position
	 * already equals currentIndex.
	 */
	@Override
	public void onPageSelected(int position) {

		setCurDot(position);

	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer set in initPoint, so a dot's index is also its page number.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);
	}

	private void setCurView(int position) {
		// Rejects out-of-range positions; for three pages only 0 to 2 move the pager.
		if (position < 0 || position >= pics.length) {
			return;
		}
		adv_Pager.setCurrentItem(position);
	}

	private void setCurDot(int positon) {
		synchronized (adv_Pager) {
			// Ignores out-of-range positions and the current one. Example: moving from 0 to 2
			// disables dot 2, enables dot 0 and sets currentIndex to 2.
			if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
				return;
			}
			points[positon].setEnabled(false);
			points[currentIndex].setEnabled(true);
			currentIndex = positon;
		}
	}
}
