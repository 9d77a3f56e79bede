/*
 * Shows a learner's study profile for one course at a time, chosen from the course relationships,
 * target uid and portrait URL passed in the launching intent. onCreate binds views, reads the
 * extras and wires listeners; doGuideData either redraws from a per-course cache array or starts
 * an HTTP GET. That request's callback parses the JSON, stores the result in the cache slot and
 * posts a Message to the Handler, which switches between the content and retry views and calls
 * setGuideData. Changing course goes through a drop-down list whose closing animation triggers the
 * reload, and evaluations added elsewhere return through onActivityResult and are merged into the
 * cache.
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.imsa.R;
import com.dy.imsa.adapter.GuideStudyCourseListAdapter;
import com.dy.imsa.bean.StudyInfo;
import com.dy.imsa.bean.StudyInfoByGuide;
import com.dy.imsa.bean.UserRelationship;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.view.FlowLayout;
import com.dy.imsa.view.SmoothLineChartEquallySpaced;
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

/**
 * One onClick serves the header buttons, the detail tab, the retry view, the participation course
 * cells and the add-impression label, telling them apart by view id.
 */
public class MslChatGuideStudyInfoAty extends BaseAty implements View.OnClickListener {

	/**
	 * Intent extra keys. GUIDE_EVALUATION_LABEL is used both ways: it sends the current label list
	 * to AddNewEvaluationAty and reads the new Evaluation back in onActivityResult.
	 */
	public static final String GUIDE_UID 						= "guide_uid";
	public static final String GUIDE_COURSE 					= "guide_course";
	public static final String GUIDE_PORTRAIT 					= "guide_portrait";
	public static final String GUIDE_EVALUATION_LABEL 			= "guide_evaluation_label";

	private static final Logger L = LoggerFactory.getLogger(MslChatGuideStudyInfoAty.class);

	/**
	 * At most this many impression labels are drawn before the trailing add item; with 10 labels,
	 * items 0 to 7 are shown plus the add item.
	 */
	protected static final int MAX_HOT_LABEL 					= 8;

	protected static final int REQUEST_EVALUATION				= 1;

	/**
	 * What codes posted from the network callback and dispatched in handler.
	 */
	protected static final int MSG_LOAD_FAIL 					= 0x00;
	protected static final int MSG_LOAD_SUCCESS 				= 0x01;
	protected static final int MSG_LOAD_CONTENT_EMPTY 			= 0x02;
	protected static final int MSG_LOAD_NO_INTERNET 			= 0x03;
	protected static final int MSG_LOAD_FAIL_BY_SERVER 			= 0x04;

	private String mUid;
	private String mUserPortraitUrl;
	private ArrayList<UserRelationship> mRels;
	/**
	 * Cache parallel to mRels: slot i holds the parsed response for course i and stays null until
	 * that course loads successfully, which is what doGuideData tests to skip a fetch.
	 */
	private StudyInfoByGuide[] mGuideDatas;

	private ListView mCourseListView;
	private TextView mCourseName;
	private View mShadow;

	private ImageView mBack;
	private ImageView mBook;
	/**
	 * Check mark of the currently selected row in the course list; null until the user first picks
	 * a different course, after which it is used to hide the old mark.
	 */
	private View mRightBtn;
	private ScrollView mScrollView;
	private View mNoInternet;

	private org.cny.awf.view.ImageView mUserPortrait;

	private TextView mUsername;

	private TextView mUserAge;

	private TextView mUserArea;

	private RelativeLayout mDetailInfoTab;
	private LinearLayout mDetailInfoLayout;
	private ImageView mDetailInfoArrow;

	private LinearLayout mStudyLivenessLayout;

	private SmoothLineChartEquallySpaced mChartView;

	private LinearLayout mCourseCommentLayout;

	private FlowLayout mStudyImpressionLayout;
	/**
	 * Replaced on every updateImpressionLayout call, so it refers to the add item currently in the
	 * flow layout.
	 */
	View mAddImpressionView;

	private LinearLayout mParticipationCourseLayout;

	private GuideStudyCourseListAdapter mCourseListAdapter;
	/**
	 * Index into both mRels and mGuideDatas for the course on screen; the list adapter also reads
	 * it through GuideStudyCourseListCallBack.
	 */
	private int mCourseListNowIndex = 0;

	/**
	 * Set when a different row is picked and cleared in onAnimationEnd, which then loads that
	 * course, so the reload waits until the list has slid shut.
	 */
	private boolean isSelectCourseList = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msl_chat_student_info_by_guide_study_teacher);

		// Order matters: initData fills mCourseName and the list adapter found by initViews, and
		// initEvents attaches listeners to those same views.
		initViews();
		initData();
		initEvents();
	}

	private void initViews() {
		mCourseListView = (ListView) findViewById(R.id.guide_study_course_listview);
		mCourseName = (TextView) findViewById(R.id.guide_study_course_name);
		mShadow = findViewById(R.id.guide_study_shadow_layout);

		mBack = (ImageView) findViewById(R.id.guide_study_course_back);
		mBook = (ImageView) findViewById(R.id.guide_study_course_book);

		mUserPortrait = (org.cny.awf.view.ImageView) findViewById(R.id.guide_study_info_portrait);
		mUsername = (TextView) findViewById(R.id.guide_study_info_name);
		mUserAge = (TextView) findViewById(R.id.guide_study_info_age);
		mUserArea = (TextView) findViewById(R.id.guide_study_info_area);


		mNoInternet = findViewById(R.id.guide_study_no_internet);
		mScrollView = (ScrollView) findViewById(R.id.guide_study_course_scrollview);
		mChartView = (SmoothLineChartEquallySpaced) findViewById(R.id.guide_study_info_smoothChartES);

		initLayoutGroup();
	}

	private void initLayoutGroup() {

		mDetailInfoTab 				= (RelativeLayout) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_detail_info); 
		mDetailInfoLayout			= (LinearLayout) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_detail_info_layout);
		mDetailInfoArrow 			= (ImageView) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_detail_info_tab_arrow);

		mStudyLivenessLayout 		= (LinearLayout) findViewById(R.id.msl_chat_student_info_by_guide_study_teacher_study_liveness_layout);
		mCourseCommentLayout 		= (LinearLayout) findViewById(R.id.msl_chat_student_info_by_guide_study_teacher_study_course_comment_layout);
		mStudyImpressionLayout 		= (FlowLayout) findViewById(R.id.msl_chat_student_info_by_guide_study_teacher_study_impression_layout);
		mParticipationCourseLayout	= (LinearLayout) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_participation_course_layout);

		TextView participationTxt 			= (TextView) findViewById(R.id.msl_chat_student_info_by_help_study_teacher_participation_course_tv);
		participationTxt.setText("TA仍在学习的课程");

	}

	private void initEvents() {
		mCourseName.setOnClickListener(this);
		mShadow.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mBook.setOnClickListener(this);

		mDetailInfoTab.setOnClickListener(this);

		mNoInternet.setOnClickListener(this);

		mCourseListView.setOnItemClickListener(mListViewItemClick);
	}

	private void initData() {
		// The portrait URL is used for the header and for every trend item, since trends carry no
		// image of their own here.
		mUid 		= getIntent().getStringExtra(GUIDE_UID);
		mRels 		= (ArrayList<UserRelationship>) getIntent().getSerializableExtra(GUIDE_COURSE);
		mUserPortraitUrl 	= getIntent().getStringExtra(GUIDE_PORTRAIT);

		// Both the uid and the course list are required; without either the activity finishes
		// before any view is filled.
		if (mUid == null || mRels == null) {
			finish();
			return;
		} 

		// One null slot per course, so the first display of each course triggers a fetch.
		mGuideDatas = new StudyInfoByGuide[mRels.size()];

		mCourseListNowIndex = 0;
		// The first course is the default; this get(0) requires mRels to hold at least one entry.
		mCourseName.setText(mRels.get(0).getCname());

		// The callback lets the adapter ask for mCourseListNowIndex when drawing rows.
		mCourseListAdapter = new GuideStudyCourseListAdapter(getBaseContext(), mRels, new GuideStudyCourseListCallBack());
		mCourseListView.setAdapter(mCourseListAdapter);

		doGuideData(mCourseListNowIndex);
	}

	/**
	 * Uses the cached response for the course when present and fetches it otherwise; every course
	 * switch and the initial load go through here.
	 */
	private void doGuideData(int index) {
		StudyInfoByGuide item = mGuideDatas[index];

		if (item == null) {
			loadGuideData(index);
		} else {
			setGuideData(item);
		}
	}

	/**
	 * The parameter only decides the cache slot and msg.arg1; the cid sent is read from
	 * mCourseListNowIndex, so callers pass that same index. A modal dialog shows and both the
	 * content and retry views are hidden until the handler picks a state.
	 */
	private void loadGuideData(final int guidDataIndex) {
		createProgressDialog(" 加载中，请稍候... ");

		mScrollView.setVisibility(View.GONE);
		mNoInternet.setVisibility(View.GONE);

		List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
		args.add(new BasicNameValuePair("cid", mRels.get(mCourseListNowIndex).getCid()));
		args.add(new BasicNameValuePair("tar", mUid));// 被查看者 uid
		args.add(new BasicNameValuePair("token", AppUserData.getToken()));

		L.debug("dbg : guideStudy url : {}", UrlConfig.getGuideStudyUrl() 
				+ "?cid=" + mRels.get(mCourseListNowIndex).getCid() + "&tar=" + mUid);

		// Outcomes are posted to handler instead of drawing here, so view changes happen in
		// handleMessage.
		H.doGet(UrlConfig.getGuideStudyUrl(), args, new HCallback.HCacheCallback() {

			@Override
			public void onError(CBase c, String cache, Throwable err)
					throws Exception {
				// Dismissing the dialog of a finishing or destroyed activity is avoided;
				// isDestroyed exists only from API 17, so older versions check only isFinishing.
				if(!isFinishing()){
					if(Build.VERSION.SDK_INT>=17){
						if(!isDestroyed()){
							hideProgressDialog();
						}
					}else{
						hideProgressDialog();
					}
				}

				// Any request error is treated as missing connectivity and leads to the retry
				// view.
				Message msg = Message.obtain();
				msg.what = MSG_LOAD_NO_INTERNET;
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(CBase c, HResp res, String data)
					throws Exception {
				Message msg = Message.obtain();
				try {
					// Expects an object with an integer "code" and a "data" string holding the
					// StudyInfoByGuide JSON; only code 0 counts as success.
					JSONObject obj = new JSONObject(data);
					int resCode = obj.getInt("code");
					if(resCode==0){
						Gson gson = new Gson();
						// The slot is filled before the message is sent, so the handler finds the
						// data when it runs.
						mGuideDatas[guidDataIndex] = gson.fromJson(obj.getString("data"), StudyInfoByGuide.class);

						L.debug("dbg : guideStudy json : {}", mGuideDatas[guidDataIndex].toString());

						msg.what = MSG_LOAD_SUCCESS;
						// arg1 carries the slot so the handler can tell whether the user has
						// switched courses since the request began.
						msg.arg1 = guidDataIndex;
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

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.guide_study_course_name) {
			onClickCourseList();
		} else if (id == R.id.guide_study_shadow_layout) {
			// Tapping the dimmed shadow behind the open list acts like tapping the course name, so
			// it closes the list.
			mCourseName.performClick();
		} else if (id == R.id.guide_study_course_back) {
			finishAty();
		} else if (id == R.id.msl_chat_student_info_by_help_study_teacher_detail_info) {
			if (mDetailInfoLayout.getVisibility() == View.GONE) {
				mDetailInfoArrow.setImageResource(R.drawable.ic_arrow_up_btn);
				mDetailInfoLayout.setVisibility(View.VISIBLE);
			} else {
				mDetailInfoArrow.setImageResource(R.drawable.ic_arrow_down_btn);
				mDetailInfoLayout.setVisibility(View.GONE);
			}
		} else if (id == R.id.help_study_student_participation_course_layout_1 
				|| id == R.id.help_study_student_participation_course_layout_2) {
			// Each participation cell carries its course cid string as tag, set in
			// getParticipationCourseLayout; a non-numeric cid makes Integer.valueOf throw here.
			startCourseDetailActivity(Integer.valueOf((String) v.getTag()));
		} else if (id == R.id.guide_study_no_internet) {
			// Retry reloads the course currently selected.
			loadGuideData(mCourseListNowIndex);
		} else if (id == R.id.msl_chat_student_info_by_guide_study_teacher_study_impression_item_content) {
			startAddEvaluation();
		} else if (id == R.id.guide_study_course_book) {
			// The book icon opens the detail page of the current course, again parsing its cid as
			// an int.
			startCourseDetailActivity(Integer.valueOf(mRels.get(mCourseListNowIndex).getCid()));
		}
	}

	/**
	 * Starts the detail screen by class name with the course id and a slide flag; any exception,
	 * such as no matching activity, is caught and only printed.
	 */
	private void startCourseDetailActivity(int id) {
		try{
			Intent intent = new Intent();
			intent.putExtra("id", id );
			intent.putExtra("slide", true);
			intent.setClassName(MslChatGuideStudyInfoAty.this, "com.dy.rcp.activity.CourseDetailActivity");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	private void finishAty() {
		finish();
	}

	private void startAddEvaluation() {
		Intent intent = new Intent(this, AddNewEvaluationAty.class);
		intent.putExtra(GUIDE_UID, mUid);

		// Passes the current course's existing labels only when that course has loaded and has a
		// label list.
		if (mGuideDatas[mCourseListNowIndex] != null 
				&& mGuideDatas[mCourseListNowIndex].getuStyle() != null) {
			intent.putExtra(GUIDE_EVALUATION_LABEL, mGuideDatas[mCourseListNowIndex].getuStyle().getList());
		}

		// The result comes back in onActivityResult under REQUEST_EVALUATION.
		startActivityForResult(intent, REQUEST_EVALUATION);
	}

	/**
	 * Toggles the course drop-down. Both branches attach an animation using
	 * mClickCourseListAnimationListener, which blocks clicks on the course name while it runs and
	 * applies a pending selection when it ends.
	 */
	private void onClickCourseList() {
		if (mCourseListView.getVisibility() == View.VISIBLE) {
			mCourseName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_white_btn, 0);
			mCourseListView.setAnimation(getHideCourseListAnimation());
			mCourseListView.setVisibility(View.GONE);
			mShadow.setVisibility(View.GONE);
		} else {
			mCourseName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up_white_btn, 0);
			mCourseListView.setAnimation(getShowCourseListAnimation());
			mCourseListView.setVisibility(View.VISIBLE);
			mShadow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills every section from one response. Each section sits in its own try block, so a null or
	 * malformed part empties only that section; the checks at the end then put a placeholder in
	 * any list section left without children.
	 */
	private void setGuideData(StudyInfoByGuide guideData) {
		try {
			StudyInfo.UserInfo userInfo = guideData.getuInfo();

			mUserPortrait.setUrl(mUserPortraitUrl);
			mUsername.setText(userInfo.getUsr());
			// Picks the woman icon when the sex string equals that literal and the man icon for
			// any other value, including null.
			mUsername.setCompoundDrawablesWithIntrinsicBounds(0, 0, "女".equals(userInfo.getUserSex()) ? R.drawable.ic_gender_woman : R.drawable.ic_gender_man, 0);
			mUserAge.setText(String.format(getResources().getString(R.string.guide_study_info_age_txt), userInfo.getUserAge()));
			mUserArea.setText(String.format(getResources().getString(R.string.guide_study_info_area_txt), userInfo.getUserAddr()));

			mDetailInfoLayout.removeAllViews();
			// Attributes with an empty name are skipped, so a user with only such attributes ends
			// up with the placeholder.
			for (StudyInfo.UserInfo.UserInfoAttr uia : userInfo.getAttrs()) {
				if (!TextUtils.isEmpty(uia.getA_name())) {
					mDetailInfoLayout.addView(getDetailInfoLayout(uia));
				}
			}

		} catch (Exception e) {e.printStackTrace();}

		try {
			setStudyProgress(guideData.getuProgress());
		} catch (Exception e) {e.printStackTrace();}
		try {
			setStudyProgressChartView(guideData.getLast7ChartItems());
		} catch (Exception e) {e.printStackTrace();}
		try {
			setLivenessLayout(guideData.getUserDynamic(), guideData.getCourseDynamic());
		} catch (Exception e) {e.printStackTrace();}

		try {
			mStudyLivenessLayout.removeAllViews();

			for (StudyInfo.StudyTrends.StudyTrend st : guideData.getTrends().getList()) {
				mStudyLivenessLayout.addView(getStudyTrendLayout(st));
			}
		} catch (Exception e) {e.printStackTrace();}

		try {
			mCourseCommentLayout.removeAllViews();

			for (StudyInfo.CourseComments.CourseComment cc : guideData.getcComment().getList()) {
				mCourseCommentLayout.addView(getCourseCommentLayout(cc));
			}

		} catch (Exception e) {e.printStackTrace();}

		try {
			updateImpressionLayout(guideData.getuStyle());
		} catch (Exception e) {e.printStackTrace();}	

		// Lays out courses two per row: with 5 courses the rows are (0,1), (2,3) and (4,null),
		// since at i=4 the even index is also the last and the lone course is added before
		// breaking. With 4 courses the even branch only remembers the first of each pair.
		try {
			mParticipationCourseLayout.removeAllViews();
			StudyInfo.StudyCourse tempSC1 = null;
			List<StudyInfo.StudyCourse> sCList = guideData.getTaskCourse(mRels.get(mCourseListNowIndex).getCid());
			for (int i = 0; i < sCList.size(); i ++) {
				if (i % 2 == 0) {
					tempSC1 = sCList.get(i);
					if (i == sCList.size() - 1) {
						mParticipationCourseLayout.addView(getParticipationCourseLayout(tempSC1, null));
						break;
					}
				} else if (i % 2 == 1) {
					StudyInfo.StudyCourse tempSC2 = sCList.get(i);
					mParticipationCourseLayout.addView(getParticipationCourseLayout(tempSC1, tempSC2));
				}
			}
		} catch (Exception e) {e.printStackTrace();}	

		// Also covers sections whose try block threw before adding anything.
		if (mDetailInfoLayout.getChildCount() == 0) {
			mDetailInfoLayout.addView(getNullInfoLayout(null));
		}
		if (mCourseCommentLayout.getChildCount() == 0) {
			mCourseCommentLayout.addView(getNullInfoLayout(null));
		}
		if (mParticipationCourseLayout.getChildCount() == 0) {
			mParticipationCourseLayout.addView(getNullInfoLayout(null));
		}

	}

	/**
	 * Rebuilds the label flow: at most MAX_HOT_LABEL labels, then the add item, which is appended
	 * even when ue or its list is null because that exception is caught first.
	 */
	private void updateImpressionLayout(StudyInfo.UserEvaluation ue) {
		mStudyImpressionLayout.removeAllViews();
		try {
			for (int i = 0; i < ue.getList().size(); i ++) {
				if (i < MAX_HOT_LABEL) {
					mStudyImpressionLayout.addView(getImpressionLayout(ue.getList().get(i)));
				}
			}
		} catch (Exception e) {e.printStackTrace();}
		mAddImpressionView = getAddImpressionLayout();
		mStudyImpressionLayout.addView(mAddImpressionView);
	}

	/**
	 * Handles a row tap in the course list; the actual reload is deferred to the hide animation.
	 */
	private AdapterView.OnItemClickListener mListViewItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tapping the row already shown just closes the list without reloading.
			if (mCourseListNowIndex == position) {	
				isSelectCourseList = false;
			} else {
				mCourseListNowIndex = position;
				isSelectCourseList = true;

				// Without a remembered mark, the fallback hides the mark in the list's first child
				// view, the row drawn for the default index 0 while the list is unscrolled.
				if (mRightBtn != null) {
					mRightBtn.setVisibility(View.INVISIBLE);
				} else {
					parent.getChildAt(0).findViewById(R.id.guide_study_courselist_select_btn).setVisibility(View.INVISIBLE);
				}

				mRightBtn = view.findViewById(R.id.guide_study_courselist_select_btn);
				mRightBtn.setVisibility(View.VISIBLE);
			}

			// Closing through performClick starts the hide animation; its end handler reads
			// isSelectCourseList.
			mCourseName.performClick();
		}

	};

	/**
	 * A null or empty message keeps the layout's default text; each call in this class passes
	 * null.
	 */
	private View getNullInfoLayout(String info) {
		View nullInfo = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_help_study_teacher_null_info_item, null);
		TextView content = (TextView) nullInfo.findViewById(R.id.help_study_student_null_info_item_content);

		if (!TextUtils.isEmpty(info)) {
			content.setText(info);
		}

		return nullInfo;
	}

	private View getDetailInfoLayout(StudyInfo.UserInfo.UserInfoAttr uia) {
		View detailInfo = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_help_study_teacher_detail_info_item, null);
		TextView title = (TextView) detailInfo.findViewById(R.id.help_study_student_detail_info_item_title);
		TextView content = (TextView) detailInfo.findViewById(R.id.help_study_student_detail_info_item_content);

		// Rows read as "name : value".
		title.setText(uia.getA_name() + " : ");
		content.setText(uia.getS_val());

		return detailInfo;
	}

	/**
	 * Shows sections as finished/total, e.g. "3/12", and the cost time in a string resource, with
	 * a fixed literal when the server omits it.
	 */
	private void setStudyProgress(StudyInfo.StudyProgress sp) {
		TextView finishedSection = (TextView) findViewById(R.id.guide_study_student_finished_section);
		TextView studyCostTime = (TextView) findViewById(R.id.guide_study_student_study_cost_time);

		finishedSection.setText(sp.getFinishSectionCount() + "/" + sp.getTotalSectionCount());
		studyCostTime.setText(String.format(getString(R.string.guide_study_info_study_cost_time_txt), 
				(sp.getCostStudyTime() == null ? "未知" : sp.getCostStudyTime())));
	}

	/**
	 * Draws the seven-slot chart. Every day label starts hidden and every value at 0; the first up
	 * to seven items fill their slot, e.g. three items show day1 to day3 and leave values 4 to 7
	 * at 0. The unit type from getMaxTimeType scales both the four axis labels and the values;
	 * with a null or empty list, type stays -1 and the chart gets seven zeros.
	 */
	public void setStudyProgressChartView(List<StudyInfo.StudyProgressChartItem> chartItems) {	
		L.debug("dbg : charItems : {}", chartItems);

		TextView day1 = (TextView) findViewById(R.id.guide_study_info_smoothChartES_horizontal_line_tv_1);
		TextView day2 = (TextView) findViewById(R.id.guide_study_info_smoothChartES_horizontal_line_tv_2);
		TextView day3 = (TextView) findViewById(R.id.guide_study_info_smoothChartES_horizontal_line_tv_3);
		TextView day4 = (TextView) findViewById(R.id.guide_study_info_smoothChartES_horizontal_line_tv_4);
		TextView day5 = (TextView) findViewById(R.id.guide_study_info_smoothChartES_horizontal_line_tv_5);
		TextView day6 = (TextView) findViewById(R.id.guide_study_info_smoothChartES_horizontal_line_tv_6);
		TextView day7 = (TextView) findViewById(R.id.guide_study_info_smoothChartES_horizontal_line_tv_7);

		day1.setVisibility(View.GONE);
		day2.setVisibility(View.GONE);
		day3.setVisibility(View.GONE);
		day4.setVisibility(View.GONE);
		day5.setVisibility(View.GONE);
		day6.setVisibility(View.GONE);
		day7.setVisibility(View.GONE);

		float value1 = 0;
		float value2 = 0;
		float value3 = 0;
		float value4 = 0;
		float value5 = 0;
		float value6 = 0;
		float value7 = 0;

		int type = -1;

		if (chartItems != null && chartItems.size() > 0) {
			type = StudyInfo.getMaxTimeType(chartItems);

			TextView time1 = (TextView) findViewById(R.id.guide_study_info_smoothChartES_vertical_line_tv_1);
			TextView time2 = (TextView) findViewById(R.id.guide_study_info_smoothChartES_vertical_line_tv_2);
			TextView time3 = (TextView) findViewById(R.id.guide_study_info_smoothChartES_vertical_line_tv_3);
			TextView time4 = (TextView) findViewById(R.id.guide_study_info_smoothChartES_vertical_line_tv_4);

			time1.setText(StudyInfo.getFormatTime(1, type));
			time2.setText(StudyInfo.getFormatTime(2, type));
			time3.setText(StudyInfo.getFormatTime(3, type));
			time4.setText(StudyInfo.getFormatTime(4, type));

			// Items past the seventh are ignored.
			for (int i = 0; (i < chartItems.size()) && (i < 7); i ++) {

				switch (i) {
				case 0:
					day1.setText(chartItems.get(i).getFormatTime());
					day1.setVisibility(View.VISIBLE);
					value1 = chartItems.get(i).getFormatStudyTime(type);

					break;
				case 1:
					day2.setText(chartItems.get(i).getFormatTime());
					day2.setVisibility(View.VISIBLE);
					value2 = chartItems.get(i).getFormatStudyTime(type);
					break;
				case 2:
					day3.setText(chartItems.get(i).getFormatTime());
					day3.setVisibility(View.VISIBLE);
					value3 = chartItems.get(i).getFormatStudyTime(type);
					break;
				case 3:
					day4.setText(chartItems.get(i).getFormatTime());
					day4.setVisibility(View.VISIBLE);
					value4 = chartItems.get(i).getFormatStudyTime(type);
					break;
				case 4:
					day5.setText(chartItems.get(i).getFormatTime());
					day5.setVisibility(View.VISIBLE);
					value5 = chartItems.get(i).getFormatStudyTime(type);
					break;
				case 5:
					day6.setText(chartItems.get(i).getFormatTime());
					day6.setVisibility(View.VISIBLE);
					value6 = chartItems.get(i).getFormatStudyTime(type);
					break;
				case 6:
					day7.setText(chartItems.get(i).getFormatTime());
					day7.setVisibility(View.VISIBLE);
					value7 = chartItems.get(i).getFormatStudyTime(type);
					break;
				default:
					break;
				} 
			} 
		} 

		// The chart always receives seven values, whatever the list size.
		mChartView.setData(new float[]{value1, value2, value3, value4, value5, value6, value7});
		mChartView.setMaxY(StudyInfo.getTotalTimeValueByType(type));
	}

	/**
	 * Shows both numbers and sizes the two bars by LinearLayout weight; a zero becomes weight 5,
	 * so 0 and 40 yield weights 5 and 40 and the empty bar stays visible.
	 */
	private void setLivenessLayout(int myselfProgress, int courseProgress) {
		View myselfLivenessProgress = findViewById(R.id.guide_study_student_myself_liveness_progress);
		View courseLivenessProgress = findViewById(R.id.guide_study_student_course_liveness_progress);
		TextView myselfLivenessValue = (TextView) findViewById(R.id.guide_study_student_myself_liveness_value);
		TextView courseLivenessValue = (TextView) findViewById(R.id.guide_study_student_course_liveness_value);

		myselfLivenessValue.setText("" + myselfProgress);
		courseLivenessValue.setText("" + courseProgress);

		LinearLayout.LayoutParams myselfProgressLP = (LinearLayout.LayoutParams) myselfLivenessProgress.getLayoutParams();
		myselfProgressLP.weight = (myselfProgress == 0) ? 5 : myselfProgress;
		myselfLivenessProgress.setLayoutParams(myselfProgressLP);

		LinearLayout.LayoutParams courseProgressLP = (LinearLayout.LayoutParams) courseLivenessProgress.getLayoutParams();
		courseProgressLP.weight = (courseProgress == 0) ? 5 : courseProgress;
		courseLivenessProgress.setLayoutParams(courseProgressLP);
	}

	/**
	 * One trend row; the icon follows the trend type, and any type other than the three listed
	 * gets the discuss icon.
	 */
	private View getStudyTrendLayout(StudyInfo.StudyTrends.StudyTrend st) {
		View livenessItem = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_guide_study_teacher_liveness_item, null);

		org.cny.awf.view.ImageView portrait = (org.cny.awf.view.ImageView) livenessItem.findViewById(R.id.guide_study_student_liveness_item_iv);

		TextView username = (TextView) livenessItem.findViewById(R.id.guide_study_student_liveness_item_author);
		TextView date = (TextView) livenessItem.findViewById(R.id.guide_study_student_liveness_item_date);
		TextView content = (TextView) livenessItem.findViewById(R.id.guide_study_student_liveness_item_content);

		portrait.setUrl(mUserPortraitUrl);
		username.setText(st.getuName());

		content.setText(st.getExt().getMSG());
		date.setText(st.getFormatTime());

		if ("DISCUSS".equals(st.getType())) {
			content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_guide_study_discuss, 0, 0, 0);
		} else if ("QUESTION".equals(st.getType())) {
			content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_guide_study_question, 0, 0, 0);
		} else if ("NOTE".equals(st.getType())) {
			content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_guide_study_note, 0, 0, 0);
		} else {
			content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_guide_study_discuss, 0, 0, 0);
		}

		return livenessItem;
	}


	/**
	 * The course name comes from the current course, not from the comment. SCROE values 1, 2 and 3
	 * pick three distinct labels, colours and icons; other numbers use the score-3 look, and a
	 * null or non-numeric score lands in the catch, which sets the score-3 text and icon but
	 * leaves the layout's text colour.
	 */
	private View getCourseCommentLayout(StudyInfo.CourseComments.CourseComment cc) {
		View courseCommentItem = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_guide_study_teacher_course_comment_item, null);

		TextView content = (TextView) courseCommentItem.findViewById(R.id.guide_study_student_course_comment_item_content);
		TextView level = (TextView) courseCommentItem.findViewById(R.id.guide_study_student_course_comment_item_level);
		TextView dateInfo = (TextView) courseCommentItem.findViewById(R.id.guide_study_student_course_comment_item_date);
		TextView courseName = (TextView) courseCommentItem.findViewById(R.id.guide_study_student_course_comment_item_course_name);

		content.setText(cc.getMsg());
		courseName.setText(mRels.get(mCourseListNowIndex).getCname());
		dateInfo.setText(cc.getFormatTime());

		try {
			switch (Integer.valueOf(cc.getAttrs().getSCROE())) {
			case 1:
				level.setText("差评");
				level.setTextColor(getResources().getColor(R.color.font_gray));
				level.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_guide_study_comment_bad, 0, 0, 0);
				break;
			case 2:
				level.setText("中评");
				level.setTextColor(getResources().getColor(R.color.font_orange));
				level.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_guide_study_comment_middle, 0, 0, 0);
				break;
			case 3:
				level.setText("好评");
				level.setTextColor(getResources().getColor(R.color.font_red));
				level.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_guide_study_comment_good, 0, 0, 0);
				break;
			default:
				level.setText("好评");
				level.setTextColor(getResources().getColor(R.color.font_red));
				level.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_guide_study_comment_good, 0, 0, 0);
				break;
			}
		} catch (Exception e) {
			level.setText("好评");
			level.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_guide_study_comment_good, 0, 0, 0);
		}

		return courseCommentItem;
	}

	/**
	 * Regular labels share the content id with the add item but get no click listener, so tapping
	 * them does nothing.
	 */
	private View getImpressionLayout(StudyInfo.Evaluation evaluation) {
		View impressionItem = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_guide_study_teacher_impression_item, null);

		TextView content = (TextView) impressionItem.findViewById(R.id.msl_chat_student_info_by_guide_study_teacher_study_impression_item_content);

		content.setText(evaluation.getStyle());

		return impressionItem;
	}

	/**
	 * Reuses the label layout restyled as a dotted grey button; its content id maps to
	 * startAddEvaluation in onClick.
	 */
	private View getAddImpressionLayout() {
		View impressionItem = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_guide_study_teacher_impression_item, null);

		TextView content = (TextView) impressionItem.findViewById(R.id.msl_chat_student_info_by_guide_study_teacher_study_impression_item_content);

		content.setText("点击添加新评价");
		content.setTextColor(getResources().getColor(R.color.font_gray));
		content.setBackgroundResource(R.drawable.shape_round_solid_green_dotted);

		content.setOnClickListener(this);

		return impressionItem;
	}

	/**
	 * Builds one two-cell row; a null course makes its cell INVISIBLE rather than GONE, so it
	 * keeps its space and a single course stays in the left half. Tags hold the cid strings read
	 * back in onClick.
	 */
	private View getParticipationCourseLayout(StudyInfo.StudyCourse tempSC1, StudyInfo.StudyCourse tempSC2) {
		View participationCourse = LayoutInflater.from(this).inflate(R.layout.msl_chat_student_info_by_help_study_teacher_participation_course_item, null);

		LinearLayout layout1 = (LinearLayout) participationCourse.findViewById(R.id.help_study_student_participation_course_layout_1);
		org.cny.awf.view.ImageView imageView1 = (org.cny.awf.view.ImageView) participationCourse.findViewById(R.id.help_study_student_participation_course_iv_1);
		TextView courseName1 = (TextView) participationCourse.findViewById(R.id.help_study_student_participation_course_name_1);

		LinearLayout layout2 = (LinearLayout) participationCourse.findViewById(R.id.help_study_student_participation_course_layout_2);
		org.cny.awf.view.ImageView imageView2 = (org.cny.awf.view.ImageView) participationCourse.findViewById(R.id.help_study_student_participation_course_iv_2);
		TextView courseName2 = (TextView) participationCourse.findViewById(R.id.help_study_student_participation_course_name_2);

		if (tempSC1 == null) {
			layout1.setVisibility(View.INVISIBLE);
		} else {
			imageView1.setUrl(tempSC1.getFirstImageUrl());
			courseName1.setText(tempSC1.getName());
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

	/**
	 * Duration in milliseconds for both list animations.
	 */
	private static final long DEFAULT_ALBUM_ANIMATION_DURATION 		= 200;
	/**
	 * Slides the list from one own-height above its position down into place.
	 */
	private Animation getShowCourseListAnimation() {
		Animation mShowAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		mShowAnimation.setDuration(DEFAULT_ALBUM_ANIMATION_DURATION);
		mShowAnimation.setAnimationListener(mClickCourseListAnimationListener);
		return mShowAnimation;
	}

	/**
	 * Shared by the show and hide animations.
	 */
	private Animation.AnimationListener mClickCourseListAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			mCourseName.setClickable(false);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {	}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The shadow is set again at the end only when the list is still shown.
			if (mCourseListView.isShown()) {
				mShadow.setVisibility(View.VISIBLE);
			}

			mCourseName.setClickable(true);

			// A pending course selection is applied here, after the list has closed, by updating
			// the title and loading or redrawing that course.
			if (isSelectCourseList) {
				isSelectCourseList = false;

				mCourseName.setText(mRels.get(mCourseListNowIndex).getCname());
				doGuideData(mCourseListNowIndex);
			} 
		}
	};

	/**
	 * Slides the list up by its own height to hide it.
	 */
	private Animation getHideCourseListAnimation() {
		Animation mHideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
		mHideAnimation.setDuration(DEFAULT_ALBUM_ANIMATION_DURATION);
		mHideAnimation.setAnimationListener(mClickCourseListAnimationListener);
		return mHideAnimation;
	}

	/**
	 * Gives the adapter the current index without handing it the activity.
	 */
	public class GuideStudyCourseListCallBack {
		public int getCurrentSelectIndex() {
			return mCourseListNowIndex;
		}
	}

	/**
	 * Only the latest dialog is referenced; it is indeterminate and cannot be cancelled by the
	 * user.
	 */
	private ProgressDialog mProgressDialog;
	private void createProgressDialog(String str) {
		mProgressDialog = ProgressDialog.show(this, "", str, true, false, null);
	}

	/**
	 * Does nothing when no dialog was created or it is already closed.
	 */
	private void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a confirmed result from the evaluation screen is applied.
		if (requestCode == REQUEST_EVALUATION && resultCode == RESULT_OK) {
			StudyInfo.Evaluation evaluation = (StudyInfo.Evaluation) data.getSerializableExtra(GUIDE_EVALUATION_LABEL); 

			if (mGuideDatas != null && evaluation != null) {
				// The new label is prepended in every loaded course, e.g. cache [A,null,C] gives A
				// and C lists of [new, old...] while the null slot stays unloaded.
				for (int i = 0; i < mGuideDatas.length; i ++) {
					if (mGuideDatas[i] != null) {
						ArrayList<StudyInfo.Evaluation> list = new ArrayList<StudyInfo.Evaluation>();
						list.add(evaluation);

						if (mGuideDatas[i].getuStyle() != null && mGuideDatas[i].getuStyle().getList() != null) {
							list.addAll(mGuideDatas[i].getuStyle().getList());
						}

						if (mGuideDatas[i].getuStyle() == null) mGuideDatas[i].setuStyle(new StudyInfo.UserEvaluation());
						mGuideDatas[i].getuStyle().setList(list);
					}
				}
			}

			// Only the impression section of the current course is redrawn, not the whole page.
			if (mGuideDatas[mCourseListNowIndex] != null && mGuideDatas[mCourseListNowIndex].getuStyle() != null) {
				updateImpressionLayout(mGuideDatas[mCourseListNowIndex].getuStyle());
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so messages from the HTTP callback are handled
	 * on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only closes the dialog; both views stay as loadGuideData left them.
			case MSG_LOAD_CONTENT_EMPTY:
				hideProgressDialog();

				break;

			// Shows the retry view, whose click calls loadGuideData again.
			case MSG_LOAD_NO_INTERNET:
				mScrollView.setVisibility(View.GONE);
				mNoInternet.setVisibility(View.VISIBLE);

				hideProgressDialog();
				break;

			// Leaves both content and retry hidden, so only the toast tells the user what
			// happened.
			case MSG_LOAD_FAIL:
				Toast.makeText(MslChatGuideStudyInfoAty.this, "请求失败！", Toast.LENGTH_SHORT).show();
				mNoInternet.setVisibility(View.GONE);
				mScrollView.setVisibility(View.GONE);

				hideProgressDialog();

				break;

			case MSG_LOAD_FAIL_BY_SERVER:
				Toast.makeText(MslChatGuideStudyInfoAty.this, "服务器正在维护中！", Toast.LENGTH_SHORT).show();
				mNoInternet.setVisibility(View.GONE);
				mScrollView.setVisibility(View.GONE);

				hideProgressDialog();

				break;

			case MSG_LOAD_SUCCESS:
				// A response for a course the user has since left is kept in the cache but not
				// drawn; the scroll view is still made visible.
				if(mCourseListNowIndex == msg.arg1){
					setGuideData(mGuideDatas[msg.arg1]);
				}
				mScrollView.setVisibility(View.VISIBLE);
				mNoInternet.setVisibility(View.GONE);

				hideProgressDialog();
				break;
			}
		};
	};

}
