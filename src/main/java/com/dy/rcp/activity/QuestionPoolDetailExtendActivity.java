/*
 * Shows a question bank's details as four swipeable pages: a question list, a paper list, a
 * FragmentBuilding page, and questions and answers. A row of tab labels and a sliding cursor sit
 * above them. The starting tab comes from the "checkedId" extra and is applied to the pager, the
 * cursor and the label colours. Label clicks and swipes both recolour the labels and slide the
 * cursor, and currIndex records which tab the cursor is on. Purchase state lives in hasPurchased,
 * is passed between the paper-list and Q&A fragments through the two listener callbacks, and goes
 * back to the caller with result code 11 when the activity is left.
 */
package com.dy.rcp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.rcp.BaseFragmentActivity;
import com.dy.rcp.bean.MenuInfo;
import com.dy.rcp.view.adapter.QuestionPoolDetailExtendAdapter;
import com.dy.rcp.view.adapter.RightPopListAdapter;
import com.dy.rcp.view.fragment.FragmentBuilding;
import com.dy.rcp.view.fragment.FragmentQuestionPoolAQ;
import com.dy.rcp.view.fragment.FragmentQuestionPoolPaperList;
import com.dy.rcp.view.fragment.FragmentQuestionPoolQuestionList;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

public class QuestionPoolDetailExtendActivity extends BaseFragmentActivity
		implements FragmentQuestionPoolPaperList.QBPaperListBtnClickListener,
		FragmentQuestionPoolAQ.QBQaBtnClickListener {

	private QuestionPoolDetailExtendAdapter mAdapter;
	private ViewPager mViewPager;
	public int checkId; // 选中哪个部分
	public int qbId;
	
	public boolean hasPurchased; // 是否购买了题库题目和答案
	public int qbBankid;

	private TextView tittleBarText;
	private TextView title;
	private TextView test;
	private TextView active;
	private TextView ask;
	private int offSet = 0;
	private int bmpW;
	private int currIndex = 0;
	private ImageView cursor_iv;

	private ImageView backImageView;
	private ImageView menuImageView;
	private View parentView;

	private View rightPopupWindow_view;
	private PopupWindow rightpopupWindow;
	private Context context;
	private ListView rightPoplist;
	private RightPopListAdapter rightPopListAdapter;

	private Button yinyin;
	private Bundle bundlecheck;
	private int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.RcpTheme);
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.qb_detail_extend_activity);
		// 设置titlebar
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.item_titlebar);

		// getExtras returns null when no extras were sent, so the caller has to pass them. Any
		// missing int key reads as 0, which selects the first tab.
		bundlecheck = getIntent().getExtras();;
		checkId = bundlecheck.getInt("checkedId");
		qbId = bundlecheck.getInt("courseId");
		qbBankid = bundlecheck.getInt("bankId");
		uid = bundlecheck.getInt("uid");
		
		// The purchase flag is read from the "hasPurchased" extra, defaulting to false.
		hasPurchased = bundlecheck.getBoolean("hasPurchased", false);
		
		context = this;
		// init must run before changeBg, because changeBg uses the four label views that init
		// looks up.
		init();
		changeBg(checkId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held Back key sets result 11 carrying the current purchase
		// flag, so the caller learns of a purchase made here. Key repeats are simply passed to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent it = new Intent();
			it.putExtra("hasPurchased", hasPurchased);
			setResult(11, it);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void init() {
		// The null checks let init run again without repeating these lookups, while active and ask
		// are looked up on every call.
		if (tittleBarText == null) {
			tittleBarText = (TextView) findViewById(R.id.tittleBarText);
		}
		tittleBarText.setText("题库详情");

		if (parentView == null) {
			parentView = findViewById(R.id.mainView_qb_e);
		}

		if (backImageView == null) {
			backImageView = (ImageView) findViewById(R.id.backImg);
		}
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("hasPurchased", hasPurchased);
				setResult(11, it);
				finish();
			}
		});
		if (menuImageView == null) {
			menuImageView = (ImageView) findViewById(R.id.menuImg);
		}
		// The menu button is hidden here, so its popup listener only fires once the button is made
		// visible.
		menuImageView.setVisibility(View.GONE);
		menuImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initLeftPopuptWindow();
				rightpopupWindow.showAtLocation(parentView, Gravity.TOP, 0, 0);

			}
		});
		if (cursor_iv == null) {
			cursor_iv = (ImageView) findViewById(R.id.qb_cursor);
		}
		// init_cursor must run before the page-change listener at the end of init is created,
		// because that listener captures offSet and bmpW when it is built.
		init_cursor();

		// 设置上面按钮的事件监听
		if (title == null) {
			title = (TextView) findViewById(R.id.qb_title);
		}

		if (test == null) {
			test = (TextView) findViewById(R.id.qb_test);
		}
		active = (TextView) findViewById(R.id.qb_active);
		ask = (TextView) findViewById(R.id.qb_ask);

		// These indices must match the order in which the fragments are added below and the cases
		// in changeBg.
		title.setOnClickListener(new ViewPagerOnClickListener(0));
		test.setOnClickListener(new ViewPagerOnClickListener(1));
		active.setOnClickListener(new ViewPagerOnClickListener(2));
		ask.setOnClickListener(new ViewPagerOnClickListener(3));

		List<Fragment> fragments = new ArrayList<Fragment>();

		FragmentQuestionPoolQuestionList qbDetailTitle = new FragmentQuestionPoolQuestionList();
		fragments.add(qbDetailTitle);

		// The paper-list and Q&A fragments are kept in fields so the purchase callbacks can reach
		// them later.
		fragmentQBTest = new FragmentQuestionPoolPaperList();

		fragments.add(fragmentQBTest);

		FragmentBuilding qbDetailActive = new FragmentBuilding();
		fragments.add(qbDetailActive);

		fragmentQBAsk = new FragmentQuestionPoolAQ();
		fragments.add(fragmentQBAsk);

		mAdapter = new QuestionPoolDetailExtendAdapter(getSupportFragmentManager(),
				fragments);
		mViewPager = (ViewPager) findViewById(R.id.qb_ViewPager);
		mViewPager.setAdapter(mAdapter);
		// The start page is set before the listener is attached, so no onPageSelected runs for it.
		// init_cursor has already moved the cursor to that tab.
		mViewPager.setCurrentItem(checkId);
		mViewPager.setOnPageChangeListener(new OnViewPageChangeListener());
	}

	/**
	 * 初始化动画
	 */
	private void init_cursor() {
		// Each tab slot is a quarter of the screen width, and offSet centres the cursor bitmap
		// within it. Example: a 1080 screen and a 90-pixel bitmap give (270 - 90) / 2 = 90, so one
		// step is 90 * 2 + 90 = 270, which is one slot.
		bmpW = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.meitu).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		offSet = ((screenW / 4) - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(screenW, 0);

		LayoutParams imagParam = cursor_iv.getLayoutParams();
		LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) imagParam;
		l.setMargins(offSet, 0, 0, 0);
		cursor_iv.setLayoutParams(imagParam);
		int one = offSet * 2 + bmpW;
		// The animation slides the cursor from its margin position to the start tab. fillAfter
		// keeps it there, because a view animation does not change the layout position. With
		// checkId 2 and a step of 270, it ends 540 pixels to the right.
		Animation animation = new TranslateAnimation(one * 0, one * checkId, 0,
				0);
		animation.setFillAfter(true);
		animation.setDuration(100);
		cursor_iv.startAnimation(animation);
		// Recording the start tab means the first page change animates from where the cursor now
		// sits.
		currIndex = checkId;

	}

	/**
	 * Builds a new popup on each menu click, with four fixed entries and a yinyin button that
	 * dismisses it.
	 */
	protected void initLeftPopuptWindow() {
		rightPopupWindow_view = getLayoutInflater().inflate(
				R.layout.pop_right_menu, null, false);
		rightPoplist = (ListView) rightPopupWindow_view
				.findViewById(R.id.rightPopList);

		ArrayList<MenuInfo> keyList = new ArrayList<MenuInfo>();

		keyList.add(new MenuInfo(R.drawable.course_discuss, "课程讨论"));
		keyList.add(new MenuInfo(R.drawable.course_ask, "课程问答"));
		keyList.add(new MenuInfo(R.drawable.course_note, "课程笔记"));
		keyList.add(new MenuInfo(R.drawable.course_evaluation, "课程评价"));

		rightPopListAdapter = new RightPopListAdapter(context, keyList);
		rightPoplist.setAdapter(rightPopListAdapter);

		yinyin = (Button) rightPopupWindow_view
				.findViewById(R.id.yinyin_right_menu);
		yinyin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rightpopupWindow != null)
					rightpopupWindow.dismiss();
			}
		});
		// MATCH_PARENT in both directions makes the popup cover the whole parent view it is shown
		// over.
		rightpopupWindow = new PopupWindow(rightPopupWindow_view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		rightpopupWindow.setAnimationStyle(R.style.AnimationFadeRight);
		rightpopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.ftransparent));
		rightpopupWindow.setFocusable(true);// 加上这个popupWindow中的ListView才可以接收点击事件
		rightpopupWindow.setTouchable(true); // 设置popupWindow可点击
		rightpopupWindow.setOutsideTouchable(true); // 设置popupWindow外部可点击
		rightpopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}

		});
	}

	/*
	 * 顶部四个标签的点击监听，切换到对应页面
	 */
	private class ViewPagerOnClickListener implements View.OnClickListener {
		private int index = 0;

		public ViewPagerOnClickListener(int i) {
			index = i;
		}

		// 当标题切换时，下面的ViewPager也要切换
		@Override
		public void onClick(View v) {
			// setCurrentItem also fires onPageSelected when the page actually changes, which
			// slides the cursor. changeBg is called here as well, so the labels update even when
			// the tapped tab is already the current one.
			mViewPager.setCurrentItem(index);
			changeBg(index);
		}

	}

	/**
	 * Colours the label at index with title_bg and the other three with fontgrey. An index outside
	 * 0 to 3 leaves all colours unchanged.
	 */
	public void changeBg(int index) {
		switch (index) {
		case 0:
			title.setTextColor(getResources().getColor(R.color.title_bg));
			test.setTextColor(getResources().getColor(R.color.fontgrey));
			active.setTextColor(getResources().getColor(R.color.fontgrey));
			ask.setTextColor(getResources().getColor(R.color.fontgrey));
			break;
		case 1:
			title.setTextColor(getResources().getColor(R.color.fontgrey));
			test.setTextColor(getResources().getColor(R.color.title_bg));
			active.setTextColor(getResources().getColor(R.color.fontgrey));
			ask.setTextColor(getResources().getColor(R.color.fontgrey));
			break;
		case 2:
			title.setTextColor(getResources().getColor(R.color.fontgrey));
			test.setTextColor(getResources().getColor(R.color.fontgrey));
			active.setTextColor(getResources().getColor(R.color.title_bg));
			ask.setTextColor(getResources().getColor(R.color.fontgrey));
			break;
		case 3:
			title.setTextColor(getResources().getColor(R.color.fontgrey));
			test.setTextColor(getResources().getColor(R.color.fontgrey));
			active.setTextColor(getResources().getColor(R.color.fontgrey));
			ask.setTextColor(getResources().getColor(R.color.title_bg));
			break;
		}
	}

	private class OnViewPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * one is fixed when the listener is created, taking offSet and bmpW from init_cursor.
		 * Creating the listener before init_cursor would give a step of 0.
		 */
		int one = offSet * 2 + bmpW;

		@Override
		public void onPageScrollStateChanged(int index) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {		
		}

		@Override
		public void onPageSelected(int index) {
			// Each move starts at the previous tab's offset. For example, going from tab 1 to tab
			// 3 with a step of 270 slides the cursor from 270 to 810. currIndex must be updated
			// only after that start value has been read.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* index, 0, 0);
			currIndex = index;
			animation.setFillAfter(true);
			animation.setDuration(200);
			cursor_iv.startAnimation(animation);
			changeBg(currIndex);
			
		}

	}

	private FragmentQuestionPoolPaperList fragmentQBTest;// 题库试卷列表
	private FragmentQuestionPoolAQ fragmentQBAsk;// 题库问答

	@Override
	public void updateQABuyBtn() {
		// Records the purchase in the activity and in its own intent extras. If the paper-list
		// fragment is already prepared, it also gets the flag and reloads through loadTitleData;
		// otherwise it is not touched here.
		hasPurchased = true;
		getIntent().putExtra("hasPurchased", true);
		Log.i("AAAAA", "updateQABuyBtn");
		if (null != fragmentQBTest && fragmentQBTest.isPrepared) {
			fragmentQBTest.hasPurchased = true;
			fragmentQBTest.loadTitleData();
		}
	}

	@Override
	public void updatePaperListBuyBtn() {
		// Mirrors updateQABuyBtn in the other direction: a prepared Q&A fragment gets the purchase
		// flag and reloads through loadAskData.
		hasPurchased = true;
		Log.i("AAAAA", "updatePaperListBuyBtn");
		getIntent().putExtra("hasPurchased", true);
		if (null != fragmentQBAsk && fragmentQBAsk.isPrepared) {
			fragmentQBAsk.hasPurchased = true;
			fragmentQBAsk.loadAskData();
		}
	}

}
