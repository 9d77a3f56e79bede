/*
 * Shows the user's courses in a pull-to-refresh list, fetched page by page, and shows login and
 * register buttons when the session is not valid. onCreateView binds the views once and onResume
 * requests page 1 when the list is empty. The pull and scroll gestures call doOnRefresh or
 * doOnLoadMore, which set pageNum and currentOperation and then share one request path. Every
 * response goes to the shared callback cb, which parses the JSON, merges the page into
 * courseMineArrayList and ends the indicator of the active gesture. Because cb reads pageNum and
 * currentOperation, both must be set before each request is sent.
 */
package com.dy.rcp.view.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.activity.SearchActivity;
import com.dy.rcp.bean.CourseMine;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.CourseMineListAdapter;
import com.dy.rcpsdk.R;
import com.dy.sso.activity.RegisterActivity;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentMyCourse extends Fragment implements View.OnClickListener {

    /**
     * LOAD_DATA and REFRESH_DATA are the values currentOperation takes. Its default of 0 marks the
     * first load from onResume, before any gesture.
     */
    private static final int LOAD_DATA = 10;
    private static final int REFRESH_DATA = 11;

    private static final String TAG = "FragmentCourseMine";
    private Logger logger = LoggerFactory.getLogger(getClass());

    private View rootView;
    private ProgressDialog loadingProgressDialog;

    private CourseMineListAdapter adapterCourseMine;

    /**
     * pageNum is 1-based and goes into the request URL. Load-more stops once pageSize * pageNum >=
     * pageTotal. For example, with a total of 25, page 3 gives 30 >= 25, so it is the last page.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * pageTotal is the item count from the response's "pa.total". It stays 0 until the first
     * successful response arrives.
     */
    private int pageTotal;

    private Pull2RefreshListView pullToRefreshListView;

    /**
     * The adapter holds this same list, so it is changed in place and then notifyDataSetChanged is
     * called.
     */
    private LinkedList<CourseMine> courseMineArrayList = new LinkedList<CourseMine>();

    /**
     * Guards the listener setup, so that later onCreateView calls on the cached rootView only
     * attach the adapter again.
     */
    private boolean isInitLoadMore;

    private View noInternetView;
    private RelativeLayout unloginLayout;
    private Button loginButton;
    private Button regButton;
    private TextView unloginLabel;

    private int currentOperation;

    private Dysso sso;

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.info("onResume....");
        logger.info("onResume token present:" + (Dysso.getToken() != null));
        // Relies on sso and the view fields that onCreateView has already set.
        if (!sso.isSessionValid()) {
            pullToRefreshListView.setVisibility(View.INVISIBLE);
            unloginLayout.setVisibility(View.VISIBLE);
        } else {
            unloginLayout.setVisibility(View.GONE);
            // Requests only when nothing is loaded, so coming back to the fragment keeps the pages
            // already shown. currentOperation is left as it is, and at 0 the callback clears the
            // list before adding.
            if (courseMineArrayList.size() == 0) {
                pageNum = 1;
                loadingProgressDialog.show();
                logger.info("loadingProgressDialog show 1");
                Log.i(TAG, "load course page " + pageNum);
                H.doGet(Config.getCourseMineURL(Dysso.getToken(), pageNum, pageSize), cb);
            }
        }

        // Runs on every resume. It looks up the host activity's view and wires it only when that
        // view's tag is "search".
        initSearchBtn();
    }

    private void initSearchBtn() {
        View v = getActivity().findViewById(R.id.searchImg);
        if (v != null && "search".equals(v.getTag())) {
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent in = new Intent(getActivity(), SearchActivity.class);
                    startActivity(in);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.info("onCreateView------");
        // rootView is cached across view recreation, so the view fields found by init keep
        // pointing at live views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_course_hasbuy, container, false);
        }

        if (sso == null) {
            sso = Dysso.createInstance(getActivity());
        }

        // A view that still has a parent cannot be added to a new container. Only rootView is
        // removed from the old parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);
        // The HTTP helper gets the application context before any request is made.
        H.CTX = getActivity().getApplicationContext();
        init();
        setListener();
        initPullToRefresh();
        return rootView;
    }

    private void initPullToRefresh() {
        Log.i("AAAAA", "initPullToRefresh-----");
        if (!isInitLoadMore) {
            logger.info("no need to init");
            isInitLoadMore = true;
            pullToRefreshListView.setCanLoadMore(true);
            pullToRefreshListView.setCanRefresh(true);
            pullToRefreshListView.setAutoLoadMore(true);
            pullToRefreshListView.setMoveToFirstItemAfterRefresh(true);
            pullToRefreshListView.setDoRefreshOnUIChanged(false);
            pullToRefreshListView.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    doOnRefresh();
                }
            });

            pullToRefreshListView.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    doOnLoadMore();
                }
            });
        }
        // Created once over courseMineArrayList, then attached to the list on every onCreateView.
        if (adapterCourseMine == null) {
            adapterCourseMine = new CourseMineListAdapter(getActivity(),
                    courseMineArrayList);
        }
        pullToRefreshListView.setAdapter(adapterCourseMine);
    }

    private void doOnRefresh() {
        // A previous last page may have turned load-more off, so a refresh turns it back on before
        // page 1 is requested.
        pullToRefreshListView.setCanLoadMore(true);
        pageNum = 1;
        currentOperation = REFRESH_DATA;
        loadRefreshData();
    }

    private void doOnLoadMore() {
        // The page is advanced before the request. A failed load is undone in the onReload handler
        // in cb.
        pageNum++;
        currentOperation = LOAD_DATA;
        loadRefreshData();
    }

    private void loadRefreshData() {
        Log.i(TAG, "load course page " + pageNum);
        H.doGet(Config.getCourseMineURL(Dysso.getToken(), pageNum, pageSize), cb);
    }

    private void setListener() {
        loginButton.setOnClickListener(this);
        regButton.setOnClickListener(this);
    }

    public void init() {
        logger.info("init id find");
        // The dialog is created only once, but its style and message are applied again on each
        // call.
        if (loadingProgressDialog == null) {
            loadingProgressDialog = new ProgressDialog(getActivity());
        }
        loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingProgressDialog.setMessage("数据加载中，请稍等.....");
        loadingProgressDialog.setIndeterminate(false);
        if (noInternetView == null)
            noInternetView = rootView.findViewById(R.id.fragment_course_hasbuy_no_internet);
        if (pullToRefreshListView == null)
            pullToRefreshListView = (Pull2RefreshListView) rootView.findViewById(R.id.courseHasbuyListView);
        if (unloginLayout == null)
            unloginLayout = (RelativeLayout) rootView.findViewById(R.id.unlogin_layout);
        if (loginButton == null)
            loginButton = (Button) rootView.findViewById(R.id.goLogin);
        if (regButton == null)
            regButton = (Button) rootView.findViewById(R.id.goReg);
        if (unloginLabel == null)
            unloginLabel = (TextView) rootView.findViewById(R.id.unlogin_label);
    }

    /**
     * Every request is handled by this one callback. It uses pageNum and currentOperation as they
     * stand when the response arrives.
     */
    private HCallback.HCacheCallback cb = new HCallback.HCacheCallback() {

        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            loadingProgressDialog.dismiss();
            logger.info("dismiss show loading");
            loadPullToRefreshData(data);
        }

        @Override
        public void onError(CBase c, String cache, Throwable err)
                throws Exception {
            loadingProgressDialog.dismiss();
            loadMoreAndRefreshComplete();
            // Runs the same last-page test with the pageTotal from the last success. Before any
            // success pageTotal is 0, so 10 * 1 >= 0 turns load-more off.
            if ((pageSize * pageNum) >= pageTotal) {
                pullToRefreshListView.setCanLoadMore(false);
            } else {
                pullToRefreshListView.setCanLoadMore(true);
            }
            noInternetView.setVisibility(View.VISIBLE);
            pullToRefreshListView.setVisibility(View.GONE);
            unloginLayout.setVisibility(View.GONE);
            pullToRefreshListView.onRefreshComplete();
            // Registers a retry that is tied to noInternetView. When it fires and the network is
            // available, the request of the operation that failed is sent again.
            NetTools.createInstance().onReload(new NetRecoverListener() {

                @Override
                public void onReload() {
                    boolean isInternet = InternetUtil
                            .hasInternet(getActivity());
                    if (isInternet) {
                        if (currentOperation == LOAD_DATA) {
                            // Steps back past the failed page, so that the increment in
                            // doOnLoadMore asks for the same page again. For example, a failed
                            // page 3 becomes 2, then 3 again. Page 1 is left as it is.
                            if (1 != pageNum) {
                                pageNum = pageNum - 1;
                            }
                            doOnLoadMore();
                        } else if (currentOperation == REFRESH_DATA) {
                            doOnRefresh();
                        } else {
                            // currentOperation 0, the first load, is retried as a refresh from
                            // page 1.
                            doOnRefresh();
                        }
                    } else {
                        Tools.showToast(
                                getActivity(),
                                "当前网络不可用，请检查"
                        );
                    }
                }
            }, noInternetView);
        }
    };

    private void loadPullToRefreshData(String data) {
        Gson gson = new Gson();
        Log.i(TAG, "mine data------------>" + data);
        try {
            JSONObject courseMine_JsonObject = new JSONObject(data.toString());
            int code = (Integer) courseMine_JsonObject.get("code");
            // A code of 0 means success. Any other code shows the server's "msg" text as a toast.
            if (code == 0) {
                JSONObject pageInfoObj = courseMine_JsonObject.getJSONObject("pa");
                pageTotal = pageInfoObj.getInt("total");
                // The TypeToken keeps the generic element type, so Gson builds CourseMine objects
                // rather than plain maps.
                LinkedList<CourseMine> courseData = gson.fromJson(courseMine_JsonObject.get("data").toString(), new TypeToken<LinkedList<CourseMine>>() {
                }.getType());
                updateDataAndSetList(courseData);

                // Only a successful parse shows the list again and hides the no-internet view that
                // onError displayed.
                pullToRefreshListView.setVisibility(View.VISIBLE);
                noInternetView.setVisibility(View.GONE);
            } else {
                logger.info("返回数据结果不是0");
                loadMoreAndRefreshComplete();
                String err = courseMine_JsonObject.getString("msg");
                Tools.showToast(getActivity(), err);
            }
        } catch (JSONException e) {
            logger.info("下拉刷新的http请求我的课程数据解析出现异常：" + e.getMessage());
            e.printStackTrace();
            loadMoreAndRefreshComplete();
            Tools.showToast(getActivity(), "数据加载失败，请稍后重试");
        }
    }

    private void updateDataAndSetList(LinkedList<CourseMine> data) {
        logger.info("加载页数 pageNum----->" + pageNum);
        logger.info("返回结果集数量:" + data.size() + "  courseMineArrayList:" + courseMineArrayList.size());
        logger.debug("course list : {}", data.toString());
        // An empty page appends nothing and turns load-more off. An empty page 1 clears the list.
        if (data.size() > 0) {
            unloginLayout.setVisibility(View.GONE);
            // The first load, with currentOperation 0, replaces the list just as page 1 does.
            if (currentOperation == 0) {
                courseMineArrayList.clear();
            }

            if (pageNum == 1) {
                courseMineArrayList.clear();
            }
            // Pages are appended in the order they arrive, so the list follows the server's paging
            // order.
            for (int p = 0; p < data.size(); p++) {
                courseMineArrayList.addLast(data.get(p));
            }

            if ((pageSize * pageNum) >= pageTotal) {
                pullToRefreshListView.setCanLoadMore(false);
            } else {
                pullToRefreshListView.setCanLoadMore(true);
            }
            Log.i(TAG, "-------------->" + courseMineArrayList.size());
            loadMoreAndRefreshComplete();
            adapterCourseMine.notifyDataSetChanged();
        } else {
            if (pageNum == 1) {
                courseMineArrayList.clear();
                adapterCourseMine.notifyDataSetChanged();
            }
            pullToRefreshListView.setCanLoadMore(false);
            loadMoreAndRefreshComplete();
        }
        // The not-logged-in layout is reused as the empty state. Its text is replaced and both
        // buttons are hidden.
        if (courseMineArrayList.size() == 0) {
            unloginLayout.setVisibility(View.VISIBLE);
            noInternetView.setVisibility(View.GONE);
            unloginLabel.setText("当前你还没参与任何课程哦，再去逛逛吧！");
            loginButton.setVisibility(View.INVISIBLE);
            regButton.setVisibility(View.INVISIBLE);
        }
    }

    private void loadMoreAndRefreshComplete() {
        // Ends only the indicator of the gesture that is in progress. For currentOperation 0
        // neither one is called.
        if (currentOperation == LOAD_DATA) {
            pullToRefreshListView.onLoadMoreComplete();
        }

        if (currentOperation == REFRESH_DATA) {
            pullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // The login and register buttons share this listener and are told apart by their view id.
        if (vid == R.id.goLogin) {
            goLoginNow();
        } else if (vid == R.id.goReg) {
            Intent regIntent = new Intent(getActivity(),
                    RegisterActivity.class);
            getActivity().startActivity(regIntent);
        }
    }

    private void goLoginNow() {
        // A completed login fetches page 1 through cb. A cancel does nothing and leaves the
        // not-logged-in layout showing.
        sso.login(getActivity(), new SSOListener() {

            @Override
            public void onComplete(SSOHTTP data) {
                // After login, the reload is treated as a refresh and starts again from page 1.
                currentOperation = REFRESH_DATA;
                pageNum = 1;
                H.doGet(Config.getCourseMineURL(Dysso.getToken(), pageNum, pageSize), cb);
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
