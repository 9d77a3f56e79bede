/*
 * Shows a course's discussion list inside the course-detail pager, loading it only once the
 * fragment is both prepared and visible. onCreateView reads the course id, uid and purchase flag
 * from the activity intent, reuses or inflates the root view, and registers a
 * CourseDiscussOneHandler on the application object before calling lazyLoad. lazyLoad requests the
 * list only while disDataLists is empty. TrendCallBack parses the reply into disDataLists, builds
 * the adapter, measures the list, and passes a height of at least 750 to an activity that
 * implements VPUpdateHeigthListener; on failure it shows the no-network view with a reload hook.
 * The handler refetches after a post and patches like or reply counts in place, while
 * updateCommmunicationStatus pushes purchase changes into the adapter.
 */
package com.dy.rcp.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dy.rcp.RCPApp;
import com.dy.rcp.activity.CourseDetailActivity;
import com.dy.rcp.bean.Discuss;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.util.ViewUtil;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.TrendListAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SsoDataUsr;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentVPCommunication extends LazyFragment implements CourseDetailActivity.UpdateCommmunicationListener{
	private Logger L = LoggerFactory.getLogger(FragmentVPCommunication.class);
	private final String TAG = FragmentVPCommunication.class.getName();
	private View rootView;
	private LinearLayout topLayout;
	private FragmentActivity context;
	public Dysso sso;
	private View mainView;
	private View noInternetView;
	// 讨论列表
	private ArrayList<Discuss> disDataLists = new ArrayList<Discuss>();
	private ListView disListView;
	private TrendListAdapter trendListAdapter;
	private int courseId;
	private int uid;
	private String courseName;
	private RCPApp shareHandler;
	private CourseDiscussOneHandler courseDiscussOneHandler;
	private RelativeLayout noneLayout;
	
	/**
	 * Minimum height handed to the pager. It keeps the last measured value, so revisiting the tab
	 * reports that height again without refetching.
	 */
	private int lastHeight=750;
	
	public boolean isPrepared;//标志位，标志已经初始化完成，是否能够加载数据
	private boolean hasPurchased;
	
	/**
	 * Values of msg.what handled by CourseDiscussOneHandler; each of these four makes the list
	 * visible, while 11 and 12 are matched as literals.
	 */
	private static final int NOTE = 0;
	private static final int ASK = 1;
	private static final int DISCUSS = 2;
	private static final int WEIBO = 3;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Missing extras fall back to 0 for the ids and false for the purchase flag.
		courseId = getActivity().getIntent().getIntExtra("id", 0);
		uid = getActivity().getIntent().getIntExtra("uid", 0);
		hasPurchased=getActivity().getIntent().getBooleanExtra("hasPurchased", false);
		if (sso == null) {
			sso = Dysso.createInstance(getActivity());
		}
		context = getActivity();
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.discuss_in_coursedetail,
					container, false);
		}
		// The root view is reused across onCreateView calls, so it must be detached from its
		// previous parent; adding a view that still has a parent throws IllegalStateException.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}
		H.CTX = getActivity().getApplicationContext();
		// 初始化控件
		initView();
		
		shareHandler = (RCPApp) getActivity().getApplication();
		// A new handler is made on every view creation and replaces the one held by the
		// application, so later messages reach this instance.
		courseDiscussOneHandler = new CourseDiscussOneHandler();
		shareHandler.setCourseDiscussOneHandler(courseDiscussOneHandler);
		
		// Must be set before lazyLoad; if isVisible is still false here, this call loads nothing.
		isPrepared = true;
		lazyLoad();
		return rootView;
	}
	
	private void initView() {
		if (noInternetView == null) {
			noInternetView = rootView
					.findViewById(R.id.discuss_in_coursedetail_no_internet);
		}

		if (topLayout == null) {
			topLayout = (LinearLayout) rootView
					.findViewById(R.id.discuss_in_coursedetail_top);
		}
		if (mainView == null) {
			mainView = rootView.findViewById(R.id.discuss_in_coursedetail_main);
		}
		if (disListView == null) {
			disListView = (ListView) rootView
					.findViewById(R.id.discuss_in_detail_discuss_topic_list);
		}
		if (noneLayout == null) {
			noneLayout = (RelativeLayout) rootView
					.findViewById(R.id.discuss_in_coursedetail_noneLayout);
		}
	}
	
	
	@Override
	protected void lazyLoad() {
		// The height is reported on every visible call, but the list is fetched only when empty,
		// so a course whose list came back empty is requested again each time.
		if(isPrepared&&isVisible){
			if (getActivity() instanceof FragmentVPComment.VPUpdateHeigthListener) {
				FragmentVPComment.VPUpdateHeigthListener vpUpdateHeigthListener = (FragmentVPComment.VPUpdateHeigthListener) getActivity();
				vpUpdateHeigthListener.updateHeight(lastHeight);
			}
			topLayout.setVisibility(View.VISIBLE);
			noInternetView.setVisibility(View.GONE);
			// 加载讨论列表数据
			if(disDataLists.size()==0){
				loadIntroduceData();
			}
		}
	}

	/**
	 * 加载讨论列表数据
	 */
	private void loadIntroduceData() {
		// The token is masked as "***" in both log lines; only the request URL carries the real
		// one.
		Log.i(TAG, Config.getTrendURL(courseId, "***"));
		H.doGet(Config.getTrendURL(courseId, Dysso.getToken()),
				new TrendCallBack(disListView, noneLayout));
		L.info(Config.getTrendURL(courseId, "***"));
	}
	
	/**
	 * Keeps its own references to the list view and empty layout, but toggles the outer fields
	 * noInternetView and topLayout directly.
	 */
	public class TrendCallBack extends HCallback.HCacheCallback {
		ListView disListView;
		RelativeLayout noneLayout;

		public TrendCallBack(ListView disListView, RelativeLayout noneLayout) {
			this.disListView = disListView;
			this.noneLayout = noneLayout;
		}

		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			// Swaps the content for the no-network view; the reload goes through lazyLoad, which
			// restores visibility and refetches while the list is still empty.
			noInternetView.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.GONE);
			NetTools.createInstance().onReload(new NetRecoverListener() {

				@Override
				public void onReload() {
					if (InternetUtil.hasInternet(getActivity())) {
						lazyLoad();
					} else {
						Tools.showToast(getActivity(), "当前网络不可用，请检查");
					}
				}
			}, noInternetView);
		}

		@Override
		public void onSuccess(CBase c, HResp res, String data) {
			Gson gson = new Gson();
			try {
				// Expects an object with "code", "msg" and "data.list". "data" is read before the
				// code is checked, so a reply without it is reported through the "解析出错" toast.
				JSONObject dis_JsonObject = new JSONObject(data.toString());
				JSONObject list_JsonObject = (JSONObject) dis_JsonObject
						.get("data");
				if ((Integer) dis_JsonObject.get("code") == 0) {
					Log.i(TAG, "discuss 请求成功：" + (Integer) dis_JsonObject.get("code"));
					// Replaces the list object rather than filling it; the new adapter below is
					// built on this list.
					disDataLists = gson.fromJson(
							list_JsonObject.get("list").toString(),
							new TypeToken<ArrayList<Discuss>>() {
							}.getType());
					Log.i(TAG, "disDataLists----->" + disDataLists.size());
					Log.i(TAG, "disDataLists----->" + disDataLists.toString());
					trendListAdapter = new TrendListAdapter(disDataLists,
							context, courseId, courseName,
							uid,hasPurchased);
					disListView.setAdapter(trendListAdapter);
					// Clamped to at least 750: a measured 420 is reported as 750, and 1200 stays
					// 1200.
					int height = ViewUtil.setListViewHeightBasedOnChildren(disListView);
					lastHeight=height;
					if(lastHeight<750){
						lastHeight=750;
					}
					if (getActivity() instanceof FragmentVPComment.VPUpdateHeigthListener) {
						FragmentVPComment.VPUpdateHeigthListener vpUpdateHeigthListener = (FragmentVPComment.VPUpdateHeigthListener) getActivity();
						vpUpdateHeigthListener.updateHeight(lastHeight);
					}
					Log.i(TAG, "discussListAdapter count------>" + trendListAdapter.getCount());
					// An empty result hides the list and shows noneLayout; tapping it opens
					// FragmentCDyAddDialog through the child fragment manager with the course id,
					// uid and purchase flag.
					if (trendListAdapter.getCount() == 0) {
						noneLayout.setVisibility(View.VISIBLE);
						disListView.setVisibility(View.GONE);
						noneLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putInt("courseId", courseId);
								bundle.putInt("uid", uid);
								bundle.putBoolean("hasPurchased", hasPurchased);
								FragmentCDyAddDialog dialogFragment = new FragmentCDyAddDialog();
								dialogFragment.setArguments(bundle);
								FragmentTransaction ft = getChildFragmentManager()
										.beginTransaction();
								ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
								dialogFragment.show(ft, "send");
							}
						});
					}
				} else {
					// A non-zero code shows the server's message and leaves the current list and
					// adapter untouched.
					Log.i(TAG, "discuss 请求失败：" + (Integer) dis_JsonObject.get("code"));
					Tools.showToast(context, dis_JsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Tools.showToast(context, "解析出错");
			}
		}
	}
	
	@Override
	public void updateCommmunicationStatus(boolean hasPurchased) {
		this.hasPurchased=hasPurchased;
		if(trendListAdapter!=null){
			trendListAdapter.changePurchased(hasPurchased);
			trendListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 发送讨论成功后，更新数据
	 */
	public final class CourseDiscussOneHandler extends Handler {
		/**
		 * Every message triggers a full refetch that later replaces disDataLists, and the switch
		 * below also adjusts the UI right away.
		 */
		@Override
		@SuppressLint("SimpleDateFormat")
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			Discuss disUpdate = new Discuss();
			if (data != null) {
				
				SsoDataUsr da = Dysso.getUsrDataObj();
				disUpdate.setUname(da.getUsr());
				disUpdate.setTid(da.getTid());
				SimpleDateFormat sfd = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				disUpdate.setTime(sfd.format(new Date()));
				disUpdate.setMsg(data.getString("msg"));
				disUpdate.setName(data.getString("name")); 
				disUpdate.setFloorsCount(1);
				
				super.handleMessage(msg);
				Log.i(TAG, "------------------what----------------" + msg.what);
				H.doGet(Config.getTrendURL(courseId, Dysso.getToken()),
						new TrendCallBack(disListView, noneLayout));
				
				// Codes 0 to 3 show the list and hide the empty state without waiting for the
				// refetch.
				switch (msg.what) {
				case NOTE:
					noneLayout.setVisibility(View.GONE);
					disListView.setVisibility(View.VISIBLE);
					break;
				case ASK:
					noneLayout.setVisibility(View.GONE);
					disListView.setVisibility(View.VISIBLE);
					break;
				case DISCUSS:
					noneLayout.setVisibility(View.GONE);
					disListView.setVisibility(View.VISIBLE);
					break;
				case WEIBO:
					noneLayout.setVisibility(View.GONE);
					disListView.setVisibility(View.VISIBLE);
					break;
									
				// msg.obj must stringify to a list index. setUp(true) is called, then getUp() is
				// raised by one; for example, obj "2" with 5 moves item 2 to 6. The guard checks
				// only that the list is not empty, so the index must be in range.
				case 11:
					
					if(disDataLists.size()>=1){
					disDataLists.get(Integer.parseInt(msg.obj.toString())).setUp(true);
					disDataLists.get(Integer.parseInt(msg.obj.toString())).setUp(disDataLists.get(Integer.parseInt(msg.obj.toString())).getUp()+1);
					trendListAdapter.changData(disDataLists);
					trendListAdapter.notifyDataSetChanged();
					}
					break;
				// Same index rule as case 11; the item's floor count goes up by one, for example
				// from 3 to 4, and the adapter is refreshed.
				case 12:
					
					if(disDataLists.size()>=1){
					disDataLists.get(Integer.parseInt(msg.obj.toString())).setFloorsCount(disDataLists.get(Integer.parseInt(msg.obj.toString())).getFloorsCount()+1);
					trendListAdapter.changData(disDataLists);
					trendListAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
}
