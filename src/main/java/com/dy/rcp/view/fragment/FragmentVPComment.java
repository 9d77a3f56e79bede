/*
 * Shows the comment list for one course as a lazily loaded page whose height is reported to the
 * host activity. onCreateView reuses or inflates the root view, looks up the views in initView and
 * calls lazyLoad. lazyLoad requests the course's topic id, and getTopicIdCb then requests the
 * first comment page. listCommentcb merges each page into commentList, resizes the list and asks
 * for the replies to every comment on that page; listCommentReply attaches those replies. The
 * filter buttons, load-more, and a submitted comment re-request pages through the shared fields
 * commentCurPage, commentCurType, commentTopicId and lastHeight.
 */
package com.dy.rcp.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.activity.CourseCommentInputActivity;
import com.dy.rcp.bean.CommentData;
import com.dy.rcp.bean.CommentList;
import com.dy.rcp.bean.TopicData;
import com.dy.rcp.bean.TopicList;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.util.ViewUtil;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.ScrollListView;
import com.dy.rcp.view.adapter.CourseCommentAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentVPComment extends LazyFragment{
	private Logger L = LoggerFactory.getLogger(FragmentVPComment.class);
	private View noInternetView;
	private LinearLayout topLayout;
	private View rootView;
	private View commentBar;
	private View noCommentShowView;
	Button commentBtn;
	private RadioGroup commentType;
	public ScrollListView commentListView;
	/**
	 * Request code for the comment input screen; onActivityResult reacts only to results that
	 * carry this code.
	 */
	private int COMMENT_RESULT=10;
	public CourseCommentAdapter commentAdp;
	/**
	 * One-based page of the comment list. onLoadMore raises it, a failed page request lowers it
	 * again, a filter change or a submitted comment resets it to 1, and processData overwrites it
	 * with the page number the server returns.
	 */
	private int commentCurPage = 1;
	/**
	 * Filter code sent with each page request; the radio buttons map all to 0, good to 3, middle
	 * to 2 and bad to 1.
	 */
	private int commentCurType = 0;
	/**
	 * Zero means no topic id has been loaded yet, and lazyLoad requests one only while it is zero.
	 */
	public int commentTopicId = 0;
	/**
	 * Comments from every page loaded so far under the current filter; the page 1 response clears
	 * it.
	 */
	private List<CommentList> commentList = new ArrayList<CommentList>();
	private FragmentActivity context;
	public boolean isPrepared;
	public int courseId;
	public String courseName;
	public int uid;
	public boolean hasPurchased;
	private String pics[];
	/**
	 * Height last reported to the host. It never goes below 450, and that starting value is
	 * reported before any data arrives.
	 */
	private int lastHeight = 450;
	public Dysso sso;
	
	/**
	 * Optional callbacks for the host activity, used only when getActivity() implements this
	 * interface.
	 */
	public static interface VPUpdateHeigthListener {
		void updateHeight(int height);
		void scrollToTop();
	}

	public FragmentVPComment() {

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		context = getActivity();
		if(sso == null){
			sso = Dysso.createInstance(getActivity());
		}
		// Inflated once with attachToRoot false; later calls reuse the same tree and the views
		// already found in it.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.course_comment_listview, container, false);
		}
		
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
		    parent.removeView(rootView);
		}
		
		// The application context is stored in H.CTX before lazyLoad issues any H.doGet.
		H.CTX = getActivity().getApplicationContext();
		// A recreated view starts again from the first page.
		commentCurPage = 1;
		initView();
		// isPrepared is set only after initView, so lazyLoad touches views that have already been
		// looked up.
		isPrepared = true;
        lazyLoad();
		return rootView;
	}
	

	
	private void initView() {
		if(noInternetView == null){
			noInternetView = rootView.findViewById(R.id.course_comment_listview_no_internet);
		}

		if(topLayout == null){
			topLayout = (LinearLayout)rootView.findViewById(R.id.course_comment_listview_top);
		}

		if(commentBar == null){
			commentBar = rootView.findViewById(R.id.course_comment_listview_comment_enable_bar);
		}
		
		if(noCommentShowView == null){
			noCommentShowView = rootView.findViewById(R.id.comment_no_comment_show);
		}
		
		if(commentType == null){
			commentType = (RadioGroup)rootView.findViewById(R.id.comment_select_group);
			
		}
		// The listener is set on every initView call, replacing the previous instance.
		commentType.setOnCheckedChangeListener(new CommentTypeOnClickListener());
		
		
		if(commentListView == null){
			commentListView = (ScrollListView)rootView.findViewById(R.id.course_comment_listview_list);
		}
		
		if(commentAdp == null){
			commentAdp = new CourseCommentAdapter(context);
		}
		commentListView.setAdapter(commentAdp);
		
		// Looked up again on each call, inside commentBar rather than the root view.
		commentBtn = (Button)commentBar.findViewById(R.id.comment_input_start_aty);
		commentBtn.setOnClickListener(new CommentBarOnClickListener());
		initCommentPullToRefresh();
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}
	


	@Override
	public void lazyLoad() {
        // The request runs only when isPrepared is set and the isVisible flag from LazyFragment is
        // true; otherwise the call does nothing.
        if(isPrepared && isVisible){
		topLayout.setVisibility(View.VISIBLE);
		noInternetView.setVisibility(View.GONE);
		// Read from the host activity's intent extra "id", defaulting to 0.
		courseId = getActivity().getIntent().getIntExtra("id", 0);
		if(getActivity() instanceof VPUpdateHeigthListener){
			((VPUpdateHeigthListener)getActivity()).updateHeight(lastHeight);
		}
		// Once a topic id is known, later lazyLoad calls skip the network and leave the list as it
		// is.
		if(commentTopicId == 0){
			L.info("load commentTopicId..");
			
			H.doGet(Config.GetTopicId(courseId), getTopicIdCb);
		}
        }

	}

	 public HCallback.HCacheCallback getTopicIdCb = new HCallback.HCacheCallback() {
		
		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			try {
				JSONObject obj = new JSONObject(data);
				if (obj.getInt("code") != 0) {
					Tools.showToast(context, obj.getString("msg"));
					
				} else {
					
					Gson gson = new Gson();
					TopicData topics =  gson.fromJson(obj.getString("data"),new TypeToken<TopicData>(){}.getType());
					// Only the first topic is used. Its isComment flag hides the comment bar when
					// true; an empty topic list switches load-more off instead of requesting
					// comments.
					if(topics.getList().size()>0){
						commentTopicId = topics.getList().get(0).getTid();
						commentBar.setVisibility(topics.getList().get(0).isComment()?View.GONE:View.VISIBLE);
						// The first page is requested only here, after a topic id has been stored.
						H.doGet(Config.listCommentSrv(commentTopicId, commentCurPage, commentCurType), listCommentcb);
					}else {
						commentListView.setCanLoadMore(false);
						Tools.showToast(context, "服务器没有返回主题ID");
					}
				}
				
				
			} catch (Exception e) {
				L.info(e.getMessage());
				Tools.showToast(context, "服务器返回数据格式错误");
			}
		}
		
		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			// The error path swaps the list area for the no-internet view. Its reload handler
			// retries the topic-id request only while InternetUtil reports a connection.
			topLayout.setVisibility(View.GONE);
			noInternetView.setVisibility(View.VISIBLE);
			
			NetTools.createInstance().onReload(new NetRecoverListener() {
				
				@Override
				public void onReload() {
					if(InternetUtil.hasInternet(getActivity())  ){
						H.doGet(Config.GetTopicId(courseId), getTopicIdCb);
					}else{
						Tools.showToast(getActivity(), "当前网络不可用，请检查");
					}
				}
			}, noInternetView);
		}
	};

	public HCallback.HCacheCallback listCommentcb = new HCallback.HCacheCallback() {
		
		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			L.info("listCommentcb" + data);
			try {
				JSONObject obj = new JSONObject(data);
				if (obj.getInt("code") != 0) {
					Tools.showToast(context, obj.getString("msg"));
					
				} else {
					
					Gson gson = new Gson();
					CommentData con =  gson.fromJson(obj.getString("data"),new TypeToken<CommentData>(){}.getType());
					processData(con);
				}
			} catch (Exception e) {
				L.info(e.getMessage());
				Tools.showToast(context, "服务器返回数据格式错误");
			}
		}
		
		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			Tools.showToast(context, "请检查网络后重试");
			// Undoes the increment made in onLoadMore, so the next attempt asks for the same page.
			// For example, page 2 fails, the counter goes back to 1, and the next load-more
			// requests 2 again.
			if(commentCurPage > 1){
				commentCurPage--;
			}
			commentListView.onLoadMoreComplete();
		}
		
		// Merges one page into commentList, resizes the list, reports the new height, updates the
		// load-more state and the empty view, then requests the replies for each comment on this
		// page.
		public void processData(CommentData data) {
			// Page 1 replaces the accumulated list; any later page is appended to it.
			if(commentCurPage == 1){
				commentList.clear();
			}
			commentList.addAll(data.getList());
			
			commentAdp.setCommentAdapter(commentList);
			// The measured height is clamped to at least 450: a measurement of 300 is reported as
			// 450, and 800 is reported as 800.
			int height = ViewUtil.setListViewHeightBasedOnChildren(commentListView);
			lastHeight = height;
			if(lastHeight <450){
				lastHeight = 450;
			}
			// 更新自己，回调方法，更新ViewPager高度
			if(getActivity() instanceof VPUpdateHeigthListener){
				((VPUpdateHeigthListener)getActivity()).updateHeight(lastHeight);
			}
			// The server's page number replaces the local counter.
			commentCurPage = data.pageNo;
			commentAdp.notifyDataSetChanged();
			commentListView.onLoadMoreComplete();
			
			// Load-more stops once pageSize times pageNo reaches the total. With pageSize 10 and
			// pageNo 2, a total of 20 stops it, while a total of 25 shows the load-more footer.
			if(data.pageSize * data.pageNo >= data.getTotal() ){
				L.info("close load more");
				commentListView.setCanLoadMore(false);
			}else{
				commentListView.setHideLoadMore(false);
			}

			// A total of 0 hides the list and shows the empty-comment view.
			if(data.getTotal()==0){
				noCommentShowView.setVisibility(View.VISIBLE);
				commentListView.setVisibility(View.GONE);
			}
			
			else{
				noCommentShowView.setVisibility(View.GONE);
				commentListView.setVisibility(View.VISIBLE);
				
			}
			// One reply request per comment on this page. Each response is matched back to its
			// parent by id, not by the order of the requests.
			for (int i = 0; i < data.getList().size(); i++) {
		    	H.doGet(Config.CommentReplayList(data.getList().get(i).getTid(), data.getList().get(i).getTopicId()), listCommentReply);
		     }
			
		}
	};
	/**
	 * Handles one comment's reply page and attaches it to its parent in commentList.
	 */
	public HCallback.HCacheCallback listCommentReply = new HCallback.HCacheCallback() {
		
		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			try {
				JSONObject obj = new JSONObject(data);
				if (obj.getInt("code") != 0) {
					Tools.showToast(context, obj.getString("msg"));
					
				} else {
				    
					Gson gson = new Gson();
					CommentData con =  gson.fromJson(obj.getString("data"),new TypeToken<CommentData>(){}.getType());
					convertToMainList(con);
					// Only the first page's replies bring the comment page back into view; a further
					// page stays where the user scrolled.
					if(commentCurPage == 1 && getActivity() instanceof VPUpdateHeigthListener){
						((VPUpdateHeigthListener)getActivity()).scrollToTop();
					}
				}
			} catch (Exception e) {
				L.info(e.getMessage());
			}
		}
		
		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			Tools.showToast(context, "请检查网络后重试");
		}
		
		public void convertToMainList(CommentData data) throws Exception {
		
			// A reply belongs to the entry whose tid equals its pid and whose topicId matches. The
			// whole reply page is set on that parent, and the height is recomputed and reported on
			// every match.
			for (int i = 0; i < data.getList().size(); i++) {
				CommentList res = data.getList().get(i);
				for (int j = 0; j < commentList.size(); j++) {
					CommentList item = commentList.get(j);
					if(res.getPid() == item.getTid() && res.getTopicId()==item.getTopicId()){
						commentList.get(j).setReplys(data.getList());
						commentAdp.setCommentAdapter(commentList);
						commentAdp.notifyDataSetChanged();
						int height = ViewUtil.setListViewHeightBasedOnChildren(commentListView);
						lastHeight = height;
						if(lastHeight <450){
							lastHeight = 450;
						}				
						// 更新自己，回调方法，更新ViewPager高度
						if(getActivity() instanceof VPUpdateHeigthListener){
							((VPUpdateHeigthListener)getActivity()).updateHeight(lastHeight);
						}
						// This stops the search of commentList for the current reply only; the
						// outer loop goes on to the next reply.
						break;
					}
				}
			}
			
		}
	};
	/**
	 * On success the comment bar is hidden and page 1 is reloaded under the current filter, so the
	 * new comment shows up.
	 */
	public HCallback.HCacheCallback submitComment = new HCallback.HCacheCallback() {
		
		@Override
		public void onSuccess(CBase c, HResp res, String data) throws Exception {
			try {
				JSONObject obj = new JSONObject(data);
				if (obj.getInt("code") != 0) {
					Tools.showToast(context, obj.getString("msg"));
					
				} else {
					Tools.showToast(context, "评价成功");
					commentCurPage = 1;
					commentBar.setVisibility(View.GONE);
					H.doGet(Config.listCommentSrv(commentTopicId, commentCurPage, commentCurType), listCommentcb);
				}
			} catch (Exception e) {
				L.info(e.getMessage());
				Tools.showToast(context, "服务器返回数据格式错误");
			}
		}
		
		@Override
		public void onError(CBase c, String cache, Throwable err)
				throws Exception {
			Tools.showToast(context, "请检查网络后重试");
		}
	};
	

	
	/**
	 * Load-more starts disabled. In this fragment only the filter listener calls
	 * setCanLoadMore(true), and processData turns it off again once the last page is reached.
	 */
	private void initCommentPullToRefresh() {
		// 设置刷新时动作监听
		commentListView.setCanLoadMore(false);
		commentListView.setCanRefresh(false);
		commentListView.setAutoLoadMore(true);
		commentListView.setMoveToFirstItemAfterRefresh(true);
		commentListView.setDoRefreshOnUIChanged(false);
		commentListView.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
			      // The page is raised before the request; listCommentcb.onError lowers it back if
			      // the request fails.
			      ++commentCurPage;
			      H.doGet(Config.listCommentSrv(commentTopicId, commentCurPage, commentCurType), listCommentcb);

			}
		});
		
		// 手动顶开加载更多
		commentListView.setHideLoadMore(true);
	}
	private class CommentTypeOnClickListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			 commentCurPage = 1;
		     commentListView.setCanLoadMore(true);
	         commentListView.setHideLoadMore(true);
			// The group's checked id is read and compared with the four buttons; an id matching
			// none of them changes the page and load-more state but sends no request.
			int rid = group.getCheckedRadioButtonId();
			if(rid == R.id.course_comment_listview_all){
				commentCurType  = 0;
				H.doGet(Config.listCommentSrv(commentTopicId, commentCurPage, commentCurType), listCommentcb);	
			}else if(rid == R.id.course_comment_listview_good){
				commentCurType  = 3;
                H.doGet(Config.listCommentSrv(commentTopicId, commentCurPage, commentCurType), listCommentcb);

			}else if(rid == R.id.course_comment_listview_middle){
				commentCurType  = 2;
                H.doGet(Config.listCommentSrv(commentTopicId, commentCurPage, commentCurType), listCommentcb);

			}else if(rid == R.id.ccourse_comment_listview_bad){
				commentCurType  = 1;
				H.doGet(Config.listCommentSrv(commentTopicId, commentCurPage, commentCurType), listCommentcb);	
			}
		}
		
	}
	/**
	 * Opens the comment input screen only after three checks pass, in order: the user is logged
	 * in, the course is not their own, and they have purchased it.
	 */
	private class CommentBarOnClickListener implements android.view.View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			
			// These values are read from the host intent at click time, not when the fragment is
			// created.
			courseName = getActivity().getIntent().getStringExtra("courseName");
			uid = getActivity().getIntent().getIntExtra("uid", 0);
			hasPurchased = getActivity().getIntent().getBooleanExtra("hasPurchased", false);
			pics = getActivity().getIntent().getStringArrayExtra("pics");
			L.info("courseId--"+courseId);
			L.info("courseName--"+courseName);
			L.info("uid--"+uid);
			L.info("hasPurchased--"+hasPurchased);
			L.info("pics--"+pics);
			L.info("comment lazyLoad");

			// An empty token counts as not logged in.
			if(Dysso.getToken().length()<1){
				Tools.showToast(context, "请先登录");
			}else if(uid == Dysso.getUid()){
				Tools.showToast(context, "不允许评价自己的课程/题库");
			}
			else if(!hasPurchased){
				Tools.showToast(context, "请先参与该课程/题库");
			}else{
				Intent intent = new Intent();
				intent.putExtra("score", 0);
				intent.putExtra("img", pics);		
				intent.putExtra("title", courseName);
				intent.setClass(context, CourseCommentInputActivity.class);
				// The result arrives in onActivityResult under COMMENT_RESULT.
				startActivityForResult(intent, COMMENT_RESULT);
                L.info("-------7");
			}
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A comment is posted only when all three hold: the request code matches, resultCode
			// equals RESULT_OK, and data is non-null.
			if(COMMENT_RESULT == requestCode ){
				if(context.RESULT_OK == resultCode){
					if(data != null){
						Log.i("AAAAA",data.getStringExtra("imgs"));
						String content = data.getStringExtra("content");
						List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
						pairs.add(new BasicNameValuePair("courseId", String.valueOf(courseId)));
						pairs.add(new BasicNameValuePair("topicId", String.valueOf(commentTopicId)));
						pairs.add(new BasicNameValuePair("msg", content));
						// The attrs JSON is built by string concatenation, with a score of 3 when
						// the extra is missing. For example, a score of 5 and imgs "a.png" give
						// {"SCORE":"5","IMG":"a.png"}.
						String attrs = "{\"SCORE\":\""+data.getIntExtra("score", 3)+"\",\"IMG\":\""+data.getStringExtra("imgs")+"\"}";
						pairs.add(new BasicNameValuePair("attrs", attrs));
						// The response is handled by submitComment, which reloads the first page.
						H.doPost(Config.submitCommentSrv(), pairs, submitComment);
					}
				}
			}
	}
	
}
