/*
 * Shows a pull-to-refresh list of course outcomes for the course id passed in the intent's "id"
 * extra, fetched page by page from a fixed outcome-list URL. onCreate builds the views, then
 * loadResultList installs a fresh adapter and sends the first request; pulling down calls
 * reLoadCourse and reaching the end calls loadMoreCourseData. All three share one callback, which
 * parses the JSON reply into allResultList. There currentPage decides whether the list is cleared,
 * and currentOperation decides which list-view indicator to close. On a network error it swaps in
 * a no-network view and retries the last operation once the connection returns.
 */
package com.dy.rcp.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.bean.Result;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.ResultAdapter;
import com.dy.rcpsdk.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程成果展示页面
 */
public class CourseResultShowActivity extends BaseActivity implements
		View.OnClickListener, Pull2RefreshListView.OnRefreshListener, Pull2RefreshListView.OnLoadMoreListener {

	private static final String textURL = "http://rcp.dev.example/get-outcome-list?owner=10&pageNo=1&pageSize=6&oid=";
	/**
	 * Values for currentOperation that name the pending request. Its initial 0 matches neither, so
	 * the first load closes no refresh or load-more indicator.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private android.widget.ImageView backImg;
	/**
	 * 1-based page number. loadMoreCourseData puts it into the URL's pageNo, and a value of 1
	 * tells dealData to clear the list first.
	 */
	private int currentPage = 1;
	private int currentPageize = 10;
	private TextView noResult;
	private TextView allResults;
	private TextView myResults;
	private View topSelector;
	private int courseId; // 获取上个页面传递的课程id
	private Pull2RefreshListView resultListView; // 下拉刷新组件
	private ArrayList<Result> allResultList;
	private AnimationDrawable animationDrawable;
	private ImageView animationLoading;
	private View noInternetView;
	private LinearLayout topLayout;
	/**
	 * Total item count from the last reply. Paging stops once allResultList holds exactly this
	 * many items. It stays at 100 until a reply sets it.
	 */
	public int resultTotal = 100;
	private int currentOperation;

	private ResultAdapter resultAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_result_show_activity);
		// H needs an application context before the first request below is sent.
		H.CTX = getApplicationContext();
		// Falls back to -1 when the extra is absent; that value is still appended to the request
		// URL.
		courseId = getIntent().getIntExtra("id", -1);
		initView();
		setListener();
		loadResultList();
	}

	/**
	 * 
	 * 方法用途: view初始化
	 * 操作步骤: 
	 */
	private void initView() {
		backImg = (android.widget.ImageView) findViewById(R.id.ask_backImg);
		allResults = (TextView) findViewById(R.id.course_dynamic_all_people);
		myResults = (TextView) findViewById(R.id.course_dynamic_mine);
		noResult = (TextView) findViewById(R.id.course_result_show_activity_no_result);
		topSelector = (View) findViewById(R.id.course_dyn_aty_topbar_selector);
		topSelector.setVisibility(View.VISIBLE);
		noInternetView = (View) findViewById(R.id.course_result_show_activity_no_internet);
		topLayout = (LinearLayout) findViewById(R.id.course_result_show_activity_top);
		animationLoading = (ImageView) findViewById(R.id.course_result_show_activity_loading_animation);
		animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
		allResults.setText("所有成果");
		myResults.setText("我的成果");
	}

	/**
	 * 
	 * 方法用途: 设置监听 
	 * 操作步骤: 
	 */
	private void setListener() {
		backImg.setOnClickListener(this);
		allResults.setOnClickListener(this);
		myResults.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) { 
		int resourceId = v.getId(); 
		if (R.id.ask_backImg == resourceId) { // 返回按钮
			finish();
		} else if (R.id.course_dynamic_all_people == resourceId) { // 所有成果
			allResults.setBackgroundResource(R.drawable.course_dynamic_title_trans);
			allResults.setTextColor(getResources().getColor(R.color.white));
			myResults.setBackgroundResource(R.color.ctransparent);
			myResults.setTextColor(getResources().getColor(R.color.title_bg));
		} else if (R.id.course_dynamic_mine == resourceId) { // 我的成果
			myResults.setBackgroundResource(R.drawable.course_dynamic_title_trans);
			myResults.setTextColor(getResources().getColor(R.color.white));
			allResults.setBackgroundResource(R.color.ctransparent);
			allResults.setTextColor(getResources().getColor(R.color.title_bg));
		}
	}
	
	/**
	 * 
	 * 方法用途: 获取成果列表数据
	 * 操作步骤: 
	 */
	public void loadResultList() {
		// Rebuilds the list and the adapter from scratch, so calling this again drops every loaded
		// item before asynLoadCourse fetches page 1.
		noInternetView.setVisibility(View.GONE);
		topLayout.setVisibility(View.VISIBLE);

		allResultList = new ArrayList<Result>();
		resultListView = (Pull2RefreshListView) findViewById(R.id.classListView);
		resultAdapter = new ResultAdapter(this);
		
		if (allResultList != null) {
			resultAdapter.changeResultList(allResultList);
		}
		
		resultListView.setAdapter(resultAdapter);
		resultListView.setCanLoadMore(true);
		resultListView.setCanRefresh(true);
		resultListView.setAutoLoadMore(true);
		resultListView.setMoveToFirstItemAfterRefresh(true);
		resultListView.setDoRefreshOnUIChanged(false);
		
		resultListView.setOnRefreshListener(this);
		resultListView.setOnLoadListener(this);
		asynLoadCourse();
	}

	/**
	 * 
	 * 方法用途: 异步获取成果列表 
	 * 操作步骤: 
	 */
	private void asynLoadCourse() {
		animationLoading.setVisibility(View.VISIBLE);
		animationDrawable.start();
		// Sends the URL unchanged, so this request always asks for the pageNo the URL already
		// carries, which is page 1.
		H.doGet(textURL + courseId, resultListCallBack);
	}

	/**
	 * 
	 * 方法用途: 加载更多成果数据
	 * 操作步骤:
	 */
	@Override
	public void onLoadMore() {
			loadMoreCourseData();
	}

	/**
	 * 
	 * 方法用途: 下拉刷新成果列表数据
	 * 操作步骤: 
	 */
	@Override
	public void onRefresh() {
		// A refresh restarts from page 1, so load-more is turned back on in case it was switched
		// off after the full total was reached.
		resultListView.setCanLoadMore(true);
		reLoadCourse();
	}
	
	/**
	 * 
	 * 方法用途: 异步重新获取成果列表
	 */
	private void reLoadCourse() {
		noInternetView.setVisibility(View.GONE);
		topLayout.setVisibility(View.VISIBLE);
		// Page 1 makes dealData clear the old items before it adds the new reply.
		currentPage = 1;
		currentOperation = REFRESH_DATA_FINISH;
		H.doGet(textURL + courseId,resultListCallBack);
	}

	/**
	 * 
	 * 方法用途: 异步加载更多成果列表
	 */
	private void loadMoreCourseData() {
		noInternetView.setVisibility(View.GONE);
		topLayout.setVisibility(View.VISIBLE);
		 // Raised before the request is sent; onReload lowers it again so that a failed page is
		 // retried rather than skipped.
		 currentPage ++;
		currentOperation = LOAD_DATA_FINISH;
		// Only the page number changes and the page size stays as the URL gives it; for example,
		// with currentPage 3 the query carries pageNo=3.
		H.doGet((textURL + courseId).replace("pageNo=1", "pageNo=" + currentPage), resultListCallBack);
	}

	/**
	 * @Description: 成果列表请求回调
	 */
	protected HCallback.HCacheCallback resultListCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			dealData(data);
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			// Closes whichever indicator the failed request opened, so the list view can accept
			// new pulls.
			if (currentOperation == LOAD_DATA_FINISH)
				resultListView.onLoadMoreComplete();
			if (currentOperation == REFRESH_DATA_FINISH)
				resultListView.onRefreshComplete();
			//已加载全部数据时，取消分页
			if (allResultList.size() == resultTotal) {
				resultListView.setCanLoadMore(false);
			}
			// 提示用户没有网络
			noInternetView.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.GONE);
			animationDrawable.stop();
			animationLoading.setVisibility(View.GONE);

			// 监听网络状态，网络恢复后重新加载
			NetTools.createInstance(). onReload(
					new NetRecoverListener() {

						@Override
						public void onReload() {
							// Runs when the no-network view reports recovery. Without a connection
							// it only shows a toast.
							if (InternetUtil
									.hasInternet(CourseResultShowActivity.this)) {
								// The failed load-more had already raised currentPage, so it is
								// lowered here before loadMoreCourseData raises it again. For
								// example, a failed page 3 goes from 3 to 2 and back to 3, and the
								// same page is requested.
								if (currentOperation == LOAD_DATA_FINISH) {
									if(1 != currentPage)
										currentPage--;
									loadMoreCourseData();
								} else if (currentOperation == REFRESH_DATA_FINISH) {
									reLoadCourse();
								}else {
									// The first load leaves currentOperation at 0, so its retry is
									// also a full reload from page 1.
									reLoadCourse();
								}
							} else {
								Tools.showToast(CourseResultShowActivity.this,
										"当前网络不可用，请检查");
							}
						}
					}, noInternetView);

		}

		/**
		 * @Title: dealData
		 * @Description: 解析获取的json数据
		 * @param
		 */
		public void dealData(String data) {
			Log.i("dataText", data);
			JSONArray json = null;
			Gson gson = new Gson();
			try {
				final JSONObject jsonObject_al = new JSONObject(data);
				// A non-zero code means the server refused the request: its msg is shown and the
				// open indicator is closed, leaving the list as it was.
				if (jsonObject_al.getInt("code") != 0) {
					String msg = jsonObject_al.get("msg").toString();
					Tools.showToast(CourseResultShowActivity.this, msg);
					if (currentOperation == LOAD_DATA_FINISH)
						resultListView.onLoadMoreComplete();
					if (currentOperation == REFRESH_DATA_FINISH)
						resultListView.onRefreshComplete();
					return;
				}
				final JSONObject jsonData = jsonObject_al.getJSONObject("data");
				resultTotal = jsonData.getInt("total");
				// With a total of 0 no list is read, so json stays null and the no-result text is
				// shown below.
				if(resultTotal != 0)
					json = jsonData.getJSONArray("list");	
			} catch (JSONException e) {
				Tools.showToast(CourseResultShowActivity.this,"解析课程列表json数据失败");
				// Malformed JSON only shows a toast and returns, leaving the list unchanged.
				return;
			}

			if (json != null) {
				noResult.setVisibility(View.GONE);
				ArrayList<Result> resultList = new ArrayList<Result>();
				resultList = gson
						.fromJson(
								json.toString(),
								new TypeToken<ArrayList<Result>>() {
								}.getType());
				// The first load and every refresh run with page 1, so their reply replaces the
				// list; later pages are appended.
				if (currentPage == 1) {
					allResultList.clear();
				}
				if (resultList != null) // json数据不为空
					allResultList.addAll(resultList);
				if (allResultList != null) {
					resultAdapter.changeResultList(allResultList);
				}
				resultAdapter.notifyDataSetChanged();
				// Paging stops when the item count equals the server total. For example, with a
				// total of 13 and 6 items per page, the pages bring the count to 6, 12 and then
				// 13, and the third reply turns load-more off.
				if (allResultList.size() == resultTotal) {
					resultListView.setCanLoadMore(false);
				}
			} else { // 如果json数据为空则显示“无数据”
				noResult.setVisibility(View.VISIBLE);
			}
			if (currentOperation == LOAD_DATA_FINISH)
				resultListView.onLoadMoreComplete();
			if (currentOperation == REFRESH_DATA_FINISH)
				resultListView.onRefreshComplete();
			// The loading animation is stopped once the list is filled or shown empty.
			animationDrawable.stop();
			animationLoading.setVisibility(View.GONE);
		}
	};
}
