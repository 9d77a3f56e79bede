/*
 * Shows a paged, pull-to-refresh list of question items for one course and keeps it in step with
 * the server. Data flows from onResume through lazyLoad and switchRequest to an HTTP GET, whose
 * callback parses the JSON in dealData and either replaces or appends to cDyAskItemList before
 * refreshing the adapter. curPages, currentLoadOperation and currentTotal are shared between the
 * list listeners, the request and the callback, so each load sets them before calling
 * switchRequest. A Handler registered on the application lets other screens bump an item's
 * counters by list index, and tapping a row opens the detail screen for that item.
 */
package com.dy.rcp.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.RCPApp;
import com.dy.rcp.activity.AskandAnswerDetailActivity;
import com.dy.rcp.bean.CDyItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.FragmentCDyIndexAskAdapter;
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

public class FragmentCDyIndexAsk extends LazyFragment{

	private View rootView;
	private Pull2RefreshListView courseDynamicIndexDiscussList;
	private LinearLayout topLayout;
	private FragmentActivity content;
	private Logger L = LoggerFactory.getLogger(FragmentCDyIndexAsk.class); 
	/**
	 * Tags stored in currentLoadOperation so the callback knows whether to end a load-more or a
	 * refresh on the list view.
	 */
	private final int LOAD_MORE_DATA = 11;
	private final int REFRESH_DATA = 10;
	private ArrayList<CDyItem> cDyAskItemList = new ArrayList<CDyItem>();
	private int uid;
	private int courseId;
	/**
	 * One-based page number sent with each request; load-more raises it before the request and a
	 * failed load-more lowers it again.
	 */
	private int curPages = 1;
	private int pageSize = 10;
	/**
	 * Set in onCreateView so only the first request after the view is built shows the loading
	 * animation.
	 */
	private boolean isFirst = false;
	private AnimationDrawable animationDrawable;
	private ImageView animationLoading;
	private int currentLoadOperation = REFRESH_DATA;
	/**
	 * Total item count from the last successful response, 100 until one arrives and 0 after a
	 * non-zero result code; dealData compares it with the list size to stop load-more.
	 */
	private int currentTotal = 100;
	private FragmentCDyIndexAskAdapter fragmentCDyIndexAskAdapter;
	private boolean hasPurchased;
	/**
	 * Type the current list was loaded for; lazyLoad compares it with the type extra and reloads
	 * from page 1 when they differ.
	 */
	private int curType = 1;
	public int type = 1;
	private CourseAskHandler courseAskHandler;
	private RCPApp shareHandler;
	/**
	 * Becomes true once onCreateView has built the views; lazyLoad does nothing before that
	 * because it touches those views.
	 */
	public boolean isPrepared;
	private View noInternetView;
	public Dysso sso;
	private TextView cdyTip;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras default to 0 and false when absent; they are read here because initView passes
		// uid and hasPurchased to the adapter.
		uid = getActivity().getIntent().getIntExtra("courseAuthorId", 0);
		courseId = getActivity().getIntent().getIntExtra("courseId", 0);
		hasPurchased = getActivity().getIntent().getBooleanExtra("hasPurchased", false);
		L.info("hasPurchased-------------" + hasPurchased);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		L.info("FragmentCDyIndexAsk onCreateView");
		// The inflated view is kept across view recreation, so it is detached from any previous
		// parent before being returned again, as a view can have only one parent.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.course_dynamic_index_fragment_discuss, container, false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		if(sso == null){
			sso = Dysso.createInstance(getActivity());
		}
		content = getActivity();
		// Stores the application context in the static H.CTX field before any request goes out
		// through H.
		H.CTX = getActivity().getApplicationContext();
		initView();
		shareHandler = (RCPApp) getActivity().getApplication();
		// A new handler replaces the previous one on the application each time the view is built;
		// onDestroy clears it.
		courseAskHandler = new CourseAskHandler();
		shareHandler.setCourseAskHandler(courseAskHandler);
		isFirst = true;
		isPrepared = true;
		return rootView;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Calling lazyLoad here means coming back to the screen reloads only when the list is
		// empty or the type extra has changed.
		lazyLoad();
	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}
		type = getActivity().getIntent().getIntExtra("type", 1);
		L.info("index  ask lazyLoad:" + curType);
		topLayout.setVisibility(View.VISIBLE);
		noInternetView.setVisibility(View.GONE);
		// For example, with a type 1 list loaded and a type extra of 2, the page resets to 1 and
		// the other list is requested; dealData then clears the old items because curPages is 1.
		if(cDyAskItemList.size() == 0 || curType != type) {
			curPages = 1;
			curType = type;
			L.info("FragmentCDyIndexAsk type:" + type);
			switchRequest();
		}
	}

	public void switchRequest() {
		if(isFirst) {
	        animationLoading.setVisibility(View.VISIBLE);
	        animationDrawable.start();
	        isFirst = false;
		}
        // Type 1 asks for "LIST", any other value for "LIST_OWN", with the same page, page size
        // and course id.
        if(type == 1) {
			H.doGet(Config.getCDynamicReqURL("QUESTION", "LIST", curPages, pageSize, courseId), cdy_askCallBack);
        }else {
        	H.doGet(Config.getCDynamicReqURL("QUESTION", "LIST_OWN", curPages, pageSize, courseId), cdy_askCallBack);
        }
	}
	protected HCallback.HCacheCallback cdy_askCallBack = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			dealData(data);
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			L.warn("加载课程动态问答数据失败");
			animationDrawable.stop();
			animationLoading.setVisibility(View.GONE);
			noInternetView.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.GONE);
			// A failed load-more rolls the page back so the next attempt asks for the same page
			// again.
			if(currentLoadOperation == LOAD_MORE_DATA){
				courseDynamicIndexDiscussList.onLoadMoreComplete();
				curPages--;
			}
			if(currentLoadOperation == REFRESH_DATA){
				courseDynamicIndexDiscussList.onRefreshComplete();
			}
			// Retry goes back through lazyLoad when nothing is loaded, otherwise it repeats the
			// failed request; either way only when a connection is available.
			NetTools.createInstance().onReload(new NetRecoverListener() {
				@Override
				public void onReload() {
					if(InternetUtil.hasInternet(getActivity())) {
						if(cDyAskItemList.size() == 0) {
							lazyLoad();
						}else {
							topLayout.setVisibility(View.VISIBLE);
							noInternetView.setVisibility(View.GONE);
							// Re-applies the page step that onError rolled back, so the retried
							// load-more fetches the page that failed.
							if(currentLoadOperation == LOAD_MORE_DATA) {
								curPages++;
							}
							switchRequest();
						}
					}else {
						Tools.showToast(getActivity(), "当前网络不可用，请检查");
					}
				}
			}, noInternetView);
		}
		
		public void dealData(String data){
			
			String list = null;
			Gson gson = new Gson();
			ArrayList<CDyItem> resultList = null;
			try{
				JSONObject jsonObject = new JSONObject(data);
				
				// On code 0 the list and total come from the data object; otherwise the message is
				// shown, list stays null and resultList stays null, so load-more is switched off
				// below.
				if(jsonObject.getInt("code") == 0){
					JSONObject dataAsk = jsonObject.getJSONObject("data");
					list = dataAsk.get("list").toString();
					currentTotal = dataAsk.getInt("total");
					
				}else{
					String msg = jsonObject.get("msg").toString();
					Tools.showToast(content, msg);
					currentTotal = 0;
				}
				
				if(list != null){
					// Gson turns the list JSON into CDyItem objects through the TypeToken, which
					// keeps the generic element type.
					resultList = gson.fromJson(list, new TypeToken<ArrayList<CDyItem>>(){}.getType());
				}
				// Page 1 replaces the list, which covers the first load, pull-to-refresh and a type
				// switch, and turns load-more back on; later pages append to it.
				if(curPages == 1){
					cDyAskItemList.clear();
					courseDynamicIndexDiscussList.setCanLoadMore(true);
				}
				if(resultList != null){
					cDyAskItemList.addAll(resultList);
				}
				
			}catch(Exception e){
				L.warn("解析加载课程动态问答数据失败", e);
			}
			
			if(cDyAskItemList == null || cDyAskItemList.size() == 0) {
				// The empty-list tip names which kind of list was requested.
				cdyTip.setText(type == 1 ? "该课程没有问答数据" : "该课程没有我的问答数据");
				cdyTip.setVisibility(View.VISIBLE);
			} else {
				cdyTip.setVisibility(View.GONE);
			}
			// Load-more stops once the item count reaches the total or a page brings no items. For
			// example, a total of 23 with pages of 10 stops after page 3, when the list holds 23 items.
			if(cDyAskItemList.size() >= currentTotal || resultList == null || resultList.isEmpty()) {
        		courseDynamicIndexDiscussList.setCanLoadMore(false);
    		}
			
			if(cDyAskItemList != null){
	        	fragmentCDyIndexAskAdapter.changData(cDyAskItemList);
	        }
			
			// Only the completion matching the operation that started the request is signalled.
			if(currentLoadOperation == LOAD_MORE_DATA){
				courseDynamicIndexDiscussList.onLoadMoreComplete();
	        }
	        
	        if(currentLoadOperation == REFRESH_DATA){
	        	courseDynamicIndexDiscussList.onRefreshComplete();
	        }
	        fragmentCDyIndexAskAdapter.notifyDataSetChanged();
	        animationDrawable.stop();
	        animationLoading.setVisibility(View.GONE);
	        courseDynamicIndexDiscussList.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * 初始化布局
	 */
	private void initView() {
		// Each view is looked up only while its field is null, so rebuilding the view with the
		// retained rootView reuses the same views, adapter and listeners.
		if (null == noInternetView) {
			noInternetView = rootView
					.findViewById(R.id.course_dynamic_index_fragment_discuss_no_internet);
		}
		if(topLayout == null){
			topLayout = (LinearLayout) rootView.findViewById(R.id.course_dynamic_index_fragment_discuss_top);
		}
		if(animationLoading == null){
			animationLoading = (ImageView) rootView.findViewById(R.id.cdy_index_discuss_load_animation);
		}
        if(animationDrawable == null) {
        	animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
        }
        if(cdyTip == null) {
			cdyTip = (TextView) rootView.findViewById(R.id.cdy_discuss_tip);
		}
		if(courseDynamicIndexDiscussList == null){
			courseDynamicIndexDiscussList = (Pull2RefreshListView) rootView.findViewById(R.id.course_dynamic_index_discuss_list);
        	// The adapter is created once, with the author id and purchase flag read in onCreate,
        	// and given the current items before being attached.
        	fragmentCDyIndexAskAdapter = new FragmentCDyIndexAskAdapter(content, uid, hasPurchased);
        	if(cDyAskItemList != null){
        		fragmentCDyIndexAskAdapter.changData(cDyAskItemList);
        	}
        	courseDynamicIndexDiscussList.setAdapter(fragmentCDyIndexAskAdapter);
			courseDynamicIndexDiscussList.setCanLoadMore(true);// 设置可以加载更多  
			courseDynamicIndexDiscussList.setCanRefresh(true); // 设置可以刷新  
			courseDynamicIndexDiscussList.setAutoLoadMore(true); // 设置滚动到底部自动加载更多  
			courseDynamicIndexDiscussList.setMoveToFirstItemAfterRefresh(true); // 刷新完成后回到第一项  
			courseDynamicIndexDiscussList.setDoRefreshOnUIChanged(false);
			courseDynamicIndexDiscussList.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {  
				@Override
		        public void onRefresh() {  
					// A refresh turns load-more back on and restarts from page 1, so dealData
					// clears the list when the response arrives.
					courseDynamicIndexDiscussList.setCanLoadMore(true);
		        	currentLoadOperation = REFRESH_DATA;
		        	curPages = 1;
					switchRequest();
		        }           
		    });
			courseDynamicIndexDiscussList.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {  
		        @Override
		        public void onLoadMore() {  
		        	// Load-more moves to the next page before requesting it; onError undoes this
		        	// if the request fails.
		        	currentLoadOperation = LOAD_MORE_DATA;
					curPages++;
					switchRequest();
		        }  
		    });
			courseDynamicIndexDiscussList.setOnItemClickListener(new CDIListOnItemClickListner());
			// The list stays hidden until dealData shows it after the first response.
			courseDynamicIndexDiscussList.setVisibility(View.GONE);
		}  
	}
	
	/**
	 * Handles messages whose obj is an item index as a string: what 1 marks the item as upped and
	 * adds one to its up count, what 2 adds one to its floor count, and any other value is
	 * ignored. Messages are ignored while the list is empty.
	 */
	@SuppressLint("HandlerLeak")
	public final class CourseAskHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			L.info("msg.what------>" + msg.what);
			L.info("CourseAskHandler cDyAskItemList.size()----->" + cDyAskItemList.size());
			
			if(cDyAskItemList.size() != 0){
				switch (msg.what) {
					case 1:
						L.info(cDyAskItemList.get(Integer.parseInt(msg.obj.toString())).toString());
						cDyAskItemList.get(Integer.parseInt(msg.obj.toString())).setIsUp(true);
						cDyAskItemList.get(Integer.parseInt(msg.obj.toString())).setUp(cDyAskItemList.get(Integer.parseInt(msg.obj.toString())).getUp()+1);
						fragmentCDyIndexAskAdapter.changData(cDyAskItemList);
						fragmentCDyIndexAskAdapter.notifyDataSetChanged();
						break;
					case 2:
						cDyAskItemList.get(Integer.parseInt(msg.obj.toString())).setFloorsCount(cDyAskItemList.get(Integer.parseInt(msg.obj.toString())).getFloorsCount()+1);
						fragmentCDyIndexAskAdapter.changData(cDyAskItemList);
						fragmentCDyIndexAskAdapter.notifyDataSetChanged();
						break;
					default:
						break;
				}
				
			}
			
		}
		
	}
	
	public class CDIListOnItemClickListner implements android.widget.AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			
			// The clicked position is reduced by one to index cDyAskItemList, so position 1 maps
			// to the first item; that index is also sent as "position" to the detail screen.
			CDyItem cDyItem = cDyAskItemList.get(position-1);
			Intent raDetailAtyIntent = new Intent(getActivity(), AskandAnswerDetailActivity.class);
			raDetailAtyIntent.putExtra("position", position-1);
			raDetailAtyIntent.putExtra("cDyItem", cDyItem);
			raDetailAtyIntent.putExtra("courseAuthorId", uid);
			raDetailAtyIntent.putExtra("hasPurchased", hasPurchased);
			getActivity().startActivity(raDetailAtyIntent);
		}
		
	}
	

	@Override
	public void onDestroy() {
		// Unregisters this fragment's handler so the application no longer delivers counter
		// updates to it after destruction.
		if (shareHandler != null) {
			shareHandler.setCourseAskHandler(null);
		}
		super.onDestroy();
	}
}
