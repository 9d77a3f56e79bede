/*
 * Shows one weibo post or course note, passed in the "weibo" intent extra, as a header with its
 * author, time, text and counts, above a paged pull-to-refresh list of its comments fetched newest
 * first. Every list request is answered by listCb, which reads curPageNum and currentOperation
 * (set by loadWeiboNoteData, doOnRefresh or doOnLoadMore just before each request) to decide
 * whether to clear the list, whether load-more stays on and which indicator to close. Liking and
 * commenting are allowed only with a valid session and either hasPurchased or a viewer uid equal
 * to the "uid" extra. A comment is written in PublishMsgActivity, shown locally in
 * onActivityResult and then posted, and addComCb takes it back if the post fails. Both actions
 * also send messages to handlers held by RCPApp, so the calling list screens can update the item
 * at "position".
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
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
import com.dy.rcp.view.adapter.NoteListDetailAdapter;
import com.dy.rcp.view.fragment.FragmentCDyIndexWeibo;
import com.dy.rcp.view.fragment.FragmentCourseNote;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SsoDataUsr;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as the click listener for the back image and the three action layouts; onClick
 * dispatches on the clicked view's id.
 */
public class WeiboNoteDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "WeiboDetailActivity";
    /**
     * 加载下一页数据
     */
    private static final int LOAD_DATA_FINISH = 10;
    /**
     * 刷新数据
     */
    private static final int REFRESH_DATA_FINISH = 11;
    /**
     * 正常情况
     */
    private static final int NORMAL = 12;
    /**
     * loading框
     */
    private ProgressDialog loadingProgressDialog;
    /**
     * Holds LOAD_DATA_FINISH, REFRESH_DATA_FINISH or NORMAL and is set before each list request.
     * listCb reads it to choose which indicator to close and, in onReload, which request to
     * repeat. Under NORMAL, the first load, loadMoreAndRefreshComplete closes neither indicator.
     */
    private int currentOperation;
    /**
     * 数据日志
     */
    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * 标题栏的文字
     */
    private TextView tittleBarText;

    /**
     * 点赞图标
     */
    private ImageView loveIcon;
    /**
     * 列表的头部布局
     */
    private View headerForListView;

    /**
     * 需要显示的当前页
     */
    private int curPageNum = 1;

    /**
     * 每页的条数
     */
    private int pageSize = 12;

    private ImageView backImageView;

    private View noInternetView;

    private Pull2RefreshListView noteDetailListView;

    private LinearLayout commentLayout;

    private LinearLayout loveLayout;

    private TextView loveCount;

    private TextView commentCount;

    private TextView forwardCount;

    private TextView userName;

    private TextView date;

    /**
     * Inflated and added when a successful reply leaves the list empty. listCb removes it and sets
     * it back to null once the list has entries, so a null check tells whether it was created.
     */
    private View footer;

    private TextView weiboContent;

    /**
     * Read from the intent before any view is built. Its floors and up counts are changed locally
     * after a comment or like, and the header is redrawn from them.
     */
    private CDyItem cDyItem;

    private NoteListDetailAdapter noteListDetailAdapter;

    /**
     * Handed to the adapter through setRefreshData. Page 1 replaces its contents, later pages
     * append, and a local comment is inserted at index 0.
     */
    private List<DiscussDetail> noteDataArrayList = new ArrayList<DiscussDetail>();
    // The comment shown before the server has answered, taken back if the post fails.
    private DiscussDetail sentComment;

    /**
     * 应用中心对象
     */
    private RCPApp shareHandler;

    /**
     * 获得登陆的对象
     */
    private Dysso sso;

    /**
     * course note Handler
     */
    private FragmentCourseNote.CourseNoteHandler courseNoteHandler;
    /**
     * course weibo Handler
     */
    private FragmentCDyIndexWeibo.CourseWeiboHandler courseWeiboHandler;

    /**
     * Unlike the other two handlers, this one is sent a message after every like or comment,
     * whatever CANSENDHANLDER and type hold.
     */
    private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;

    /**
     * 0 微博页面过来的
     * 1 笔记页面过来
     */
    private int type;
    /**
     * Index of the item in the calling list, sent as Message.obj so that screen can find the entry
     * to update.
     */
    private int position;

    //  评论列表，倒序加载
    private HCallback.HCacheCallback listCb = new HCallback.HCacheCallback() {
        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            // On failure the dialog is dismissed, load-more is turned off, the indicator is closed
            // and the adapter's data is set to null, before the no-internet view is shown with a
            // reload listener.
            loadingProgressDialog.dismiss();
            noteDetailListView.setCanLoadMore(false);
            loadMoreAndRefreshComplete();
            noteListDetailAdapter.setRefreshData(null);
            noInternetView.setVisibility(View.VISIBLE);
            NetTools.createInstance().onReload(new NetRecoverListener() {
                @Override
                public void onReload() {
                    if (InternetUtil.hasInternet(WeiboNoteDetailActivity.this)) {
                        // doOnLoadMore adds one to the page again, so the failed page is stepped
                        // back first. Example: page 3 failed with curPageNum 3; reload sets it to
                        // 2 and doOnLoadMore requests 3 again. The check keeps the number from
                        // dropping below 1.
                        if (currentOperation == LOAD_DATA_FINISH) {
                            if (1 != curPageNum) {
                                curPageNum = curPageNum - 1;
                            }
                            doOnLoadMore();
                        } else if (currentOperation == REFRESH_DATA_FINISH) {
                            // A failed refresh and a failed first load (NORMAL) are both retried
                            // as a refresh from page 1.
                            doOnRefresh();
                        } else {
                            doOnRefresh();
                        }
                    } else {
                        Tools.showToast(WeiboNoteDetailActivity.this, "当前网络不可用，请检查");
                    }
                }
            }, noInternetView);

        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            loadingProgressDialog.dismiss();
            Gson gson = new Gson();
            try {
                // The reply is expected to be an object with "code" and a "data" object holding
                // "list" and "total". A missing field or a code that is not an Integer throws and
                // ends in the catch below.
                JSONObject wenda_JsonObject = new JSONObject(data);
                JSONObject wendalist_JsonObject = wenda_JsonObject.optJSONObject("data");
                // Only code 0 changes the list. Any other code or an unreadable reply keeps the
                // list, closes the pull or load indicator and turns load-more off until a refresh.
                if (((Integer) wenda_JsonObject.get("code")) == 0) {
                    Log.i(TAG, "请求成功");
                    List<DiscussDetail> wendaDataList = null;
                    wendaDataList = gson.fromJson(wendalist_JsonObject.get("list").toString(), new TypeToken<List<DiscussDetail>>() {
                    }.getType());
                    int total = wendalist_JsonObject.getInt("total");
                    // Page 1, from the first load or a refresh, replaces the list; any later page
                    // is appended to it.
                    if (curPageNum == 1) {// 刷新
                        noteDataArrayList.clear();
                    }
                    noteDataArrayList.addAll(wendaDataList);
                    // An empty result on page 1 shows the empty-list footer once; any non-empty
                    // list removes it.
                    if (noteDataArrayList.size() == 0) {
                        if (footer == null) {
                            footer = LayoutInflater.from(WeiboNoteDetailActivity.this).inflate(R.layout.discuss_detail_list_footer, null);
                            noteDetailListView.addFooterView(footer);
                        }
                    } else if (footer != null) {
                        noteDetailListView.removeFooterView(footer);
                        footer = null;
                    }
                    // Load-more stays on while fewer than total items can have been shown.
                    // Example: pageSize 12, total 30; page 2 gives 24 < 30, so it stays on, and
                    // page 3 gives 36 >= 30, so it turns off.
                    if ((curPageNum * pageSize) >= total) { // 已经全部加载完毕，不能点击加载更多
                        noteDetailListView.setCanLoadMore(false);
                    } else {
                        noteDetailListView.setCanLoadMore(true);
                    }
                    // The same list object is handed to the adapter on every success, then the
                    // view is told the data changed.
                    noteListDetailAdapter.setRefreshData(noteDataArrayList);
                    noteListDetailAdapter.notifyDataSetChanged();
                    loadMoreAndRefreshComplete();
                } else {
                    noteDetailListView.setCanLoadMore(false);
                    loadMoreAndRefreshComplete();
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
                noteDetailListView.setCanLoadMore(false);
                loadMoreAndRefreshComplete();
            }
        }
    };

    /**
     * 发布评论的回调
     */
    protected HCallback.HCacheCallback addComCb = new HCallback.HCacheCallback() {

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            // A transport failure means the comment was not saved, so the entry shown in
            // onActivityResult is taken back.
            Tools.showToast(getApplicationContext(), "当前网络不可用，请检查");
            takeBackComment();
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            Log.i("AAAAA", "评价成功");
            logger.info("评价:" + data);
            // Code 0 leaves the local comment in place; any other code removes it after the toast.
            if ((Integer) new JSONObject(data).get("code") != 0) {
                Tools.showToast(WeiboNoteDetailActivity.this, "发送失败");
                takeBackComment();
            }
        }
    };

    /** Takes back what onActivityResult showed for a comment that was not saved. */
    private void takeBackComment() {
        // Undoes both steps of onActivityResult: removes the entry held in sentComment and takes
        // back the +1 on the floors count, then redraws the header and the list.
        noteDataArrayList.remove(sentComment);
        cDyItem.setFloorsCount(cDyItem.getFloorsCount() - 1);
        updateHeaderData();
        noteListDetailAdapter.notifyDataSetChanged();
    }

    protected HCallback.HCacheCallback upDownCb = new HCallback.HCacheCallback() {

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            Tools.showToast(getApplicationContext(), "当前网络不可用，请检查");
        }

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            Log.i("AAAAA", "点赞成功");
            // Code 1 means this post was already liked and only a toast is shown. Code 0 adds one
            // to the up count and redraws the header. Any other code does nothing.
            int code = (Integer) new JSONObject(data.toString()).get("code");
            //若点过赞,则不能再赞
            if (1 == code) {
                Tools.showToast(WeiboNoteDetailActivity.this, "已赞过");
            } else if (code == 0) {
                cDyItem.setUp(cDyItem.getUp() + 1);
                updateHeaderData();
                Tools.showToast(WeiboNoteDetailActivity.this, "点赞成功");
            }
        }
    };



    /**
     * 为0时才向微博或笔记列表界面的Handler发送消息
     */
    private int CANSENDHANLDER;

    /**
     * 标注是否是购买课程,默认为false
     */
    private boolean hasPurchased;

    /**
     * Compared with Dysso.getUid(); when they match, the viewer may like and comment even if
     * hasPurchased is false.
     */
    private int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate. requestWindowFeature must come before
        // setContentView, and setFeatureInt with the custom title layout comes after it.
        setTheme(R.style.RcpTheme);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.weibo_detail_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);
        sso = Dysso.createInstance(getApplicationContext());
        // The H client is given the application context here, before the first request is sent
        // from loadWeiboNoteData.
        H.CTX = getApplicationContext();
        loadingProgressDialog = new ProgressDialog(WeiboNoteDetailActivity.this);
        loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingProgressDialog.setMessage("数据加载中，请稍等.....");
        loadingProgressDialog.setIndeterminate(false);
        //type 0 微博页面过来的
        //type 1 笔记页面过来
        type = getIntent().getIntExtra("type", 0);
        // All extras are read before initView, because initTitleBar reads type and the list header
        // reads cDyItem.
        position = getIntent().getIntExtra("position", 0);
        cDyItem = (CDyItem) getIntent().getSerializableExtra("weibo");
        uid = getIntent().getIntExtra("uid", 0);
        CANSENDHANLDER = getIntent().getIntExtra("CANSENDHANLDER", 0);
        hasPurchased = getIntent().getBooleanExtra("hasPurchased", false);
        // initView must run first, since initWendaPullToRefresh uses the list view it finds and
        // setListener uses the layouts it finds.
        initView();
        initWendaPullToRefresh();
        shareHandler = (RCPApp) getApplication();
        //course note 界面的handler
        courseNoteHandler = shareHandler.getHandler();
        //course weibo 界面的handler
        courseWeiboHandler = shareHandler.getWeiboHandler();
        courseDiscussOneHandler = shareHandler.getCourseDiscussOneHandler();
        setListener();
        // The like icon starts from the item's liked flag; after that only a successful click in
        // onClick changes it.
        if (cDyItem.getIsUp()) {
            loveIcon.setImageDrawable(getResources().getDrawable(R.drawable.love_press));
        } else {
            loveIcon.setImageDrawable(getResources().getDrawable(R.drawable.love_normal));
        }
        // Requests page 1 with the progress dialog shown.
        loadWeiboNoteData();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * NORMAL tells listCb to close no pull indicator; the dialog shown here is dismissed in both
     * of listCb's paths.
     */
    private void loadWeiboNoteData() {
        loadingProgressDialog.show();
        currentOperation = NORMAL;
        curPageNum = 1;
        H.doGet(Config.getDiscussDetailURL(cDyItem.getTid(), Dysso.getToken(), curPageNum, "desc"), listCb);
    }

    private void initWendaPullToRefresh() {
        Log.i("AAAAA", "initWendaPullToRefresh");
        noteListDetailAdapter = new NoteListDetailAdapter(getApplicationContext());
        // The header is built before the adapter is set, so it sits above the comment rows.
        View header = initHeaderForListView();
        noteDetailListView.addHeaderView(header);
        noteDetailListView.setAdapter(noteListDetailAdapter);
        noteDetailListView.setCanLoadMore(true);
        noteDetailListView.setCanRefresh(true);
        noteDetailListView.setAutoLoadMore(true);
        noteDetailListView.setMoveToFirstItemAfterRefresh(false);
        noteDetailListView.setDoRefreshOnUIChanged(false);
        noteDetailListView.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doOnRefresh();
            }
        });
        noteDetailListView.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                doOnLoadMore();
            }
        });
    }

    /**
     * The page number goes up before the request; on failure, onReload steps it back before
     * calling here again.
     */
    private void doOnLoadMore() {
        noInternetView.setVisibility(View.GONE);
        curPageNum = curPageNum + 1;
        currentOperation = LOAD_DATA_FINISH;
        H.doGet(Config.getDiscussDetailURL(cDyItem.getTid(), Dysso.getToken(), curPageNum, "desc"), listCb);
    }

    /**
     * Load-more is switched back on here because an error, a non-zero code or the last page turns
     * it off in listCb.
     */
    private void doOnRefresh() {
        noInternetView.setVisibility(View.GONE);
        noteDetailListView.setCanLoadMore(true);
        curPageNum = 1;
        currentOperation = REFRESH_DATA_FINISH;
        H.doGet(Config.getDiscussDetailURL(cDyItem.getTid(), Dysso.getToken(), curPageNum, "desc"), listCb);

    }

    private void setListener() {
        // forwardLayout is declared below but assigned in initView, so this has to run after
        // initView.
        forwardLayout.setOnClickListener(this);
        loveLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
    }

    /**
     * 转发布局
     */
    private LinearLayout forwardLayout;

    private void initView() {
        initTitleBar();
        noInternetView = findViewById(R.id.weibo_detail_activity_no_internet);
        noteDetailListView = (Pull2RefreshListView) findViewById(R.id.weibo_detail_activity_weibo_list);
        forwardLayout = (LinearLayout) findViewById(R.id.weibo_detail_activity_forward_layout);
        loveLayout = (LinearLayout) findViewById(R.id.weibo_detail_activity_love_layout);
        commentLayout = (LinearLayout) findViewById(R.id.weibo_detail_activity_comment_layout);
        loveIcon = (ImageView) findViewById(R.id.weibo_detail_activity_love_label);
    }

    /**
     * 给listview 初始化头部
     */
    private View initHeaderForListView() {

        headerForListView = LayoutInflater.from(this).inflate(R.layout.weibo_detail_aty_header, null);
        userName = (TextView) headerForListView.findViewById(R.id.weibo_detail_aty_header_username);
        date = (TextView) headerForListView.findViewById(R.id.weibo_detail_aty_header_date);
        weiboContent = (TextView) headerForListView.findViewById(R.id.weibo_detail_aty_header_content);
        commentCount = (TextView) headerForListView.findViewById(R.id.weibo_detail_aty_header_comment_count);
        loveCount = (TextView) headerForListView.findViewById(R.id.weibo_detail_aty_header_love_count);
        forwardCount = (TextView) headerForListView.findViewById(R.id.weibo_detail_aty_header_forward_count);
        setHeaderData(cDyItem);
        return headerForListView;

    }

    /**
     * 更新头部的值
     */
    private void updateHeaderData() {
        // Uses the same formula as setHeaderData, floors count minus one, so a floors count of 5
        // shows 4.
        commentCount.setText((cDyItem.getFloorsCount() - 1) + "");
        loveCount.setText("" + cDyItem.getUp());
    }

    /**
     * 填充头部数据
     *
     * @param cDyItem
     */
    private void setHeaderData(CDyItem cDyItem) {
        userName.setText(cDyItem.getUname());
        date.setText(cDyItem.getTime());
        weiboContent.setText(HTMLRegex.delHTMLTag(cDyItem.getMsg()));
        commentCount.setText((cDyItem.getFloorsCount() - 1) + "");
        loveCount.setText(cDyItem.getUp() + "");
        // The forward count is always shown as "0"; tapping forward only shows a toast.
        forwardCount.setText("0");
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        tittleBarText = (TextView) findViewById(R.id.tittleBarText);
        // type 0 gives the weibo title; any other value gives the note title.
        if (type == 0) {
            tittleBarText.setText("微博详情");
        } else {
            tittleBarText.setText("笔记详情");
        }

        backImageView = (ImageView) findViewById(R.id.backImg);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(this);
    }

    /**
     * 切换loading
     */
    private void loadMoreAndRefreshComplete() {
        // Only the indicator matching the current operation is closed; NORMAL matches neither
        // branch.
        if (currentOperation == LOAD_DATA_FINISH) {
            noteDetailListView.onLoadMoreComplete();
        }

        if (currentOperation == REFRESH_DATA_FINISH) {
            noteDetailListView.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (vid == R.id.backImg) {// 返回
            finish();
        } else if (vid == R.id.weibo_detail_activity_forward_layout) {// 转发
            Tools.showToast(getApplicationContext(), "转发~");
        } else if (vid == R.id.weibo_detail_activity_love_layout) {// 赞
            // Checks run in order: a valid session, then a purchase or ownership by uid; only when
            // both pass is the like sent.
            if (!sso.isSessionValid()) {
                Tools.showToast(WeiboNoteDetailActivity.this, "无法点赞，请先登录");
            } else if (!hasPurchased && uid != Dysso.getUid()) {
                Tools.showToast(getApplicationContext(), "请先参与课程");
            } else {//可以点赞
                //往微博列表界面或笔记列表界面发送数据
                Message message = new Message();
                // what 1 with the position goes to the weibo or note list handler, picked by type,
                // and only when CANSENDHANLDER is 0.
                message.what = 1;
                message.obj = position;
                if (CANSENDHANLDER == 0) {
                    if (courseWeiboHandler != null && type == 0) {
                        courseWeiboHandler.sendMessage(message);
                    }
                    if (courseNoteHandler != null && type == 1) {
                        courseNoteHandler.sendMessage(message);
                    }
                }
                if (courseDiscussOneHandler != null) {
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = position;
                    courseDiscussOneHandler.sendMessage(msg);
                }

                // The icon is set to pressed before the server replies; upDownCb changes only the
                // count and the toast.
                loveIcon.setImageDrawable(getResources().getDrawable(R.drawable.love_press));
                H.doGet(Config.UpAndDownURL(cDyItem.getTid(), "UP", "TOPIC", Dysso.getToken()), upDownCb);
            }
        } else if (vid == R.id.weibo_detail_activity_comment_layout) {// 评论布局
            //首先判断用户有互联网，其次判断用户是否登录,再判断用户是否参与课程
            if (!InternetUtil.hasInternet(this)) {
                Tools.showToast(this, "当前网络不可用，请检查");
                return;
            }
            // Both checks return or fall through to nothing, so PublishMsgActivity opens only for
            // a logged-in viewer who took part or owns the post.
            if (!sso.isSessionValid()) {
                Tools.showToast(WeiboNoteDetailActivity.this, "无法评论，请先登录");
                return;
            } else if (!hasPurchased && uid != Dysso.getUid()) {//	未参与课程
                Tools.showToast(getApplicationContext(), "请先参与课程");
            } else {//登录了，参与了课程，进行评论
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), PublishMsgActivity.class);
                intent.putExtra("tid", cDyItem.getTid());
                intent.putExtra("pid", 0);
                // Request code 1 is the only one that onActivityResult handles.
                startActivityForResult(intent, 1);
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, including a cancelled publish screen, goes straight to super.
        if (resultCode == RESULT_OK && requestCode == 1) {
            String msg = data.getStringExtra("content");
            // tid and pid come back from PublishMsgActivity, 0 if absent, and are used in the post
            // URL in place of cDyItem's values.
            int tid = data.getIntExtra("tid", 0);
            int pid = data.getIntExtra("pid", 0);

            SsoDataUsr usr = Dysso.getUsrDataObj();
            DiscussDetail detail = new DiscussDetail();
            // Only the latest local comment is kept here for addComCb to take back.
            sentComment = detail;
            detail.setUid(Dysso.getUid());
            detail.setuName(usr.getUsr());
            // The time is the device's current local time, written as yyyy-MM-dd HH:mm:ss.
            detail.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            detail.setMsg(msg);
            // Inserted at index 0 because the list is fetched in "desc" order. It is added locally
            // before the post is sent, so it shows at once; addComCb takes it back if the post fails.
            noteDataArrayList.add(0, detail);
            //更新头部
            cDyItem.setFloorsCount(cDyItem.getFloorsCount() + 1);
            // The header shows the count that now includes the new comment; takeBackComment
            // reverses it.
            updateHeaderData();
            if (noteDataArrayList.size() >= 0 && footer != null) {
                noteDetailListView.removeFooterView(footer);
            }
            noteListDetailAdapter.notifyDataSetChanged();
            String ptype = "";
            // type 0 posts as "WEIBO"; any other value posts as "NOTE".
            if (type == 0) {
                ptype = "WEIBO";
            } else {
                ptype = "NOTE";
            }
            // The post is sent only after the list and header already show the comment; its reply
            // goes to addComCb.
            H.doPost(Config.getCommentPublishURL(tid, msg, pid, ptype, Dysso.getToken()), addComCb);
            Message message = new Message();
            // what 2 with the position marks a new comment for the list screens, under the same
            // CANSENDHANLDER and type checks as a like.
            message.what = 2;
            message.obj = position;
            if (CANSENDHANLDER == 0) {
                if (courseWeiboHandler != null && type == 0) {
                    courseWeiboHandler.sendMessage(message);
                }
                if (courseNoteHandler != null && type == 1) {
                    courseNoteHandler.sendMessage(message);
                }
            }
            if (courseDiscussOneHandler != null) {
                Message msg1 = new Message();
                msg1.what = -1;
                msg1.obj = position;
                courseDiscussOneHandler.sendMessage(msg1);
            }
        }
        // super is called for every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
