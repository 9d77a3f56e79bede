/*
 * Shows the questions of a question bank in a list, fetched once per view creation. onCreate reads
 * the bank id from the hosting activity's intent. onCreateView builds or reuses the view and
 * adapter, then calls lazyLoad, which runs loadTitleData only when the view is ready and the
 * fragment is visible. loadTitleData sends the request only while isInit is set.
 * qbTitleListCallBack either fills titleItemList and the adapter, or shows the no-internet view
 * with a retry that sets isInit again.
 */
package com.dy.rcp.view.fragment;

import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dy.rcp.bean.QBTitleItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.QuestionPoolQuestionListAdapter;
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

public class FragmentQuestionPoolQuestionList extends LazyFragment {
    private Logger L = LoggerFactory.getLogger(FragmentQuestionPoolQuestionList.class);
    private String titleTotal;

    private FrameLayout topLayout;
    private View noInternetView;
    private View rootView;
    private ListView title_lv;
    private ArrayList<QBTitleItem> titleItemList = new ArrayList<>();
    private QuestionPoolQuestionListAdapter titleAdapter;

    /**
     * qbBankid, from the intent's bankId, is the id sent in the question list request.
     */
    private int qbId, qbBankid;
    private int uid;
    private AnimationDrawable animationDrawable;
    private ImageView animation_loading;
    private Dysso sso;
    private FragmentActivity content;
    private boolean isInit;
    private ProgressDialog progressDialog;
    /**
     * Set once the views are found; lazyLoad returns before it is set, so it never touches null
     * widgets.
     */
    public boolean isPrepared;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        qbId = getActivity().getIntent().getIntExtra("courseId", 0);
        uid = getActivity().getIntent().getIntExtra("uid", 0);
        qbBankid = getActivity().getIntent().getIntExtra("bankId", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view and each widget found in it are kept across view rebuilds; each lookup
        // runs only while its field is null.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_question_detail_title, container, false);
        }
        // A cached view still attached to its previous container must be detached before it is
        // returned, because a view can have only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Allows one request per view creation or retry, see loadTitleData.
        isInit = true;
        H.CTX = getActivity().getApplicationContext();
        content = getActivity();

        if (sso == null) {
            sso = Dysso.createInstance(getActivity());
        }
        if (noInternetView == null) {
            noInternetView = rootView.findViewById(R.id.fragment_question_detail_title_no_internet);
        }

        if (topLayout == null) {
            topLayout = (FrameLayout) rootView.findViewById(R.id.fragment_question_detail_title_top);
        }

        if (animation_loading == null) {
            animation_loading = (ImageView) rootView.findViewById(R.id.loading_animation);
        }
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) animation_loading.getDrawable();
        }
        // The adapter is made once with the ListView; rebuilds keep it and its items until
        // dealData replaces them.
        if (title_lv == null) {
            title_lv = (ListView) rootView.findViewById(R.id.qd_title_lv);
            titleAdapter = new QuestionPoolQuestionListAdapter(content);

            if (titleItemList != null) {
                titleAdapter.changeData(titleItemList);
            }

            title_lv.setAdapter(titleAdapter);
        }
        // The dialog is created and configured only once and then kept.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("数据加载中,请稍等...");
            progressDialog.setIndeterminate(false);
        }
        isPrepared = true;
        // Loads right away only if the fragment is already visible.
        lazyLoad();
        return rootView;

    }

    @Override
    protected void lazyLoad() {
        // Both the built views and the inherited visibility flag are needed before any request.
        if (!isPrepared || !isVisible) {
            return;
        } else {
            topLayout.setVisibility(View.VISIBLE);
            noInternetView.setVisibility(View.GONE);
            loadTitleData();
        }
    }

    /**
     * When isInit is already cleared, the adapter keeps showing the last result and nothing is
     * sent.
     */
    private void loadTitleData() {
        // isInit is cleared after the first request. Later calls send nothing until the view is
        // built again or the retry from onError sets it.
        if (isInit) {
            animation_loading.setVisibility(View.VISIBLE);
            animationDrawable.start();
            // URL is the configured prefix, the bank id and the session token.
            H.doGet(Config.getQBTitleURL() + qbBankid + "&token=" + Dysso.getToken(), qbTitleListCallBack);
            L.info(Config.getQBTitleURL() + qbBankid);
            isInit = false;
        }
    }

    /**
     * Parses a successful reply into the list, or on failure shows the no-internet view with a
     * retry.
     */
    protected HCallback.HCacheCallback qbTitleListCallBack = new HCallback.HCacheCallback() {

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            dealData(data);
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            L.warn("加载题库题目总数列表数据失败");
            animation_loading.setVisibility(View.GONE);
            animationDrawable.stop();
            topLayout.setVisibility(View.GONE);
            noInternetView.setVisibility(View.VISIBLE);
            NetTools.createInstance().onReload(new NetRecoverListener() {
                @Override
                public void onReload() {
                    if (InternetUtil.hasInternet(getActivity())) {
                        // Set before lazyLoad, because loadTitleData sends nothing once the first
                        // request has cleared isInit.
                        isInit = true;
                        lazyLoad();
                    } else {
                        Tools.showToast(getActivity(), "当前网络不可用，请检查");
                    }
                }
            }, noInternetView);
        }

        public void dealData(String data) {
            // Starts as an empty string, not null, so a reply with a nonzero code still reaches
            // the Gson call below.
            String data_list = "";
            Gson gson = new Gson();
            try {
                JSONObject jsonObject_al = new JSONObject(data);
                if (jsonObject_al.getInt("code") == 0) {

                    data_list = jsonObject_al.get("data").toString();

                } else {
                    String msg = jsonObject_al.get("msg").toString();
                    Tools.showToast(content, msg);
                }
                // Any exception here is logged and titleItemList keeps its earlier value.
                if (data_list != null) {
                    titleItemList = gson.fromJson(data_list, new TypeToken<ArrayList<QBTitleItem>>() {
                    }.getType());
                }
            } catch (Exception e) {
                L.warn("解析在线答疑数据失败", e);
            }
            // If Gson gives null, the adapter is left with its previous items.
            if (titleItemList != null) {
                titleAdapter.changeData(titleItemList);
            }
            titleAdapter.notifyDataSetChanged();
            // The animation stops on every reply handled here, whether parsing succeeded or not.
            animation_loading.setVisibility(View.GONE);
            animationDrawable.stop();
        }
    };
}
