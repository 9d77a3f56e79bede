/*
 * Shows a paged, pull-to-refresh list of a course's weibo items fetched over HTTP. onCreateView
 * inflates or reuses the root view, wires the list and its listeners, and registers a Handler with
 * the application object so other screens can bump like and reply counts; onDestroyView clears
 * that registration. The first load runs once per view creation, when the fragment is visible.
 * Refresh and load-more listeners set curPage and CURRENT_OPEATION before calling loadRequest, and
 * the shared callback parses the reply into courseWeiboArray, replacing it on page 1 and appending
 * otherwise, then ends the matching list animation.
 */
package com.dy.rcp.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.RCPApp;
import com.dy.rcp.bean.CDyItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.adapter.FragmentCDyIndexWeiboAdapter;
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

public class FragmentCDyIndexWeibo extends Fragment {

	private static Logger logger = LoggerFactory
			.getLogger(FragmentCDyIndexWeibo.class);

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private static final int REFRESH_DATA = 10;
	private static final int LOAD_MORE_DATA = 11;
	/**
	 * Held per instance; the refresh and load-more listeners set it, and doProcess reads it to
	 * pick which completion call ends the list animation.
	 */
	private int CURRENT_OPEATION = 10;

	private int uid;
	private int courseId;

	private View rootView;
	private FragmentActivity context;

	private Pull2RefreshListView courseWeiboListView;
	private FragmentCDyIndexWeiboAdapter courseWeiboAdapter;
	private ArrayList<CDyItem> courseWeiboArray;
	private TextView cdyTip;

	/**
	 * One-based page number: refresh resets it to 1, load-more increments it before the request,
	 * and a failed load-more rolls it back.
	 */
	private int curPage = 1;
	private int pageSize = 10;

	private CourseWeiboHandler courseHandler;
	private RCPApp shareHandler;

	/**
	 * Both arguments are numeric strings; onCreate parses them with Integer.parseInt as uid and
	 * courseId, so a non-numeric or null value throws NumberFormatException.
	 */
	public static FragmentCDyIndexWeibo newInstance(String param1, String param2) {
		FragmentCDyIndexWeibo fragment = new FragmentCDyIndexWeibo();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public FragmentCDyIndexWeibo() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			uid = Integer.parseInt(getArguments().getString(ARG_PARAM1));
			courseId = Integer.parseInt(getArguments().getString(ARG_PARAM2));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view survives view recreation; it must be detached from its old parent because
		// a View with a parent cannot be added to another container.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.course_dynamic_index_fragment_discuss, container,
					false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Arms loadData for exactly one request per view creation; loadData clears it again.
		isInit = true;
		context = getActivity();

		// initView must run first because initData uses courseWeiboListView; initData also gives
		// each view creation a fresh empty array and adapter.
		initView();
		initData();
		shareHandler = (RCPApp) getActivity().getApplication();
		courseHandler = new CourseWeiboHandler();
		// Gives the application this fragment's handler so like and reply events from elsewhere
		// reach courseWeiboArray; onDestroyView unregisters it.
		shareHandler.setWeiboHandler(courseHandler);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		if (shareHandler != null) {
			shareHandler.setWeiboHandler(null);
		}
		super.onDestroyView();
	}

	private void initData() {
		courseWeiboArray = new ArrayList<CDyItem>();
		courseWeiboAdapter = new FragmentCDyIndexWeiboAdapter(context,
				courseWeiboArray, 0, uid, false);
		courseWeiboListView.setAdapter(courseWeiboAdapter);

		courseWeiboListView.setCanLoadMore(true);// 是否需要加载更多
		courseWeiboListView.setCanRefresh(true);// 是否需要刷新
		courseWeiboListView.setAutoLoadMore(true);// 是否需要自动加载更多
		courseWeiboListView.setMoveToFirstItemAfterRefresh(true);// 刷新完成后是否需要滚动到第一条数据
		courseWeiboListView.setDoRefreshOnUIChanged(false);
		// 下拉刷新
		courseWeiboListView
				.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
					public void onRefresh() {
						/** 下拉刷新，需要重新在头部添加新数据 **/
						courseWeiboListView.setCanLoadMore(true);
						CURRENT_OPEATION = REFRESH_DATA;
						curPage = 1;
						loadRequest();
					}
				});
		// 加载更多
		courseWeiboListView
				.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
					public void onLoadMore() {
						/** 加载更多，需要在尾部添加新数据 **/
						CURRENT_OPEATION = LOAD_MORE_DATA;
						curPage++;
						loadRequest();
					}
				});
		// Kept hidden until the first successful response makes it visible.
		courseWeiboListView.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume and setUserVisibleHint both call loadData; the isInit guard keeps only the
		// first call after onCreateView from sending a request, and it makes a visibility hint
		// that arrives before the view exists do nothing.
		if (this.getUserVisibleHint()) {
			Log.i("AAAAA", "load data");
			loadData();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			// 相当于Fragment的onResume
			loadData();
		}
	}

	private boolean isFirst = false;
	private boolean isInit;

	private void loadData() {
		if (!isInit) {
			return;
		} else {
			isFirst = true;
			curPage = 1;
			loadRequest();
			isInit = false;
		}
	}

	private void initView() {
		cdyTip = (TextView) rootView.findViewById(R.id.cdy_discuss_tip);
		courseWeiboListView = (Pull2RefreshListView) rootView
				.findViewById(R.id.course_dynamic_index_discuss_list);
	}

	/**
	 * One callback serves initial, refresh and load-more requests; it tells them apart only by
	 * curPage and CURRENT_OPEATION.
	 */
	protected HCallback.HCacheCallback noetCb = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {

			doProcess(data);
			courseWeiboListView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onError(CBase t, String k, Throwable e) throws Exception {
			Tools.showToast(FragmentCDyIndexWeibo.this.getActivity(),
					"请检查网络后重试");
			// Example: a load-more from page 2 moves curPage to 3; if it fails, curPage returns to
			// 2, so the next load-more asks for page 3 again.
			if (CURRENT_OPEATION == LOAD_MORE_DATA && curPage > 1) {
				curPage--;
			}
			completeLoading();
		}

		private void doProcess(String data) {
			try {
				JSONObject obj = new JSONObject(data);
				Gson gson = new Gson();
				if (obj.getInt("code") == 0) {
					JSONObject dataObj = obj.getJSONObject("data");
					ArrayList<CDyItem> resultList = gson.fromJson(
							dataObj.getString("list"),
							new TypeToken<ArrayList<CDyItem>>() {
							}.getType());
					// Page 1 means initial load or refresh, so old items are dropped; later pages
					// append.
					if (curPage == 1) {
						courseWeiboArray.clear(); // 删除原有数据
					}
					courseWeiboArray.addAll(resultList);

					if (courseWeiboArray.size() == 0) {
						cdyTip.setText("该课程没有微博数据");
						cdyTip.setVisibility(View.VISIBLE);
					} else {
						cdyTip.setVisibility(View.GONE);
					}

					// Paging stops once the pages fetched cover the total. Example: pageSize 10,
					// curPage 3, total 25 gives 30 >= 25, so load-more is disabled; total 31 keeps
					// it on.
					if (pageSize * curPage >= dataObj.getInt("total")) {
						courseWeiboListView.setCanLoadMore(false);
					}
					courseWeiboAdapter.changData(courseWeiboArray);

					/** 回调更新完毕消息 **/
					if (CURRENT_OPEATION == LOAD_MORE_DATA) {
						courseWeiboListView.onLoadMoreComplete();
					} else {
						courseWeiboListView.onRefreshComplete();
					}
					courseWeiboAdapter.notifyDataSetChanged();
				} else {
					Tools.showToast(FragmentCDyIndexWeibo.this.getActivity(),
							obj.getString("msg"));
				}
			} catch (Exception e) {
				logger.info("error:" + e.getMessage());
				e.printStackTrace();
				completeLoading();
				Tools.showToast(FragmentCDyIndexWeibo.this.getActivity(),
						"数据加载失败，请稍后重试");
			}
		}
	};

	private void completeLoading() {
		if (CURRENT_OPEATION == LOAD_MORE_DATA) {
			courseWeiboListView.onLoadMoreComplete();
		} else {
			courseWeiboListView.onRefreshComplete();
		}
	}

	/**
	 * The request URL is built from curPage, pageSize and courseId as they stand at call time, so
	 * callers set curPage first.
	 */
	public void loadRequest() {
		if (isFirst)
			isFirst = false;
		H.doGet(Config.getCDynamicReqURL("WEIBO", "LIST", curPage, pageSize,
				courseId), noetCb);
	}

	/**
	 * Each message carries in msg.obj a position in courseWeiboArray as text. what 1 marks that
	 * item liked and adds one to its up count; what 2 adds one to its floors count. Other codes
	 * and an empty list are ignored.
	 */
	@SuppressLint("HandlerLeak")
	public final class CourseWeiboHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (courseWeiboArray.size() == 0) {
				return;
			}
			switch (msg.what) {
			case 1:
				logger.info("接收到消息");
				courseWeiboArray.get(Integer.parseInt(msg.obj.toString())).setIsUp(true);
				courseWeiboArray.get(Integer.parseInt(msg.obj.toString())).setUp(courseWeiboArray.get(Integer.parseInt(msg.obj.toString())).getUp()+1);
				courseWeiboAdapter.changData(courseWeiboArray);
				courseWeiboAdapter.notifyDataSetChanged();
				break;
			case 2:
				courseWeiboArray.get(Integer.parseInt(msg.obj.toString())).setFloorsCount(courseWeiboArray.get(Integer.parseInt(msg.obj.toString())).getFloorsCount()+1);
				courseWeiboAdapter.changData(courseWeiboArray);
				courseWeiboAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

}
