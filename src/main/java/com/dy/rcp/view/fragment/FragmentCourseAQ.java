/*
 * Shows a course's Q&A entries inside the course detail screen and lets the user join the course
 * from it. lazyLoad runs once the views are bound and the fragment is visible, and it fetches the
 * type=20 entries. Their callback replaces askItemList and then fetches the type=25 entries; that
 * callback appends to the same list, hands it to the adapter and ends the spinner and dialog.
 * Joining goes from the button, or from a login through Token, to purchaseCallBack, which updates
 * hasPurchased, tells a listening activity and reloads the list. A failed fetch swaps in the
 * no-network view, whose retry calls lazyLoad again.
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
 * @desc        课程详情里的答疑fragment
 */
public class FragmentCourseAQ extends LazyFragment {
    private Logger L = LoggerFactory.getLogger(FragmentCourseAQ.class);
    private View rootView;
    /**
     * Set at the end of onCreateView once every view field is bound; lazyLoad does nothing while
     * it is false.
     */
    public boolean isPrepared; // 标志位，标志已初始化完成。
    /**
     * Starts from the hasPurchased intent extra and is rewritten by purchaseCallBack and
     * updateBuyBtn; it decides whether list clicks open a chat and whether the join bar shows.
     */
    public boolean hasPurchased; // 是否已经购买过

    private int courseId;
    /**
     * Read from the uid intent extra and compared with the logged-in user's id; equal values block
     * joining with a toast.
     */
    private int uid;
    private FragmentActivity content;
    private Dysso sso;

    private View noInternetView;
    private LinearLayout topLayout;
    private TextView cdAskTopic;  // 该课程没有答疑

    private ImageView animationLoading; // 加载动画
    private AnimationDrawable animationDrawable;
    private ProgressDialog progressDialog;

    /**
     * Filled by the type=20 callback, which clears it first, and extended by the type=25 callback;
     * the item click listener indexes into it by list position.
     */
    private ArrayList<AskItem> askItemList = new ArrayList<AskItem>(); // 答疑ask数据
    private ListView askLv; // 答疑listview
    private AnswerandQuestionAdapter askAdapter;
    private View askSelectBuy; // 在展示答疑时底部的布局
    private Button askBuyBtn; // 在展示答疑时底部的参与课程按钮



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to 0 and false, so a fragment opened without them requests
        // course 0 and treats the user as not joined.
        courseId = getActivity().getIntent().getIntExtra("courseId", 0);
        uid = getActivity().getIntent().getIntExtra("uid", 0);
        hasPurchased = getActivity().getIntent().getBooleanExtra("hasPurchased",false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept across view recreation; the null checks below
        // likewise bind each view only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_course_detail_ask, container, false);
        }
        // A kept view may still be attached to an earlier container, and Android refuses to add a
        // child that already has a parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // H.CTX is a static field; it gets the application context so that no activity is kept.
        H.CTX = getActivity().getApplicationContext();
        content = getActivity();
        if (sso == null) {
            sso = Dysso.createInstance(getActivity());
        }
        if (animationLoading == null) {
            animationLoading = (ImageView) rootView.findViewById(R.id.loading_animation);
        }
        if (animationDrawable == null) {
            // Relies on the loading ImageView's drawable being an AnimationDrawable; any other
            // drawable makes this cast throw.
            animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
        }
        if (noInternetView == null) {
            noInternetView = rootView.findViewById(R.id.fragment_course_detail_ask_no_internet);
        }
        if (topLayout == null) {
            topLayout = (LinearLayout) rootView.findViewById(R.id.fragment_course_detail_ask_top);
        }
        if (cdAskTopic == null) {
            cdAskTopic = (TextView) rootView.findViewById(R.id.cd_ask_topic);
        }
        cdAskTopic.setText("该课程没有添加答疑");
        // The empty message is hidden on every view creation, so lazyLoad fetches again when the
        // list is still empty.
        cdAskTopic.setVisibility(View.GONE);
        if (askLv == null) {
            askLv = (ListView) rootView.findViewById(R.id.ask_lv);
        }
        askLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                // position maps straight into askItemList, so the list must keep the same order as
                // the data given to the adapter.
                AskItem askItem = askItemList.get(position);   // 获得自己的bean
                if(hasPurchased){
                    // Only the first entry of the teacher array is used, and this local uid
                    // shadows the field.
                    int uid = askItem.getTeacher()[0];
                    int type = askItem.getType();// 类型
                    // Only type 20 items open a chat, and only once hasPurchased is true; other
                    // clicks do nothing.
                    if(type == 20){
                        IM.startChat(content, uid);
                    }
                }
            }
        });
        if (askAdapter == null) {
            askAdapter = new AnswerandQuestionAdapter(content, 1);
        }
        askLv.setAdapter(askAdapter);

        if (askSelectBuy == null) {
            askSelectBuy = rootView.findViewById(R.id.ask_select_Buy);
        }
        if (askBuyBtn == null) {
            askBuyBtn = (Button) rootView.findViewById(R.id.ask_buy_btn);
        }
        askBuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a valid session the user logs in first; the Token subclass then runs the
                // same owner check and join request after login.
                if (!sso.isSessionValid()) {
                    sso.login(content, new Token() {

                    });
                } else {
                    // Joining one's own course is refused on the device before any request is
                    // sent.
                    if(uid == Dysso.getUid()){
                        Tools.showToast(content,"不允许参与自己的课程");
                    }else{
                        H.doGet(Config.getJoinCourseDirectoryURL() + courseId + "&token=" + Dysso.getToken(), purchaseCallBack);
                    }
                }
            }
        });
        // The dialog is created once and reused. reloadAskData shows it and the answer callbacks
        // dismiss it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("数据加载中,请稍等...");
            progressDialog.setIndeterminate(false);
        }
        // Marking ready before calling lazyLoad lets an already visible fragment load at once;
        // otherwise loading waits for a later lazyLoad call.
        isPrepared = true;
        lazyLoad();
        return rootView;
    }

    /**
     * 初始化答疑数据
     */
    @Override
    protected void lazyLoad() {
        // Skips until both the views are bound and the inherited isVisible flag is true.
        if (!isPrepared || !isVisible) {
            return;
        }
        // Restores the normal layout, which the error callbacks hide.
        topLayout.setVisibility(View.VISIBLE);
        noInternetView.setVisibility(View.GONE);
        // Fetches only when nothing is loaded and the empty message is not showing, so returning
        // with data, or after an empty result, sends no request.
        if (askItemList.size() <= 0 && cdAskTopic.getVisibility() != View.VISIBLE) {
            animationLoading.setVisibility(View.VISIBLE);
            animationDrawable.start();
            H.doGet(Config.getCourseReviewsURL() + courseId + "&type=20&token=" + Dysso.getToken(), courseAskOnlineCallBack);
        }
    }

    /**
     * 参与课程之后更新底部参与按钮
     */
    public void updateBuyBtn() {
        // Refreshes the list without the progress dialog or spinner; the type=20 callback then
        // passes the new hasPurchased to the adapter and hides the join bar.
        hasPurchased = true;
        H.doGet(Config.getCourseReviewsURL() + courseId + "&type=20&token=" + Dysso.getToken(), courseAskOnlineCallBack);
    }

    /**
     * 参与课程回调
     */
    protected HCallback.HCacheCallback purchaseCallBack = new HCallback.HCacheCallback() {

        @Override
        public void onError(CBase base, String cache, Throwable error) {
            L.warn("参与课程失败", error);
            Tools.showToast(content, "参与课程失败");
        }

        @Override
        public void onSuccess(CBase base, HResp response, String data) {
            dealData(data);
        }

        public void dealData(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A missing code field throws JSONException, which the catch below handles.
                boolean success = jsonObject.getInt("code") == 0 ? true : false;
                if(success){
                    Tools.showToast(content, "参与课程成功");
                    hasPurchased = true; // 购买成功
                }else{
                    String msg = jsonObject.get("msg").toString();
                    // A failed join still counts as joined when the message is exactly that server
                    // text; any other message sets hasPurchased to false.
                    hasPurchased = msg.equals("你已经参与过这门课程") ? true:false;
                    Tools.showToast(content, msg);
                }
                // The hosting activity is told only when it implements AskBtnClickListener.
                if(hasPurchased&&getActivity() instanceof AskBtnClickListener){
                   ((AskBtnClickListener)getActivity()).updateAskBuyBtn();
                }
                // 重新获取答疑数据
                reloadAskData();

            } catch (JSONException e) {
                L.warn("参与课程失败", e);
                // No reload was started, so the dialog is dismissed here.
                progressDialog.dismiss();
            }
        }
    };

    /**
     * 从server端加载在线答疑数据回调
     */
    protected HCallback.HCacheCallback courseAskOnlineCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onError(CBase base, String cache, Throwable error) {
            L.warn("加载在线答疑数据失败");
            // Stops every loading indicator and replaces the content with the no-network view; the
            // retry goes through lazyLoad, which restores the layout but refetches only if the
            // list is empty and the empty message hidden.
            progressDialog.dismiss();
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
            noInternetView.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);
            NetTools.createInstance().onReload(new NetRecoverListener() {
                @Override
                public void onReload() {
                    // Retries only when a connection is present; otherwise it shows a toast and
                    // the no-network view stays.
                    if (InternetUtil.hasInternet(getActivity())) {
                        lazyLoad();
                    } else {
                        Tools.showToast(getActivity(), "当前网络不可用，请检查");
                    }
                }
            }, noInternetView);
        }

        @Override
        public void onSuccess(CBase base, HResp response, String data) {
            dealData(data);
        }

        public void dealData(String data) {
            Gson gson = new Gson();
            String items = null;
            // Cleared before parsing so a failed or rejected response leaves an empty list rather
            // than old items.
            askItemList.clear();
            try {
                JSONObject jsonObject = new JSONObject(data);
                boolean success = jsonObject.getInt("code") == 0 ? true : false;
                if(success){ // 加载成功
                    // The items array is turned back into a string and parsed again by Gson into
                    // AskItem objects.
                    items = jsonObject.getJSONObject("data").get("items").toString();
                }else{ // 加载失败
                    String msg = jsonObject.get("msg").toString();
                    Tools.showToast(content, msg);
                }
                if (items != null) {
                    ArrayList<AskItem> resultList = gson.fromJson(items, new TypeToken<ArrayList<AskItem>>() {
                    }.getType());
                    askItemList.clear();
                    askItemList.addAll(resultList);
                }
            } catch (Exception e) {
                // Any parse error, including a missing data or items key, is logged and the code
                // below carries on with whatever the list holds.
                L.warn("解析在线答疑数据失败", e);
            }
            // 数据加载成功
            if (askItemList != null && askItemList.size() > 0) {
                // The list and the current hasPurchased go to the adapter, and lookBuy shows the
                // join bar only for users who have not joined.
                askAdapter.changeData(askItemList,hasPurchased);
                askAdapter.notifyDataSetChanged();
                lookBuy();
            }else{
                // With no type=20 items the join bar is hidden.
                askSelectBuy.setVisibility(View.GONE);
                askAdapter.notifyDataSetChanged();
            }
            // The spinner stops here, but the progress dialog stays up until the type=25 request
            // that follows completes, and that request is sent even when this response failed.
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();

            // 加载实时答疑数据
            H.doGet(Config.getCourseReviewsURL() + courseId + "&type=25&token=" + Dysso.getToken(), courseAskRealCallBack);
        }

        /**
         * 根据是否已参与课程显示或隐藏底部参与布局
         */
        public void lookBuy() {
            if (hasPurchased) {
                askSelectBuy.setVisibility(View.GONE);
            } else {
                askSelectBuy.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 从server端加载实时答疑数据回调
     */
    protected HCallback.HCacheCallback courseAskRealCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onError(CBase base, String cache, Throwable error) {
            L.warn("加载实时答疑数据失败");
            // Same recovery as the type=20 error path; type=20 items already in askItemList stay
            // there.
            progressDialog.dismiss();
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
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
        public void onSuccess(CBase base, HResp response, String data) {
            dealData(data);
        }

        public void dealData(String data) {
            Gson gson = new Gson();
            String items = null;
            try {
                JSONObject jsonObject = new JSONObject(data);
                boolean success = jsonObject.getInt("code") == 0 ? true : false;
                if(success){
                    items = jsonObject.getJSONObject("data").get("items").toString();
                }else{
                    String msg = jsonObject.get("msg").toString();
                    Tools.showToast(content, msg);
                }
                // The type=25 entries are appended after the type=20 entries without clearing; for
                // example 3 type=20 items plus 2 here give 5 rows, the first three from type=20.
                // The list only stays free of repeats because the type=20 callback, which clears
                // it, always runs first.
                if (items != null) {
                    ArrayList<AskItem> resultList = gson.fromJson(items, new TypeToken<ArrayList<AskItem>>() {
                    }.getType());
                    // 追加实时答疑数据
                    askItemList.addAll(askItemList.size(),resultList);
                }
            } catch (Exception e) {
                // Failures are logged and the screen still leaves its loading state below.
                L.info("解析实时答疑数据失败");
                L.error(e.getMessage());
                e.printStackTrace();
            }
            // 数据加载成功
            if (askItemList != null && askItemList.size() > 0) {
                askAdapter.changeData(askItemList,hasPurchased);
                askAdapter.notifyDataSetChanged();
                lookBuy();
            }
            // An empty result from both requests shows the no-Q&A message, which also stops
            // lazyLoad from fetching again.
            if(askItemList.size()<1){
                cdAskTopic.setVisibility(View.VISIBLE);
            }
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
            // Closes the dialog opened by reloadAskData; dismissing a dialog that is not showing
            // has no effect.
            progressDialog.dismiss();
        }

        /**
         * 根据是否已参与课程显示或隐藏底部参与布局
         */
        public void lookBuy() {
            if (hasPurchased) {
                askSelectBuy.setVisibility(View.GONE);
            } else {
                askSelectBuy.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 点击参与课程，重新加载答疑数据
     */
    private void reloadAskData() {
        // The dialog stays up through both the type=20 and type=25 requests and is closed by the
        // type=25 callback or by either error callback.
        progressDialog.show();
        H.doGet(Config.getCourseReviewsURL() + courseId + "&type=20&token=" + Dysso.getToken(), courseAskOnlineCallBack);
    }

    /**
     * Implemented by a hosting activity that wants to know when the user has joined;
     * purchaseCallBack calls it only after hasPurchased becomes true.
     */
    public interface AskBtnClickListener{
        public void updateAskBuyBtn();
    }

    /**
     * 登录
     */
    public abstract class Token implements SSOListener {
        @Override
        public void onComplete(SSOHTTP data) {
            // Runs after a successful login and repeats the button's logic with the new token:
            // refuse the user's own course, otherwise send the join request.
            if(uid == Dysso.getUid()){
                Tools.showToast(content, "不允许参与自己的课程");
            }else{
                String url = Config.getJoinCourseDirectoryURL() + courseId + "&token=" + Dysso.getToken();
                H.doGet(url, purchaseCallBack);
            }
        }

        @Override
        public void onCancel() {
        }
    }
}
