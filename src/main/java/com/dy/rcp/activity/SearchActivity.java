/*
 * Shows a course search screen where a text box or a chip from a preset keyword list starts a
 * search, and results arrive as paged JSON in a pull-to-refresh list. loadSearchData restarts at
 * page 1 and loadMoreSearchData moves to the next page. Both send a GET to the shared
 * searchListCallBack, and currentOperation records which one is in flight so the callback ends the
 * matching refresh or load-more indicator. The callback replaces or extends courseList, shows the
 * reported total, and turns load-more off once the list size equals that total. A failed request
 * swaps the top bar for a no-network view whose reload repeats the same kind of request.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.bean.Course;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.SearchRecordsFlowLayout;
import com.dy.rcp.view.adapter.CourseAdapter;
import com.dy.rcpsdk.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = SearchActivity.class.getName();
	private final Logger L = LoggerFactory.getLogger(getClass());

	/**
	 * Set to this activity in onCreate; later cast back to Activity to apply the transition
	 * animation.
	 */
	private Context context;

	private View noInternetView;

	private ImageView searchIcon;
	private ImageButton cancelIcon, returnIcon;
	private TextView searchCount;
	private EditText searchEdit;
	private InputMethodManager imm;
	private LinearLayout topLayout;

	private SearchRecordsFlowLayout mFlowLayout;
	private ScrollView scrollFlow;

	private Pull2RefreshListView searchList;

	private CourseAdapter courseAdapter;

	/**
	 * The list the adapter is given; dealData clears it for page 1 and appends each page to it.
	 */
	private ArrayList<Course> courseList = new ArrayList<Course>();

	/**
	 * These two values only serve as markers stored in currentOperation, telling the shared
	 * callback whether a load-more or a refresh is pending.
	 */
	private final static int LOAD_DATA_FINISH = 10;
	private final static int REFRESH_DATA_FINISH = 11;

	/**
	 * 下一个分页
	 */
	private int pageNumber;

	/**
	 * 搜索到的个数
	 */
	private int searchTotal;

	/**
	 * 标记当前操作
	 */
	private int currentOperation;

	/**
	 * Built in initView; dealData dismisses it after each successful response.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_search);
		context = this;
		// Paging is 1-based, and page 1 is the value that makes dealData clear the old results.
		pageNumber = 1;
		initView();
		// Runs after initView because the chips are added to mFlowLayout, which initView looks up.
		initFlowData();
	}

	private void initView() {
		noInternetView = findViewById(R.id.activity_class_search_no_internet);
		topLayout = (LinearLayout) findViewById(R.id.activity_class_search_top);
		returnIcon = (ImageButton) findViewById(R.id.search_return);
		returnIcon.setOnClickListener(this);
		cancelIcon = (ImageButton) findViewById(R.id.search_cancel_icon);
		cancelIcon.setVisibility(View.GONE);
		cancelIcon.setOnClickListener(this);
		searchIcon = (ImageView) findViewById(R.id.search_icon_go);
		searchIcon.setOnClickListener(this);
		scrollFlow = (ScrollView) findViewById(R.id.search_scroll);
		mFlowLayout = (SearchRecordsFlowLayout) findViewById(R.id.search_flowlayout);

		searchCount = (TextView) findViewById(R.id.search_count);

		searchList = (Pull2RefreshListView) findViewById(R.id.search_list);

		// listview
		courseAdapter = new CourseAdapter(context);
		// Gives the adapter the activity's list; dealData passes it again after each response.
		if (this.courseList != null) {
			courseAdapter.changeCourseList(this.courseList);
		}
		searchList.setAdapter(courseAdapter);
		// The list stays hidden until a response leaves at least one course in courseList.
		searchList.setVisibility(View.GONE);
		initListView();

		searchEdit = (EditText) findViewById(R.id.search_edit);
		initSearchEdit();

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("数据加载中,请稍等...");
		progressDialog.setIndeterminate(false);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.search_return) {
			finish();
		} else if (vid == R.id.search_cancel_icon) {
			// Clearing the box fires afterTextChanged with length 0, which hides the cancel icon;
			// the query is reset and the keyword chips come back.
			searchEdit.setText("");
			curSearchC = "";
			scrollFlow.setVisibility(View.VISIBLE);
		} else if (vid == R.id.search_icon_go) {
			scrollFlow.setVisibility(View.GONE);
			// The trimmed text becomes the query for this search, for every later load-more and
			// for network-recovery retries; an empty query is still sent.
			curSearchC = searchEdit.getText().toString().trim();
			// imm is set in initSearchEdit during initView, so it exists before any click can
			// arrive.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			loadSearchData();
		}
	}

	private void initSearchEdit() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the box holds text.
				cancelIcon
						.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	private void initListView() {
		searchList.setCanLoadMore(true);
		searchList.setCanRefresh(true);
		searchList.setAutoLoadMore(true);
		searchList.setMoveToFirstItemAfterRefresh(true);
		searchList.setDoRefreshOnUIChanged(false);

		searchList.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadSearchData();
			}
		});

		searchList.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadMoreSearchData();
			}
		});

		/**
		 * 设置点击事件
		 */
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int positon, long id) {
				// The position is one higher than the courseList index: clicking position 1 opens
				// courseList.get(0).
				diffIntent(positon);
			}

			public void diffIntent(int position) {
				Bundle bundle = new Bundle();
				bundle.putInt("id",
						((courseList.get(position - 1))).getId());
				// Course type "10" opens CourseDetailActivity; any other type opens
				// QuestionPoolDetailActivity. Both get the course id under "id" and close this
				// screen afterwards.
				if (((courseList.get(position - 1))).getCourseType()
						.equals("10")) {
					Intent courseDetail = new Intent();
					courseDetail.setClass(context, CourseDetailActivity.class);
					courseDetail.putExtras(bundle);
					SearchActivity.this.context.startActivity(courseDetail);
					((Activity) (SearchActivity.this.context))
							.overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
					finishNoAnimation();
				} else {
					Intent qb_detail = new Intent();
					qb_detail.setClass(context,
							QuestionPoolDetailActivity.class);
					qb_detail.putExtras(bundle);
					SearchActivity.this.context.startActivity(qb_detail);
					((Activity) (SearchActivity.this.context))
							.overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
					finishNoAnimation();
				}
			}
		});
	}

	/**
	 * The query shared by onClick, the chip listener and both load methods, so paging and retries
	 * reuse the last searched keyword.
	 */
	private String curSearchC = "";

	private void loadSearchData() {
		noInternetView.setVisibility(View.GONE);
		topLayout.setVisibility(View.VISIBLE);
		// Resetting to 1 makes dealData drop the previous results before adding the new page.
		pageNumber = 1;
		this.currentOperation = REFRESH_DATA_FINISH;
		L.info(Config.getSearchClassURL(pageNumber, curSearchC));
		H.doGet(Config.getSearchClassURL(pageNumber, curSearchC),
				searchListCallBack);
	}

	private void loadMoreSearchData() {
		noInternetView.setVisibility(View.GONE);
		topLayout.setVisibility(View.VISIBLE);
		// The page is advanced before the request; the network-recovery retry steps it back so the
		// same page is fetched again.
		pageNumber++;
		this.currentOperation = LOAD_DATA_FINISH;
		L.info(Config.getSearchClassURL(pageNumber, curSearchC));
		H.doGet(Config.getSearchClassURL(pageNumber, curSearchC),
				searchListCallBack);
	}

	/**
	 * One callback serves both kinds of request, so it relies on currentOperation and pageNumber
	 * as they were when the request was sent.
	 */
	protected HCallback.HCacheCallback searchListCallBack = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			dealData(data);
		}

		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			if (SearchActivity.this.currentOperation == LOAD_DATA_FINISH) {
				searchList.onLoadMoreComplete();
			}
			if (SearchActivity.this.currentOperation == REFRESH_DATA_FINISH) {
				searchList.onRefreshComplete();
			}

			// The load-more state is worked out again here, so a failed request does not leave it
			// stale.
			if (courseList.size() == searchTotal) {
				searchList.setCanLoadMore(false);
			} else {
				searchList.setCanLoadMore(true);
			}
			noInternetView.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.GONE);
			// Shows the no-network view and runs the listener when a reload is requested there;
			// without a connection only a toast appears.
			NetTools.createInstance().onReload(new NetRecoverListener() {
				@Override
				public void onReload() {
					if (InternetUtil.hasInternet(SearchActivity.this)) {
						if (SearchActivity.this.currentOperation == LOAD_DATA_FINISH) {
							// Undoes the earlier increment so loadMoreSearchData lands on the same
							// page: after a failed page 3, pageNumber goes 3 to 2, then back to 3.
							if (1 != pageNumber) {
								pageNumber--;
							}
							loadMoreSearchData();
						} else if (SearchActivity.this.currentOperation == REFRESH_DATA_FINISH) {
							loadSearchData();
						} else {
							loadSearchData();
						}
					} else {
						Tools.showToast(SearchActivity.this,
								"当前网络不可用，请检查");
					}

				}
			}, noInternetView);
		}

		// A reply with code 0 supplies the course array under "data" and the total under
		// "pa.total". Any other code shows "msg" as a toast, adds no courses and keeps the
		// previous total. On page 1 the list is still cleared in both cases.
		public void dealData(String data) {
			String json = null;
			Gson gson = new Gson();
			ArrayList<Course> resultList = null;
			try {
				JSONObject jsonObject = new JSONObject(data);
				if (jsonObject.getInt("code") == 0) {
					json = jsonObject.get("data").toString();
					searchTotal = jsonObject.getJSONObject("pa").getInt("total");
				} else {
					String msg = jsonObject.get("msg").toString();
					Tools.showToast(context, msg);
				}
				if (json != null) {
					resultList = gson.fromJson(json,
							new TypeToken<ArrayList<Course>>() {
							}.getType());
				}
				if (pageNumber == 1) {
					courseList.clear();
				}
				if (resultList != null) {
					SearchActivity.this.courseList.addAll(resultList);
				}
			} catch (Exception e) {
				// A parse error or a missing key lands here. The UI steps below still run with
				// whatever courseList holds by then.
				L.warn("解析课程列表json数据失败", e);
			}
			if (SearchActivity.this.courseList != null) {
				SearchActivity.this.courseAdapter
						.changeCourseList(SearchActivity.this.courseList);
			}
			SearchActivity.this.courseAdapter.notifyDataSetChanged();

			searchCount.setText(Integer.toString(searchTotal));

			// Example: a total of 25 and 25 courses loaded turns load-more off. If the server
			// delivers fewer items than its total, load-more stays on.
			if (courseList.size() == searchTotal) {
				searchList.setCanLoadMore(false);
			} else {
				searchList.setCanLoadMore(true);
			}
			if (SearchActivity.this.currentOperation == LOAD_DATA_FINISH) {
				searchList.onLoadMoreComplete();
			}
			if (SearchActivity.this.currentOperation == REFRESH_DATA_FINISH) {
				searchList.onRefreshComplete();
			}
			searchList.setVisibility(courseList.size() > 0 ? View.VISIBLE
					:View.GONE);
			progressDialog.dismiss();
		};
	};
	/**
	 * Preset keywords shown as clickable chips above the results.
	 */
	private String[] mVals = new String[] { "经济学原理",
			"新野英语", "数学", "语文", "英语", "C++程序设计", "Android开发", "口语交际", "心理原理学",
			"哲学", "艺术鉴赏", "西方经济学", "名族文化鉴赏", "毛概", "艺术设计", };

	/**
	 * Each chip is inflated with mFlowLayout as parent but not attached, so it gets the flow
	 * layout's layout params, then it is added explicitly.
	 */
	public void initFlowData() {
		LayoutInflater mlInflater = LayoutInflater.from(this);
		for (int i = 0; i < mVals.length; i++) {
			TextView tv = (TextView) mlInflater.inflate(R.layout.item_search,
					mFlowLayout, false);
			tv.setText(mVals[i]);
			tv.setOnClickListener(new FlowListener());
			mFlowLayout.addView(tv);
		}
	}

	/**
	 * Puts the chip's text into the search box, which shows the cancel icon, hides the chips and
	 * searches right away without touching the keyboard.
	 */
	private class FlowListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			TextView textview = (TextView) v;
			searchEdit.setText(textview.getText());
			scrollFlow.setVisibility(View.GONE);
			curSearchC = searchEdit.getText().toString().trim();
			loadSearchData();
		}
	}
}
