/*
 * Shows one discussion topic as a list header above a paged list of its comments, and lets a
 * signed-in user like the topic or post a comment on it. onCreate reads the topic from the intent,
 * builds the views and loads page 1. Pull-to-refresh and load-more send the same request with a
 * different pageNum, and CommentCallBack merges each answer into commentAllList. A like or comment
 * click first checks the session, then checks the token with the SSO server (logging in again if
 * the server reports code 1), then checks course access in switchDirect before acting. A returned
 * comment is shown and counted at once, posted, and taken back by takeBackComment if the post
 * fails.
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.BaseActivity;
import com.dy.rcp.RCPApp;
import com.dy.rcp.bean.Discuss;
import com.dy.rcp.bean.DiscussDetail;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.HTMLRegex;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.DiscussDetailCommentListAdapter;
import com.dy.rcp.view.fragment.FragmentCDyIndexDiscuss;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.bean.SsoDataUsr;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscussDetailActivity extends BaseActivity implements View.OnClickListener {

	private Logger logger = LoggerFactory.getLogger(DiscussDetailActivity.class);

	private Dysso sso;

	private ImageView backImageView;
	private TextView tittleBarText;

	private View noInternetView;

	private ProgressDialog loadingProgressDialog;

	/**
	 * Page last asked for, starting at 1. doOnLoadMore raises it before its request, and the
	 * failure paths lower it again so that a retry asks for the same page.
	 */
	private int pageNum = 1;
	/**
	 * sum is the comment total from the server's "total" field, and pageSum is the number of
	 * 10-comment pages it fills. onActivityResult and takeBackComment also move both values when a
	 * comment is added or taken back before that page is loaded.
	 */
	private int sum, pageSum;
	/**
	 * Topic from the "Discuss" intent extra. Its up and floorsCount values are overwritten from
	 * each page's "topic" object and raised by local likes and comments.
	 */
	private Discuss discuss;

	private ImageView userIcon;
	private TextView userName;
	private TextView publishData;
	private TextView commentCount;
	private TextView loveCount;
	private TextView topicTitle;
	private TextView topicContent;

	private TextView discussTag;
	private TextView discussComment;
	private TextView discussLove;

	private View headerForListView;
	/**
	 * Empty-list footer. It is non-null only while attached, so loadDiscussDetailData adds it at
	 * most once.
	 */
	private View footer;

	/**
	 * The same list object goes to the adapter's constructor, so changes here show after
	 * notifyDataSetChanged. Page 1 replaces its contents and later pages append to it.
	 */
	private ArrayList<DiscussDetail> commentAllList = new ArrayList<DiscussDetail>();
	// The comment shown before the server has answered, taken back if the post fails.
	private DiscussDetail sentComment;

	private DiscussDetailCommentListAdapter discussDetailCommentListAdapter;
	private Pull2RefreshListView commentListView;

	private LinearLayout commentLayout;
	private LinearLayout loveLayout;
	private ImageView loveLabel;
	private TextView commentCountInComLayout;
	private TextView loveCountInComLayout;

	private int courseAuthorId;
	private boolean hasPurchased;

	/**
	 * Only when this extra is 0 do like and comment events go to courseDiscussHandler.
	 * courseDiscussOneHandler gets its message whenever it is set.
	 */
	private int CANSENDHANLDER;
	private FragmentCDyIndexDiscuss.CourseDiscussHandler courseDiscussHandler;
	/**
	 * Index of this topic in the calling list, sent as the obj of every handler message.
	 */
	private int position;
	private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;

	private RCPApp shareHandler;

	private final static int LOAD_DATA_FINISH = 10;
	private final static int REFRESH_DATA_FINISH = 11;
	/**
	 * Set by doOnRefresh or doOnLoadMore so that loadMoreAndRefreshComplete closes the matching
	 * pull state. The first load in loadCommentData does not set it.
	 */
	private int currentOperation;

	private final static int NORMAL = 12;
	private int currentDirect;

	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate. The custom title feature must be requested
		// before setContentView, and its layout is set after it.
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.discuss_detail_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);

		sso = Dysso.createInstance(this);

		loadingProgressDialog = new ProgressDialog(this);
		loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingProgressDialog.setMessage("评论加载中，请稍等.....");
		loadingProgressDialog.setIndeterminate(false);

		// Gives the HTTP helper a context before any H.doGet call in this screen.
		H.CTX = getApplicationContext();

		Intent intent = getIntent();
		discuss = (Discuss) intent.getSerializableExtra("Discuss");
		courseAuthorId = intent.getIntExtra("courseAuthorId", 0);
		position = intent.getIntExtra("position", 0);
		CANSENDHANLDER = intent.getIntExtra("CANSENDHANLDER", 0);
		hasPurchased = intent.getBooleanExtra("hasPurchased", false);

		// initView must run first, because initCommentPullToRefresh fills the header through
		// setDataInHeaderView, which writes to the comment and love counters found in initView.
		initView();
		initCommentPullToRefresh();
		shareHandler = (RCPApp) getApplication();
		courseDiscussHandler = shareHandler.getCourseDiscussHandler();
		courseDiscussOneHandler = shareHandler.getCourseDiscussOneHandler();

		setListener();

		// Logs the page URL with the token masked.
		logger.info(Config.getDiscussDetailURL(discuss.getTid(), "***", pageNum, "asc"));

		loadCommentData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * First load. It shows the blocking dialog, which each CommentCallBack path dismisses, and
	 * asks for page 1 in ascending order.
	 */
	private void loadCommentData() {
		currentDirect = NORMAL;
		pageNum = 1;
		loadingProgressDialog.show();
		H.doGet(Config.getDiscussDetailURL(discuss.getTid(), Dysso.getToken(), pageNum, "asc"), new CommentCallBack());
	}

	private void initCommentPullToRefresh() {
		// The header is built and filled from discuss before the adapter is attached. Load-more,
		// refresh and auto load-more start enabled until the first answer sets them.
		discussDetailCommentListAdapter = new DiscussDetailCommentListAdapter(this, commentAllList, discuss);
		View header = initHeaderForListView();
		commentListView.addHeaderView(header);
		commentListView.setAdapter(discussDetailCommentListAdapter);
		commentListView.setCanLoadMore(true);
		commentListView.setCanRefresh(true);
		commentListView.setAutoLoadMore(true);
		commentListView.setMoveToFirstItemAfterRefresh(false);
		commentListView.setDoRefreshOnUIChanged(false);

		commentListView.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				doOnRefresh();
			}
		});

		commentListView.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				doOnLoadMore();
			}
		});
	}

	/**
	 * Going back to page 1 makes the callback clear the list and recompute pageSum. Load-more is
	 * enabled again because the failure paths turn it off.
	 */
	private void doOnRefresh() {
		noInternetView.setVisibility(View.GONE);
		commentListView.setCanLoadMore(true);
		currentOperation = REFRESH_DATA_FINISH;
		pageNum = 1;
		logger.info("onRefresh----->" + pageNum + "：" + pageSum);
		H.doGet(Config.getDiscussDetailURL(discuss.getTid(), Dysso.getToken(), pageNum, "asc"), new CommentCallBack());
	}

	/**
	 * For example, with pageNum 2 this asks for page 3. If that fails, completeFailedLoad sets
	 * pageNum back to 2.
	 */
	private void doOnLoadMore() {
		noInternetView.setVisibility(View.GONE);
		currentOperation = LOAD_DATA_FINISH;
		pageNum++;
		logger.info("onLoadMore----->" + pageNum + "：" + pageSum);
		H.doGet(Config.getDiscussDetailURL(discuss.getTid(), Dysso.getToken(), pageNum, "asc"), new CommentCallBack());
	}

	private void setListener() {
		loveLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
	}

	/**
	 * The comment count appears in three views and the like count in two. This is the same text
	 * that updateHeaderData rewrites later.
	 */
	private void setDataInHeaderView(Discuss discuss) {
		logger.info("header discuss--->" + discuss.toString());
		topicTitle.setText(discuss.getName());
		publishData.setText(discuss.getTime());
		topicContent.setText(HTMLRegex.delHTMLTag(discuss.getMsg()));
		userName.setText(discuss.getUname());
		commentCount.setText("" + (discuss.getFloorsCount() - 1));
		commentCountInComLayout.setText("" + (discuss.getFloorsCount() - 1));
		loveCountInComLayout.setText("" + discuss.getUp());
		discussTag.setText(discuss.getTag());
		discussComment.setText("评论（" + (discuss.getFloorsCount() - 1) + "）");
		discussLove.setText("赞（" + discuss.getUp() + "）");
	}

	private void initView() {
		initTitleBar();
		noInternetView = findViewById(R.id.discuss_detail_activity_no_internet);
		commentListView = (Pull2RefreshListView) findViewById(R.id.discuss_detail_activity_comment_list);

		loveLayout = (LinearLayout) findViewById(R.id.discuss_detail_activity_love_layout);
		commentLayout = (LinearLayout) findViewById(R.id.discuss_detail_activity_comment_layout);
		loveLabel = (ImageView) findViewById(R.id.discuss_detail_activity_love_label);
		commentCountInComLayout = (TextView) findViewById(R.id.discuss_detail_activity_comment_count);
		loveCountInComLayout = (TextView) findViewById(R.id.discuss_detail_activity_love_count);
		// Picks the pressed or normal heart from the topic's liked flag as it came in the intent.
		if (discuss.isUp()) {
			loveLabel.setImageDrawable(getResources().getDrawable(R.drawable.love_press));
		} else {
			loveLabel.setImageDrawable(getResources().getDrawable(R.drawable.love_normal));
		}
	}

	private View initHeaderForListView() {
		// Inflated with no parent. The fields found here are written again later by
		// updateHeaderData.
		headerForListView = LayoutInflater.from(this).inflate(R.layout.discuss_detail_aty_header, null);
		userIcon = (ImageView) headerForListView.findViewById(R.id.discuss_detail_aty_header_user_icon);
		userName = (TextView) headerForListView.findViewById(R.id.discuss_detail_aty_header_username);
		userName.setTextColor(getResources().getColor(R.color.dis_detail_username_color));
		publishData = (TextView) headerForListView.findViewById(R.id.discuss_detail_aty_header_publish_data);
		commentCount = (TextView) headerForListView.findViewById(R.id.discuss_detail_aty_header_comment_count);
		loveCount = (TextView) headerForListView.findViewById(R.id.discuss_item_love_count);
		topicTitle = (TextView) headerForListView.findViewById(R.id.discuss_detail_aty_header_topic_title);
		topicTitle.setTextColor(getResources().getColor(R.color.dis_text_color_2));
		topicContent = (TextView) headerForListView.findViewById(R.id.discuss_detail_aty_header_topic_content);
		topicContent.setTextColor(getResources().getColor(R.color.dis_text_color_2));
		topicContent.setLineSpacing(10.4f, 1f);

		discussTag = (TextView) headerForListView.findViewById(R.id.discuss_detail_aty_header_tag);
		discussComment = (TextView) headerForListView.findViewById(R.id.discuss_detail_aty_header_comment);
		discussLove = (TextView) headerForListView.findViewById(R.id.discuss_detail_aty_header_love);

		setDataInHeaderView(discuss);

		return headerForListView;
	}

	/**
	 * 初始化TitleBar
	 */
	private void initTitleBar() {
		tittleBarText = (TextView) findViewById(R.id.tittleBarText);
		tittleBarText.setText("讨论");
		backImageView = (ImageView) findViewById(R.id.backImg);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one used by directToPublishMsgAty. The comment is added to the
		// list when every page is loaded, and the counts are raised before the server has
		// answered. If the post fails, commentCallBack takes them back.
		if (resultCode == RESULT_OK && requestCode == 1) {
			String msg = data.getStringExtra("content");
			int tid = data.getIntExtra("tid", 0);
			int pid = data.getIntExtra("pid", 0);
			SsoDataUsr usr = Dysso.getUsrDataObj();

			DiscussDetail detail = new DiscussDetail();
			sentComment = detail;
			detail.setUid(Dysso.getUid());
			detail.setuName(usr.getUsr());
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			String dateString = sDateFormat.format(date);
			detail.setTime(dateString);
			detail.setMsg(msg);
			// An empty list takes the comment at the front. When the last known page is already
			// loaded (pageNum >= pageSum), the comment goes at the end, where the server would
			// also place it.
			if (commentAllList.size() == 0) {
				commentAllList.add(0, detail);
			} else if (pageNum >= pageSum) {
				commentAllList.add(commentAllList.size(), detail);
			} else {
				// Later pages are still to be loaded, so the comment comes with them.
				sum++;
				// sum % 10 == 1 after the increment means the comment opened a new page. For
				// example, sum going from 20 to 21 raises pageSum from 2 to 3.
				if (sum % 10 == 1) {
					pageSum++;
				}
			}
			// Floor 1 is the topic itself, which is why the counts show floorsCount - 1. So the
			// new comment gets floor floorsCount + 1. For example, with three comments on the
			// topic the new one becomes floor 5.
			detail.setFloorNo(discuss.getFloorsCount() + 1);
			// If a footer exists, the list was empty, so the first branch has just added the
			// comment. The empty-list footer is removed so it does not sit below it.
			if (commentAllList.size() >= 0 && footer != null) {
				commentListView.removeFooterView(footer);
			}
			discussDetailCommentListAdapter.notifyDataSetChanged();

			// The count is raised only after setFloorNo, so the floor number uses the old count.
			discuss.setFloorsCount(discuss.getFloorsCount() + 1);
			updateHeaderData();
			logger.info("comm url---->" + Config.getCommentPublishURL(tid, msg, pid, "DISCUSS", "***"));
			// The answer goes to commentCallBack, which keeps or takes back what was shown above.
			H.doGet(Config.getCommentPublishURL(discuss.getTid(), msg, 0, "DISCUSS", Dysso.getToken()), commentCallBack);
			// Message what 2 with the topic position goes to courseDiscussHandler, and what -1
			// goes to courseDiscussOneHandler. These are the same codes for this step as the like
			// path, apart from what 1 there.
			if (CANSENDHANLDER == 0) {
				if (courseDiscussHandler != null) {
					Message message = new Message();
					message.what = 2;
					message.obj = position;
					courseDiscussHandler.sendMessage(message);
				}
			}
			if (courseDiscussOneHandler != null) {
				Message message = new Message();
				message.obj = position;
				message.what = -1;
				courseDiscussOneHandler.sendMessage(message);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rewrites only the counter views from discuss. The title, content and author stay as they
	 * were set by setDataInHeaderView.
	 */
	private void updateHeaderData() {
		discussComment.setText("评论（" + (discuss.getFloorsCount() - 1) + "）");
		discussLove.setText("赞（" + discuss.getUp() + "）");
		commentCount.setText("" + (discuss.getFloorsCount() - 1));
		commentCountInComLayout.setText("" + (discuss.getFloorsCount() - 1));
		loveCountInComLayout.setText("" + discuss.getUp());
	}

	/**
	 * Closes only the pull state that currentOperation names. Any other value leaves both open.
	 */
	private void loadMoreAndRefreshComplete() {
		if (currentOperation == LOAD_DATA_FINISH) {
			commentListView.onLoadMoreComplete();
		}
		if (currentOperation == REFRESH_DATA_FINISH) {
			commentListView.onRefreshComplete();
		}
	}

	/**
	 * The page count is set only from the page-1 answer, rounding up at 10 per page. For example,
	 * a total of 23 gives 3 and a total of 20 gives 2. A total of 0 gives 0, so pageNum 1 >= 0
	 * turns load-more off.
	 */
	private void getPageSum() {
		if (1 == pageNum) {
			if (sum % 10 == 0) {
				pageSum = sum / 10;
			} else {
				pageSum = sum / 10 + 1;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on back and still passes the key to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		int vid = view.getId();
		if (vid == R.id.discuss_detail_activity_love_layout) {
			if (!sso.isSessionValid()) {
				Tools.showToast(this, "无法点赞，请先登录");
			} else {
				int OPERATION = 2;
				isTokenVaild(Dysso.getToken(), OPERATION);
			}
		} else if (vid == R.id.discuss_detail_activity_comment_layout) {
			if (!sso.isSessionValid()) {
				Tools.showToast(this, "无法评论，请先登录");
			} else {
				int OPERATION = 1;
				isTokenVaild(Dysso.getToken(), OPERATION);
			}
		} else if (vid == R.id.backImg) {
			finish();
		}
	}

	// 跳转到发布评论的页面
	private void directToPublishMsgAty() {
		Intent pubCommentIntent = new Intent(this, PublishMsgActivity.class);
		pubCommentIntent.putExtra("keyword", "DISCUSS");
		pubCommentIntent.putExtra("tid", discuss.getTid());
		pubCommentIntent.putExtra("pid", 0);
		pubCommentIntent.putExtra("Discuss", discuss);
		startActivityForResult(pubCommentIntent, 1);
	}

	/**
	 * Shows the dialog and asks the SSO server whether the token still holds. The token is masked
	 * in the log but not in the request.
	 */
	public void isTokenVaild(String token, int OPERATION) {
		loadingProgressDialog.setMessage("请稍等...");
		loadingProgressDialog.show();
		logger.info(com.dy.sso.config.Config.getSrvAddr() + "sso/api/auth?m=C&token=***");
		H.doGet(com.dy.sso.config.Config.getSrvAddr() + "sso/api/auth?m=C&token=" + token, new IsTokenInvalidCallBack(OPERATION));
	}

	/**
	 * Server code 1 sends the user through sso.login and then DiscussDetailSsoCallBack. Any other
	 * code goes straight to switchDirect. A body that cannot be parsed ends in a toast, and the
	 * operation is dropped.
	 */
	public class IsTokenInvalidCallBack extends HCallback.HCacheCallback {
		private int OPERATION;

		public IsTokenInvalidCallBack(int OPERATION) {
			this.OPERATION = OPERATION;
		}

		@Override
		public void onSuccess(CBase c, HResp res, final String data) {
			loadingProgressDialog.dismiss();
			try {
				JSONObject tokenJsonObject = new JSONObject(data);
				logger.info("结果" + data);
				if (tokenJsonObject.getInt("code") == 1) {
					logger.info("已经登录，token失效");
					sso.login(DiscussDetailActivity.this, new DiscussDetailSsoCallBack(OPERATION));
				} else {
					logger.info("已经登录，token未失效");
					switchDirect(OPERATION);
				}
			} catch (Exception e) {
				Tools.showToast(DiscussDetailActivity.this, "解析错误" + e.toString());
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			loadingProgressDialog.dismiss();
			Tools.showToast(DiscussDetailActivity.this, "当前网络不可用，请检查");
		}

	}

	/**
	 * The course author may always act. Anyone else needs hasPurchased from the intent, or gets a
	 * toast and nothing is done.
	 */
	private void switchDirect(int OPERATION) {
		// 如果是自己发布的课程或者已经参与过该课程
		if (courseAuthorId == Dysso.getUid()) {
			doDDSwitchWork(OPERATION);
		} else {
			if (!hasPurchased) {
				Tools.showToast(this, "您未参与该课程");
			} else {
				doDDSwitchWork(OPERATION);
			}
		}
	}

	/**
	 * Operation 1 opens the publish page, and its result comes back in onActivityResult. Operation
	 * 2 posts an "UP" on the topic to upAndDownCallBack. Other values do nothing.
	 */
	private void doDDSwitchWork(int OPERATION) {
		switch (OPERATION) {
		case 1:
			directToPublishMsgAty();
			break;
		case 2:
			loadingProgressDialog.setMessage("请稍等...");
			loadingProgressDialog.show();
			logger.info("UP URL-->" + Config.UpAndDownURL(discuss.getTid(), "UP", "TOPIC", "***"));
			H.doGet(Config.UpAndDownURL(discuss.getTid(), "UP", "TOPIC", Dysso.getToken()), upAndDownCallBack);
			break;
		}
	}

	/**
	 * Carries the operation through a fresh login so that it runs once login completes. A
	 * cancelled login drops it with no message.
	 */
	private class DiscussDetailSsoCallBack implements SSOListener {

		private int OPERATION;

		public DiscussDetailSsoCallBack(int OPERATION) {
			this.OPERATION = OPERATION;
		}

		@Override
		public void onComplete(SSOHTTP data) {
			logger.info("当前token已更新");
			switchDirect(OPERATION);
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * Shared by the first load, refresh and load-more. What it does with an answer depends on
	 * pageNum and currentOperation at the time it arrives.
	 */
	public class CommentCallBack extends HCallback.HCacheCallback {

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			loadingProgressDialog.dismiss();
			// Load-more stays off until a refresh turns it on again, so auto load-more does not
			// keep firing while the network is down.
			commentListView.setCanLoadMore(false);
			loadMoreAndRefreshComplete();
			discussDetailCommentListAdapter.setRefreshData(null);// 刷新失败，清空列表数据
			noInternetView.setVisibility(View.VISIBLE);
			// On reload, a load-more retry first steps pageNum back because doOnLoadMore raises it
			// again. For example, a failed page 3 sets pageNum to 2 and then asks for page 3. The
			// first load is retried as a refresh.
			NetTools.createInstance().onReload(new NetRecoverListener() {
				@Override
				public void onReload() {
					if (InternetUtil.hasInternet(DiscussDetailActivity.this)) {
						if (currentOperation == LOAD_DATA_FINISH) {
							if (1 != pageNum) {
								pageNum = pageNum - 1;
							}
							doOnLoadMore();
						} else if (currentOperation == REFRESH_DATA_FINISH) {
							doOnRefresh();
						} else {
							doOnRefresh();
						}
					} else {
						Tools.showToast(DiscussDetailActivity.this, "当前网络不可用，请检查");
					}
				}
			}, noInternetView);
		}

		@Override
		public void onSuccess(CBase c, HResp res, final String data) throws Exception {
			loadingProgressDialog.dismiss();
			loadDiscussDetailData(data);
		}

		private void loadDiscussDetailData(String data) {
			logger.info("data--------->" + data);
			Gson gson = new Gson();
			try {
				JSONObject ddJsonObject = new JSONObject(data.toString());
				JSONObject ddlistJsonObject = ddJsonObject.optJSONObject("data");
				// Only code 0 updates the list. For any other code the pull state is closed,
				// load-more is off until a refresh (as in onError), and a log line is written.
				if ((int) ddJsonObject.get("code") == 0) {
					logger.info("discussList 请求成功：" + (int) ddJsonObject.get("code"));
					// The page's comments come from data.list and are parsed with Gson into
					// DiscussDetail objects.
					LinkedList<DiscussDetail> ddDataList = gson.fromJson(ddlistJsonObject.get("list").toString(), new TypeToken<LinkedList<DiscussDetail>>() {
					}.getType());
					// The optional topic object updates the like and floor counts in discuss, so
					// the header shows the server's figures.
					if (ddlistJsonObject.has("topic")) {
						JSONObject ddTopicJsonObject = (JSONObject) ddlistJsonObject.get("topic");
						int upNew = (int) ddTopicJsonObject.get("up");
						int floorCountNew = (int) ddTopicJsonObject.get("floorsCount");
						discuss.setUp(upNew);
						discuss.setFloorsCount(floorCountNew);
						updateHeaderData();
						loveCountInComLayout.setText("" + upNew);
						commentCountInComLayout.setText("" + (floorCountNew - 1));
					}

					// The total is read on every page, but getPageSum acts only when pageNum is 1.
					sum = (int) ddlistJsonObject.get("total");
					getPageSum();

					if (1 == pageNum) {
						commentAllList.clear();
					}
					commentAllList.addAll(ddDataList);

					discussDetailCommentListAdapter.setRefreshData(commentAllList);
					discussDetailCommentListAdapter.notifyDataSetChanged();

					// The footer shows while the list is empty and goes once comments arrive.
					if (commentAllList.size() == 0) {
						if (footer == null) {
							footer = LayoutInflater.from(DiscussDetailActivity.this).inflate(R.layout.discuss_detail_list_footer, null);
							commentListView.addFooterView(footer);
						}
					} else if (footer != null) {
						commentListView.removeFooterView(footer);
						footer = null;
					}
					// Load-more is turned off on the last known page. For example, with pageSum 3
					// it turns off once page 3 is loaded.
					if (pageNum >= pageSum) {
						commentListView.setCanLoadMore(false);
					} else {
						commentListView.setCanLoadMore(true);
					}
					loadMoreAndRefreshComplete();
				} else {
					logger.info("discuss 请求失败：" + (int) ddJsonObject.get("code"));
					completeFailedLoad();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				completeFailedLoad();
				Tools.showToast(DiscussDetailActivity.this, "解析错误" + e.toString());
			}
		}

		/**
		 * Rolls back a failed load-more so the next load asks for the same page. Page 1 is never
		 * lowered, and load-more stays off until a refresh.
		 */
		private void completeFailedLoad() {
			if (currentOperation == LOAD_DATA_FINISH && 1 != pageNum) {
				pageNum = pageNum - 1;
			}
			commentListView.setCanLoadMore(false);
			loadMoreAndRefreshComplete();
		}
	}

	/**
	 * Code 0 marks the topic liked, adds one to the shown count and removes the like click
	 * listener, so a second like cannot be sent from this screen. Code 1 only shows a toast, and
	 * other codes only close the dialog.
	 */
	protected HCallback.HCacheCallback upAndDownCallBack = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase c, HResp res, final String data) {
			loadUpAndDownData(data);
		}

		private void loadUpAndDownData(String data) {
			loadingProgressDialog.dismiss();
			logger.info("UP data-->" + data);
			try {
				JSONObject upAndDownJsonObject = new JSONObject(data.toString());
				int code = (int) upAndDownJsonObject.get("code");
				logger.info("code----------->" + code);
				if (code == 0) {
					loveLabel.setImageDrawable(getResources().getDrawable(R.drawable.love_press));
					Tools.showToast(DiscussDetailActivity.this, "点赞成功");
					// Relies on the like counter holding a plain integer, as setDataInHeaderView
					// and updateHeaderData write it. The new value is then read back into discuss.
					int lovecountNow = Integer.valueOf(loveCountInComLayout.getText().toString());
					logger.info("lovecountNow--->" + lovecountNow);
					loveCountInComLayout.setText(lovecountNow + 1 + "");
					discuss.setUp(Integer.valueOf(loveCountInComLayout.getText().toString()).intValue());
					discuss.setUp(true);
					updateHeaderData();
					loveLayout.setOnClickListener(null);

					logger.info("position----->" + position);
					// Message what 1 with the topic position goes to courseDiscussHandler, and
					// what -1 goes to courseDiscussOneHandler.
					if (CANSENDHANLDER == 0) {
						if (courseDiscussHandler != null) {
							Message message = new Message();
							message.what = 1;
							message.obj = position;
							courseDiscussHandler.sendMessage(message);
						}
					}
					if (courseDiscussOneHandler != null) {
						Message message = new Message();
						message.obj = position;
						message.what = -1;
						courseDiscussOneHandler.sendMessage(message);
					}

				} else if (1 == code) {
					Tools.showToast(DiscussDetailActivity.this, "已赞过");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Tools.showToast(DiscussDetailActivity.this, "解析错误" + e.toString());
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			loadingProgressDialog.dismiss();
			Tools.showToast(DiscussDetailActivity.this, "当前网络不可用，请检查");
		}
	};

	/**
	 * Result of the comment post. Code 0 keeps the comment shown in advance. A non-zero code or a
	 * network error calls takeBackComment, and a parse error only shows a toast.
	 */
	protected HCallback.HCacheCallback commentCallBack = new HCallback.HCacheCallback() {
		@Override
		public void onSuccess(CBase c, HResp res, final String data) {
			loadingProgressDialog.dismiss();
			try {
				JSONObject commentJsonObject = new JSONObject(data.toString());
				int code = (int) commentJsonObject.get("code");
				if (code == 0) {
					logger.info("发送评论 请求成功：code=" + code);
					Tools.showToast(DiscussDetailActivity.this, "发送成功");
				} else {
					Tools.showToast(DiscussDetailActivity.this, "发送失败");
					takeBackComment();
					logger.info("发送评论 请求成功：code=" + code + " ： " + commentJsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Tools.showToast(DiscussDetailActivity.this, "解析错误" + e.toString());
			}
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			loadingProgressDialog.dismiss();
			Tools.showToast(DiscussDetailActivity.this, "当前网络不可用，请检查");
			takeBackComment();
		}
	};

	/** Takes back what onActivityResult showed for a comment that was not saved. */
	private void takeBackComment() {
		// If the comment was in the list, removing it is enough. If it was not, it was only
		// counted for a page still to load, so the count is undone in reverse order: sum 21 lowers
		// pageSum from 3 to 2 and then becomes 20.
		if (!commentAllList.remove(sentComment)) {
			if (sum % 10 == 1) {
				pageSum--;
			}
			sum--;
		}
		// The floor count drops in every case to match the raise in onActivityResult.
		discuss.setFloorsCount(discuss.getFloorsCount() - 1);
		updateHeaderData();
		discussDetailCommentListAdapter.notifyDataSetChanged();
	}
}
