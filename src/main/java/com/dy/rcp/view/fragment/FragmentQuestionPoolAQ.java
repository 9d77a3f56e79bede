/*
 * Shows a question bank's Q&A list and lets the user join the bank. onCreate reads the bank id and
 * owner id from the hosting activity's intent, and onCreateView wires the views and calls
 * lazyLoad. lazyLoad runs only once the views are prepared and the fragment is visible. Loading
 * makes two requests in a row: the online answers (type=20) fill the shared askItemList, and their
 * callback then requests the real-time answers (type=25), which are appended to the same list. The
 * join button, directly or after login through Token, sends a join request whose callback sets
 * hasPurchased and reloads the list.
 */
package com.dy.rcp.view.fragment;

import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.msl.IM;
import com.dy.rcp.bean.AskItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.AnswerandQuestionAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 题库答疑页面
 */
public class FragmentQuestionPoolAQ extends LazyFragment {
    private Logger L = LoggerFactory.getLogger(FragmentQuestionPoolAQ.class);
    private ProgressDialog progressDialog;
    /**
     * Read from the intent extra "courseId" and inserted into both the Q&A list URL and the join
     * URL.
     */
    private int qbId;//题库id
    /**
     * Compared with the logged-in user's id so that an owner cannot join their own bank.
     */
    private int uid;//题库所有者
    private LinearLayout topLayout;//顶部
    private Button askBuyBtn;//参与题库按钮
    private View askSelectBuy;//参与题库区域
    private ListView askLv;//问答的列表
    private FragmentActivity context;
    private Dysso sso;
    private TextView cdAskTopic;//本题库暂无答疑相关数据
    private ImageView animationLoading;
    private AnimationDrawable animationDrawable;
    /**
     * Shared by both list callbacks and the item click handler, so a clicked position indexes the
     * same list the adapter was given.
     */
    private ArrayList<AskItem> askItemList = new ArrayList<AskItem>();
    private AnswerandQuestionAdapter askAdapter;
    private View rootView;
    /**
     * Set in every onCreateView and cleared by the first loadAskData, so only that first load
     * shows the loading animation.
     */
    private boolean isInit;//第一次进来

    private View noInternetView;//没有网络的布局

    //用户是否已参与题库
    public boolean hasPurchased;

    /**
     * Set at the end of onCreateView; lazyLoad returns early until it is true, because it touches
     * views that are looked up there.
     */
    public boolean isPrepared;//标志位，标志已经初始化完成。

    //参与题库回调
    protected HCallback.HCacheCallback purchaseCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase cBase, HResp hResp, String data) throws Exception {
            dealData(data);
        }

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            Tools.showToast(getActivity(), "参与课程失败");
        }

        // Code 0 counts as a successful join. Any other code shows the server message, and
        // hasPurchased becomes true only when that message is exactly the "already joined" text.
        public void dealData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 0) {
                    Tools.showToast(context, "参与课程成功");
                    hasPurchased = true;
                } else {
                    String msg = jsonObject.get("msg").toString();
                    hasPurchased = msg.equals("你已经参与过这门课程");
                    Tools.showToast(context, msg);
                }
                // Only a confirmed join tells the host activity, and only if it implements
                // QBQaBtnClickListener.
                if (hasPurchased) {
                    if (getActivity() instanceof QBQaBtnClickListener) {
                        ((QBQaBtnClickListener) getActivity()).updateQABuyBtn();
                    }
                }
                // The list is reloaded after every join response that parses, so the adapter gets
                // the new hasPurchased flag and the buy area is shown or hidden again.
                loadAskData();
            } catch (JSONException e) {
                L.warn("参与课程失败", e);
            }
            progressDialog.dismiss();
        }
    };

    //在线答疑网络回调
    protected HCallback.HCacheCallback courseAskOnlineCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase cBase, HResp hResp, String data) throws Exception {
            dealData(data);
        }

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            // On a failed online request the loader and top layout are hidden and the no-network
            // view is shown. The real-time request is never sent, because that request is made
            // only from dealData.
            L.warn("加载在线答疑数据失败");
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
            topLayout.setVisibility(View.GONE);
            noInternetView.setVisibility(View.VISIBLE);
            NetTools.createInstance().onReload(new NetRecoverListener() {
                @Override
                public void onReload() {
                    // The reload re-enters lazyLoad, which hides the no-network view and restarts
                    // the whole two-step load.
                    if (InternetUtil.hasInternet(getActivity())) {
                        lazyLoad();
                    } else {
                        Tools.showToast(getActivity(), "当前网络不可用，请检查");
                    }
                }
            }, noInternetView);
        }

        // Starts a fresh list for each load. It hands the items to the adapter with the current
        // purchase flag, hides the loader, and then starts the real-time request, whatever this
        // response contained.
        public void dealData(String data) {
            String items = null;
            Gson gson = new Gson();
            // Clearing here keeps a reload after joining from duplicating items, since the
            // real-time step only appends.
            askItemList.clear();
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 0) {
                    JSONObject item = jsonObject.getJSONObject("data");
                    items = item.get("items").toString();
                } else {
                    String msg = jsonObject.get("msg").toString();
                    Tools.showToast(context, msg);
                }
                if (items != null) {//在线答疑
                    ArrayList<AskItem> resultList = gson.fromJson(items, new TypeToken<ArrayList<AskItem>>() {
                    }.getType());
                    // On an error code or a parse failure the list stays empty, and the real-time
                    // request below still goes out.
                    askItemList.clear();
                    askItemList.addAll(resultList);
                }
            } catch (Exception e) {
                L.warn("解析在线答疑数据失败", e);
            }
            if (askItemList != null && askItemList.size() > 0) {
                askAdapter.changeData(askItemList, hasPurchased);
                askAdapter.notifyDataSetChanged();
                lookBuy();
            } else {
                // With no online items the join area is hidden. The real-time step can show it
                // again if it adds items.
                askSelectBuy.setVisibility(View.GONE);
                askAdapter.notifyDataSetChanged();
            }
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
            // The same list URL with type=25 fetches the real-time answers; it is sent only after
            // the online list is in place, so those answers end up after it.
            H.doGet(Config.getCourseReviewsURL() + qbId + "&type=25&token=" + Dysso.getToken(), courseAskRealCallBack);
        }

        public void lookBuy() {
            if (hasPurchased) {//已经买过就不显示购买按钮
                askSelectBuy.setVisibility(View.GONE);
            } else {
                askSelectBuy.setVisibility(View.VISIBLE);
            }
        }
    };

    //实时答疑网络回调
    protected HCallback.HCacheCallback courseAskRealCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase cBase, HResp hResp, String data) throws Exception {
            dealData(data);
        }

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            L.warn("加载实时答疑数据失败");
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
            topLayout.setVisibility(View.GONE);
            noInternetView.setVisibility(View.VISIBLE);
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

        // Unlike the online step, this never clears the list. Items are added after whatever the
        // online step left there.
        public void dealData(String data) {
            String items = null;
            Gson gson = new Gson();
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("code") == 0) {
                    JSONObject item = jsonObject.getJSONObject("data");
                    items = item.get("items").toString();
                } else {
                    String msg = jsonObject.get("msg").toString();
                    Tools.showToast(context, msg);
                }
                if (items != null) {
                    ArrayList<AskItem> resultList = gson.fromJson(items, new TypeToken<ArrayList<AskItem>>() {
                    }.getType());
                    // Inserting at size() keeps the online answers first. For example, 3 online
                    // plus 2 real-time items give positions 0 to 4, in that order.
                    askItemList.addAll(askItemList.size(), resultList);
                }
            } catch (Exception e) {
                L.info("解析实时答疑数据失败");
                e.printStackTrace();
            }
            if (askItemList != null && askItemList.size() > 0) {
                askAdapter.changeData(askItemList, hasPurchased);
                askAdapter.notifyDataSetChanged();
                lookBuy();
            }
            // The empty-bank message is shown only after both steps have run and the combined list
            // is still empty.
            if (askItemList.size() < 1) {
                cdAskTopic.setText("该题库没有添加答疑");
                cdAskTopic.setVisibility(View.VISIBLE);
            }
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
        }

        public void lookBuy() {
            if (hasPurchased) {//已经买过就不显示购买按钮
                askSelectBuy.setVisibility(View.GONE);
            } else {
                askSelectBuy.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras default to 0 when the intent does not carry them.
        qbId = getActivity().getIntent().getIntExtra("courseId",0);
        uid = getActivity().getIntent().getIntExtra("uid", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls. Each view field below is looked up
        // only while it is still null.
        if (rootView == null) {
            //加载布局
            rootView = inflater.inflate(R.layout.fragment_course_detail_ask, container, false);
        }
        // A reused root view may still be attached to its old container. Adding it again without
        // removing it first would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        isInit = true;
        H.CTX = getActivity().getApplicationContext();
        context = getActivity();
        if (sso == null) {
            sso = Dysso.createInstance(getActivity());
        }
        if (noInternetView == null) {//网络错误布局
            noInternetView = rootView.findViewById(R.id.fragment_course_detail_ask_no_internet);
        }

        if (topLayout == null) {//问答界面顶层布局
            topLayout = (LinearLayout) rootView.findViewById(R.id.fragment_course_detail_ask_top);
        }
        if (animationLoading == null) {//加载动画
            animationLoading = (ImageView) rootView.findViewById(R.id.loading_animation);
        }
        // The drawable is fetched again on every call, even when the ImageView is reused.
        animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
        if (cdAskTopic == null) {//无答疑数据提示
            cdAskTopic = (TextView) rootView.findViewById(R.id.cd_ask_topic);
        }
        cdAskTopic.setVisibility(View.GONE);
        if (askLv == null) {//提问列表
            askLv = (ListView) rootView.findViewById(R.id.ask_lv);
        }
        askLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击列表中的问答条目与老师聊天

                AskItem askItem = askItemList.get(position);
                // A tap opens a chat with the item's first teacher id only for a user who has
                // joined, and only for online (type 20) items. Taps on real-time items and taps by
                // users who have not joined do nothing.
                if (hasPurchased) {
                    int uid = askItem.getTeacher()[0];
                    if (askItem.getType() == 20) {
                        IM.startChat(context, uid);
                    }
                }
            }
        });
        if (askAdapter == null) {//提问适配器
            askAdapter = new AnswerandQuestionAdapter(context, 2);
        }
        askLv.setAdapter(askAdapter);
        if (askSelectBuy == null) {//参与题库区域
            askSelectBuy = rootView.findViewById(R.id.ask_select_Buy);
        }
        if (askBuyBtn == null) {
            askBuyBtn = (Button) rootView.findViewById(R.id.ask_buy_btn);
        }

        askBuyBtn.setText("参与该题库");
        askBuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a valid session the user is sent to login. Token.onComplete then repeats
                // the owner check and the join request.
                if (!sso.isSessionValid()) {
                	sso.login(context, new Token() {});
                } else {
                    if (uid == Dysso.getUid()) {
                        Tools.showToast(context, "不允许参与自己的题库");
                    } else {
                        H.doGet(Config.getJoinCourseDirectoryURL() + qbId + "&token="
                                + Dysso.getToken(), purchaseCallBack);
                    }
                }
            }
        });

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("数据加载中,请稍等...");

        progressDialog.setIndeterminate(false);
        // The flag must be set before this call, or lazyLoad would return without loading
        // anything.
        isPrepared = true;
        lazyLoad();
        return rootView;
    }

    @Override
    protected void lazyLoad() {
        // The isVisible check is inherited from LazyFragment, so a fragment that is not visible
        // loads nothing until lazyLoad is called again.
        if (!isPrepared || !isVisible) {
            return;
        }
        topLayout.setVisibility(View.VISIBLE);
        noInternetView.setVisibility(View.GONE);
        // Every lazyLoad resets the purchase state from the intent extra, which defaults to false.
        // A join confirmed in purchaseCallBack is kept only until the next lazyLoad.
        hasPurchased = getActivity().getIntent().getBooleanExtra("hasPurchased", false);
        loadAskData();
    }

    //问答数据加载
    public void loadAskData() {
        // Both branches send the same type=20 request. Only the first load after onCreateView also
        // shows and starts the loading animation.
        if (isInit) {
            animationLoading.setVisibility(View.VISIBLE);
            animationDrawable.start();
            H.doGet(Config.getCourseReviewsURL() + qbId + "&type=20&token=" + Dysso.getToken(), courseAskOnlineCallBack);
            isInit = false;
        } else {
            H.doGet(Config.getCourseReviewsURL() + qbId + "&type=20&token=" + Dysso.getToken(), courseAskOnlineCallBack);
        }
    }

    /**
     * A host activity can implement this to refresh its own join button once a join is confirmed.
     */
    public interface QBQaBtnClickListener {
        public void updateQABuyBtn();
    }

    /**
     * Login listener for the join button. A successful login goes straight on to the join request,
     * and onCancel does nothing.
     */
    public abstract class Token implements SSOListener {

		@Override
		public void onComplete(SSOHTTP data) {
			// Same owner check as the click handler, run against the uid of the user who has just
			// logged in.
			if (uid == Dysso.getUid()) {
                Tools.showToast(context, "不允许参与自己的题库");
            } else {
                H.doGet(Config.getJoinCourseDirectoryURL() + qbId + "&token="
                        + Dysso.getToken(), purchaseCallBack);
            }
		}

		@Override
		public void onCancel() {
			
		}
    	
    }
}
