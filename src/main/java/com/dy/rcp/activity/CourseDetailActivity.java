/*
 * Shows one course's detail screen. The screen has a header filled from the course-detail
 * response, an image carousel, and three tabbed fragments (introduction, comments, communication)
 * in a pager inside a vertical scroll view. onCreate builds the views, wires the listeners and
 * calls loadDetailHeadData, whose detailCallBack fills the header and then passes course fields on
 * through loadCDIntroduceData. Joining a course runs from menulistener's enterCourse, through an
 * SSO login if needed, to purchaseCallBack, which reloads the detail and may open
 * CourseContentActivity. The fields hasPurchased, courseAuthorId and starttime are written by the
 * detail parse and read by the menu, join and activity-result handlers. Two copies of the tab menu
 * stay in step: one inside the scrolling content and one that onScroll repositions so it sticks at
 * the top.
 */
package com.dy.rcp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.bean.CourseDetail;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.InternetUtil;
import com.dy.rcp.util.NetTools;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.CDScrollView;
import com.dy.rcp.view.CDScrollView.OnCDScrollListener;
import com.dy.rcp.view.CDViewPager;
import com.dy.rcp.view.NetRecoverListener;
import com.dy.rcp.view.adapter.CourseDetailViewPageAdapter;
import com.dy.rcp.view.adapter.ImagePagerAdapter;
import com.dy.rcp.view.fragment.FragmentCDMenuDialog;
import com.dy.rcp.view.fragment.FragmentVPComment;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.rcp.view.fragment.FragmentVPIntroduce;
import com.dy.rcpsdk.R;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback.HCacheCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import view.autoscrollviewpager.AutoScrollViewPager;
import view.pagerindicator.CirclePageIndicator;

/**
 * Acts as its own listener for the tab pager's page changes, for CDScrollView scroll events and
 * for the comment fragment's height and scroll-to-top callbacks.
 */
public class CourseDetailActivity extends BaseFragmentActivity implements OnPageChangeListener, OnCDScrollListener,
		FragmentVPComment.VPUpdateHeigthListener {
	private Logger L = LoggerFactory.getLogger(CourseDetailActivity.class);

	private Context context;
	private android.widget.ImageView backImageView, menuImageView;
	private TextView tittleBarText, detailName, detailRatingNum, detailLearns, hasUserPurchasedTv, startTime;
	private RatingBar detailRating;
	private ImageView animationLoading;
	private AnimationDrawable animationDrawable;
	private Bundle bundle;
	private Button directory, reviews, teach, active, ask, enter;
	
	private LinearLayout detailTopLayout;
	private View noIntenetView;
	
	private AutoScrollViewPager imageViewPager;
	private CirclePageIndicator  circlePageIndicator;
	// FRAGMENT
	private android.widget.ImageView cursorIv;
	private android.widget.ImageView cursorIv1;

	private TextView instroduceTv;
	private TextView pingjiaTv;
	private TextView taolunTv;
	private TextView instroduceTv1;
	private TextView pingjiaTv1;
	private TextView taolunTv1;
	/**
	 * Gap in pixels between a tab's left edge and the cursor image, computed in init_cursor so the
	 * cursor is centred within one tab.
	 */
	private int offSet = 0;
	/**
	 * Last selected pager page; onPageSelected uses it as the start point of the cursor animation
	 * before overwriting it.
	 */
	private int currIndex = 0;
	private int bmpW;
	/**
	 * Horizontal distance in pixels the cursor moves per page step; it equals one tab's width up
	 * to integer rounding.
	 */
	private int one = 0;

	private CDViewPager mViewPager;
	private FragmentVPIntroduce fragmentIntroduce;
	private FragmentVPComment fragmentEvaluate;
	private FragmentVPCommunication fragmentCommunication;

	public int courseId;
	public String courseName;
	/**
	 * Raw start-time text from the latest detail parse; differentToast parses it with the pattern
	 * yyyy-MM-dd HH:mm:ss.
	 */
	private String starttime;
	/** 课程发布者id */
	public int courseAuthorId;
	/**是否已经购买*/
	public boolean hasPurchased;
	public View cartLinearLayout;

	/**
	 * Set to 1 by loadDetailHeadData. The carousel is built only while it is 1, then it becomes 2,
	 * so detail reloads from purchaseCallBack or onActivityResult, which do not reset it, leave
	 * the carousel as it is.
	 */
	private int LOADTYPE=1;
	private Dysso sso;
	private View parentView;
	private CDScrollView verticalScrollView;
	private LinearLayout viewPageMenuByF;
	private LinearLayout topViewPageMenu;

	private View itemTabbar;
	private View courseDetailLHead;
	private String[] pics;
	/**
	 * Read from the "slide" extra, defaulting to false; when true, chooseComment opens the comment
	 * tab and scrolls down to it.
	 */
	private boolean isSlide;
	/**
	 * The communication fragment viewed through the listener interface; it is told the purchase
	 * state after every detail parse and every join attempt.
	 */
	private UpdateCommmunicationListener updateCommmunication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that views created from now on pick it up.
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);
		// A custom title feature must be requested before setContentView, and setFeatureInt can
		// only supply its layout afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.course_detail_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_titlebar);
		context = this;
		// The launching Intent must carry extras, because getInt is called on this bundle without
		// a null check.
		bundle = getIntent().getExtras();
		courseId = bundle.getInt("id");
		isSlide=bundle.getBoolean("slide",false);
		this.sso = Dysso.createInstance(context);
		init();
		initListener();
		loadDetailHeadData();
		// After the first layout, when the header and tab bar have their heights.
		verticalScrollView.post(new Runnable() {
			public void run() {
				chooseComment();
			}
		});
	}


	/**
	 * Acts only when isSlide is set. It selects page 1 (comments) and scrolls down by 22dp plus
	 * the measured heights of the header and tab bar. Example with density 2, header 400 px and
	 * tab bar 100 px: 22*2+0.5 truncates to 44, so the scroll target is 544. The heights are zero
	 * until the first layout pass, which is why onCreate posts this call.
	 */
	private void  chooseComment(){
		if(isSlide){
			DisplayMetrics dm = new DisplayMetrics();  
		    getWindowManager().getDefaultDisplay().getMetrics(dm);  
		    float density = dm.density;
		    int hei=(int)(22*density+0.5F)+courseDetailLHead.getMeasuredHeight()+itemTabbar.getMeasuredHeight();
		    if(mViewPager!=null){
		    	mViewPager.setCurrentItem(1);
		    }
			if(verticalScrollView!=null){
				verticalScrollView.scrollTo(0,hei);
			}
		}
	}
	
	/**
	 * Looks up the views and builds the three pager fragments in the order introduce (0), comment
	 * (1), communication (2). ViewPagerOnClickListener, changeBg and chooseComment all rely on
	 * those indices.
	 */
	public void init() {
		detailTopLayout=(LinearLayout) findViewById(R.id.course_detail_activity_top);
		
		noIntenetView=findViewById(R.id.course_detail_activity_no_internet);
		
		itemTabbar=findViewById(R.id.courseDetailL_item_tabbar);
		courseDetailLHead=findViewById(R.id.courseDetailL_head);
		parentView = findViewById(R.id.course_main_view);
		verticalScrollView = (CDScrollView) findViewById(R.id.parent_scrollView);
		verticalScrollView.setOnScrollListener(this);

		viewPageMenuByF = (LinearLayout) findViewById(R.id.viewPage_menu_f);
		topViewPageMenu = (LinearLayout) findViewById(R.id.top_viewPage_menu);
		// FRAGMENT
		mViewPager = (CDViewPager) findViewById(R.id.courseDetailViewPager_f);
		fragmentIntroduce = new FragmentVPIntroduce();
		fragmentEvaluate = new FragmentVPComment();
		fragmentCommunication = new FragmentVPCommunication();
		// The communication fragment is also the receiver of purchase-state updates, so it must
		// implement UpdateCommmunicationListener.
		this.updateCommmunication=fragmentCommunication;
		List<Fragment> listFragment = new ArrayList<Fragment>();
		listFragment.add(fragmentIntroduce);
		listFragment.add(fragmentEvaluate);
		listFragment.add(fragmentCommunication);
		mViewPager.setAdapter(new CourseDetailViewPageAdapter(getSupportFragmentManager(), listFragment));
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(this);

		tittleBarText = (TextView) findViewById(R.id.tittleBarText);
		tittleBarText.setText("课程详情");
		backImageView = (android.widget.ImageView) findViewById(R.id.backImg);
		backImageView.setVisibility(View.VISIBLE);
		menuImageView = (android.widget.ImageView) findViewById(R.id.menuImg);
		menuImageView.setVisibility(View.VISIBLE);

		animationLoading = (ImageView) findViewById(R.id.loading_animation);
		animationDrawable = (AnimationDrawable) animationLoading.getDrawable();
		animationDrawable.start();

		detailName = (TextView) findViewById(R.id.detailName);
		
		startTime=(TextView) findViewById(R.id.course_start_time);
		startTime.setVisibility(View.VISIBLE);
		detailRatingNum = (TextView) findViewById(R.id.detailRatingNum);
		detailLearns = (TextView) findViewById(R.id.detailLearns);
		detailRating = (RatingBar) findViewById(R.id.detailRating);
		hasUserPurchasedTv = (TextView) findViewById(R.id.hasUserPurchased_tv);


		// FRAGMENT
		instroduceTv = (TextView) viewPageMenuByF.findViewById(R.id.instroduce);
		// Each tab label exists twice, once in the in-content menu and once in the pinned top
		// menu; both copies get the same listeners and colours.
		pingjiaTv = (TextView) viewPageMenuByF.findViewById(R.id.pingjia);
		taolunTv = (TextView) viewPageMenuByF.findViewById(R.id.taolun);

		instroduceTv1 = (TextView) topViewPageMenu.findViewById(R.id.instroduce);
		pingjiaTv1 = (TextView) topViewPageMenu.findViewById(R.id.pingjia);
		taolunTv1 = (TextView) topViewPageMenu.findViewById(R.id.taolun);
		cursorIv = (android.widget.ImageView) viewPageMenuByF.findViewById(R.id.cursor);
		cursorIv1 = (android.widget.ImageView) topViewPageMenu.findViewById(R.id.cursor);
		// Must run after both cursor views are found, since it sets their margins.
		init_cursor();
		
		directory = (Button) findViewById(R.id.directory);
		reviews = (Button) findViewById(R.id.reviews);
		teach = (Button) findViewById(R.id.teach);
		active = (Button) findViewById(R.id.active);
		ask = (Button) findViewById(R.id.ask);
		
		cartLinearLayout=findViewById(R.id.cartLinearLayout);
		enter = (Button) findViewById(R.id.enter);
		imageViewPager = (AutoScrollViewPager) findViewById(R.id.cd_vp);
		circlePageIndicator = (CirclePageIndicator) findViewById(R.id.cd_vp_point);

		// The loading animation started above is stopped and hidden here, so the image is already
		// gone before the detail response arrives.
		animationLoading.setVisibility(View.GONE);
		animationDrawable.stop();
	}

	// 滚动条标示移动
	private void init_cursor() {
		// Centres the tab cursor in the first of three tabs that share the screen width minus 80dp
		// of padding. Example with a 1080 px screen, density 3 and a 60 px cursor image: padd is
		// 240, each tab is (1080-240)/3 = 280, offSet is (280-60)/2 = 110, one is 280 and the left
		// margin is 120+110 = 230. A cursor wider than a tab gives a negative offSet.
		bmpW = (BitmapFactory.decodeResource(getResources(), R.drawable.meitu)).getWidth();
		// 获取分辨率宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 换算像素
		float density = dm.density;
		int padd = (int) (80 * density + 0.5f);
		int screenW = dm.widthPixels;
		offSet = ((screenW - padd) / 3 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(screenW, 0);
		one = offSet * 2 + bmpW;
		LinearLayout.LayoutParams imagParam = (LinearLayout.LayoutParams) cursorIv.getLayoutParams();
		imagParam.setMargins(padd / 2 + offSet, 0, 0, 0);
		cursorIv.setLayoutParams(imagParam);

		LinearLayout.LayoutParams imagParam1 = (LinearLayout.LayoutParams) cursorIv.getLayoutParams();
		imagParam1.setMargins(padd / 2 + offSet, 0, 0, 0);
		cursorIv1.setLayoutParams(imagParam1);
	}

	/**
	 * Wires the back, menu, tab, enter and course-menu buttons, plus a layout listener that keeps
	 * the pinned menu in place.
	 */
	private void initListener() {
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		menuImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog receives courseId, hasPurchased and courseAuthorId as they are at
				// click time; before the detail loads these are 0 and false.
				Bundle bundle = new Bundle();
				bundle.putInt("courseId", courseId);
				bundle.putBoolean("hasPurchased", hasPurchased);
				bundle.putInt("courseAuthorId", courseAuthorId);
				FragmentCDMenuDialog menuDialog = new FragmentCDMenuDialog();
				menuDialog.setArguments(bundle);
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				menuDialog.show(ft, "menu");
			}
		});

		// A tab click sets the pager page and recolours the labels; the resulting page change also
		// reaches onPageSelected, which animates the cursor.
		instroduceTv.setOnClickListener(new ViewPagerOnClickListener(0));
		pingjiaTv.setOnClickListener(new ViewPagerOnClickListener(1));
		taolunTv.setOnClickListener(new ViewPagerOnClickListener(2));

		instroduceTv1.setOnClickListener(new ViewPagerOnClickListener(0));
		pingjiaTv1.setOnClickListener(new ViewPagerOnClickListener(1));
		taolunTv1.setOnClickListener(new ViewPagerOnClickListener(2));
		
		enter.setOnClickListener(menulistener);
		
		// Reapplies onScroll after every layout pass, because a pass would otherwise place the
		// pinned menu by its parent's rules and undo the manual layout call.
		parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				onScroll(verticalScrollView.getScrollY());
			}
		});

		// All five buttons share menulistener; teach and active match none of its id checks and so
		// open with checkedId 0, like directory.
		directory.setOnClickListener(menulistener);
		reviews.setOnClickListener(menulistener);
		teach.setOnClickListener(menulistener);
		active.setOnClickListener(menulistener);
		ask.setOnClickListener(menulistener);
	}

	/**
	 * Runs from onCreate and from the no-internet reload. It shows the header, hides the error
	 * view, resets LOADTYPE so the carousel is rebuilt, and hands the detail URL (course id plus
	 * the current token) to H.doGet with detailCallBack.
	 */
	public void loadDetailHeadData() {
		detailTopLayout.setVisibility(View.VISIBLE);
		noIntenetView.setVisibility(View.GONE);
		this.sso = Dysso.createInstance(getApplicationContext());
		LOADTYPE=1;
		H.doGet(Config.getCourseDetailURL() + courseId + "&token=" + Dysso.getToken(), detailCallBack);
		L.info(Config.getCourseDetailURL() + courseId);
	}
	

	/**
	 * Runs at the end of every successful detail parse. It writes courseName, uid, hasPurchased
	 * and pics into this activity's own Intent extras, and triggers the comment fragment's
	 * lazyLoad only once that fragment reports isPrepared. It also passes the purchase state to
	 * the communication fragment.
	 */
	private void loadCDIntroduceData() {
		getIntent().putExtra("courseName", courseName);
		getIntent().putExtra("uid", courseAuthorId);
		getIntent().putExtra("hasPurchased", hasPurchased);
		getIntent().putExtra("pics", pics);
		L.info("加载课程简介数据");
		if(fragmentEvaluate!= null && fragmentEvaluate.isPrepared){
			fragmentEvaluate.lazyLoad();
		}
		instroduceTv.setTextColor(getResources().getColor(R.color.title_bg));
		updateCommmunication.updateCommmunicationStatus(hasPurchased);
	}

	
	
	/**
	 * Enables one course-menu button and gives it its checked icon and grey text for each type
	 * code. 40 maps to directory, 30 to reviews, and both 20 and 25 to ask; any other code is
	 * ignored. Example: allType ["40","20"] enables directory and ask.
	 */
	public void changeMenuBg(int type) {
		switch (type) {
		case 40:
			Drawable drawable_directory = getResources().getDrawable(R.drawable.icon_directory_checked);
			drawable_directory.setBounds(0, 0, drawable_directory.getMinimumWidth(), drawable_directory.getMinimumHeight());
			directory.setCompoundDrawables(null, drawable_directory, null, null);
			directory.setTextColor(getResources().getColor(R.color.fontgrey));
			directory.setEnabled(true);
			break;
		case 30:
			Drawable drawable_reviews = getResources().getDrawable(R.drawable.icon_reviews_checked);
			drawable_reviews.setBounds(0, 0, drawable_reviews.getMinimumWidth(), drawable_reviews.getMinimumHeight());
			reviews.setCompoundDrawables(null, drawable_reviews, null, null);
			reviews.setTextColor(getResources().getColor(R.color.fontgrey));
			reviews.setEnabled(true);
			break;
		case 20:
			Drawable drawable_ask1 = getResources().getDrawable(R.drawable.icon_ask_checked);
			drawable_ask1.setBounds(0, 0, drawable_ask1.getMinimumWidth(), drawable_ask1.getMinimumHeight());
			ask.setCompoundDrawables(null, drawable_ask1, null, null);
			ask.setTextColor(getResources().getColor(R.color.fontgrey));
			ask.setEnabled(true);
			break;
		case 25:
			Drawable drawable_ask2 = getResources().getDrawable(R.drawable.icon_ask_checked);
			drawable_ask2.setBounds(0, 0, drawable_ask2.getMinimumWidth(), drawable_ask2.getMinimumHeight());
			ask.setCompoundDrawables(null, drawable_ask2, null, null);
			ask.setTextColor(getResources().getColor(R.color.fontgrey));
			ask.setEnabled(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * onError hides the loading image and header, shows the no-internet view and registers a
	 * reload. The reload refetches only when InternetUtil reports a connection, and otherwise
	 * shows a toast.
	 */
	protected HCacheCallback detailCallBack = new HCacheCallback() {
		@Override
		public void onSuccess(CBase arg0, HResp response, String data) throws Exception {
			dealData(data);
		}

		public void onError(CBase arg0, String arg1, Throwable arg2) throws Exception {
			animationLoading.setVisibility(View.GONE);
			animationDrawable.stop();
			
			detailTopLayout.setVisibility(View.GONE);
			
			noIntenetView.setVisibility(View.VISIBLE);
			NetTools.createInstance().onReload(new NetRecoverListener() {
				
				@Override
				public void onReload() {
					if(InternetUtil.hasInternet(CourseDetailActivity.this)){
						loadDetailHeadData();
					}else{
						Tools.showToast(CourseDetailActivity.this, "当前网络不可用，请检查");
					}
					
				}
			},noIntenetView);
		};

		// A non-zero code shows the server's msg and leaves detailData null, so courseDetail stays
		// null and the method returns before touching any views. Parse failures are logged and end
		// the same way.
		public void dealData(String data) {

			String detailData = null;
			Gson gson = new Gson();
			CourseDetail courseDetail = null;
			try {
				JSONObject jsonObject = new JSONObject(data);
				if (jsonObject.getInt("code") == 0) {
					detailData = jsonObject.get("data").toString();
				} else {
					String msg = jsonObject.get("msg").toString();
					Tools.showToast(context, msg);
				}
				L.info("detailData is " + detailData);
				courseDetail = gson.fromJson(detailData, CourseDetail.class);
				//获取发布者id
				courseAuthorId=courseDetail.getUser();
				L.info("课程发布者id:"+courseAuthorId);
			} catch (JSONException e) {
				L.warn("解析课程头部数据失败", e);
			} catch (Exception e) {
				L.warn("解析课程详情返回的json数据失败", e);
			}
			// 无可用的课程数据时不再更新界面
			if (courseDetail == null) {
				return;
			}
			
			// Image names are split on commas, so "a.jpg,b.jpg" gives two carousel entries.
			pics = courseDetail.getImgs().split(",");//获取全部图片信息
			if (courseDetail.getAllType() != null && courseDetail.getAllType().length > 0) {
				String[] types = courseDetail.getAllType();
				for (String typeString : types) {
					// Each allType entry must be numeric; parseInt throws NumberFormatException on
					// any other text, and it is not caught here.
					changeMenuBg(Integer.parseInt(typeString));
				}
			}
			detailName.setText(courseDetail.getName());
			L.info("课程标题:"+courseDetail.getName());
			courseName=courseDetail.getName();
			starttime=courseDetail.getStartTime();
			// Only the text before the first space, the date part, is shown; a date part of
			// exactly "0000-00-00" hides the start-time label instead.
			if(starttime.split(" ")!=null && !(starttime.split(" ")[0].equals("0000-00-00"))){
				startTime.setText(starttime.split(" ")[0]);
			}else{
				startTime.setVisibility(View.GONE);
			}
			
			detailRatingNum.setText("(" + courseDetail.getTeachPrice() + ")");
			detailLearns.setText(courseDetail.getJoinCnt() + "人学习");
			detailRating.setRating(courseDetail.getScore());
			String purchasedText;
			if(courseDetail.isHasUserPurchased()){
				purchasedText="已参与";
			}else{
				purchasedText="未参与";
			}
			hasUserPurchasedTv.setText(purchasedText);
			// The enter button and cart bar are visible only while the user has not joined the
			// course.
			enter.setVisibility(courseDetail.isHasUserPurchased()? View.GONE:View.VISIBLE);
			cartLinearLayout.setVisibility(courseDetail.isHasUserPurchased()? View.GONE:View.VISIBLE);
			hasPurchased= courseDetail.isHasUserPurchased();
			
			animationLoading.setVisibility(View.GONE);
			animationDrawable.stop();
			
			// Case 1 builds the two-second auto-scrolling carousel and bumps LOADTYPE, then falls
			// through to the empty default; any other value skips the carousel.
			switch (LOADTYPE) {
			case 1:
				ArrayList<String> imageIdList=new ArrayList<String>();
				for (int i = 0; i < pics.length; i++) {
					imageIdList.add(pics[i]);
				}
				imageViewPager.setAdapter(new ImagePagerAdapter(context, imageIdList).setInfiniteLoop(true));
				circlePageIndicator.setViewPager(imageViewPager);
				imageViewPager.setInterval(2000);
				//调用开始滚动
		        imageViewPager.startAutoScroll();
				imageViewPager.setAdapter(new ImagePagerAdapter(context, imageIdList));
				circlePageIndicator.setViewPager(imageViewPager);
				imageViewPager.setInterval(2000);
				
				LOADTYPE++;
			default:
				break;
			}
			// Called last so the Intent extras and the communication fragment see the values just
			// parsed.
			loadCDIntroduceData();
			
		}
	};

	/**
	 * Maps the clicked view to checkedId: directory 0, reviews 1, ask 2, and any other id stays 0.
	 * Enter gives 6, which joins the course instead of opening CourseDetailExtendActivity with
	 * request code 101, whose result onActivityResult handles.
	 */
	OnClickListener menulistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = 0;
			if(v.getId() == R.id.directory){
				id=0;
			}else if(v.getId()== R.id.reviews){
				id=1;
			}else if(v.getId() == R.id.ask){
				id=2;
			}else if(v.getId() == R.id.enter){
				id=6;
			}
		
			if (id != 6) {
				Bundle bundlecheckid = new Bundle();
				bundlecheckid.putInt("checkedId", id);
				bundlecheckid.putInt("courseId", courseId);
				bundlecheckid.putInt("uid", courseAuthorId);
				bundlecheckid.putBoolean("hasPurchased", hasPurchased);
				Intent intent=new Intent();
				intent.setClass(CourseDetailActivity.this, CourseDetailExtendActivity.class);
				intent.putExtras(bundlecheckid);
				startActivityForResult(intent, 101);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else {
				enterCourse();
			}
		}
		// Without a valid session it starts an SSO login whose Token callback continues the join.
		// A logged-in user whose uid equals courseAuthorId gets a toast instead. Otherwise the
		// join URL goes to H.doGet with purchaseCallBack.
		private void enterCourse(){
			if(!sso.isSessionValid()){//未登陆则登陆弹层
				sso.login(CourseDetailActivity.this,new Token(){});
			}else{//已登录
				if(courseAuthorId == Dysso.getUid()){
					Tools.showToast(context, "不允许参与自己的课程");
				}else{
					H.doGet(Config.getJoinCourseDirectoryURL() + courseId + "&token=" + Dysso.getToken(), purchaseCallBack);
					L.info(Config.getJoinCourseDirectoryURL() + courseId);
				}
			}
		}
	};
	/**
	 * Declares no abstract methods, so it is instantiated through an empty anonymous subclass.
	 * onComplete repeats enterCourse's own-course check and join request after login, and a
	 * cancelled login does nothing.
	 */
	public abstract class Token implements SSOListener {
        @Override
        public void onComplete(SSOHTTP data) {
        	if(courseAuthorId == Dysso.getUid()){
        		Tools.showToast(context, "不允许参与自己的课程");
			}else{
				H.doGet(Config.getJoinCourseDirectoryURL() + courseId + "&token=" + Dysso.getToken(), purchaseCallBack);
				L.info(Config.getJoinCourseDirectoryURL() + courseId);
			}
        }

        @Override
        public void onCancel() {
        }
    }
	// 更改选中后前景色
	public void changeBg(int index) {
		switch (index) {
		case 0:
			instroduceTv.setTextColor(getResources().getColor(R.color.title_bg));
			pingjiaTv.setTextColor(getResources().getColor(R.color.fontgrey));
			taolunTv.setTextColor(getResources().getColor(R.color.fontgrey));

			instroduceTv1.setTextColor(getResources().getColor(R.color.title_bg));
			pingjiaTv1.setTextColor(getResources().getColor(R.color.fontgrey));
			taolunTv1.setTextColor(getResources().getColor(R.color.fontgrey));

			break;
		case 1:
			instroduceTv.setTextColor(getResources().getColor(R.color.fontgrey));
			pingjiaTv.setTextColor(getResources().getColor(R.color.title_bg));
			taolunTv.setTextColor(getResources().getColor(R.color.fontgrey));

			instroduceTv1.setTextColor(getResources().getColor(R.color.fontgrey));
			pingjiaTv1.setTextColor(getResources().getColor(R.color.title_bg));
			taolunTv1.setTextColor(getResources().getColor(R.color.fontgrey));

			break;
		case 2:
			instroduceTv.setTextColor(getResources().getColor(R.color.fontgrey));
			pingjiaTv.setTextColor(getResources().getColor(R.color.fontgrey));
			taolunTv.setTextColor(getResources().getColor(R.color.title_bg));

			instroduceTv1.setTextColor(getResources().getColor(R.color.fontgrey));
			pingjiaTv1.setTextColor(getResources().getColor(R.color.fontgrey));
			taolunTv1.setTextColor(getResources().getColor(R.color.title_bg));

			break;
		default:
			break;
		}
	}

	/**
	 * Each instance is bound to one fixed pager index, matching the fragment order set in init.
	 */
	private class ViewPagerOnClickListener implements OnClickListener {
		private int index = 0;

		public ViewPagerOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
			changeBg(index);
		}
	}

	/**
	 * A failed join only shows a toast; hasPurchased and the screen stay unchanged.
	 */
	protected HCacheCallback purchaseCallBack = new HCacheCallback() {
		@Override
		public void onSuccess(CBase arg0, HResp response, String data) throws Exception {
			dealData(data);
		}

		public void onError(CBase arg0, String arg1, Throwable arg2) throws Exception {
			Tools.showToast(getApplicationContext(), "网络请求失败，请检查网络后重试");
		};

		// Code 0 marks the course as joined, refetches the detail without resetting LOADTYPE, and
		// calls differentToast. That call reads starttime as left by the latest completed detail
		// parse. Any other code goes to diffO. Even after a JSON error, the communication fragment
		// still gets the current hasPurchased.
		public void dealData(String data) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				if (jsonObject.getInt("code") == 0) {
					hasPurchased = true;
					Tools.showToast(context, "参与课程成功");
					H.doGet(Config.getCourseDetailURL() + courseId + "&token=" + Dysso.getToken(), detailCallBack);
					L.info(Config.getCourseDetailURL() + courseId);
					
					differentToast();
				} else {
					String msg = jsonObject.get("msg").toString();
					diffO(msg);
					
				}
			} catch (JSONException e) {
				L.warn("参与课程失败", e);
			}
			
			//更新讨论界面状态
			updateCommmunication.updateCommmunicationStatus(hasPurchased);
			
		}
		
		// Only this exact server message is handled like a success (detail refetch and
		// differentToast); unlike code 0, it does not set hasPurchased. Every other message is
		// shown as a toast.
		private void diffO(String msg){
			if(msg.equals("你已经参与过这门课程")){
				H.doGet(Config.getCourseDetailURL() + courseId + "&token=" + Dysso.getToken(), detailCallBack);
				L.info(Config.getCourseDetailURL() + courseId);
				
				differentToast();
			}else{
				Tools.showToast(context, msg);
			}
		}
		
		@SuppressLint("SimpleDateFormat")
		private void differentToast(){
			SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar current_cal=Calendar.getInstance();
			Calendar start_cal=Calendar.getInstance();
			try {
				start_cal.setTime(sf.parse(starttime));
			} catch (ParseException e) {
				e.printStackTrace();
			}	
			if(start_cal.getTimeInMillis() < current_cal.getTimeInMillis()){
				Intent it=new Intent(CourseDetailActivity.this,CourseContentActivity.class);
				Bundle bundle=new Bundle();
				bundle.putInt("ID", courseId);
				bundle.putString("courseName", courseName);
				bundle.putInt("uid", courseAuthorId);
				it.putExtra("Course_ID", bundle);
				startActivity(it);
			}else{
				Tools.showToast(context, "开课时间还没到");
			}
		}
	};

	/**
	 * Handles only request 101 with RESULT_OK and non-null data. A missing extra counts as false.
	 * The detail is refetched, keeping the carousel, only when the returned purchase state differs
	 * from the current one, which is then adopted.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.info("onActivityResult call back requestCode:"+requestCode+"   resultCode:"+resultCode);
		if (requestCode == 101 && resultCode == Activity.RESULT_OK && data!=null){
			L.info("new......."+data.getBooleanExtra("hasPurchased", false));
			L.info("before......."+hasPurchased);
			
			if(!(data.getBooleanExtra("hasPurchased", false) == hasPurchased)){
				H.doGet(Config.getCourseDetailURL() + courseId + "&token=" + Dysso.getToken(), detailCallBack);
				L.info(Config.getCourseDetailURL() + courseId);
			}
			hasPurchased=data.getBooleanExtra("hasPurchased", false);
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
		currIndex = position;
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursorIv.startAnimation(animation);
		cursorIv1.startAnimation(animation);
		changeBg(currIndex);
	}

	@Override
	public void onScroll(int scrollY) {
		int mBuyLayout2ParentTop = Math.max(scrollY, viewPageMenuByF.getTop());
		topViewPageMenu.layout(0, mBuyLayout2ParentTop, topViewPageMenu.getWidth(),
				mBuyLayout2ParentTop + topViewPageMenu.getHeight());
	}

	@Override
	public void updateHeight(int height) {
		
		L.info("update height:"+height);
	}
	
	@Override
	public void scrollToTop() {
		chooseComment();
	}
	
	/**
	 * 更新讨论/参与课程/未参与课程，设置讨论执行不同的操作
	 */
	public static interface UpdateCommmunicationListener{
		public void updateCommmunicationStatus(boolean isPurchased);
	}
}
