/*
 * Shows the detail screen for one question bank: it fetches the bank's details by id, fills the
 * header, an auto-rotating cover slideshow, a two-tab pager and a bottom button row, and lets the
 * user join the bank. Network replies arrive through detailCallBack and purchaseCallBack, and both
 * end by refreshing the header through detailCallBack's dealData, which shares the fields
 * courseAuthorId, qb_bankId, hasPurchased, pics and the slide indices with the rest of the
 * activity. A menu tap opens QuestionPoolDetailExtendActivity with request code 12, and its result
 * may trigger another detail fetch. The slideshow runs on a Handler loop that onDestroy removes.
 */
package com.dy.rcp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.bean.CourseDetail;
import com.dy.rcp.bean.MenuInfo;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.CDScrollView;
import com.dy.rcp.view.CDViewPager;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.AnimationViewPagerAdapter;
import com.dy.rcp.view.adapter.CourseDetailViewPageAdapter;
import com.dy.rcp.view.adapter.RightPopListAdapter;
import com.dy.rcp.view.fragment.FragmentVPComment;
import com.dy.rcp.view.fragment.FragmentVPIntroduce;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuestionPoolDetailActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,
		CDScrollView.OnCDScrollListener, FragmentVPComment.VPUpdateHeigthListener {
	/**
	 * Every request URL is logged with the token masked, while the real token is only placed in
	 * the URL sent to H.doGet.
	 */
	private static Logger	L					= LoggerFactory
														.getLogger(QuestionPoolDetailActivity.class);
	private View			parentView;
	private Context			context;
	private Bundle			bundle;

	private TextView		detailName, detailRatingNum, detailLearns;
	private RatingBar		detailRating;
	private TextView		hasUserPurchasedTv;

	private TextView		instroduceTv, pingjiaTv, taolunTv;
	private TextView		instroduceTv1, pingjiaTv1, taolunTv1;
	private android.widget.ImageView		cursor_iv, cursor_iv1;

	private CDViewPager		mViewPager;
	private ViewPager		image_viewPager;
	private LinearLayout	topLayout;
	private LinearLayout	top_viewPage_menu;
	private LinearLayout	viewPage_menu_f;
	private CDScrollView	verticalScrollView;
	private RightPopListAdapter rightPopListAdapter;
	private ListView		rightPoplist;
	private FragmentVPComment	fragmentEvaluate;
	private AnimationViewPagerAdapter image_vpAdapter;

	/**
	 * bmpW is the width of the tab cursor bitmap and offSet its margin inside one tab. one is the
	 * distance the cursor moves per tab. currIndex is the selected tab page, currentIndex the
	 * slide whose dot is marked, and point_index the slide the rotation task moves to next.
	 */
	private int				bmpW, offSet = 0, currIndex = 0, currentIndex = 0,
			point_index = 0, one = 0;

	private PopupWindow	rightpopupWindow;
	private ImageView		animationLoading;
	private AnimationDrawable animationDrawable;
	private View					rightPopupWindow_view;
	private ArrayList<View>	course_views;
	private android.widget.ImageView[]		points;
	private String[]		pics;
	private ProgressDialog	progressDialog;
	private View			noInternetView;

	/**
	 * Kept in step with the server: set from each detail reply, from a join reply, and from the
	 * extra returned by the extend screen; it is passed on to that screen in every launch bundle.
	 */
	public boolean			hasPurchased	= false;
	public boolean			isfresh			= false;
	
	public View		cartLinearLayout;
	public Button			enter;
	/**
	 * course_id comes from the launching intent's "id" extra and is the key of every request. The
	 * other ids are filled in by the detail reply.
	 */
	public int				course_id, qb_bankId, courseAuthorId, guidId;
	public String			courseName;

	private Button			title, test, active, yinyin, ask;
	private Dysso sso;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that the views created next are styled
		// with it.
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		// Android requires the custom-title feature before setContentView and the title layout
		// after it, so these three calls must stay in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.qb_detail_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);
		// H gets the application context before any request is made, and loadDetailHeadData below
		// sends the first request through it.
		H.CTX = getApplicationContext();
		context = this;
		hasPurchased = false;
		// getExtras() is read without a null check, so the launching intent must carry a Bundle
		// with an int "id". A missing "id" gives 0.
		this.bundle = getIntent().getExtras();
		this.course_id = bundle.getInt("id");
		sso = Dysso.createInstance(context);

		// init must run before initListener, because the listeners are attached to the views that
		// init looks up, and both must run before the first reply reaches dealData.
		init();
		initListener();

		loadDetailHeadData();
	}

	private TextView	tittleBarText;
	private android.widget.ImageView	backImageView;
	private android.widget.ImageView	menuImageView;

	/**
	 * Looks up every view, builds the two-fragment pager, starts the loading animation and places
	 * the tab cursors. The header text fields stay empty until dealData fills them.
	 */
	public void init() {
		noInternetView = findViewById(R.id.qb_detail_activity_no_internet);
		this.topLayout = (LinearLayout) findViewById(R.id.qb_detail_activity_top);
		this.parentView = (View) findViewById(R.id.qb_main_view);
		this.verticalScrollView = (CDScrollView) findViewById(R.id.qb_parent_scrollView);
		this.verticalScrollView.setOnScrollListener(this);
		this.viewPage_menu_f = (LinearLayout) findViewById(R.id.qb_viewPage_menu_f);
		this.top_viewPage_menu = (LinearLayout) findViewById(R.id.qb_top_viewPage_menu);
		this.mViewPager = (CDViewPager) findViewById(R.id.qb_courseDetailViewPager_f);
		// Page 0 is the introduction and page 1 the comment fragment. The activity keeps
		// fragmentEvaluate so that loadCDIntroduceData can ask it to load lazily.
		FragmentVPIntroduce fragmentIntroduce = new FragmentVPIntroduce();
		this.fragmentEvaluate = new FragmentVPComment();

		List<Fragment> listFragment = new ArrayList<Fragment>();
		listFragment.add(fragmentIntroduce);
		listFragment.add(fragmentEvaluate);

		// The listener is set before the adapter and the first item, so onPageSelected keeps the
		// cursor and the tab colours in step with the page.
		this.mViewPager.setOnPageChangeListener(this);
		this.mViewPager.setAdapter(new CourseDetailViewPageAdapter(getSupportFragmentManager(),
				listFragment));
		this.mViewPager.setCurrentItem(0);

		this.tittleBarText = (TextView) findViewById(R.id.tittleBarText);
		this.tittleBarText.setText("题库详情");
		this.backImageView = (android.widget.ImageView) findViewById(R.id.backImg);
		this.backImageView.setVisibility(View.VISIBLE);
		this.menuImageView = (android.widget.ImageView) findViewById(R.id.menuImg);
		this.menuImageView.setVisibility(View.GONE);
		this.animationLoading = (ImageView) findViewById(R.id.qb_loading_animation);
		// The drawable set on the loading view in the layout must be an AnimationDrawable, or this
		// cast throws.
		this.animationDrawable = (AnimationDrawable) this.animationLoading.getDrawable();
		this.animationDrawable.start();// 动画开始播放

		this.detailName = (TextView) findViewById(R.id.detailName);
		this.detailRatingNum = (TextView) findViewById(R.id.detailRatingNum);
		this.detailLearns = (TextView) findViewById(R.id.detailLearns);
		this.detailRating = (RatingBar) findViewById(R.id.detailRating);
		this.hasUserPurchasedTv = (TextView) findViewById(R.id.hasUserPurchased_tv);

		// The tab menu is inflated twice, once inside the scrolling content and once as a floating
		// copy. Both copies are wired alike and recoloured together in changeBg, and the third tab
		// is hidden in each.
		this.instroduceTv = (TextView) viewPage_menu_f.findViewById(R.id.instroduce);
		this.pingjiaTv = (TextView) viewPage_menu_f.findViewById(R.id.pingjia);
		this.taolunTv = (TextView) viewPage_menu_f.findViewById(R.id.taolun);
		this.taolunTv.setVisibility(View.GONE);

		this.instroduceTv1 = (TextView) top_viewPage_menu.findViewById(R.id.instroduce);
		this.pingjiaTv1 = (TextView) top_viewPage_menu.findViewById(R.id.pingjia);
		this.taolunTv1 = (TextView) top_viewPage_menu.findViewById(R.id.taolun);
		this.taolunTv1.setVisibility(View.GONE);

		this.cursor_iv = (android.widget.ImageView) viewPage_menu_f.findViewById(R.id.cursor);
		this.cursor_iv1 = (android.widget.ImageView) top_viewPage_menu.findViewById(R.id.cursor);

		this.instroduceTv.setTextColor(getResources().getColor(R.color.title_bg));
		init_cursor();
		
		this.title = (Button) findViewById(R.id.qb_title);
		this.test = (Button)findViewById(R.id.qb_test);
		this.active = (Button)findViewById(R.id.qb_active);
		this.ask = (Button)findViewById(R.id.qb_ask);
		
		// The bottom bar and the enter button are hidden once the user has joined; dealData sets
		// this.
		this.cartLinearLayout = findViewById(R.id.qb_cartLinearLayout);// 底部菜单
		this.enter = (Button) findViewById(R.id.qb_enter);
		image_viewPager = (ViewPager) findViewById(R.id.cd_vp);
		// The dialog is only configured here; dealData dismisses it once the header data has been
		// handled.
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("数据加载中,请稍等...");
		progressDialog.setIndeterminate(false);
	}

	/**
	 * Centres the cursor under the first of two tabs that share the screen width minus 80 dp.
	 * Example: width 1080 px, density 3, cursor bitmap 60 px gives paddw 240, offSet
	 * ((1080−240)/2−60)/2 = 180, one = 420, and a left margin of 120+180 = 300.
	 */
	private void init_cursor() {
		// The cursor width is taken from the meitu bitmap, so the cursor image must have the same
		// width for the centring to line up.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.meitu).getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float scale = dm.density;

		// 80 dp is converted to pixels with rounding; half of it becomes the left margin in front
		// of the first tab.
		int paddw = (int) (80 * scale + 0.5f);
		int screenW = dm.widthPixels;

		offSet = (((screenW - paddw) / 2) - bmpW) / 2;

		Matrix matrix = new Matrix();
		matrix.postTranslate(screenW, 0);

		// The step covers one full tab: the margin on both sides plus the cursor width, so tab n
		// sits at one·n from tab 0.
		one = (offSet * 2) + bmpW;
		LinearLayout.LayoutParams imagParam = (LinearLayout.LayoutParams) cursor_iv.getLayoutParams();// 取游标当前的布局参数
		imagParam.setMargins((paddw / 2) + offSet, 0, 0, 0);// 参数依次是 leftmargin
															// topmargin
															// rightmargin
															// bottommargin
		cursor_iv.setLayoutParams(imagParam);// 使设置好的布局参数应用到游标

		LinearLayout.LayoutParams imagParam1 = (LinearLayout.LayoutParams) cursor_iv.getLayoutParams();// 取游标当前的布局参数
		imagParam1.setMargins((paddw / 2) + offSet, 0, 0, 0);// 参数依次是 leftmargin
																// topmargin
																// rightmargin
																// bottommargin
		cursor_iv1.setLayoutParams(imagParam1);// 使设置好的布局参数应用到顶部游标

	}

	/**
	 * Attaches handlers for back, the popup menu, both tab rows, the bottom buttons and the
	 * sticky-menu relayout. All the bottom buttons and enter share menulistener.
	 */
	private void initListener() {
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The menu icon is hidden in init, so this popup opens only if that icon is made visible
		// again. Each tap builds a new popup before showing it.
		menuImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initLeftPopuptWindow();
				rightpopupWindow.showAtLocation(parentView, Gravity.TOP, 0, 0);
			}
		});

		// Index 2 belongs to the hidden third tab, while the pager adapter holds only two
		// fragments.
		this.instroduceTv.setOnClickListener(new ViewPagerOnClickListener(0));
		this.pingjiaTv.setOnClickListener(new ViewPagerOnClickListener(1));
		this.taolunTv.setOnClickListener(new ViewPagerOnClickListener(2));

		this.instroduceTv1.setOnClickListener(new ViewPagerOnClickListener(0));
		this.pingjiaTv1.setOnClickListener(new ViewPagerOnClickListener(1));
		this.taolunTv1.setOnClickListener(new ViewPagerOnClickListener(2));

		this.enter.setOnClickListener(menulistener);

		// After every layout pass the floating menu is placed again at the current scroll offset.
		// Without this a relayout would put it back at its layout position until the next scroll
		// event.
		parentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						onScroll(verticalScrollView.getScrollY());
					}
				});

		this.title.setOnClickListener(menulistener);
		this.test.setOnClickListener(menulistener);
		this.active.setOnClickListener(menulistener);
		this.ask.setOnClickListener(menulistener);
	}

	/**
	 * Called at start and on retry after a failed request: it shows the content area again, resets
	 * LOADTYPE to 1 so the next reply rebuilds the slideshow, and requests the detail with the
	 * current SSO token.
	 */
	public void loadDetailHeadData() {
		topLayout.setVisibility(View.VISIBLE);
		noInternetView.setVisibility(View.GONE);
		this.sso = Dysso.createInstance(getApplication());
		LOADTYPE = 1;
		H.doGet(Config.getCourseDetailURL() + course_id + "&token=" + Dysso.getToken(),
				detailCallBack);
		// The token is replaced with *** in the log line.
		L.info(Config.getCourseDetailURL() + course_id + "&token=***");
	}

	/**
	 * Runs after a successful header parse. It writes the parsed values into this activity's own
	 * intent as extras, so code reading getIntent() later sees the name, the author uid, the
	 * purchase flag and the cover URLs.
	 */
	private void loadCDIntroduceData() {
		getIntent().putExtra("courseName", courseName);
		getIntent().putExtra("uid", courseAuthorId);
		getIntent().putExtra("hasPurchased", hasPurchased);
		getIntent().putExtra("pics", pics);


		L.info("call here------------------------------");
		// The comment fragment loads only when its isPrepared flag is set; if not, no load is
		// started here.
		if (this.fragmentEvaluate != null && this.fragmentEvaluate.isPrepared) {
			this.fragmentEvaluate.lazyLoad();
		}
		instroduceTv.setTextColor(getResources().getColor(R.color.title_bg));
	}

	/**
	 * Each type code listed in the detail's allType enables the bottom button that matches it and
	 * gives it a checked icon and grey text. Codes 20 and 25 both map to the ask button, and any
	 * other code is ignored. Bounds are set because setCompoundDrawables draws nothing without
	 * them.
	 */
	public void changeMenuBg(int type) {
		switch (type) {
			case 20:
				Drawable drawable_ask1 = getResources().getDrawable(R.drawable.icon_ask_checked);
				drawable_ask1.setBounds(0, 0, drawable_ask1.getMinimumWidth(),
						drawable_ask1.getMinimumHeight());
				this.ask.setCompoundDrawables(null, drawable_ask1, null, null);
				this.ask.setTextColor(getResources().getColor(R.color.fontgrey));
				this.ask.setEnabled(true);
				break;
			case 25:
				Drawable drawable_ask2 = getResources().getDrawable(R.drawable.icon_ask_checked);
				drawable_ask2.setBounds(0, 0, drawable_ask2.getMinimumWidth(),
						drawable_ask2.getMinimumHeight());
				this.ask.setCompoundDrawables(null, drawable_ask2, null, null);
				this.ask.setTextColor(getResources().getColor(R.color.fontgrey));
				this.ask.setEnabled(true);
				break;
			case 50:
				Drawable drawable_active = getResources().getDrawable(R.drawable.icon_active_checked);
				drawable_active.setBounds(0, 0, drawable_active.getMinimumWidth(),
						drawable_active.getMinimumHeight());
				this.active.setCompoundDrawables(null, drawable_active, null, null);
				this.active.setTextColor(getResources().getColor(R.color.fontgrey));
				this.active.setEnabled(true);
				break;
			case 60:
				Drawable drawable_test = getResources().getDrawable(R.drawable.icon_test_checked);
				drawable_test.setBounds(0, 0, drawable_test.getMinimumWidth(),
						drawable_test.getMinimumHeight());
				this.test.setCompoundDrawables(null, drawable_test, null, null);
				this.test.setTextColor(getResources().getColor(R.color.fontgrey));
				this.test.setEnabled(true);
				break;
			case 70:
				Drawable drawable_title = getResources().getDrawable(R.drawable.icon_title_checked);
				drawable_title.setBounds(0, 0, drawable_title.getMinimumWidth(),
						drawable_title.getMinimumHeight());
				this.title.setCompoundDrawables(null, drawable_title, null, null);
				this.title.setTextColor(getResources().getColor(R.color.fontgrey));
				this.title.setEnabled(true);
				break;

			default:
				break;
		}
	}

	/**
	 * Turns a bottom-button tap into a checkedId for the extend screen: title 0, test 1, active 2,
	 * ask 3. Enter is marked 6 and joins the bank instead of opening the screen. An id not listed
	 * keeps checkedId 0.
	 */
	View.OnClickListener	menulistener	= new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													int checkedid = 0;
													int id = view.getId();
													if (id == R.id.qb_title) {
														checkedid = 0;
													} else if (id == R.id.qb_test) {
														checkedid = 1;
													} else if (id == R.id.qb_active) {
														checkedid = 2;
													} else if (id == R.id.qb_ask) {
														checkedid = 3;
													} else if (id == R.id.qb_enter) {
														// 参与题库
														checkedid = 6;
													}
													// The extend screen receives the ids and the
													// purchase flag as they are now, so it must be
													// opened after dealData has run at least once, or it
													// gets zeros.
													if (checkedid != 6) {
														Bundle bundlecheckid = new Bundle();
														bundlecheckid.putInt("checkedId", checkedid);
														bundlecheckid.putInt("courseId",
																course_id);
														bundlecheckid.putInt("bankId", qb_bankId);
														bundlecheckid.putInt("uid",
																courseAuthorId);
														bundlecheckid.putBoolean("hasPurchased",
																hasPurchased);
														Intent intent = new Intent();
														intent.setClass(
																QuestionPoolDetailActivity.this,
																QuestionPoolDetailExtendActivity.class);
														intent.putExtras(bundlecheckid);
														// Request code 12 is what onActivityResult checks
														// for when the extend screen returns.
														startActivityForResult(intent, 12);
														overridePendingTransition(
																R.anim.slide_in_right,
																R.anim.slide_out_left);
													} else {
														//enter_button calls here
														enterCourse();
													}
												}

												// Joining needs a valid session and a user who is
												// not the author. When no session exists, the join
												// is sent after login through Token.onComplete,
												// which repeats the author check.
												private void enterCourse() {
													if (!sso.isSessionValid()) {
														sso.login(QuestionPoolDetailActivity.this, new Token() {});
													} else if (courseAuthorId == Dysso.getUid()) {
														Tools.showToast(context, "不允许参与自己的题库");
													} else {
														// The join reply is handled by purchaseCallBack,
														// which then fetches the detail again.
														H.doGet(Config.getJoinCourseDirectoryURL() + course_id + "&token=" + Dysso.getToken(), purchaseCallBack);
													}

												}
											};

	/**
	 * Gives the selected tab the title colour and the others grey, in the inline and the floating
	 * menu alike, so both show the same tab. Indices other than 0 to 2 change nothing.
	 */
	public void changeBg(int id) {
		switch (id) {
			case 0:
				this.instroduceTv.setTextColor(getResources().getColor(R.color.title_bg));
				this.pingjiaTv.setTextColor(getResources().getColor(R.color.fontgrey));
				this.taolunTv.setTextColor(getResources().getColor(R.color.fontgrey));

				this.instroduceTv1.setTextColor(getResources().getColor(R.color.title_bg));
				this.pingjiaTv1.setTextColor(getResources().getColor(R.color.fontgrey));
				this.taolunTv1.setTextColor(getResources().getColor(R.color.fontgrey));
				break;
			case 1:
				this.instroduceTv.setTextColor(getResources().getColor(R.color.fontgrey));
				this.pingjiaTv.setTextColor(getResources().getColor(R.color.title_bg));
				this.taolunTv.setTextColor(getResources().getColor(R.color.fontgrey));

				this.instroduceTv1.setTextColor(getResources().getColor(R.color.fontgrey));
				this.pingjiaTv1.setTextColor(getResources().getColor(R.color.title_bg));
				this.taolunTv1.setTextColor(getResources().getColor(R.color.fontgrey));
				break;
			case 2:
				this.instroduceTv.setTextColor(getResources().getColor(R.color.fontgrey));
				this.pingjiaTv.setTextColor(getResources().getColor(R.color.fontgrey));
				this.taolunTv.setTextColor(getResources().getColor(R.color.title_bg));

				this.instroduceTv1.setTextColor(getResources().getColor(R.color.fontgrey));
				this.pingjiaTv1.setTextColor(getResources().getColor(R.color.fontgrey));
				this.taolunTv1.setTextColor(getResources().getColor(R.color.title_bg));
				break;
			default:
				break;
		}
	}

	/**
	 * Each tab label holds a fixed page index; a tap moves the pager and recolours the tabs at
	 * once. onPageSelected then moves the cursor.
	 */
	private class ViewPagerOnClickListener implements View.OnClickListener {

		private int	index	= 0;

		public ViewPagerOnClickListener(int position) {
			this.index = position;
		}

		@Override
		public void onClick(View v) {
			QuestionPoolDetailActivity.this.mViewPager.setCurrentItem(index);
			QuestionPoolDetailActivity.this.changeBg(index);
		}
	}

	/**
	 * Handles replies to the detail request. On failure it swaps the content for the no-internet
	 * view, whose reload action tries loadDetailHeadData again only when a connection exists.
	 */
	protected HCallback.HCacheCallback	detailCallBack	= new HCallback.HCacheCallback() {
													@Override
													public void onSuccess(CBase request,
															HResp response, String data)
															throws Exception {
														dealData(data);
													}

													// The cache argument is ignored here, so a failed
													// detail request always shows the offline view.
													@Override
													public void onError(CBase request,
															String cache, Throwable error)
															throws Exception {
														animationLoading.setVisibility(View.GONE);
														animationDrawable.stop();
														topLayout.setVisibility(View.GONE);
														noInternetView.setVisibility(View.VISIBLE);
														// The retry handler is registered on noInternetView,
														// the same view made visible just above.
														NetTools.createInstance().onReload(new NetRecoverListener() {
															@Override
															public void onReload() {
																if (InternetUtil.hasInternet(QuestionPoolDetailActivity.this)) {
																	loadDetailHeadData();
																} else {
																	Tools.showToast(QuestionPoolDetailActivity.this, "当前网络不可用，请检查");
																}
															}
														}, noInternetView);
													}

													// Parses a reply of the form {code, data, msg}. On
													// code 0 the data object becomes a CourseDetail; on
													// any other code msg is shown as a toast and no
													// detail is parsed, so the null check below ends the
													// method after hiding the loading indicators.
													public void dealData(String data) {
														String msg, detailData = null;
														CourseDetail courseDetail = null;
														Gson gson = new Gson();
														try {
															JSONObject jsonObject_al = new JSONObject(
																	data);
															int code = jsonObject_al.getInt("code");
															// Only code 0 is success; the data field is read
															// only in that case.
															if (code == 0) {
																detailData = jsonObject_al.get("data").toString();
															} else {
																msg = jsonObject_al.get("msg").toString();
																Tools.showToast(context, msg);
															}
															// Gson returns null for a null string, so a failed
															// code leaves courseDetail null and the call on it
															// throws, which the general catch logs.
															courseDetail = gson.fromJson(detailData, CourseDetail.class);
															courseAuthorId = courseDetail.getUser();
															// The first guide's uid is parsed as an integer; a
															// uid that is not numeric throws, is caught below,
															// and leaves guidId unchanged.
															if (courseDetail.getGuideNames().size() > 0) {
																guidId = Integer.valueOf(courseDetail.getGuideNames().get(0).getUid());
																L.info("guidId is "+guidId);
															}
														} catch (JSONException e) {
															L.warn("解析课程头部数据失败", e);
														} catch (Exception e) {
															L.warn("解析课程详情返回的json数据失败", e);
														}
														// Without a parsed detail the loading UI is cleared
														// and the header keeps its previous content.
														if (courseDetail == null) {
															progressDialog.dismiss();
															animationLoading.setVisibility(View.GONE);
															animationDrawable.stop();
															return;
														}

														// Cover URLs come from a comma-separated string:
														// "a.jpg,b.jpg" gives two slides, and a missing
														// string gives one empty entry that initImageData
														// shows as the default background.
														try {
															if (courseDetail.getImgs() != null) {
																if (courseDetail.getImgs().split(",") != null) {
																	pics = (courseDetail.getImgs()).split(",");
																}
															} else {
																pics = new String[] { "" };
															}
														} catch (Exception e) {
															L.warn("返回的课程详情的课程封面图片有误", e);
															pics = new String[] { "" };
														}
														// 设置动态的卡牌icon和文字标签
														if (courseDetail.getAllType() != null && courseDetail.getAllType().length > 0) {
															for (String typeString : courseDetail.getAllType()) {
																changeMenuBg(Integer.parseInt(typeString));
															}
														}
														
														// qb_bankId is stored before the extend screen can
														// be opened with it through menulistener.
														qb_bankId = courseDetail.getBankId();

														
														// The slideshow is built only on the first reply
														// after loadDetailHeadData. Later refreshes after a
														// join or an extend-screen return increment nothing
														// and leave it as is.
														if (LOADTYPE == 1) {
															initImageData();
															// Removing any queued run first keeps a single
															// rotation loop even when the slideshow is rebuilt
															// after a retry.
															handler.removeCallbacks(runnable);
															handler.postDelayed(runnable, 2000);// 每隔2s执行
															LOADTYPE++;
														}

														courseName = courseDetail.getName();
														detailName.setText(courseDetail.getName());
														detailRatingNum.setText("(" + courseDetail.getTeachPrice() + ")");
														detailLearns.setText(courseDetail.getJoinCnt() + "人学习");
														detailRating.setRating((float) courseDetail.getScore());
														// The server's purchase flag replaces any local
														// value, including the one set by purchaseCallBack.
														hasPurchased = courseDetail.isHasUserPurchased();
														String purchasedText = courseDetail.isHasUserPurchased() ? "已参与" : "未参与";
														hasUserPurchasedTv.setText(purchasedText);
														// A member sees neither the enter button nor the
														// bottom bar.
														enter.setVisibility(courseDetail.isHasUserPurchased() ? View.GONE : View.VISIBLE);
														cartLinearLayout.setVisibility(courseDetail.isHasUserPurchased() ? View.GONE : View.VISIBLE);
														progressDialog.dismiss();
														animationLoading.setVisibility(View.GONE);
														animationDrawable.stop();
														// Runs last so the intent extras carry the name, the
														// author id and the purchase flag just parsed.
														loadCDIntroduceData();
													}
												};
	/**
	 * Handles the join reply. On error with a cached body it processes the cache as if it were a
	 * fresh reply; without one it only logs.
	 */
	protected HCallback.HCacheCallback	purchaseCallBack	= new HCallback.HCacheCallback() {
														@Override
														public void onSuccess(CBase request,
																HResp response, String data)
																throws Exception {
															dealData(data);
														}

														@Override
														public void onError(CBase request,
																String cache, Throwable error)
																throws Exception {
															// A null or empty cache skips processing, so no
															// refresh request is sent.
															if (cache != null && !cache.isEmpty()) {
																dealData(cache);
															} else {
																L.warn("参与课程失败");
															}
														}

														// Code 0 means joined. Any other code shows msg, and
														// one specific server message is treated as already
														// joined. Either way the detail is fetched again so
														// the header and buttons match the server.
														public void dealData(String data) {
															try {
																String msg;
																JSONObject jsonObject_al = new JSONObject(
																		data);
																// isfresh is set for every reply that parses as
																// JSON, whatever its code.
																isfresh = true;
																int code = jsonObject_al.getInt("code");
																if (code == 0) {
																	hasPurchased = true;
																	Tools.showToast(context, "参与题库成功");
																} else {
																	msg = jsonObject_al.get("msg").toString();
																	hasPurchased = msg.equals("你已经参与过这门课程") ? true : false;
																	Tools.showToast(context, msg);
																}
																// The refresh goes through detailCallBack with
																// LOADTYPE already past 1, so only the header and
																// buttons are updated, not the slideshow.
																H.doGet(
																		Config.getCourseDetailURL()
																				+ course_id
																				+ "&token="
																				+ Dysso.getToken(),
																		detailCallBack);
															} catch (JSONException e) {
																L.warn("参与题库失败", e);
															}
														}
													};

	/**
	 * Only the reply to request 12 with result code 11 is handled. A new detail is fetched only
	 * when the returned flag differs from the local one, and the local flag is then overwritten.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		L.info("onActivityResult call back requestCode:" + requestCode + "   "
				+ "resultCode:" + resultCode);
		if (resultCode == 11 && requestCode == 12) {
			if (intent != null) {
				L.info("new......."
						+ intent.getBooleanExtra("hasPurchased", false));
				L.info("before......." + hasPurchased);
				// A result without the extra counts as false, so a joined user returning without
				// it triggers a refresh and is marked not joined until the reply arrives.
				if (intent.getBooleanExtra("hasPurchased", false) != hasPurchased) {
					H.doGet(Config.getCourseDetailURL() + course_id + "&token=" + Dysso.getToken(),
							detailCallBack);
				}
				hasPurchased = intent.getBooleanExtra("hasPurchased", false);
			}
		}
	}

	/**
	 * 1 means the next detail reply should build the slideshow; dealData increments it after doing
	 * so.
	 */
	private int	LOADTYPE	= 1;

	/**
	 * 封面图片轮播
	 */
	private void initImageData() {

		// One full-size ImageView is made per cover entry, so the pager, the dots and the rotation
		// loop all use pics.length as the slide count.
		this.course_views = new ArrayList<View>();
		// 初始化图片资源
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(R.drawable.noram_detail_bg);
			iv.setLayoutParams(mParams);
			iv.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
			// Empty or null entries show the default background instead of loading a URL.
			if (pics[i] != null && !pics[i].isEmpty()) {
				iv.setUrl(pics[i]);
			} else {
				iv.setImageResource(R.drawable.noram_detail_bg);
			}

			this.course_views.add(iv);
		}
		// 图片适配器
		this.image_vpAdapter = new AnimationViewPagerAdapter(this.course_views);

		// 将适配器实例设置到viewpager中
		image_viewPager.setAdapter(image_vpAdapter);
		// Swipes and programmatic moves both update the dots through setCurDot.
		image_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				QuestionPoolDetailActivity.this.setCurDot(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The dots are built after the pager, and initPoint resets currentIndex to 0, which
		// matches the first slide shown.
		initPoint();
	}

	// 自定义图片切换任务
	Handler	handler		= new Handler();
	/**
	 * Every 2 s moves to the next slide and wraps to the first: with 3 slides and currentIndex 2
	 * it goes to 0. It posts itself again each time, so it runs until removeCallbacks in dealData
	 * or onDestroy.
	 */
	Runnable	runnable	= new Runnable() {
								// 重复执行的动作
								public void run() {
									// It starts from currentIndex, the dot set by setCurDot, so a
									// manual swipe or dot tap changes where rotation continues.
									point_index = currentIndex;
									// pics.length − 1 is the last index.
									if (point_index < pics.length - 1) {
										point_index++;
									} else {
										point_index = 0;
									}
									QuestionPoolDetailActivity.this.setCurView(point_index);
									// 切换小点的焦点
									QuestionPoolDetailActivity.this.setCurDot(point_index);
									// 2s后再次执行
									handler.postDelayed(this, 2000);
								}
							};

	// 初始化点------- start

	private void initPoint() {
		// The old dots are removed first so that a rebuild after retry does not append a second
		// row.
		LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.cd_vp_point_layout);
		linearLayout.removeAllViews();

		// points[i] is matched to slide i by position and by the tag set below.
		points = new android.widget.ImageView[pics.length];

		// 加入小圆点
		for (int i = 0; i < pics.length; i++) {
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			android.widget.ImageView point_view = new android.widget.ImageView(this);
			point_view.setPadding(10, 5, 10, 5);
			point_view.setClickable(true);
			llp.gravity = Gravity.CENTER_VERTICAL;
			point_view.setImageDrawable(getResources().getDrawable(R.drawable.point));
			linearLayout.addView(point_view, llp);// 循环加入点
		}

		// A disabled dot marks the current slide and enabled dots are clickable targets; setCurDot
		// swaps these states.
		for (int i = 0; i < pics.length; i++) { // 循环加入焦点

			points[i] = (android.widget.ImageView) linearLayout.getChildAt(i);
			points[i].setEnabled(true);
			points[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is set after the listener but before any click can occur, so it is
					// always present when read.
					int position = (Integer) v.getTag();
					QuestionPoolDetailActivity.this.setCurView(position);
					QuestionPoolDetailActivity.this.setCurDot(position);
				}
			});

			points[i].setTag(i);
		}

		// With a single cover the dot row is hidden.
		if (pics.length > 1) {
			linearLayout.setVisibility(View.VISIBLE);
		} else {
			linearLayout.setVisibility(View.GONE);
		}

		// The first slide starts as current, so its dot begins disabled.
		currentIndex = 0;
		points[currentIndex].setEnabled(false);
	}

	// 初始化点------------ end

	/**
	 * 自定义设置当前第几张条目
	 * 
	 * @param position
	 */
	private void setCurView(int position) {
		// Indices outside 0 to pics.length − 1 are ignored.
		if (position < 0 || position > pics.length - 1) {
			return;
		}
		image_viewPager.setCurrentItem(position);
	}

	/**
	 * 当前小圆点设置
	 * 
	 * @param positon
	 */
	private void setCurDot(int positon) {
		// Returns early for an out-of-range index or the dot that is already current, so the
		// current dot never gets re-enabled by mistake.
		if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
			return;
		}

		// The new dot is disabled before the old one is enabled, then currentIndex moves to it.
		points[positon].setEnabled(false);
		points[currentIndex].setEnabled(true);

		currentIndex = positon;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Slides the cursor from its old tab to the new one: going from tab 0 to tab 1 with one =
		// 420 moves it from x 0 to x 420 over 300 ms. fillAfter keeps it there when the animation
		// ends.
		Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
		this.currIndex = position;
		// The cursor's layout position never changes, so each animation starts from one ×
		// currIndex, the spot the previous animation left it at.
		animation.setFillAfter(true);
		animation.setDuration(300);

		cursor_iv.startAnimation(animation);
		cursor_iv1.startAnimation(animation);

		this.changeBg(this.currIndex);
	}

	@Override
	public void onScroll(int scrollY) {
		// Places the floating menu at the larger of the scroll offset and the inline menu's top.
		// With the inline menu at 600 px, a scroll of 200 puts it at 600, over the inline copy; a
		// scroll of 900 puts it at 900, so it follows the scroll once the inline menu is past.
		int mBuyLayout2ParentTop = Math.max(scrollY, viewPage_menu_f.getTop());
		top_viewPage_menu.layout(0, mBuyLayout2ParentTop, top_viewPage_menu.getWidth(),
				mBuyLayout2ParentTop + top_viewPage_menu.getHeight());
	}

	/**
	 * 右侧设置弹出框
	 */
	protected void initLeftPopuptWindow() {

		// The popup is built from scratch each time; the list holds four fixed entries with icons.
		rightPopupWindow_view = getLayoutInflater().inflate(R.layout.pop_right_menu, null, false);
		rightPoplist = (ListView) rightPopupWindow_view.findViewById(R.id.rightPopList);

		ArrayList<MenuInfo> keyList = new ArrayList<MenuInfo>();
		keyList.add(new MenuInfo(R.drawable.course_discuss, "课程讨论"));
		keyList.add(new MenuInfo(R.drawable.course_ask, "课程问答"));
		keyList.add(new MenuInfo(R.drawable.course_note, "课程笔记"));
		keyList.add(new MenuInfo(R.drawable.course_evaluation, "课程评价"));

		rightPopListAdapter = new RightPopListAdapter(context, keyList);
		rightPoplist.setAdapter(rightPopListAdapter);

		// 阴影区域
		yinyin = (Button) rightPopupWindow_view.findViewById(R.id.yinyin_right_menu);
		yinyin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (rightpopupWindow != null) {
					rightpopupWindow.dismiss();
				}
			}
		});

		// It fills the screen, and taps on the shaded yinyin area dismiss it.
		rightpopupWindow = new PopupWindow(rightPopupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		rightpopupWindow.setAnimationStyle(R.style.AnimationFadeRight);
		rightpopupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.color.ftransparent));// 通过透明色背景去使用自定义动画
		// Focusable lets the popup take key events, including back, while it is shown.
		rightpopupWindow.setFocusable(true);
		rightpopupWindow.setTouchable(true);
		rightpopupWindow.setOutsideTouchable(true);
		rightpopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * The rotation task posts itself again forever, so it must be removed here or it keeps running
	 * after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		// Removing callbacks here also drops any run that dealData queued.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	public PopupWindow getPopuWindow() {
		return rightpopupWindow;
	}

	/**
	 * Called by the comment fragment with its new height; here it is only logged.
	 */
	@Override
	public void updateHeight(int Height) {
		L.info("update height:" + Height);
	}

	/**
	 * Required by the fragment's listener interface; it does nothing here.
	 */
	@Override
	public void scrollToTop() {
	}

	/**
	 * Login listener used when joining without a session. Once login succeeds it repeats the
	 * author check and sends the join request; a cancelled login does nothing.
	 */
	public abstract class Token implements SSOListener {
		public Token() {}

		/**
		 * The author check uses the uid after login, since Dysso.getUid() is read only when this
		 * runs.
		 */
		@Override
		public void onComplete(SSOHTTP data) {
			if (courseAuthorId == Dysso.getUid()) {
				Tools.showToast(context, "不允许参与自己的题库");
			} else {
				H.doGet(Config.getJoinCourseDirectoryURL() + course_id + "&token=" + Dysso.getToken(),
						purchaseCallBack);
			}
		}

		@Override
		public void onCancel() {
		}
	}

}
