/*
 * Loads a course's discussion posts page by page over HTTP and shows them in a pull-to-refresh
 * list, opening a detail screen when a post is tapped. onCreate reads the author id, course id and
 * purchase flag from the host Intent, and onCreateView inflates the view once, registers a handler
 * with the application object and wires the list through initView. lazyLoad, pull-to-refresh and
 * load-more each set curPages and currentLoadOperation before switchRequest issues the GET.
 * cdy_discussCallBack then merges the result into discussList or rolls back on error. The handler
 * edits items of that same discussList by index and refreshes the adapter.
 */
package com.dy.rcp.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.RCPApp;
import com.dy.rcp.activity.DiscussDetailActivity;
import com.dy.rcp.bean.Discuss;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.FragmentCDyIndexDiscussAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentCDyIndexDiscuss extends LazyFragment {
	private Logger L = LoggerFactory.getLogger(FragmentCDyIndexDiscuss.class);
	
	private FragmentActivity content;// 宿主Activity对象

	private View rootView; // 缓存Fragment view
	private Pull2RefreshListView courseDynamicIndexDiscussList;// 初始化课程动态讨论列表ListView
	private FragmentCDyIndexDiscussAdapter fragmentCDyindexDiscussAdapter;// 课程动态讨论 ListViewAdapter
	private View noInternetView;// 无网络对象
	private LinearLayout topLayout;// 顶层部分
	private ImageView animationLoading;// 动画对象
	private AnimationDrawable animationDrawable;// 动画实体

	/**
	 * Compared with currentLoadOperation in dealData and onError to decide which list indicator to
	 * finish and whether curPages must be rolled back.
	 */
	private final int LOAD_MORE_DATA = 11; // 不是第一次请求数据，添加数据
	private final int REFRESH_DATA = 10; // 第一次加载，或者刷新，清除历史数据

	/**
	 * handler, used for notify data change
	 */
	private RCPApp shareHandler;
	/**
	 * Registered with the application object so code holding it can post item updates here;
	 * onDestroy clears that registration.
	 */
	private CourseDiscussHandler courseDiscussHandler;// 内部类handler
	private final String LOG_TAG = FragmentCDyIndexDiscuss.class.getName(); // LogCat
																			// Tag
	private int courseId;// 课程id
	/**
	 * Replaced in initView, cleared when page 1 arrives, appended for later pages, and indexed by
	 * both the handler and the item click listener.
	 */
	private ArrayList<Discuss> discussList = new ArrayList<Discuss>();// 用来存放讨论数据列表
	private int curPages = 1;// 当前页数
	private int pageSize = 10;// 每页加载数据数量
	private boolean isFirst = false;// 判断是否第一次加载
	private int currentLoadOperation = REFRESH_DATA;// 刷新加载标志
	/**
	 * Starts at 100 until the first response overwrites it with the server total, or with 0 on an
	 * error code.
	 */
	private int currentTotal = 100;// 分页加载，资讯总数据
	private TextView cdy_tip; // 课程动态讨论为空时显示
	public Dysso sso;// 登陆对象
	public boolean isPrepared;
	/**
	 * Holds the type last loaded, so lazyLoad can tell when the Intent's type has changed and
	 * restart from page 1.
	 */
	private int curType = 1;
	public int type=1;// 列表类型：1为全部讨论，其他为我的讨论
	// 获取前一个页面传递过来的参数
	private int uid;// 课程作者id
	private boolean hasPurchased;// 当前帐号是否已购标志

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Missing extras fall back to 0 and false.
		uid = getActivity().getIntent().getIntExtra("courseAuthorId", 0);
		courseId = getActivity().getIntent().getIntExtra("courseId", 0);
		hasPurchased = getActivity().getIntent().getBooleanExtra(
				"hasPurchased", false);
Log.i("AAAAA", "uid:"+uid+"   courseId:"+courseId+"   hasPurchased:"+hasPurchased);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.info("FragmentCDyIndexDiscuss  onCreateView");
		// The inflated view is cached across calls; a reused view may still be attached to its old
		// container, so it is detached below before being returned.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.course_dynamic_index_fragment_discuss, container,
					false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		if (sso == null) {
			sso = Dysso.createInstance(getActivity());
		}
		content = getActivity();
		// H.CTX is pointed at the application context before any request is issued through H.
		H.CTX = getActivity().getApplicationContext();
		shareHandler = (RCPApp) getActivity().getApplication();

		/*
		 * handler for notifying host view
		 */
		courseDiscussHandler = new CourseDiscussHandler();

		/*
		 * bind the handler
		 */
		shareHandler.setCourseDiscussHandler(courseDiscussHandler);

		initView();
		// isFirst makes the next switchRequest show the loading animation, and isPrepared lets
		// lazyLoad proceed.
		isFirst = true;
		isPrepared = true;
		return rootView;
	}

	@Override
	protected void lazyLoad() {
		// 如果view已经初始化完毕了，且对用户是可见的，则进行数据的加载。
		if (isPrepared && isVisible) {
			topLayout.setVisibility(View.VISIBLE);
			noInternetView.setVisibility(View.GONE);
			type = getActivity().getIntent().getIntExtra("type", 1);
			L.info("lazyLoad change");
			// Loading happens only when nothing is loaded yet or the type changed. For example,
			// with type 1 loaded and an Intent type of 2, it resets to page 1 as a refresh;
			// returning to the tab with data and the same type keeps the loaded pages.
			if (discussList.size() == 0 || curType!=type) {
				curType = type;
				curPages = 1;
				currentLoadOperation = REFRESH_DATA;
				courseDynamicIndexDiscussList.setCanLoadMore(true);
				L.info("FragmentCDyIndexDiscuss  type:"+type);
				switchRequest();
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// lazyLoad's own checks stop this from reloading data that is already present.
		lazyLoad();
	}

	@Override
	public void onDestroy() {
		if (shareHandler != null) {
			shareHandler.setCourseDiscussHandler(null);
		}
		super.onDestroy();
	}

	/**
	 * 加载数据（切换）
	 */
	public void switchRequest() {
		// The full-screen animation shows only for the first request after view creation; later
		// refreshes and load-mores rely on the list's own indicators.
		if (isFirst) {
			animationLoading.setVisibility(View.VISIBLE);
			// 得到背景动画，开始动画
			animationDrawable.start();
			isFirst = false;
		}
		// Type 1 requests the full list and any other value requests the user's own list; both use
		// the same page, page size, course id and callback.
		if (type == 1) {
			Log.i(LOG_TAG, "LIST page " + curPages);
			H.doGet(Config.getCDynamicReqURL("DISCUSS", "LIST",
					curPages, pageSize, courseId), cdy_discussCallBack);
		}else{
			Log.i(LOG_TAG, "LIST_OWN page " + curPages);
			H.doGet(Config.getCDynamicReqURL("DISCUSS", "LIST_OWN",
							curPages, pageSize, courseId), cdy_discussCallBack);
		}
	}

	// 初始化对象
	private void initView() {
		// Every lookup is guarded by a null check, so a fragment that reuses its cached rootView
		// keeps its existing references and listeners.
		if (noInternetView == null) {
			noInternetView = rootView
					.findViewById(R.id.course_dynamic_index_fragment_discuss_no_internet);
		}

		if (topLayout == null) {
			topLayout = (LinearLayout) rootView
					.findViewById(R.id.course_dynamic_index_fragment_discuss_top);
		}
		// 初始化动画对象
		if (animationLoading == null) {
			animationLoading = (ImageView) rootView
					.findViewById(R.id.cdy_index_discuss_load_animation);
		}

		if (animationDrawable == null) {
			// The cast requires the layout's image to hold an AnimationDrawable; dealData and
			// onError stop this same drawable.
			animationDrawable = (AnimationDrawable) animationLoading
					.getDrawable();
		}

		// 课程为空时显示
		if (cdy_tip == null) {
			cdy_tip = (TextView) rootView.findViewById(R.id.cdy_discuss_tip);
		}

		if (courseDynamicIndexDiscussList == null) {
			// 初始化课程动态讨论列表ListView
			courseDynamicIndexDiscussList = (Pull2RefreshListView) rootView
					.findViewById(R.id.course_dynamic_index_discuss_list);
			
			// 初始化讨论动态Adapter
			discussList = new ArrayList<Discuss>();
			fragmentCDyindexDiscussAdapter = new FragmentCDyIndexDiscussAdapter(
					content, uid, hasPurchased);

			if (discussList != null) {
				fragmentCDyindexDiscussAdapter.changData(discussList);
			}
			// 绑定adapter
			courseDynamicIndexDiscussList
					.setAdapter(fragmentCDyindexDiscussAdapter);

			courseDynamicIndexDiscussList.setCanLoadMore(true);
			courseDynamicIndexDiscussList.setCanRefresh(true);
			courseDynamicIndexDiscussList.setAutoLoadMore(true);
			courseDynamicIndexDiscussList
					.setMoveToFirstItemAfterRefresh(true);
			courseDynamicIndexDiscussList.setDoRefreshOnUIChanged(false);

			/** 分页刷新与加载 **/
			// 刷新监听
			courseDynamicIndexDiscussList
					.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
						// Load-more is re-enabled because dealData may have disabled it after the
						// last page.
						public void onRefresh() {
							courseDynamicIndexDiscussList
									.setCanLoadMore(true);
							currentLoadOperation = REFRESH_DATA;
							curPages = 1;
							switchRequest();
						}
					});
			// 加载更多监听
			courseDynamicIndexDiscussList
					.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
						public void onLoadMore() {
							currentLoadOperation = LOAD_MORE_DATA;
							// The page number is incremented before the request; onError
							// decrements it, so the next attempt asks for the same page again.
							curPages++;
							switchRequest();
						}
					});

			// 设置列表点击事件
			courseDynamicIndexDiscussList
					.setOnItemClickListener(new CDIListOnItemClickListner());

			// Kept hidden until dealData shows it after the first response, success or not.
			courseDynamicIndexDiscussList.setVisibility(View.GONE);
		}
	}

	/*
	 * data handler for notifying data change
	 */
	@SuppressLint("HandlerLeak")
	public final class CourseDiscussHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i(LOG_TAG, "msg.what------>" + msg.what);
			Log.i(LOG_TAG, "CourseDiscussHandler discussList.size()----------->"
					+ discussList.size());
			// msg.obj is parsed as an index into discussList. what 1 marks that item as up and
			// raises its up count by one, and what 2 raises its floors count by one. Messages are
			// ignored while the list is empty.
			if (discussList.size() != 0) {
				switch (msg.what) {
				case 1:
					Log.i(LOG_TAG,
							discussList
									.get(Integer.parseInt(msg.obj.toString()))
									.toString());
					// Two setUp calls: the first sets the boolean flag, and the second stores the
					// up count plus one.
					discussList
							.get(Integer.parseInt(msg.obj.toString()))
							.setUp(true);
					discussList
							.get(Integer.parseInt(msg.obj.toString()))
							.setUp(discussList
									.get(Integer.parseInt(msg.obj.toString()))
									.getUp() + 1);
					fragmentCDyindexDiscussAdapter.changData(discussList);
					fragmentCDyindexDiscussAdapter.notifyDataSetChanged();
					break;
				case 2:
					discussList
							.get(Integer.parseInt(msg.obj.toString()))
							.setFloorsCount(
									discussList
											.get(Integer.parseInt(msg.obj
													.toString()))
											.getFloorsCount() + 1);
					fragmentCDyindexDiscussAdapter.changData(discussList);
					fragmentCDyindexDiscussAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * 自定义ListView子项点击事件：启动讨论详情Activity
	 */
	public class CDIListOnItemClickListner implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			// 列表带有下拉刷新头部，位置需减一
			Discuss discuss = discussList.get(position - 1);
			
			Intent discussDetailIntent = new Intent(getActivity(),
					DiscussDetailActivity.class);
			// The same zero-based index goes out as "position" together with the Discuss object,
			// so Discuss must be Serializable or Parcelable for putExtra to accept it.
			discussDetailIntent.putExtra("position", position - 1);
			discussDetailIntent.putExtra("Discuss", discuss);
			discussDetailIntent.putExtra("courseAuthorId", uid);
			discussDetailIntent.putExtra("hasPurchased", hasPurchased);
			getActivity().startActivity(discussDetailIntent);
		}
	}

	/**
	 * Serves both list requests; a successful response body goes straight to dealData.
	 */
	protected HCallback.HCacheCallback cdy_discussCallBack = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			dealData(data);
		}

		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			L.warn("\u52a0\u8f7d\u8bfe\u7a0b\u52a8\u6001\u8ba8\u8bba\u6570\u636e\u5931\u8d25");
			// On failure the pending indicator is finished and the no-network view takes over; its
			// reload hook calls lazyLoad only when a connection is available.
			animationDrawable.stop();
			animationLoading.setVisibility(View.GONE);
			if (currentLoadOperation == LOAD_MORE_DATA) {
				curPages--;
				courseDynamicIndexDiscussList.onLoadMoreComplete();
			} else {
				courseDynamicIndexDiscussList.onRefreshComplete();
			}

			noInternetView.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.GONE);// 隐藏顶部标签栏
			NetTools.createInstance().onReload(new NetRecoverListener() {
				@Override
				public void onReload() {
					if (InternetUtil.hasInternet(getActivity())) {
						lazyLoad();
					} else {
						Tools.showToast(getActivity(), "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5");
					}
				}
			}, noInternetView);
		}

		public void dealData(String data) {
			String list = null;
			Gson gson = new Gson();
			ArrayList<Discuss> resultList = null;

			try {
				JSONObject jsonObject_al = new JSONObject(data);
				// A code of 0 supplies the list and the total. Any other code shows the server
				// message, sets the total to 0 and leaves list null, so nothing is parsed.
				if (jsonObject_al.getInt("code") == 0) {
					JSONObject dataAsk = jsonObject_al.getJSONObject("data");
					list = dataAsk.get("list").toString();
					currentTotal = dataAsk.getInt("total");
				} else {
					String msg = jsonObject_al.get("msg").toString();
					Tools.showToast(content, msg);
					currentTotal = 0;
				}

				if (list != null) {
					resultList = gson.fromJson(list,
							new TypeToken<ArrayList<Discuss>>() {
							}.getType());
				}

				// Page 1 replaces the loaded items and later pages append. If the body fails to
				// parse before this point, the old items stay.
				if (curPages == 1) {
					discussList.clear();
				}

				if (resultList != null)
					discussList.addAll(resultList);
			} catch (Exception e) {
				// Parse failures are only logged; the steps below still run, so the indicators
				// finish and the list shows whatever it already held.
				L.warn("\u89e3\u6790\u8bfe\u7a0b\u52a8\u6001\u8ba8\u8bba\u6570\u636e\u5931\u8d25", e);
			}

			if (discussList == null || discussList.size() == 0) {
				// The empty-state text depends on whether the full list or the user's own list was
				// requested.
				cdy_tip.setText(type==1?"\u8be5\u8bfe\u7a0b\u6ca1\u6709\u8ba8\u8bba\u6570\u636e":"\u8be5\u8bfe\u7a0b\u6ca1\u6709\u6211\u7684\u8ba8\u8bba\u6570\u636e");
				cdy_tip.setVisibility(View.VISIBLE);
			} else {
				cdy_tip.setVisibility(View.GONE);
			}

			// Paging stops once the loaded count reaches the server total or a page brings no
			// items. For example, with total 23 and pageSize 10, page 3 brings the size to 23 and
			// load-more is disabled. After an error response, total is 0, so it is disabled too.
			if (discussList.size() >= currentTotal || resultList == null || resultList.isEmpty()) {
				courseDynamicIndexDiscussList.setCanLoadMore(false);
			}

			if (discussList != null)
				fragmentCDyindexDiscussAdapter.changData(discussList);

			// Only the indicator that matches the operation is finished, so a load-more does not
			// end a refresh animation or the reverse.
			if (currentLoadOperation == LOAD_MORE_DATA)
				courseDynamicIndexDiscussList.onLoadMoreComplete();

			if (currentLoadOperation == REFRESH_DATA)
				courseDynamicIndexDiscussList.onRefreshComplete();
			fragmentCDyindexDiscussAdapter.notifyDataSetChanged();
			animationDrawable.stop();
			animationLoading.setVisibility(View.GONE);
			courseDynamicIndexDiscussList.setVisibility(View.VISIBLE);
		}
	};
}
