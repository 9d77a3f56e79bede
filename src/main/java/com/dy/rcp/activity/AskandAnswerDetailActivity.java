/*
 * An activity that shows one topic, passed in as the "cDyItem" extra, as a list header above a
 * pull-to-refresh list of its answers, which is fetched page by page from the discussion detail
 * URL. Liking the topic and posting an answer pass through the same chain: onClick checks the
 * local session, isTokenVaild asks the SSO server, switchDirect checks authorship or purchase, and
 * doRADSwitchWork runs the operation. A posted answer comes back through onActivityResult and is
 * shown at once; takeBackAnswer removes it if the publish request fails. cDyItem's up and
 * floorsCount drive every counter through updateHeaderData, and changes are reported as Messages
 * carrying position to handlers held by RCPApp.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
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
import com.dy.rcp.bean.CDyItem;
import com.dy.rcp.bean.DiscussDetail;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.HTMLRegex;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.AQListAdapter;
import com.dy.rcp.view.fragment.FragmentCDyIndexAsk;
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

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens for clicks on the back image, the like layout and the answer layout, all registered in
 * setListener.
 */
public class AskandAnswerDetailActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * 问答详情页
	 * 问答详情页显示回答列表 
	 * 同时承载评论和点赞功能
	 */
	
	protected final static Logger LOGGER = LoggerFactory.getLogger(AskandAnswerDetailActivity.class);
	private static final String TAG = "RADetailActivity";
	/**
	 * These values go into currentOperation so that a list response knows which gesture to finish;
	 * the first load never sets it, so it stays 0 and loadMoreAndRefreshComplete then ends neither
	 * gesture.
	 */
	private static final int LOAD_DATA_FINISH=10;
	private static final int REFRESH_DATA_FINISH=11;
	private int currentOperation;
	
	private View noInternetView;
	private RCPApp shareHandler;
	private FragmentCDyIndexAsk.CourseAskHandler courseAskHandler;
	private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;
	/**
	 * Read from the intent with default 0; courseAskHandler is only messaged while this is 0.
	 */
	private int CANSENDHANLDER;
	
	private ProgressDialog loadingProgressDialog;

	//headerView	
	private TextView userName;
	private TextView answerDate;
	private TextView answerCount;
	private TextView answerTitle;
	private TextView answerContent;
	private TextView answerLove;
	private TextView answerComment;
	private TextView answerTag;
	
	private LinearLayout loveLayout;
	private LinearLayout wendaLayout;

	private ImageView loveLabel;
	private TextView loveCount;
	private TextView wendaCount;

	private ImageView backImg;
	private TextView titleText;
	private Pull2RefreshListView wendaAnswerList;
	
	private AQListAdapter wendaListAdapter;
	private View footer;
	
	private int pageNum=1;				//the request parameter, wenda pageNumber
	private int pageSum;				//the request data page sum
	private int sum;					//total count of answers reported by the server
	/**
	 * The same list instance is handed to the adapter, so later pages are appended here and page 1
	 * clears it.
	 */
	private ArrayList<DiscussDetail> wendaAllList=new ArrayList<DiscussDetail>();
	// The answer shown before the server has answered, taken back if the post fails.
	private DiscussDetail sentAnswer;
	private CDyItem cDyItem;
	private Dysso sso;
	
	/**
	 * List index of the topic in the calling screen, sent as Message.obj to both handlers.
	 */
	private int position;
	/**
	 * Compared with Dysso.getUid() in switchDirect; the course author skips the purchase check.
	 */
	private int courseAuthorId;
	private boolean hasPurchased;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate, and the custom title feature is requested before
		// setContentView because Android rejects feature requests once content is set;
		// setFeatureInt then installs the title layout.
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.ra_detail_activity);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);
		
		// The H client gets the application context before any request in this class is made.
		H.CTX = getApplicationContext();
		
		sso = Dysso.createInstance(this);
		loadingProgressDialog= new ProgressDialog(this);
		loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingProgressDialog.setMessage("数据加载中，请稍等.....");
		loadingProgressDialog.setIndeterminate(false);
		
		// The caller must supply this extra, because header building and every request URL read
		// it.
		cDyItem=(CDyItem) getIntent().getSerializableExtra("cDyItem");
		position=getIntent().getIntExtra("position", 0);
		CANSENDHANLDER=getIntent().getIntExtra("CANSENDHANLDER", 0);
		courseAuthorId=getIntent().getIntExtra("courseAuthorId", 0);
		hasPurchased=getIntent().getBooleanExtra("hasPurchased", false);

		// The order matters: initView finds wendaAnswerList and the counters,
		// initWendaPullToRefresh builds the header, setData fills the counters, and setListener
		// needs backImg from initTitleBar.
		initView();
		initWendaPullToRefresh();
		setData();
		setListener();
				
		// Either handler may be null; every send checks for null first.
		shareHandler=(RCPApp) getApplication();
		courseAskHandler=shareHandler.getCourseAskHandler();
		courseDiscussOneHandler=shareHandler.getCourseDiscussOneHandler();

		if(cDyItem.getIsUp()){
			loveLabel.setImageDrawable(this.getResources().getDrawable(R.drawable.love_press));
		}else{
			loveLabel.setImageDrawable(this.getResources().getDrawable(R.drawable.love_normal));
		}

		loadWendaData();
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}



	/**
	 * Initial load: forces page 1 but leaves currentOperation unchanged. The log masks the token
	 * with "***", while the request sends the real one.
	 */
	private void loadWendaData() {
		loadingProgressDialog.show();
		pageNum=1;
		Log.i(TAG, "rad URL-->"+Config.getDiscussDetailURL(cDyItem.getTid(), "***", pageNum, "desc") );
		H.doGet(Config.getDiscussDetailURL(cDyItem.getTid(), Dysso.getToken(), pageNum, "desc"), new WendaAnswerCallBack());
	}	



	/**
	 * The answer count is one less than floorsCount, so a floorsCount of 5 shows 4.
	 */
	private void setData() {
		//只有点赞数和问答数从外部获得值
		loveCount.setText(""+cDyItem.getUp());
		wendaCount.setText(""+(cDyItem.getFloorsCount()-1));
	}

	/**
	 * The operation code is carried inside the callback and acted on only after the server
	 * confirms the token.
	 */
	public void isTokenVaild(String token,int OPERATION){
		
		loadingProgressDialog.setMessage("请稍等...");
		loadingProgressDialog.show();
		H.doGet(com.dy.sso.config.Config.getSrvAddr()+"sso/api/auth?m=C&token="+token, new IsTokenInvalidCallBack(OPERATION));
	}
	
	
	/**
	 * A response code of 1 means the token is invalid and the user is asked to log in; any other
	 * code goes on to switchDirect. A parse failure only shows a toast.
	 */
	public class IsTokenInvalidCallBack extends HCallback.HCacheCallback{

		private int OPERATION;
		public IsTokenInvalidCallBack(int OPERATION){
			this.OPERATION=OPERATION;
		}
		@Override
		public void onSuccess(CBase c, HResp res, String data) {
			loadingProgressDialog.dismiss();
			try {
				JSONObject json=new JSONObject(data);
				if(json.getInt("code")==1){
					Log.i(TAG, "已经登录，token失效");
					Tools.showToast(AskandAnswerDetailActivity.this, "请先登录");
				}else{
					Log.i(TAG, "已经登录，token未失效");
					switchDirect(OPERATION);
				}
			} catch (Exception e) {
				Tools.showToast(AskandAnswerDetailActivity.this, "解析错误"+e.toString());
			}

		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			loadingProgressDialog.dismiss();
			Tools.showToast(AskandAnswerDetailActivity.this, "当前网络不可用，请检查");
		}
		
		
	}
	
	/**
	 * A user who is not the course author must have purchased the course; the author passes even
	 * when hasPurchased is false.
	 */
	private void switchDirect(int OPERATION) {
		if(courseAuthorId!=Dysso.getUid()){
			if(!hasPurchased){
				Tools.showToast(this, "您未参与该课程");
				return;
			}else{
				doRADSwitchWork(OPERATION);
			}
		}else{
			doRADSwitchWork(OPERATION);
		}
	}

	// 1: publish an answer, 2: like the topic
	private void doRADSwitchWork(int OPERATION) {
		// Codes other than 1 and 2 do nothing.
		switch (OPERATION) {
		case 1:
			directToPublishMsgAty();
			break;
		case 2:
			loadingProgressDialog.setMessage("请稍等...");
			loadingProgressDialog.show();
			Log.i(TAG, "RAD UP URL-->"+Config.UpAndDownURL(cDyItem.getTid(), "UP", "TOPIC", "***"));
			H.doGet(Config.UpAndDownURL(cDyItem.getTid(), "UP", "TOPIC", Dysso.getToken()), upAndDownCallBack);
			break;
		}
	}
	


	/**
	 * SSO completion goes straight to switchDirect with the stored operation, without the server
	 * token check; cancelling does nothing.
	 */
	private class RADetailSsoCallBack implements SSOListener{

		private int OPERATION;
		public RADetailSsoCallBack(int OPERATION){		
			this.OPERATION=OPERATION;
		}
		@Override
		public void onComplete(SSOHTTP data) {
			Log.i(TAG, "当前token---------->已获取");
			switchDirect(OPERATION);

		}

		@Override
		public void onCancel() {


		}

	}
	
	/**
	 * Code 0 means the like was recorded. Code 1 means the user had already liked it. Other codes
	 * fall through silently.
	 */
	protected HCallback.HCacheCallback upAndDownCallBack = new HCallback.HCacheCallback() {

		@Override
		public void onSuccess(CBase c, HResp res, String data) {
			int code = 0;
			loadingProgressDialog.dismiss();
			try {
				JSONObject json=new JSONObject(data.toString());
				code   = (Integer) json.get("code");
				if(code==0){
					loveLabel.setImageDrawable(getResources().getDrawable(R.drawable.love_press));
					Tools.showToast(AskandAnswerDetailActivity.this, "点赞成功");
					// The new count is derived from the displayed text rather than from cDyItem;
					// for example, "7" becomes 8, and 8 is then written back into cDyItem.
					int lovecountNow=Integer.valueOf(loveCount.getText().toString());
					loveCount.setText(""+(lovecountNow+1));
					cDyItem.setUp(Integer.valueOf(loveCount.getText().toString()));
					cDyItem.setIsUp(true);
					updateHeaderData();
					
					// The ask handler receives what=1 only when CANSENDHANLDER is 0; the
					// discussion handler receives what=-1 whenever it exists.
					if(CANSENDHANLDER==0){
						if(courseAskHandler!=null){
							Message message=new Message();
							message.what=1;
							message.obj=position;
							courseAskHandler.sendMessage(message);
						}
					}
					
					if(courseDiscussOneHandler!=null){
						Message message=new Message();
						message.what=-1;
						message.obj=position;
						courseDiscussOneHandler.sendMessage(message);
					}
					
				}else if(1==code){
					Tools.showToast(AskandAnswerDetailActivity.this, "已赞过");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Tools.showToast(AskandAnswerDetailActivity.this, "解析错误"+e.toString());
			}		
		}

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			loadingProgressDialog.dismiss();
			Tools.showToast(AskandAnswerDetailActivity.this, "当前网络不可用，请检查");
		}
	};
	
	/**
	 * Code 0 keeps the answer that was shown early. A non-zero code or a network error calls
	 * takeBackAnswer. A JSON parse error leaves the answer on screen.
	 */
	protected HCallback.HCacheCallback commentCallBack = new HCallback.HCacheCallback() {
		
		@Override
		public void onSuccess(CBase c, HResp res, String data) {
			int code = 0;
			loadingProgressDialog.dismiss();
			try {
				JSONObject json=new JSONObject(data.toString());
				code   = (Integer) json.get("code");
				if(code==0){
					LOGGER.debug("发送评论 请求成功：code="+code);
					Log.i(TAG, "发送评论 请求成功：code="+code);
					Tools.showToast(AskandAnswerDetailActivity.this, "发送成功");
					
				}else{
					LOGGER.debug("发送评论 请求失败：code="+code);
					Log.i(TAG, "发送评论 请求失败：code="+code);
					Tools.showToast(AskandAnswerDetailActivity.this, "发送失败");
					takeBackAnswer();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Tools.showToast(AskandAnswerDetailActivity.this, "解析错误"+e.toString());
			}		
		}
		
		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			loadingProgressDialog.dismiss();
			Tools.showToast(AskandAnswerDetailActivity.this, "当前网络不可用，请检查");
			takeBackAnswer();
		}
	};

	/** Takes back what onActivityResult showed for an answer that was not saved. */
	private void takeBackAnswer() {
		// The answer is removed by object identity via equals; the floor count is decremented even
		// if the answer was never inserted, which matches the unconditional increment in
		// onActivityResult.
		wendaAllList.remove(sentAnswer);
		cDyItem.setFloorsCount(cDyItem.getFloorsCount() - 1);
		updateHeaderData();
		wendaListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * One instance is created per request, for the first load, a refresh or a load-more.
	 */
	public class WendaAnswerCallBack extends HCallback.HCacheCallback{

		@Override
		public void onError(CBase c, String cache, Throwable err) throws Exception {
			loadingProgressDialog.dismiss();
			// On a network failure, loading more is disabled, the pending gesture is finished, and
			// the no-internet view is shown with a reload hook.
			wendaAnswerList.setCanLoadMore(false);
			loadMoreAndRefreshComplete();
			wendaListAdapter.setRefreshData(null);
			noInternetView.setVisibility(View.VISIBLE);
			NetTools.createInstance().onReload(new NetRecoverListener() {
				
				@Override
				public void onReload() {
					if(InternetUtil.hasInternet(AskandAnswerDetailActivity.this)){
						if(currentOperation==LOAD_DATA_FINISH){
							// doOnLoadMore increments pageNum again, so it is stepped back first:
							// if page 3 failed, pageNum goes from 3 to 2 and the retry asks for
							// page 3. It is never stepped below 1.
							if(1!=pageNum){
								pageNum--;
							}							
							doOnLoadMore();
						}else if(currentOperation==REFRESH_DATA_FINISH){
							doOnRefresh();
						}else{
							doOnRefresh();
						}
					}else{
						Tools.showToast(AskandAnswerDetailActivity.this, "当前网络不可用，请检查");
					}
				}
			}, noInternetView);
		}
		
		@Override
		public void onSuccess(CBase c, HResp res, String data) {
			loadRADetailData(data);
		}
		
		/**
		 * Reads the code, the optional topic block, the list and the total from the response, then
		 * merges the page into wendaAllList.
		 */
		private void loadRADetailData(String data){
			loadingProgressDialog.dismiss();
			Log.i(TAG, "data-->"+data);
			Gson gson=new Gson();
			try {
				JSONObject wendaJsonObject=new JSONObject(data.toString());
				JSONObject wendalistJsonObject=wendaJsonObject.optJSONObject("data");
				if(((Integer) wendaJsonObject.get("code"))==0){
					
					// When the topic block is present, the server's like and floor counts replace
					// the ones received from the caller.
					if(wendalistJsonObject.has("topic")){
						JSONObject wendaTopicJsonObject=(JSONObject) wendalistJsonObject.get("topic");
						int upNew=(Integer) wendaTopicJsonObject.get("up");
						int floorCountNew=(Integer) wendaTopicJsonObject.get("floorsCount");
						
						cDyItem.setUp(upNew);
						cDyItem.setFloorsCount(floorCountNew);
						updateHeaderData();
						loveCount.setText(""+upNew);
						wendaCount.setText(""+(floorCountNew-1));
					}

					Log.i(TAG, "请求成功");
					ArrayList<DiscussDetail> wendaDataList=gson.fromJson(wendalistJsonObject.get("list").toString(), new TypeToken<ArrayList<DiscussDetail>>(){}.getType());
					sum=(Integer) wendalistJsonObject.get("total");
					getPageSum();
					if(1==pageNum){
						wendaAllList.clear();
					}
					wendaAllList.addAll(wendaDataList);
					// The empty-list footer is inflated at most once, tracked by the footer field,
					// and removed as soon as answers exist.
					if(wendaAllList.size()==0){
						if(null==footer){
							footer=LayoutInflater.from(AskandAnswerDetailActivity.this).inflate(R.layout.discuss_detail_list_footer, null);
							wendaAnswerList.addFooterView(footer);
						}
					}else if(null!=footer){
						wendaAnswerList.removeFooterView(footer);
						footer=null;
					}
					
					wendaListAdapter.setRefreshData(wendaAllList);
					wendaListAdapter.notifyDataSetChanged();
					
					// With a total of 25, pageSum is 3, so loading more stops at page 3. With a
					// total of 0, pageSum is 0 and pageNum is set to 0.
					if(pageNum>=pageSum){
						wendaAnswerList.setCanLoadMore(false);
						pageNum=pageSum;
					}else{
						wendaAnswerList.setCanLoadMore(true);
					}			
					loadMoreAndRefreshComplete();
				}else{
					Log.i(TAG, "请求失败");
					Tools.showToast(AskandAnswerDetailActivity.this, wendaJsonObject.getString("msg"));
					rollBackOnFailure();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				rollBackOnFailure();
				Tools.showToast(AskandAnswerDetailActivity.this, "解析错误"+e.toString());
			}
		}
	}

	/**
	 * Undoes the pageNum increment of a failed load-more so that the next attempt asks for the
	 * same page; pageNum never drops below 1.
	 */
	private void rollBackOnFailure() {
		if(currentOperation==LOAD_DATA_FINISH&&1!=pageNum){
			pageNum--;
		}
		wendaAnswerList.setCanLoadMore(false);
		loadMoreAndRefreshComplete();
	}
	
	private void loadMoreAndRefreshComplete() {
		if(currentOperation==LOAD_DATA_FINISH){
			wendaAnswerList.onLoadMoreComplete();
		}
		if(currentOperation==REFRESH_DATA_FINISH){
			wendaAnswerList.onRefreshComplete();
		}
	}
	
	/**
	 * The page count is worked out only on page 1, as the total divided by ten and rounded up: 25
	 * gives 3, 30 gives 3, 0 gives 0. Later pages keep that value.
	 */
	private void getPageSum() {
		if(1==pageNum){
			if(sum%10==0){
				pageSum=sum/10;
			}else{
				pageSum=sum/10+1;
			}
		}
	}

	/**
	 * The header text views live in the inflated header, not in the activity layout, so they must
	 * be found here before setHeaderData or updateHeaderData use them.
	 */
	private View initHeaderForListView() {
		View rad_aty_header=LayoutInflater.from(this).inflate(R.layout.ra_detail_aty_header, null);
		userName=(TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_username);
		answerDate=(TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_date);
		answerCount=(TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_answer_count);
		answerContent=(TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_content);
		answerTitle=(TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_title);
		answerTag=(TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_tag);
		answerComment=(TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_comment);
		answerLove=(TextView) rad_aty_header.findViewById(R.id.ra_detail_aty_header_love);

		setHeaderData(cDyItem);
		return rad_aty_header;
	}
	
	private void setHeaderData(CDyItem cDyItem) {
		userName.setText(cDyItem.getUname());
		answerDate.setText(cDyItem.getTime());
		answerCount.setText((cDyItem.getFloorsCount()-1)+"回答");
		answerContent.setTextColor(getResources().getColor(R.color.dis_text_color_2));
		answerContent.setLineSpacing(10.4f, 1.0f);
		// HTMLRegex.delHTMLTag strips HTML tags from the message before it is displayed.
		answerContent.setText(HTMLRegex.delHTMLTag(cDyItem.getMsg()));
		answerTitle.setTextColor(getResources().getColor(R.color.dis_text_color_2));
		answerTitle.setText(cDyItem.getName());
		answerContent.setTextColor(getResources().getColor(R.color.dis_text_color_2));
		answerComment.setText("评论（"+(cDyItem.getFloorsCount()-1)+"）");
		answerLove.setText("赞（"+(cDyItem.getUp())+"）");
		answerTag.setText(cDyItem.getTag());
	}
	
	private void setListener() {
		backImg.setOnClickListener(this);
		loveLayout.setOnClickListener(this);
		wendaLayout.setOnClickListener(this);
	}



	private void initView() {
		initTitleBar();
		noInternetView=findViewById(R.id.ra_detail_activity_no_internet);
		wendaAnswerList =(Pull2RefreshListView) findViewById(R.id.ra_detail_activity_wenda_list);
		loveLayout=(LinearLayout) findViewById(R.id.ra_detail_activity_love_layout);
		wendaLayout=(LinearLayout) findViewById(R.id.ra_detail_activity_wenda_layout);
		
		loveCount=(TextView) findViewById(R.id.ra_detail_activity_love_count);
		wendaCount=(TextView) findViewById(R.id.ra_detail_activity_wenda_count);
		loveLabel=(ImageView) findViewById(R.id.ra_detail_activity_love_label);
	}
	
	public void initWendaPullToRefresh(){
		wendaListAdapter=new AQListAdapter(this,courseAuthorId,hasPurchased);
		View header=initHeaderForListView();
		// The header is added before setAdapter, which ListView required on older Android
		// versions.
		wendaAnswerList.addHeaderView(header);
		
		wendaListAdapter.setRefreshData(wendaAllList);
		wendaAnswerList.setAdapter(wendaListAdapter);
		wendaAnswerList.setCanLoadMore(true);
		wendaAnswerList.setCanRefresh(true);
		wendaAnswerList.setAutoLoadMore(true);
		wendaAnswerList.setMoveToFirstItemAfterRefresh(false);
		wendaAnswerList.setDoRefreshOnUIChanged(false);
		wendaAnswerList.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				doOnRefresh();
			}
		});
		
		wendaAnswerList.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				doOnLoadMore();
			}
		});
		
	}
	
	/**
	 * Resets to page 1 so that the callback clears the list, and re-enables loading more, which an
	 * earlier failure may have turned off.
	 */
	private void doOnRefresh() {
		noInternetView.setVisibility(View.GONE);
		wendaAnswerList.setCanLoadMore(true);
		currentOperation=REFRESH_DATA_FINISH;
		pageNum=1;
		Log.i("RADetailActivity", "onRefresh------->"+Config.getDiscussDetailURL(cDyItem.getTid(), "***", pageNum, "desc") );
		H.doGet(Config.getDiscussDetailURL(cDyItem.getTid(), Dysso.getToken(), pageNum, "desc"), new WendaAnswerCallBack());
	}
	
	/**
	 * The page number rises before the request is sent; a failed load is undone by
	 * rollBackOnFailure or by the reload path in onError.
	 */
	private void doOnLoadMore() {
		noInternetView.setVisibility(View.GONE);
		currentOperation=LOAD_DATA_FINISH;
		pageNum++;
		Log.i("RADetailActivity", "onLoadMore--------->"+Config.getDiscussDetailURL(cDyItem.getTid(), "***", pageNum, "desc") );
		H.doGet(Config.getDiscussDetailURL(cDyItem.getTid(), Dysso.getToken(), pageNum, "desc"), new WendaAnswerCallBack());
	}
	
	private void initTitleBar() {
		titleText=(TextView) findViewById(R.id.tittleBarText);
		titleText.setText("问答详情");
		backImg=(ImageView) findViewById(R.id.backImg);
		backImg.setVisibility(View.VISIBLE);
	}

	/**
	 * Back finishes the activity and still passes the key to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Both actions need a valid local session, then the server token check; the like layout uses
	 * operation 2 and the answer layout uses operation 1.
	 */
	@Override
	public void onClick(View view) {
		int viewId=view.getId();
		if(viewId==R.id.backImg){
			this.finish();
		}else if(viewId==R.id.ra_detail_activity_love_layout){
			if(!sso.isSessionValid()){
				Tools.showToast(AskandAnswerDetailActivity.this, "无法点赞，请先登录");
				return;
			}
			int OPERATION=2;
			isTokenVaild(Dysso.getToken(), OPERATION);
		}else if(R.id.ra_detail_activity_wenda_layout==viewId){
			if(!sso.isSessionValid()){
				Tools.showToast(AskandAnswerDetailActivity.this, "无法发表问答，请先登录");
				return;
			}
			int OPERATION=1;
			isTokenVaild(Dysso.getToken(), OPERATION);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches directToPublishMsgAty. The answer is built from the current user
		// and the device's current time, formatted as yyyy-MM-dd HH:mm:ss.
		if ((Activity.RESULT_OK == resultCode)&&(1==requestCode)) {
			String msg=data.getStringExtra("content");
			int tid=data.getIntExtra("tid", 0);
			int pid=data.getIntExtra("pid", 0);
			SsoDataUsr usr =Dysso.getUsrDataObj();
			DiscussDetail detail=new DiscussDetail();
			sentAnswer=detail;
			detail.setUid(Dysso.getUid());
			detail.setuName(usr.getUsr());
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = sDateFormat.format(new Date());
			detail.setTime(date);
			detail.setMsg(msg);
			
			// The answer is inserted only when every answer is already loaded; for example, with
			// floorsCount 4 and three answers in the list, it goes at the top.
			if(wendaAllList.size()==cDyItem.getFloorsCount()-1){
				// 在第一个位置插入数据
				wendaAllList.add(0,detail);
			}

			if(wendaAllList.size()>=0){
				if(footer!=null){
					wendaAnswerList.removeFooterView(footer);
				}
			}
			
			wendaListAdapter.notifyDataSetChanged();

			//更改评论数
			cDyItem.setFloorsCount(cDyItem.getFloorsCount() + 1);
			updateHeaderData();
						
			Log.i(TAG, "comm url---->"+Config.getCommentPublishURL(tid, msg, pid, "DISCUSS", "***"));
			// The publish request uses cDyItem's tid with pid 0 and the type "DISCUSS", not the
			// tid and pid from the result intent.
			H.doGet(Config.getCommentPublishURL(cDyItem.getTid(), msg, 0, "DISCUSS", Dysso.getToken()), commentCallBack);
			
			// Both handlers are told right away with the same position, before the publish result
			// is known; the ask handler receives what=2 here.
			if(CANSENDHANLDER==0){
				if(courseAskHandler!=null){
					Message message=new Message();
					message.what=2;
					message.obj=position;
					courseAskHandler.sendMessage(message);
				}
			}
			
			if(courseDiscussOneHandler!=null){
				Message message=new Message();
				message.what=-1;
				message.obj=position;
				courseDiscussOneHandler.sendMessage(message);
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Copies cDyItem's like and floor counts into all five header and bar views, using the same
	 * floorsCount - 1 rule.
	 */
	private void updateHeaderData() {
		answerComment.setText("评论（" + (cDyItem.getFloorsCount() - 1) + "）");
		answerLove.setText("赞（" + (cDyItem.getUp()) + "）");
		loveCount.setText(""+cDyItem.getUp());
		wendaCount.setText(""+(cDyItem.getFloorsCount()-1));
		answerCount.setText((cDyItem.getFloorsCount()-1)+"回答");
	}

	private void directToPublishMsgAty() {
		Intent pubCommentIntent=new Intent(this,PublishMsgActivity.class);
		pubCommentIntent.putExtra("tid", cDyItem.getTid());
		pubCommentIntent.putExtra("pid", 0);
		pubCommentIntent.putExtra("CDyItem", cDyItem);
		// Request code 1 is what onActivityResult checks for; pid 0 and the whole item are passed
		// along with the tid.
		startActivityForResult(pubCommentIntent, 1);
	}
}
