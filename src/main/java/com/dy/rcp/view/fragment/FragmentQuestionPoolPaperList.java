/*
 * Shows a question bank's papers in a list and lets a signed-in user join the bank. onCreate reads
 * the bank and owner ids from the hosting activity's intent. onCreateView builds or reuses the
 * view, wires the join button and calls lazyLoad, which fetches the paper list only when the view
 * exists and the fragment is visible. qbTestListCallBack parses the reply into testItemList, gives
 * it to the adapter with hasPurchased, and picks whether the join button or the empty tip shows.
 * The join button, or Token after a login, sends the join request; purchaseCallBack then updates
 * hasPurchased, notifies a host implementing QBPaperListBtnClickListener and reloads the list.
 */
package com.dy.rcp.view.fragment;

import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.bean.QBTestItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.QuestionPoolPaperListAdapter;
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

public class FragmentQuestionPoolPaperList extends LazyFragment {
    private Logger L = LoggerFactory.getLogger(FragmentQuestionPoolPaperList.class);
    private ListView test_lv;
    private QuestionPoolPaperListAdapter testAdapter;
    private ArrayList<QBTestItem> testItemList = new ArrayList<QBTestItem>();
    /**
     * Checked by onResume to decide on a refetch; onCreateView and onResume both clear it.
     */
    private Boolean isLoad = false;
    private TextView qbTip;
    private Button qb_test_gobtn;
    private ProgressDialog progressDialog;
    private ImageView animation_loading;
    private AnimationDrawable animationDrawable;
    private Dysso sso;
    private int qbId, qbBankid;
    private LinearLayout topLayout;
    private View noInternetView;
    private View rootView;
    /**
     * Owner uid from the intent, compared with the signed-in user's uid so the owner cannot join
     * their own bank.
     */
    private int uid;
    private FragmentActivity context;
    /**
     * True from view creation until the first list request, so only that request shows the loading
     * animation.
     */
    private boolean isInit;
    /**
     * Set once onCreateView has found the views; lazyLoad does nothing before that, so it never
     * touches null widgets.
     */
    public boolean isPrepared;
    /**
     * Whether the user has joined the bank: read from the intent in lazyLoad, set by
     * purchaseCallBack, passed to the adapter and used to choose between join button and tip.
     */
    public boolean hasPurchased;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which goes into the request URLs as is.
        qbId = getActivity().getIntent().getIntExtra("courseId", 0);
        uid = getActivity().getIntent().getIntExtra("uid", 0);
        qbBankid = getActivity().getIntent().getIntExtra("bankId", 0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view and each widget found in it are kept across view rebuilds, so every
        // lookup below runs only while its field is still null.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_qb_detail_test, container, false);
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Makes the next loadTitleData call show the loading animation again for the rebuilt view.
        isInit = true;
        isLoad = false;
        // The shared request context is set to the application context every time the view is
        // built.
        H.CTX = getActivity().getApplicationContext();
        context = getActivity();
        if (sso == null) {
            sso = Dysso.createInstance(getActivity());
        }

        if (noInternetView == null) {
            noInternetView = rootView.findViewById(R.id.fragment_qb_detail_test_no_internet);
        }

        if (topLayout == null) {
            topLayout = (LinearLayout) rootView.findViewById(R.id.fragment_qb_detail_test_top);
        }

        if (animation_loading == null) {
            animation_loading = (ImageView) rootView.findViewById(R.id.loading_animation);
        }
        if (animationDrawable == null) {
            // The loading ImageView's drawable is cast to AnimationDrawable; it is started and
            // stopped around list requests.
            animationDrawable = (AnimationDrawable) animation_loading.getDrawable();
        }

        if (qb_test_gobtn == null) {
            qb_test_gobtn = (Button) rootView.findViewById(R.id.qb_test_gobtn);
        }
        // Stays hidden until a list reply shows papers exist and the user has not joined.
        qb_test_gobtn.setVisibility(View.GONE);
        qb_test_gobtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //立即发送HTTP请求，为此题库添加权限
                if (!sso.isSessionValid()) {
                    // Without a valid session the user logs in first; Token.onComplete then
                    // repeats the owner check and join request.
                    sso.login(context, new Token());
                } else {
                    //判断是否是自己的课程
                    if (uid == Dysso.getUid()) {
                        Tools.showToast(context, "不允许参与自己的题库");
                    } else {
                        // URL is the configured join prefix, the bank id and the session token;
                        // the reply goes to purchaseCallBack.
                        H.doGet(Config.getJoinCourseDirectoryURL() + qbId + "&token=" + Dysso.getToken(), purchaseCallBack);
                    }
                }
            }
        });
        // The adapter is created once together with the ListView; rebuilds reuse it, and later
        // items arrive only through dealData.
        if (test_lv == null) {
            test_lv = (ListView) rootView.findViewById(R.id.qb_test_lv);
            testAdapter = new QuestionPoolPaperListAdapter(context);

            if (testItemList != null) {
                testAdapter.changeData(testItemList, hasPurchased);
                testAdapter.notifyDataSetChanged();
            }

            test_lv.setAdapter(testAdapter);
        }
        test_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                           @Override
                                           public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                               // Papers cannot be opened here; every tap only shows
                                               // a toast pointing to the web version.
                                               Tools.toastLong(getActivity(), "请在网页端使用此功能");
                                           }
                                       }
        );

        if (qbTip == null) {
            qbTip = (TextView) rootView.findViewById(R.id.qb_tip);
        }
        // The tip is hidden until dealData finds an empty list.
        qbTip.setText("该题库没有试卷");
        qbTip.setVisibility(View.GONE);

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("数据加载中,请稍等...");
        progressDialog.setIndeterminate(false);
        isPrepared = true;
        // lazyLoad checks both isPrepared and visibility, so this call loads only if the fragment
        // is already visible.
        lazyLoad();
        return rootView;
    }

    /**
     * Handles the join reply; on a network error it only shows a toast and leaves hasPurchased and
     * the list unchanged.
     */
    protected HCallback.HCacheCallback purchaseCallBack = new HCallback.HCacheCallback() {

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            dealData(data);
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            Tools.showToast(getActivity(), "参与课程失败");
        }

        public void dealData(String data) {

            try {
                JSONObject jsonObject_al = new JSONObject(data);
                // Code 0 means joined; any other code counts as joined only when the message is
                // exactly the "already joined" text, as when joining a bank a second time.
                if (jsonObject_al.getInt("code") == 0) {
                    Tools.showToast(context, "参与题库成功");
                    hasPurchased = true;
                } else {
                    //"你已经参与过这门课程"
                    String msg = jsonObject_al.get("msg").toString();
                    hasPurchased = msg.equals("你已经参与过这门课程") ? true : false;
                    Tools.showToast(context, msg);
                }
                // Only a host activity implementing QBPaperListBtnClickListener is told; other
                // hosts just see the list refresh.
                if (hasPurchased) {
                    if (getActivity() instanceof QBPaperListBtnClickListener) {
                        ((QBPaperListBtnClickListener) getActivity()).updatePaperListBuyBtn();
                    }
                }
            } catch (JSONException e) {
                L.warn("参与课程失败", e);
            }
            progressDialog.dismiss();
            // Runs whatever the outcome, even after a JSONException, so the adapter is refreshed
            // with the current hasPurchased.
            loadTitleData();

        }
    };

    /**
     * Implemented by a host activity that updates its own buy button once the user has joined.
     */
    public interface QBPaperListBtnClickListener {
        void updatePaperListBuyBtn();
    }

    /**
     * Login listener: after a successful login it runs the button's owner check and join request;
     * a cancelled login does nothing.
     */
    public class Token implements SSOListener {

        @Override
        public void onComplete(SSOHTTP data) {
            if (uid == Dysso.getUid()) {
                Tools.showToast(context, "不允许参与自己的题库");
            } else {
                H.doGet(Config.getJoinCourseDirectoryURL() + qbId + "&token=" + Dysso.getToken(), purchaseCallBack);
            }
        }

        @Override
        public void onCancel() {
        }
    }

    @Override
    protected void lazyLoad() {
        // Returns without a request until the view is built and the inherited visibility flag is
        // set.
        if (!isPrepared || !isVisible) {
            return;
        } else {
            topLayout.setVisibility(View.VISIBLE);
            noInternetView.setVisibility(View.GONE);
            // Reset from the intent on every load, so a value set by purchaseCallBack lasts only
            // until the next lazyLoad, for example a retry.
            hasPurchased = getActivity().getIntent().getBooleanExtra("hasPurchased",false);
            loadTitleData();
        }
    }

    public void loadTitleData() {
        // Both branches send the same request; only the first one after view creation shows the
        // animation, because isInit is cleared here.
        if (isInit) {
            animation_loading.setVisibility(View.VISIBLE);
            animationDrawable.start();
            Log.i("AAAAA",Config.getQBTestURL() + qbId);
            H.doGet(Config.getQBTestURL() + qbId + "&token=" + Dysso.getToken(), qbTestListCallBack);
            L.info(Config.getQBTestURL() + qbId);
            isInit = false;
        } else {
            H.doGet(Config.getQBTestURL() + qbId + "&token=" + Dysso.getToken(), qbTestListCallBack);
        }
    }

    /**
     * Fills the paper list on success, or swaps the content for the no-internet view on failure.
     */
    protected HCallback.HCacheCallback qbTestListCallBack = new HCallback.HCacheCallback() {

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            dealData(data);
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            L.warn("加载题库题目总数数据失败");
            animation_loading.setVisibility(View.GONE);
            animationDrawable.stop();
            topLayout.setVisibility(View.GONE);
            // The reload handler attached to noInternetView calls lazyLoad only when a network is
            // present; otherwise it just shows a toast.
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

        public void dealData(String data) {

            // Stays null unless the reply code is 0, so a failed reply leaves testItemList as it
            // was.
            String data_list = null;
            Gson gson = new Gson();
            try {
                JSONObject jsonObject_al = new JSONObject(data);
                if (jsonObject_al.getInt("code") == 0) {

                    data_list = jsonObject_al.get("data").toString();
                } else {
                    String msg = jsonObject_al.get("msg").toString();
                    Tools.showToast(context, msg);
                }
                if (data_list != null) {
                    testItemList = gson.fromJson(data_list, new TypeToken<ArrayList<QBTestItem>>() {
                    }.getType());
                }
            } catch (Exception e) {
                L.warn("解析题库详情试卷数据失败", e);
            }
            // Guards against Gson giving null; the adapter then keeps its previous items.
            if (testItemList != null) {
                testAdapter.changeData(testItemList, hasPurchased);
            }
            testAdapter.notifyDataSetChanged();
            // Example: not joined with 3 papers shows the join button; not joined with 0 hides it
            // and shows the tip; joined always hides the button and shows the tip only for an
            // empty list.
            if (hasPurchased) {
                qb_test_gobtn.setVisibility(View.GONE);
                if (testItemList != null && testItemList.size() > 0) {
                    qbTip.setVisibility(View.GONE);
                } else {
                    qbTip.setVisibility(View.VISIBLE);
                }
            } else {
                if (testItemList != null && testItemList.size() > 0) {
                    // The tip is not changed in this branch; it keeps whatever visibility it had
                    // before.
                    qb_test_gobtn.setVisibility(View.VISIBLE);
                } else {
                    qb_test_gobtn.setVisibility(View.GONE);
                    qbTip.setVisibility(View.VISIBLE);
                }
            }
            animation_loading.setVisibility(View.GONE);
            animationDrawable.stop();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Sends the list request only when isLoad is set, then clears it, so one resume causes at
        // most one request.
        if (isLoad) {
            H.doGet(Config.getQBTestURL() + qbId + "&token=" + Dysso.getToken(), qbTestListCallBack);
        }
        isLoad = false;
    }

}
