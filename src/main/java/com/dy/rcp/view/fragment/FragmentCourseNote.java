/*
 * Shows one course's notes in a paged pull-to-refresh list, loaded from the server as either all
 * notes or only the user's own, chosen by the "type" intent extra. onCreateView inflates and wires
 * the views once, registers a handler on the application object and marks the fragment prepared.
 * lazyLoad, which onResume calls, starts a page-1 fetch when nothing is loaded or the type has
 * changed. loadRequest sends a GET whose callback parses the JSON into courseNoteArray, the list
 * the adapter shows, and closes the list's refresh or load-more state. curPage and
 * CURRENT_OPEATION are shared by the list listeners, the callback and the retry path.
 */
package com.dy.rcp.view.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.RCPApp;
import com.dy.rcp.bean.CDyItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.FragmentCDyIndexWeiboAdapter;
import com.dy.rcpsdk.R;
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

/**
 * 课程笔记
 * 
 * type为1:该课程的笔记,包含我的，discussionType 获取“LIST”
 * type为2:该课程我发布的笔记的数据，discussionType 获取“LIST_OWN”
 *
 */
public class FragmentCourseNote extends LazyFragment {
	
	private int courseId;

	private Pull2RefreshListView courseNoteListView;

	private final int LOAD_MORE_DATA = 11;
	private final int REFRESH_DATA = 10;
	/**
	 * Read by the callback to choose onLoadMoreComplete or onRefreshComplete, and by onError to
	 * decide whether a failed page number is rolled back.
	 */
	private int CURRENT_OPEATION = 10;

	private View noInternetView;
	private ArrayList<CDyItem> courseNoteArray = new ArrayList<CDyItem>();
	private FragmentCDyIndexWeiboAdapter courseNoteAdapter;
	
	/**
	 * One-based page index. With pageSize 10, page 3 asks for items 21 to 30.
	 */
	private int curPage = 1;
	private int pageSize = 10;

	private FragmentActivity context;

	private RCPApp shareHandler;
	private CourseNoteHandler courseHandler;

	private View rootView;

	private ImageView animation_loading;
	private AnimationDrawable animationDrawable;

	/**
	 * Set in onCreateView so that only the first loadRequest after the view is built shows the
	 * loading animation.
	 */
	private boolean isFirst = false;
	private TextView cdy_tip;
	/**
	 * Type of the data currently loaded. lazyLoad compares it with the intent's type to detect a
	 * switch.
	 */
	private int curType = 1;


	private boolean hasPurchased;

	private int uid;


	public boolean isPrepared;
	public int type = 1;
	private Logger logger = LoggerFactory
			.getLogger(FragmentCourseNote.class);
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras fall back to type 1, ids 0 and not purchased.
		curType=getActivity().getIntent().getIntExtra("type",1);
		uid=getActivity().getIntent().getIntExtra("courseAuthorId",0);
		courseId=getActivity().getIntent().getIntExtra("courseId",0);
		hasPurchased=getActivity().getIntent().getBooleanExtra("hasPurchased",false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		logger.info("onCreateView note view------");
		// The inflated view is kept across view recreations, so it is inflated only once.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.course_dynamic_index_fragment_discuss, container,false);
		}
		// A view can have only one parent, so the kept view is detached from its old container
		// before being returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		context = getActivity();
		initView();
		isFirst = true;
		shareHandler = (RCPApp) this.getActivity().getApplication();
		courseHandler = new CourseNoteHandler();
		// Other code can then reach this fragment through the application. Each new view replaces
		// the handler, and onDestroy clears it.
		shareHandler.setHandler(courseHandler);
		isPrepared = true;
		return rootView;
	}

	@Override
	protected void lazyLoad() {
		// Nothing runs until the views exist and the fragment is visible. Otherwise topLayout and
		// the other views could still be null.
		if (!isPrepared || !isVisible) {
			return;
		} else {
			type=getActivity().getIntent().getIntExtra("type",1);
			// 类型发生改变
			logger.info("cur type:"+curType);
			topLayout.setVisibility(View.VISIBLE);
			noInternetView.setVisibility(View.GONE);
			
			// Returning to the fragment with data of the same type keeps the list and the current
			// page. Only an empty list or a type switch refetches from page 1.
			if(courseNoteArray.size()==0||curType!=type){
				curType=type;
				curPage = 1;
				CURRENT_OPEATION = REFRESH_DATA;
				loadRequest();
			}
		}

	}
    @Override
    public void onResume() {
    	super.onResume();
    	lazyLoad();
    }
	/*
	 * 初始化组件
	 *
	 *
	 */
	private void initView() {

		// Each lookup is guarded, so a repeated onCreateView reuses the views already found.
		if (null == noInternetView) {
			noInternetView = (View) rootView
					.findViewById(R.id.course_dynamic_index_fragment_discuss_no_internet);
		}
		if(topLayout==null){
			topLayout = (LinearLayout)rootView.findViewById(R.id.course_dynamic_index_fragment_discuss_top);
		}
		if (animation_loading == null) {
			animation_loading = (ImageView) rootView
					.findViewById(R.id.cdy_index_discuss_load_animation);
		}
		if (animationDrawable == null) {
			animationDrawable = (AnimationDrawable) animation_loading
					.getDrawable();
		}
		if (cdy_tip == null) {
			cdy_tip = (TextView) rootView
					.findViewById(R.id.cdy_discuss_tip);
		}
		if (null == courseNoteListView) {
			courseNoteListView = (Pull2RefreshListView) rootView
					.findViewById(R.id.course_dynamic_index_discuss_list);
			// The adapter is bound to this very list instance. Later code changes it in place with
			// clear and addAll and never replaces it.
			courseNoteArray = new ArrayList<>();
			courseNoteAdapter = new FragmentCDyIndexWeiboAdapter(context,
					courseNoteArray, 1,uid,hasPurchased);
			courseNoteListView.setAdapter(courseNoteAdapter);
			courseNoteListView.setCanLoadMore(true);
			courseNoteListView.setCanRefresh(true);
			courseNoteListView.setAutoLoadMore(true);
			courseNoteListView.setMoveToFirstItemAfterRefresh(true);
			courseNoteListView.setDoRefreshOnUIChanged(false);

			courseNoteListView
					.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {

						@Override
						public void onRefresh() {
							courseNoteListView.setCanLoadMore(true);
							CURRENT_OPEATION = REFRESH_DATA;
							curPage = 1;
							loadRequest();
						}
					});

			courseNoteListView
					.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
						@Override
						public void onLoadMore() {
							CURRENT_OPEATION = LOAD_MORE_DATA;
							// The page is advanced before the request. onError steps it back if
							// the request fails.
							curPage++;
							loadRequest();
						}
					});
			// Stays hidden until the first successful response.
			courseNoteListView.setVisibility(View.GONE);
		}

	}
	
	/**
	 * 请求课程笔记
	 *
	 */
	public void loadRequest() {
		if (isFirst) {
			animation_loading.setVisibility(View.VISIBLE);
			animationDrawable.start();
			isFirst = false;
		}
		// Type 1 requests "LIST" and any other value requests "LIST_OWN". Both share the same
		// callback.
		if(type == 1){
			logger.info("loadRequest  type =1");
			H.doGet(Config.getCDynamicReqURL("NOTE", "LIST", curPage, pageSize, courseId),
					noetCb);
		}else{
			logger.info("loadRequest  type =2");
			H.doGet(Config.getCDynamicReqURL("NOTE", "LIST_OWN", curPage, pageSize, courseId),
					noetCb);
		}
		
	}

	/**
	 * 课程笔记Handler，更新点赞数和评论数
	 * 
	 *
	 */
	@SuppressLint("HandlerLeak")
	public final class CourseNoteHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (courseNoteArray.size() == 0)
				return;
			// msg.obj carries the row position as text. Case 1 marks the row liked and adds one to
			// its up count; case 2 adds one to its floors count. A position past the end is
			// ignored.
			switch (msg.what) {
			case 1:
				logger.info("接收到消息");
				int position = Integer.parseInt(msg.obj.toString());
				if(position<courseNoteArray.size()){
					courseNoteArray.get(position).setIsUp(true);
					courseNoteArray.get(position).setUp(
							courseNoteArray.get(position).getUp() + 1);
					courseNoteAdapter.changData(courseNoteArray);
					courseNoteAdapter.notifyDataSetChanged();
				}				
				break;
			case 2:
				int positionT = Integer.parseInt(msg.obj.toString());
				if(positionT<courseNoteArray.size()){
					courseNoteArray
							.get(positionT)
							.setFloorsCount(
									courseNoteArray.get(positionT)
											.getFloorsCount() + 1);
					courseNoteAdapter.changData(courseNoteArray);
					courseNoteAdapter.notifyDataSetChanged();
				}				
				break;

			}


		}
	}
	private LinearLayout topLayout;
	protected HCallback.HCacheCallback noetCb=new HCallback.HCacheCallback() {
		
		@Override
		public void onSuccess(CBase c, HResp h, String data) throws Exception {
			doProcess(data);
			 // The animation is stopped only after doProcess has updated the data.
			 animationDrawable.stop();
			 animation_loading.setVisibility(View.GONE);
			 
			 courseNoteListView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onError(CBase c, String data, Throwable err)
				throws Exception {
			animationDrawable.stop();
			animation_loading.setVisibility(View.GONE);
			// This undoes the increment from onLoadMore. For example, a failed page 3 goes back to
			// 2, so a retry asks for page 3 again. The page never drops below 1.
			if(CURRENT_OPEATION==LOAD_MORE_DATA){
				if(curPage>1){
					curPage--;
				}
				courseNoteListView.onLoadMoreComplete();
			}else{
				courseNoteListView.onRefreshComplete();
			}
			// On failure the top bar is replaced by the no-network view, which is handed to
			// NetTools together with the retry listener.
			noInternetView.setVisibility(View.VISIBLE);     
			topLayout.setVisibility(View.GONE);
			NetTools.createInstance().onReload(new NetRecoverListener() {
				@Override
				public void onReload() {
					// A retry reloads only when a connection is present; otherwise a
					// toast is shown.
					if (InternetUtil.hasInternet(getActivity())) {
						if (courseNoteArray.size() > 0) {
							topLayout.setVisibility(View.VISIBLE);
							noInternetView.setVisibility(View.GONE);
							// onError already rolled the page back, so the page is advanced again
							// to re-request the one that failed.
							if (CURRENT_OPEATION == LOAD_MORE_DATA) {
								curPage++;
							}
							loadRequest();
						} else {
					// With no data loaded, lazyLoad refetches from page 1 instead of resuming a
					// page.
					lazyLoad();
						}
					} else {
						Tools.showToast(getActivity(),
										"当前网络不可用，请检查");
					}

				}
			}, noInternetView);
			
		}

		@SuppressWarnings("unchecked")
		private void doProcess(String data) {
				try {
					JSONObject obj = new JSONObject(data);
					Gson gson = new Gson();
					
					// A code of 0 means success. Any other code shows the server's msg as a toast
					// and leaves the list unchanged.
					if (obj.getInt("code") == 0) {
						JSONObject dataObj = obj.getJSONObject("data");
						ArrayList<CDyItem> resultList = gson.fromJson(
								dataObj.getString("list"),
								new TypeToken<ArrayList<CDyItem>>() {
								}.getType());
						// Page 1 replaces the list instead of appending, once its data has
						// been read, and turns load-more back on.
						if(curPage==1){
							courseNoteArray.clear();
							courseNoteListView.setCanLoadMore(true);
						}
						courseNoteArray.addAll(resultList);

						// With total 25 and pageSize 10, page 2 gives 20, which is below 25, so
						// load-more stays on. Page 3 gives 30, which is at least 25, so it turns
						// off.
						if(pageSize*curPage>=dataObj.getInt("total")){
							courseNoteListView.setCanLoadMore(false);
						}
						
						courseNoteAdapter.changData(courseNoteArray);
						
						// CURRENT_OPEATION starts as REFRESH_DATA; lazyLoad sets it back on a type
						// switch and otherwise reuses whichever value was set last.
						if(CURRENT_OPEATION==LOAD_MORE_DATA){
							courseNoteListView.onLoadMoreComplete();
						}else{
							courseNoteListView.onRefreshComplete();
						}
						
						courseNoteAdapter.notifyDataSetChanged();
					} else {
						Tools.showToast(getActivity(),
								obj.getString("msg"));
					}
				} catch (Exception e) {
					logger.info("error:"+e.getMessage());
					e.printStackTrace();
					courseNoteAdapter.changData(courseNoteArray);
					if(CURRENT_OPEATION==LOAD_MORE_DATA){
						courseNoteListView.onLoadMoreComplete();
					}else{
						courseNoteListView.onRefreshComplete();
					}
					courseNoteAdapter.notifyDataSetChanged();
					
				}
				
				// Runs after both success and failure, so the empty-state tip always matches the
				// list. Its text depends on which type was requested.
				if(courseNoteArray.size()==0){
					cdy_tip.setText(type==1?"该课程没有笔记数据":"该课程没有我的笔记数据");
					cdy_tip.setVisibility(View.VISIBLE);
				}else{
					cdy_tip.setVisibility(View.GONE);
				}
			}
	};
	

	@Override
	public void onDestroy() {
		// Clears the application's reference to this fragment's handler, so no more messages reach
		// the destroyed fragment.
		if (shareHandler != null) {
			shareHandler.setHandler(null);
		}
		super.onDestroy();
	}
}
