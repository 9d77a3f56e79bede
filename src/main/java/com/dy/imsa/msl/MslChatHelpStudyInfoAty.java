/*
 * Shows a profile of another user, picked by the uid in the launching intent: name, gender, age,
 * area, collected attributes, search and browse history, suggested courses and joined courses.
 * onCreate binds the views, reads the intent extras, then either renders data it already holds or
 * passes a request to H.doGet. The callback turns each outcome into a message code and posts it to
 * the handler. The handler switches between the scroll view and the no-internet view and closes
 * the progress dialog. setHelpData inflates one row per record into each section, and course rows
 * open a course detail screen using the course id stored in the view tag.
 */
package com.dy.imsa.msl;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.R;
import com.dy.imsa.bean.StudyInfo;
import com.dy.imsa.bean.StudyInfoByHelp;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.UrlConfig;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.TextUtils;
import org.cny.awf.base.BaseAty;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MslChatHelpStudyInfoAty extends BaseAty implements View.OnClickListener {
    private static final Logger L = LoggerFactory.getLogger(MslChatHelpStudyInfoAty.class);

    /**
     * Intent extra key for the target user's id. If it is absent, initData finishes the activity
     * before any request is made.
     */
    public static final String GUIDE_UID = "guide_uid";
    /**
     * Intent extra key for the portrait URL. setHelpData passes this value to the portrait view as
     * is and never takes the portrait from the loaded data.
     */
    public static final String GUIDE_PORTRAIT = "guide_portrait";

    private ImageView mBack;
    private org.cny.awf.view.ImageView mUserPortrait;
    private TextView mUsername;
    private TextView mUserAge;
    private TextView mUserArea;

    private View mNoInternet;
    private ScrollView mScrollView;
    private String mUid;
    private String mUserPortraitUrl;
    /**
     * Parsed response, set by onSuccess or by setStudyInfoByHelp. While it is non-null, doHelpData
     * renders it instead of requesting again.
     */
    private StudyInfoByHelp mHelpData;

    private LinearLayout mSearchRecordLayout;
    private LinearLayout mBrowseRecordLayout;
    private LinearLayout mGuessInterestLayout;
    private LinearLayout mParticipationCourseLayout;
    /**
     * The detail tab header toggles the visibility of mDetailInfoLayout below it and flips
     * mDetailInfoArrow between up and down icons.
     */
    private RelativeLayout mDetailInfoTab;
    private LinearLayout mDetailInfoLayout;
    private ImageView mDetailInfoArrow;
    private ProgressDialog mProgressDialog;

    View mAddImpressionView;

    /**
     * Message codes that the callback posts and the handler switches on. Any other value falls to
     * default and changes nothing.
     */
    protected static final int MSG_LOAD_SUCCESS = 1;
    protected static final int MSG_LOAD_FAIL = 0;
    protected static final int MSG_LOAD_CONTENT_EMPTY = 2;
    protected static final int MSG_LOAD_NO_INTERNET = 3;
    protected static final int MSG_LOAD_FAIL_BY_SERVER = 4;

    /**
     * This Handler is bound to the looper of the thread that constructs the activity, so all view
     * changes for load results run in handleMessage on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    // Sections are filled before the scroll view is made visible, so the user
                    // never sees them empty and then filling.
                    MslChatHelpStudyInfoAty.this.setHelpData();
                    MslChatHelpStudyInfoAty.this.mScrollView.setVisibility(View.VISIBLE);
                    MslChatHelpStudyInfoAty.this.mNoInternet.setVisibility(View.GONE);
                    hideProgressDialog();
                    break;
                // Used when the response code is non-zero. Both panels are hidden, so only the
                // toast remains and no retry view is offered.
                case MSG_LOAD_FAIL:
                    Toast.makeText(MslChatHelpStudyInfoAty.this, "请求失败！", Toast.LENGTH_SHORT).show();
                    MslChatHelpStudyInfoAty.this.mNoInternet.setVisibility(View.GONE);
                    MslChatHelpStudyInfoAty.this.mScrollView.setVisibility(View.GONE);
                    hideProgressDialog();
                    break;
                // Only closes the dialog and leaves both panels in whatever state loadHelpData
                // set, which is hidden.
                case MSG_LOAD_CONTENT_EMPTY:
                    hideProgressDialog();
                    break;
                // The only outcome that shows mNoInternet. Tapping that view calls loadHelpData
                // again through onClick.
                case MSG_LOAD_NO_INTERNET:
                    MslChatHelpStudyInfoAty.this.mScrollView.setVisibility(View.GONE);
                    MslChatHelpStudyInfoAty.this.mNoInternet.setVisibility(View.VISIBLE);
                    hideProgressDialog();
                    break;
                // Used when parsing the response throws. As with MSG_LOAD_FAIL, both panels are
                // hidden.
                case MSG_LOAD_FAIL_BY_SERVER:
                    Toast.makeText(MslChatHelpStudyInfoAty.this, "服务器正在维护中！", Toast.LENGTH_SHORT).show();
                    MslChatHelpStudyInfoAty.this.mNoInternet.setVisibility(View.GONE);
                    MslChatHelpStudyInfoAty.this.mScrollView.setVisibility(View.GONE);
                    hideProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because each findViewById there looks
        // inside it.
        setContentView(R.layout.msl_chat_student_info_by_help_study_teacher);
        // Order matters: initData may call loadHelpData, which uses mScrollView and mNoInternet,
        // so the views must be bound first.
        initViews();
        initData();
        initEvents();
    }

    private void initViews() {
        mBack = (ImageView) findViewById(R.id.guide_study_course_back);
        mUserPortrait = (org.cny.awf.view.ImageView) findViewById(R.id.guide_study_info_portrait);
        mUsername = (TextView) findViewById(R.id.guide_study_info_name);
        mUserAge = (TextView) findViewById(R.id.guide_study_info_age);
        mUserArea = (TextView) findViewById(R.id.guide_study_info_area);
        mNoInternet = findViewById(R.id.help_study_no_internet);
        mScrollView = (ScrollView) findViewById(R.id.help_study_course_scrollview);

        initLayoutGroup();
    }

    private void initLayoutGroup() {
        mDetailInfoTab = (RelativeLayout) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_detail_info);
        mDetailInfoLayout = (LinearLayout) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_detail_info_layout);
        mDetailInfoArrow = (ImageView) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_detail_info_tab_arrow);
        mSearchRecordLayout = (LinearLayout) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_search_record_layout);
        mBrowseRecordLayout = (LinearLayout) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_browse_record_layout);
        mGuessInterestLayout = (LinearLayout) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_guess_interest_layout);
        mParticipationCourseLayout = (LinearLayout) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_participation_course_layout);
    }

    private void initEvents() {
        // Only the three fixed views are registered here. Rows inflated later register this
        // activity as their own listener.
        mBack.setOnClickListener(this);
        mDetailInfoTab.setOnClickListener(this);
        mNoInternet.setOnClickListener(this);
    }

    private void initData() {
        // The portrait extra may be null. That only affects the portrait view, while a null uid
        // ends the screen.
        mUid = getIntent().getStringExtra(GUIDE_UID);
        mUserPortraitUrl = getIntent().getStringExtra(GUIDE_PORTRAIT);
        if (mUid == null) {
            finish();
            // finish() does not leave onCreate, so return is needed to skip doHelpData. initEvents
            // still runs afterwards.
            return;
        }
        doHelpData();
    }

    /**
     * The first call always requests, because mHelpData starts null unless setStudyInfoByHelp ran
     * first.
     */
    private void doHelpData() {
        if (mHelpData == null) {
            loadHelpData();
        } else {
            setHelpData();
        }
    }

    private void loadHelpData() {
        // ProgressDialog.show is called with cancelable false, so the dialog stays until
        // hideProgressDialog runs from the handler or onError.
        createProgressDialog(" 加载中，请稍候... ");
        mScrollView.setVisibility(View.GONE);
        mNoInternet.setVisibility(View.GONE);

        // Parameters tar (the target uid) and token (the current user's token) are passed with the
        // help-study URL to H.doGet.
        List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
        args.add(new BasicNameValuePair("tar", mUid));
        args.add(new BasicNameValuePair("token", AppUserData.getToken()));

        // The logged URL carries only tar and leaves the token out of the log.
        L.debug("dev : helpStudy url : {}" , (UrlConfig.getHelpStudyUrl() + "?tar=" + mUid));
        H.doGet(UrlConfig.getHelpStudyUrl(), args, new HCallback.HCacheCallback() {
                    @Override
                    public void onError(CBase c, String cache, Throwable err) throws Exception {
                        // 判断当前的Activity是否是被销毁状态
                        if (!isFinishing()) {
                            // isDestroyed exists only from API 17, so older versions check
                            // isFinishing alone before touching the dialog.
                            if (Build.VERSION.SDK_INT >= 17) {
                                if (!isDestroyed()) {
                                    hideProgressDialog();
                                }
                            } else {
                                hideProgressDialog();
                            }
                        }
                        // The message is posted even when the activity is finishing, and the
                        // handler then closes the dialog again, which does nothing if it is
                        // already hidden.
                        Message msg = Message.obtain();
                        msg.what = MSG_LOAD_NO_INTERNET;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(CBase c, HResp res, String data) throws Exception {
                        // Each path below sends exactly one message, so the dialog is always
                        // closed.
                        Message msg = Message.obtain();
                        try {
                            JSONObject obj = new JSONObject(data);
                            // A response is read as {"code": ..., "data": ...}. Only code 0 is
                            // success, and getString yields the nested data value as JSON text,
                            // which Gson maps onto StudyInfoByHelp.
                            if (obj.getInt("code") == 0) {
                                Gson gson = new Gson();
                                mHelpData = gson.fromJson(obj.getString("data"), StudyInfoByHelp.class);
                                L.debug("dev : helpStudy json : {}" , mHelpData.toString());

                                msg.what = MSG_LOAD_SUCCESS;
                                handler.sendMessage(msg);
                            } else {
                                msg.what = MSG_LOAD_FAIL;
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            msg.what = MSG_LOAD_FAIL_BY_SERVER;
                            handler.sendMessage(msg);
                        }
                    }
                });

    }

    /**
     * Stores data ahead of rendering. Because doHelpData runs only from onCreate, this must be set
     * before that point to replace the request.
     */
    public void setStudyInfoByHelp(StudyInfoByHelp hd) {
        mHelpData = hd;
    }

    @Override
    public void onClick(View v) {
        // Rows inflated in setHelpData reuse the same ids, so the view's tag, not its id, says
        // which course was tapped.
        int id = v.getId();
        if (id == R.id.guide_study_course_back) {//返回按钮
            finishAty();
        } else if (id == R.id.msl_chat_student_info_by_help_study_teacher_detail_info) {//收集到的详细资料Tab
            if (mDetailInfoLayout.getVisibility() == View.GONE) {
                mDetailInfoArrow.setImageResource(R.drawable.ic_arrow_up_btn);
                mDetailInfoLayout.setVisibility(View.VISIBLE);
            } else {
                mDetailInfoArrow.setImageResource(R.drawable.ic_arrow_down_btn);
                mDetailInfoLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.help_study_student_participation_course_layout_1
                || id == R.id.help_study_student_participation_course_layout_2) {//课程详情点击跳转
            // The tag must be a String of digits. For example, a tag of "57" opens course 57. Any
            // other tag type throws ClassCastException, and non-numeric text throws
            // NumberFormatException.
            startCourseDetailActivity(Integer.valueOf((String) v.getTag()));
        } else if (id == R.id.help_study_no_internet) {//服务器连接失败
            loadHelpData();
        } else if (id == R.id.help_study_teacher_guess_interest_item_info_course_introduce_btn) {//课程详情点击跳转
            startCourseDetailActivity(Integer.valueOf((String) v.getTag()));
        } else if (id == R.id.help_study_teacher_guess_interest_item_info_course_iv) {//课程详情点击跳转
            startCourseDetailActivity(Integer.valueOf((String) v.getTag()));
        }
    }


    /**
     * 跳转到课程详情界面
     */
    private void startCourseDetailActivity(int id) {
        // The target activity is named by a class string, so the compiler does not check it. A
        // missing class or a failed start is printed and swallowed, and the tap does nothing.
        try {
            Intent intent = new Intent();
            intent.putExtra("id", id);
            // Besides the course id, the flag extra slide is always set to true.
            intent.putExtra("slide", true);
            intent.setClassName(this, "com.dy.rcp.activity.CourseDetailActivity");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishAty() {
        finish();
    }

    public void setHelpData() {
        // Header fields are set in order, so an exception stops the ones after it and skips the
        // attribute rows, but the sections below still render.
        try {
            StudyInfo.UserInfo userInfo = mHelpData.getuInfo();

            mUserPortrait.setUrl(mUserPortraitUrl);
            mUsername.setText(userInfo.getUsr());
            // Only the exact string 女 gets the woman icon. Any other value, null included, gets
            // the man icon.
            mUsername.setCompoundDrawablesWithIntrinsicBounds(0, 0, "女".equals(userInfo.getUserSex()) ? R.drawable.ic_gender_woman : R.drawable.ic_gender_man, 0);
            mUserAge.setText(String.format(getResources().getString(R.string.guide_study_info_age_txt), userInfo.getUserAge()));//年龄
            mUserArea.setText(String.format(getResources().getString(R.string.guide_study_info_area_txt), userInfo.getUserAddr()));

            for (StudyInfo.UserInfo.UserInfoAttr uia : userInfo.getAttrs()) {
                // Attributes with a null or empty name produce no row. If none remain, the detail
                // section later gets the placeholder.
                if (!TextUtils.isEmpty(uia.getA_name()))
                    mDetailInfoLayout.addView(getDetailInfoLayout(uia));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Each section has its own try, so a null list or a bad record in one leaves the
            // others intact. Rows added before the failure stay in place.
            try {
                for (StudyInfo.SearchRecords.SearchRecord sr : mHelpData.getuSearchLog().getList()) {
                    mSearchRecordLayout.addView(getSearchRecordLayout(sr));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                for (StudyInfo.BrowseRecords.BrowseRecord br : mHelpData.getuBsLog().getList()) {
                    mBrowseRecordLayout.addView(getBrowseRecord(br));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                for (StudyInfo.GuessInterest gi : mHelpData.getuGuss()) {
                    mGuessInterestLayout.addView(getGuessInterestLayout(gi));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Courses go two to a row. With 3 courses: at i=0, SC1 is c0; at i=1, row (c0,c1)
                // is added; at i=2, SC1 is c2, and since 2 is the last index, row (c2,null) is
                // added. With 2 courses only (c0,c1) is added, and with none the placeholder
                // follows.
                StudyInfo.StudyCourse tempSC1 = null, tempSC2 = null;
                List<StudyInfo.StudyCourse> sCList = mHelpData.getuCourse();
                for (int i = 0; i < sCList.size(); i++) {
                    if (i % 2 == 0) {
                        tempSC1 = sCList.get(i);
                        if (i == sCList.size() - 1) {
                            mParticipationCourseLayout.addView(getParticipationCourseLayout(tempSC1, null));
                            break;
                        }
                    } else if (i % 2 == 1) {
                        tempSC2 = sCList.get(i);
                        mParticipationCourseLayout.addView(getParticipationCourseLayout(tempSC1, tempSC2));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 空资料处理
            if (mDetailInfoLayout.getChildCount() == 0)
                mDetailInfoLayout.addView(getNullInfoLayout(null));
            if (mSearchRecordLayout.getChildCount() == 0)
                mSearchRecordLayout.addView(getNullInfoLayout(null));
            if (mBrowseRecordLayout.getChildCount() == 0)
                mBrowseRecordLayout.addView(getNullInfoLayout(null));
            if (mGuessInterestLayout.getChildCount() == 0)
                mGuessInterestLayout.addView(getNullInfoLayout(null));
            if (mParticipationCourseLayout.getChildCount() == 0)
                mParticipationCourseLayout.addView(getNullInfoLayout(null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View getNullInfoLayout(String info) {
        // Inflated without a parent and attached later by addView in setHelpData.
        View nullInfo = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_help_study_teacher_null_info_item, null);
        TextView content = (TextView) nullInfo.findViewById(R.id.help_study_student_null_info_item_content);
        // Every caller passes null, so the layout's default text is shown.
        if (!TextUtils.isEmpty(info))
            content.setText(info);
        return nullInfo;
    }

    /**
     * 获取收集到的资料
     */
    private View getDetailInfoLayout(StudyInfo.UserInfo.UserInfoAttr uia) {
        View detailInfo = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_help_study_teacher_detail_info_item, null);
        TextView title = (TextView) detailInfo.findViewById(R.id.help_study_student_detail_info_item_title);
        TextView content = (TextView) detailInfo.findViewById(R.id.help_study_student_detail_info_item_content);
        // The name is followed by " : ". For example, an attribute named Grade is shown as "Grade
        // : " before its value.
        title.setText(uia.getA_name() + " : ");
        content.setText(uia.getS_val());
        return detailInfo;
    }

    /**
     * 获取搜索历史
     */
    private View getSearchRecordLayout(StudyInfo.SearchRecords.SearchRecord sr) {
        View searchRecord = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_help_study_teacher_search_record_item, null);
        TextView time = (TextView) searchRecord.findViewById(R.id.help_study_student_search_record_item_time);
        TextView count = (TextView) searchRecord.findViewById(R.id.help_study_student_search_record_item_count);
        TextView keywords = (TextView) searchRecord.findViewById(R.id.help_study_student_search_record_item_keywords);
        keywords.setText(sr.getData().getSearchKey());
        count.setText(sr.getCnt());
        time.setText(sr.getFormatTime());
        return searchRecord;
    }

    /**
     * 获取浏览记录
     */
    private View getBrowseRecord(StudyInfo.BrowseRecords.BrowseRecord br) {
        View browseRecord = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_help_study_teacher_browse_record_item, null);
        TextView title = (TextView) browseRecord.findViewById(R.id.help_study_student_browse_record_item_title);
        TextView classify = (TextView) browseRecord.findViewById(R.id.help_study_student_browse_record_item_classify);
        TextView price = (TextView) browseRecord.findViewById(R.id.help_study_student_browse_record_item_price);
        TextView time = (TextView) browseRecord.findViewById(R.id.help_study_student_browse_record_item_time);
        title.setText(br.getData().getCourseName());
        classify.setText(br.getData().getFormatTags());
        price.setText(br.getData().getFormatPrice());
        time.setText(br.getFormatTime());
        return browseRecord;
    }

    /**
     * 获取猜你感兴趣
     */
    private View getGuessInterestLayout(StudyInfo.GuessInterest gi) {
        // A suggested course shows no price from the data: the price text is fixed to the free
        // label.
        View guessInterest = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_help_study_teacher_guess_interest_item, null);
        org.cny.awf.view.ImageView imageview = (org.cny.awf.view.ImageView) guessInterest.findViewById(R.id.help_study_teacher_guess_interest_item_info_course_iv);
        TextView courseName = (TextView) guessInterest.findViewById(R.id.help_study_teacher_guess_interest_item_info_course_name);
        TextView coursePrice = (TextView) guessInterest.findViewById(R.id.help_study_teacher_guess_interest_item_info_course_price);
        TextView teacherName = (TextView) guessInterest.findViewById(R.id.help_study_teacher_guess_interest_item_info_teacher_name);
        TextView studyAmount = (TextView) guessInterest.findViewById(R.id.help_study_teacher_guess_interest_item_info_study_amount);
        LinearLayout introduceBtn = (LinearLayout) guessInterest.findViewById(R.id.help_study_teacher_guess_interest_item_info_course_introduce_btn);
        // The intro button and the image both carry the course id as a tag and route to onClick,
        // so tapping either one opens the same course.
        introduceBtn.setOnClickListener(this);
        introduceBtn.setTag(gi.getCid());
        imageview.setOnClickListener(this);
        imageview.setTag(gi.getCid());
        courseName.setText(gi.getName());
        coursePrice.setText("免费");
        teacherName.setText(gi.getUname());
        studyAmount.setText(gi.getDetail().getJoinCount());
        return guessInterest;
    }

    private View getParticipationCourseLayout(StudyInfo.StudyCourse tempSC1, StudyInfo.StudyCourse tempSC2) {
        View participationCourse = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_help_study_teacher_participation_course_item, null);
        LinearLayout layout1 = (LinearLayout) participationCourse.findViewById(R.id.help_study_student_participation_course_layout_1);
        org.cny.awf.view.ImageView imageView1 = (org.cny.awf.view.ImageView) participationCourse.findViewById(R.id.help_study_student_participation_course_iv_1);
        TextView courseName1 = (TextView) participationCourse.findViewById(R.id.help_study_student_participation_course_name_1);
        LinearLayout layout2 = (LinearLayout) participationCourse.findViewById(R.id.help_study_student_participation_course_layout_2);
        org.cny.awf.view.ImageView imageView2 = (org.cny.awf.view.ImageView) participationCourse.findViewById(R.id.help_study_student_participation_course_iv_2);
        TextView courseName2 = (TextView) participationCourse.findViewById(R.id.help_study_student_participation_course_name_2);
        // A missing course is made INVISIBLE rather than GONE, so it keeps its space. The odd last
        // course therefore stays in the left column at the same width as paired ones.
        if (tempSC1 == null) {
            layout1.setVisibility(View.INVISIBLE);
        } else {
            imageView1.setUrl(tempSC1.getFirstImageUrl());
            courseName1.setText(tempSC1.getName());
            // Only a filled slot gets a tag and a listener, so tapping an empty slot never reaches
            // Integer.valueOf.
            layout1.setTag(tempSC1.getCid());
            layout1.setOnClickListener(this);
        }

        if (tempSC2 == null) {
            layout2.setVisibility(View.INVISIBLE);
        } else {
            imageView2.setUrl(tempSC2.getFirstImageUrl());
            courseName2.setText(tempSC2.getName());
            layout2.setTag(tempSC2.getCid());
            layout2.setOnClickListener(this);
        }
        return participationCourse;
    }

    private void createProgressDialog(String message) {
        // The title is empty, the progress is indeterminate, the dialog cannot be cancelled and
        // has no cancel listener. Each call replaces the stored reference, so only the latest
        // dialog can be hidden.
        mProgressDialog = ProgressDialog.show(this, "", message, true, false, null);
    }

    private void hideProgressDialog() {
        // Does nothing when no dialog exists or it is already hidden, so the handler and onError
        // may both call it for one load.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
