/*
 * Shows a course's list of review tests, lets a user who has joined the course open one in
 * EbsMainActivity, and lets a user who has not joined join it. onCreate reads the course, owner
 * and join state from the host activity's intent, and onCreateView binds views once, keeps them
 * across view recreation, and ends by calling lazyLoad. Every list fetch goes through H.doGet into
 * courseReviewsCallBack, which fills reviewsItemList and the adapter. Joining runs from the buy
 * button, through login via Token if needed, into purchaseCallBack, which updates hasPurchased and
 * reloads the list.
 */
package com.dy.rcp.view.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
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

import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.rcp.bean.ReviewsItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.LazyFragment;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.CourseReviewsAdapter;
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
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentCourseReviews extends LazyFragment {

    /**
     * Course id and owner uid from the intent; both default to 0 when the extra is absent.
     */
    private int courseId;
    private int uid;
    private ListView reviewsLv;
    private CourseReviewsAdapter reviewsAdapter;
    /**
     * Backs the adapter, since dealData hands this same list to changeData, so a click position
     * indexes into it. It is refilled only when a response parses to a list, and it outlives view
     * recreation, which lets lazyLoad skip refetching once it has items.
     */
    private ArrayList<ReviewsItem> reviewsItemList = new ArrayList<ReviewsItem>();
    private int bankId;
    private String status;
    private ProgressDialog progressDialog;
    /**
     * Starts from the intent and is changed by purchaseCallBack. It picks the click behaviour and
     * whether the buy panel shows, and dealData pushes it to the adapter.
     */
    public boolean hasPurchased;
    private View reviewsSelectBuy;
    private Button reviewsBuyBtn;
    private FragmentActivity context;
    private Dysso sso;
    /**
     * Set at the end of onCreateView; lazyLoad does nothing until then because it touches the
     * views bound there.
     */
    public boolean isPrepared;
    private Logger L = LoggerFactory.getLogger(FragmentCourseReviews.class);
    /**
     * Set when a list item is tapped, so the next onResume refetches the list; cleared by onResume
     * and on each view creation.
     */
    private Boolean isLoad = false;
    private TextView reviewPrompt;
    private ImageView animationLoading;
    private AnimationDrawable animationDrawable;
    private View rootView;
    private View noInternetView;
    private LinearLayout topLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseId = this.getActivity().getIntent().getIntExtra("courseId", 0);
        uid = this.getActivity().getIntent().getIntExtra("uid", 0);
        hasPurchased = this.getActivity().getIntent().getBooleanExtra("hasPurchased", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater
                    .inflate(R.layout.fragment_course_detail_reviews, container, false);
        }

        // A reused rootView may still be attached to the container from its last view creation. It
        // has to be detached before it is returned, or adding it again throws
        // IllegalStateException. Only rootView is removed from that parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // H.CTX is given the application context before any request this fragment makes.
        H.CTX = getActivity().getApplicationContext();
        context = getActivity();
        if (sso == null) {
            sso = Dysso.createInstance(getActivity());
        }

        isLoad = false;
        if(animationLoading == null) {
            animationLoading = (ImageView) rootView.findViewById(R.id.loading_animation);
        }
        if(animationDrawable == null) {
            animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
        }

        if(reviewPrompt == null) {
            reviewPrompt = (TextView) rootView.findViewById(R.id.review_prompt);
        }
        // Empty-list prompt, hidden until dealData finds no items. Once shown, it also stops
        // lazyLoad from fetching again.
        reviewPrompt.setText("该课程没有添加评测");
        reviewPrompt.setVisibility(View.GONE);
        if (reviewsLv == null) {
            reviewsLv = (ListView) rootView.findViewById(R.id.reviews_lv);
            // The adapter is built with the join state at creation; later changes reach it through
            // changePurchased in dealData.
            reviewsAdapter = new CourseReviewsAdapter(context, hasPurchased);
            reviewsLv.setAdapter(reviewsAdapter);
        }
        if(noInternetView == null) {
            noInternetView = rootView.findViewById(R.id.fragment_course_detail_reviews_no_internet);
        }
        if(topLayout == null) {
            topLayout = (LinearLayout) rootView.findViewById(R.id.fragment_course_detail_reviews_top);
        }
        // Registered on every view creation, replacing the previous listener.
        reviewsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (hasPurchased) {
                    try {
                        // Set even when the item is refused below, so returning to the fragment
                        // refetches anyway.
                        isLoad = true;
                        ReviewsItem reviewsItem = reviewsItemList.get(position);
                        // The item's time, converted by Tools.formatString2Long, is compared with
                        // the current time in milliseconds; items whose time is still ahead are
                        // refused with a toast.
                        if (System.currentTimeMillis() < Tools.formatString2Long(reviewsItem.getTime())) {
                            Tools.toastShort(getActivity(), "还未到答题时间");
                        } else {
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), EbsMainActivity.class);
                            bundle.putInt("paperId", reviewsItem.getExtra().getRecord().getId());
                            bundle.putInt("bankId", reviewsItem.getExtra().getRecord().getBankId());
                            bundle.putInt("p2bId", reviewsItem.getExtra().getRecord().getP2bId());
                            bundle.putString("status", reviewsItem.getExtra().getRecord().getA_status());
                            bundle.putString("submitTime", reviewsItem.getExtra().getRecord().getSubmitTime());
                            // answerIds is a comma-separated list, and only its last entry is
                            // passed as aid: "12,34,56" gives 56, and an empty string passes no
                            // aid.
                            String ansId = reviewsItem.getExtra().getRecord().getAnswerIds();
                            if (!ansId.equals("")) {
                                String[] array = ansId.split(",");
                                bundle.putInt("aid", Integer.parseInt(array[ansId.split(",").length - 1]));
                            }
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        L.error(e.getMessage());
                        Tools.showToast(context, "the error is " + e.toString());
                    }
                } else {
                    Tools.toastShort(getActivity(), getString(R.string.toast_no_Join_Course));
                }
            }
        });

        if(reviewsSelectBuy == null) {
            reviewsSelectBuy = rootView.findViewById(R.id.reviews_select_Buy);
        }
        reviewsSelectBuy.setVisibility(View.GONE);
        if(reviewsBuyBtn == null) {
            reviewsBuyBtn = (Button) rootView.findViewById(R.id.reviews_buy_btn);
        }
        reviewsBuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a valid session the user is sent to login, and Token continues the join
                // after login completes.
                boolean flag = sso.isSessionValid();
                if (!flag) {
                    sso.login(context, new Token());
                } else {
                    // A logged-in uid equal to the course's uid means the viewer owns the course,
                    // so joining is refused.
                    if (uid == Dysso.getUid()) {
                        Tools.showToast(context, "不允许参与自己的课程");
                    } else {
                        // The dialog is created further down in this method, but a click can only
                        // arrive after the method returns, so it exists by then.
                        progressDialog.show();
                        // The join URL ends with the course id and the token; its reply goes to
                        // purchaseCallBack.
                        H.doGet(Config.getJoinCourseDirectoryURL() + courseId + "&token=" + Dysso.getToken(), purchaseCallBack);
                    }
                }
            }
        });


        if(progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("数据加载中,请稍等...");
        progressDialog.setIndeterminate(false);

        // Mark the fragment ready before lazyLoad, whose first check needs this flag.
        isPrepared = true;
        lazyLoad();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed on pause so a pending join does not leave the spinner over a paused screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // True only after an item tap, so coming back from EbsMainActivity reloads the list with
        // the loading animation shown.
        if (isLoad) {
            animationLoading.setVisibility(View.VISIBLE);
            animationDrawable.start();
            H.doGet(Config.getCourseReviewsURL() + courseId + "&type=30&t=r&token=" + Dysso.getToken(), courseReviewsCallBack);
            Log.i("获取评测试卷列表", Config.getCourseReviewsURL() + courseId + "&type=30&t=r");
        }
        isLoad = false;
    }

    @Override
    protected void lazyLoad() {
        // Both flags must be set: isPrepared means the views are bound, and isVisible, from
        // LazyFragment, means the fragment is showing.
        if (!isPrepared || !isVisible) {
            return;
        }
        // Undo the error layout that courseReviewsCallBack's onError may have left.
        topLayout.setVisibility(View.VISIBLE);
        noInternetView.setVisibility(View.GONE);
        // Fetch only when there are no items yet and the empty prompt is not showing. Returning to
        // this tab after a result therefore does not request again.
        if (reviewsItemList.size() <= 0 && reviewPrompt.getVisibility() != View.VISIBLE) {
            animationLoading.setVisibility(View.VISIBLE);
            animationDrawable.start();
            H.doGet(Config.getCourseReviewsURL() + courseId + "&type=30&t=r&token=" + Dysso.getToken(), courseReviewsCallBack);
        }
    }

    /**
     * Public refetch with no loading animation; dealData then reapplies hasPurchased to the
     * adapter and the buy panel.
     */
    public void updateBuyBtn() {
        H.doGet(Config.getCourseReviewsURL() + courseId + "&type=30&t=r&token=" + Dysso.getToken(), courseReviewsCallBack);
    }

    private void reloadloadReviewsData() {
        // The logged URLs leave the token off; only the request carries it.
        L.info(Config.getCourseReviewsURL() + courseId + "&type=30&t=r");
        Log.i("AAAAA", Config.getCourseReviewsURL() + courseId + "&type=30&t=r");
        H.doGet(Config.getCourseReviewsURL() + courseId + "&type=30&t=r&token=" + Dysso.getToken(), courseReviewsCallBack);
    }

    /**
     * Login callback for the buy button. On completion it repeats the owner check and sends the
     * join request; cancelling does nothing.
     */
    public class Token implements SSOListener {
        @Override
        public void onComplete(SSOHTTP data) {
            if (uid == Dysso.getUid()) {
                Tools.showToast(context, "不允许参与自己的课程");
            } else {
                if (progressDialog != null) {
                    progressDialog.show();
                }
                H.doGet(Config.getJoinCourseDirectoryURL() + courseId + "&token=" + Dysso.getToken(), purchaseCallBack);
            }
        }

        @Override
        public void onCancel() {

        }
    }

    /*
     * 参加课程
     */
    protected HCallback.HCacheCallback purchaseCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            dealData(data);
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            // A non-empty cached body is handled as if it were the reply. Otherwise the failure is
            // logged and the list is reloaded.
            if (cache != null && !cache.equals("")) {
                dealData(cache);
            } else {
                L.warn("参与课程失败");
                reloadloadReviewsData();
            }
        }

        public void dealData(String data) {
            try {
                JSONObject json = new JSONObject(data);
                // Code 0 means the join succeeded. Any other code leaves hasPurchased true only
                // when msg is exactly the server's already-joined text.
                if (json.getInt("code") == 0) {
                    Tools.showToast(context, "参与课程成功");
                    hasPurchased = true;
                } else {
                    String msg = json.get("msg").toString();
                    hasPurchased = msg.equals("你已经参与过这门课程") ? true : false;
                    Tools.showToast(context, msg);
                }
                // A host activity that implements ReviewBtnClickListener is told once the user
                // counts as joined.
                if (hasPurchased && getActivity() instanceof ReviewBtnClickListener) {
                    ((ReviewBtnClickListener) getActivity()).updateReviewBuyBtn();
                }
                // Reload so dealData pushes the new join state to the adapter and the buy panel.
                reloadloadReviewsData();

            } catch (Exception e) {
                L.warn("解析课程评测数据失败", e);
            }
            // Reached after a parse failure too, since the catch does not rethrow, so the spinner
            // always closes.
            progressDialog.dismiss();
        }
    };

    protected HCallback.HCacheCallback courseReviewsCallBack = new HCallback.HCacheCallback() {
        @Override
        public void onSuccess(CBase c, HResp res, String data) throws Exception {
            dealData(data);
        }

        @Override
        public void onError(CBase c, String cache, Throwable err) throws Exception {
            // On failure, stop the animation, swap the list area for the no-internet view, and let
            // NetTools retry through lazyLoad only when a network is available.
            L.warn("加载课程详情评测数据失败");
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
            noInternetView.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);
            NetTools.createInstance().onReload(new NetRecoverListener() {
                @Override
                public void onReload() {
                    if(InternetUtil.hasInternet(getActivity())) {
                        lazyLoad();
                    } else {
                        Tools.showToast(getActivity(), "当前网络不可用，请检查");
                    }

                }
            }, noInternetView);
        }

        public void dealData(String data) {
			// Stays null when the code is non-zero or parsing fails, and then no list is built.
			String item_list = null;
            Gson gson = new Gson();
            ArrayList<ReviewsItem> resultList = null;
            try {
                JSONObject json = new JSONObject(data);
                if (json.getInt("code") == 0) {
					// The reply is expected as {code, data:{items:[...]}}; items is re-serialised
					// so Gson can parse it as a ReviewsItem list.
					item_list = new JSONObject(json.get("data").toString()).get("items").toString();
                } else {
                    String msg = json.get("msg").toString();
                    Tools.showToast(context, msg);
                }
                if (item_list != null) {
                    resultList = gson.fromJson(item_list, new TypeToken<ArrayList<ReviewsItem>>() {
                    }.getType());
                }
            } catch (Exception e) {
                L.warn("解析课程详情评测数据失败", e);
            }
            // Only a parsed list replaces the items. After a failed parse the earlier items stay
            // and decide the branch below.
            if (resultList != null) {
                reviewsItemList.clear();
                reviewsItemList.addAll(resultList);
            }

            // With items, the adapter gets the list and the join state, and the buy panel shows
            // only when not joined. With none, the empty prompt shows and the buy panel is hidden.
            if (reviewsItemList != null && reviewsItemList.size() > 0) {
                reviewsAdapter.changeData(reviewsItemList);
                reviewsAdapter.changePurchased(hasPurchased);
                reviewsAdapter.notifyDataSetChanged();
                reviewsSelectBuy.setVisibility(hasPurchased ? View.GONE : View.VISIBLE);
            }
            else {
                reviewPrompt.setVisibility(View.VISIBLE);
                reviewsSelectBuy.setVisibility(View.GONE);
            }
            // The loading animation stops on every path through dealData.
            animationLoading.setVisibility(View.GONE);
            animationDrawable.stop();
        }
    };

    /**
     * Implemented by a host activity that wants to hear when the user has joined, so it can update
     * its own buy button.
     */
    public interface ReviewBtnClickListener {

        void updateReviewBuyBtn();
    }
}
