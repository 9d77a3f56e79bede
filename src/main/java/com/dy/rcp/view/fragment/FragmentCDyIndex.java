/*
 * The course-dynamic home page: a ViewPager of three child pages (discussion, Q&A, notes) with tab
 * labels and a sliding cursor image under them. The starting page comes from the activity intent's
 * "pageNumber". The host activity's top bar has "all" and "mine" selectors. They store a type (1
 * or 2) in the activity intent, then push that type into every child page that is prepared and
 * call its lazyLoad. Tab taps and page swipes share currIndex, and the offSet and bmpW values
 * computed in init_cursor. onPageSelected uses these to move the cursor and recolor the tabs.
 */
package com.dy.rcp.view.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.view.adapter.CourseDynamicIndexAdapter;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.net.http.H;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 课程动态首页
 *
 */
public class FragmentCDyIndex extends Fragment{

	private Logger logger=LoggerFactory.getLogger(getClass());
	private View rootView ; 
	private ViewPager mViewPager;
	private FragmentActivity context ;
	private CourseDynamicIndexAdapter mAdapter;
	private TextView allPeople ;
	private TextView selfPeople;
	private FragmentCDyIndexDiscuss fragmentCDyIndexDiscuss ; 
	private FragmentCDyIndexAsk fragmentCDyIndexAsk;
	private  FragmentCourseNote fragmentCourseNote ;
	
	private ImageView cursor_iv ; 
	private int bmpW ;
	/**
	 * offSet is the cursor's left margin and bmpW its image width; both are set in init_cursor and
	 * used to derive the per-tab step.
	 */
	private int offSet = 0 ;

	/**
	 * The page the cursor currently sits on; it starts at the requested page so that the first
	 * swipe animates from the right place.
	 */
	private int currIndex = 0;
	private int currentPage = 0 ; 
	private TextView cdy_taolun ; 
	private TextView cdy_ask ; 
	private TextView cdy_note ; 
	private TextView cdy_weibo ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing "pageNumber" extra selects page 0.
		currentPage = getActivity().getIntent().getIntExtra("pageNumber", 0) ; 
		currIndex = currentPage ; 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The all/mine selector belongs to the host activity's layout, so it is looked up through
		// getActivity().
		View vSelector = getActivity().findViewById(R.id.course_dyn_aty_topbar_selector) ;
		vSelector.setVisibility(View.VISIBLE);
		// The selector listeners can run before the child pages exist, which is why they check
		// each child for null and isPrepared.
		initSelector() ; 
		if(rootView == null){
			rootView=inflater.inflate(R.layout.course_dynamic_index_fragment,container,false);
		}
		// The retained rootView may still be attached to its old parent; returning it while
		// attached fails. Only rootView is removed from that parent.
		ViewGroup parent =(ViewGroup) rootView.getParent() ; 
		if(parent != null){
			parent.removeView(rootView); 
		}
		// context must be set before initView, because init_cursor reads the screen width through
		// context.getWindowManager().
		context = getActivity() ; 
		H.CTX = getActivity().getApplicationContext(); 
		initView() ; 
		
		// The adapter and its three child pages are built once and kept. Returning to this
		// fragment reuses the same child instances, which are managed by the child fragment
		// manager.
		if(mAdapter == null){
			List<Fragment> fragmentList = new ArrayList<Fragment>() ; 
			fragmentCDyIndexDiscuss  = new FragmentCDyIndexDiscuss() ; 
			fragmentList.add(fragmentCDyIndexDiscuss) ;
			fragmentCDyIndexAsk  = new FragmentCDyIndexAsk() ; 
			fragmentList.add(fragmentCDyIndexAsk) ;
			fragmentCourseNote  = new FragmentCourseNote() ; 
			fragmentList.add(fragmentCourseNote) ;
			
			mAdapter = new CourseDynamicIndexAdapter(getChildFragmentManager(), fragmentList);
		}
		if(mViewPager == null){
			mViewPager = (ViewPager) rootView.findViewById(R.id.cdy_ViewPager);
		}
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(currentPage);
		// One page on each side of the current page is kept alive.
		mViewPager.setOffscreenPageLimit(1);
		
		// The listener is created after init_cursor, so the step it captures at construction
		// already uses the computed offSet and bmpW.
		mViewPager.setOnPageChangeListener(new OnViewPageChangeListener()) ;
		
		return rootView ;
	}


	private void initSelector() {
		if(allPeople == null ) {
			allPeople = (TextView) getActivity().findViewById(R.id.course_dynamic_all_people) ;
		}
		
		if(selfPeople == null ){
			selfPeople = (TextView) getActivity().findViewById(R.id.course_dynamic_mine) ;
		}
		allPeople.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				logger.info("allPeople") ;
				// The chosen type is also written into the activity intent under "type", where it
				// stays after this click.
				getActivity().getIntent().putExtra("type", 1) ; 
				allPeople.setBackgroundResource(R.drawable.course_dynamic_title_trans) ; 
				allPeople.setTextColor(getResources().getColor(R.color.white));
				selfPeople.setBackgroundResource(R.color.ctransparent) ;
				selfPeople.setTextColor(getResources().getColor(R.color.title_bg));
				// Only prepared children get the new type and reload. A child that is not yet
				// prepared is skipped here.
				if(fragmentCDyIndexDiscuss !=null && fragmentCDyIndexDiscuss.isPrepared ){
					fragmentCDyIndexDiscuss.type = 1 ;
					fragmentCDyIndexDiscuss.lazyLoad() ;
				}
				
				if(fragmentCDyIndexAsk !=null && fragmentCDyIndexAsk.isPrepared ){
					fragmentCDyIndexAsk.type = 1 ;
					fragmentCDyIndexAsk.lazyLoad() ;
				}
				
				if(fragmentCourseNote !=null && fragmentCourseNote.isPrepared ){
					fragmentCourseNote.type = 1 ;
					fragmentCourseNote.lazyLoad() ;
				}
			}
		});
		
		selfPeople.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				logger.info("selfPeople") ;
				getActivity().getIntent().putExtra("type", 2) ; 
				selfPeople.setBackgroundResource(R.drawable.course_dynamic_title_trans) ; 
				selfPeople.setTextColor(getResources().getColor(R.color.white));
				allPeople.setBackgroundResource(R.color.ctransparent) ;
				allPeople.setTextColor(getResources().getColor(R.color.title_bg));
				mAdapter.notifyDataSetChanged(); 
				if(fragmentCDyIndexDiscuss !=null && fragmentCDyIndexDiscuss.isPrepared ){
					fragmentCDyIndexDiscuss.type = 2 ;
					fragmentCDyIndexDiscuss.lazyLoad() ;
				}
				if(fragmentCDyIndexAsk !=null && fragmentCDyIndexAsk.isPrepared ){
					fragmentCDyIndexAsk.type = 2 ;
					fragmentCDyIndexAsk.lazyLoad() ;
				}
				
				if(fragmentCourseNote !=null && fragmentCourseNote.isPrepared ){
					fragmentCourseNote.type = 2;
					fragmentCourseNote.lazyLoad() ;
				}
			}
		});
		
	}


	private void initView() {
		cdy_taolun = (TextView) rootView.findViewById(R.id.cdy_taolun) ; 
		cdy_ask = (TextView) rootView.findViewById(R.id.cdy_ask) ; 
		cdy_note = (TextView) rootView.findViewById(R.id.cdy_note) ; 
		cdy_weibo =(TextView) rootView.findViewById(R.id.cdy_weibo) ; 
		cdy_taolun.setOnClickListener(new ViewPagerOnClickListener(0)) ;
		cdy_ask.setOnClickListener(new ViewPagerOnClickListener(1)) ;
		cdy_note.setOnClickListener(new ViewPagerOnClickListener(2)) ;
		cdy_weibo.setOnClickListener(new ViewPagerOnClickListener(3)) ;
		
		cursor_iv = (ImageView) rootView.findViewById(R.id.cdy_cursor) ;
		// The weibo tab is hidden, so its index-3 listener cannot be reached by a tap. The adapter
		// holds only three pages.
		cdy_weibo.setVisibility(View.GONE);
		init_cursor() ; 
	}


	private void init_cursor() {
		// The cursor image's natural width sets how far it sits from the edge of each third.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.meitu).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Each tab takes a third of the screen. For example, screenW 1080 and bmpW 60 give offSet
		// (360 - 60) / 2 = 150, which centers the cursor in the first third.
		offSet = (screenW / 3 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(screenW, 0);
		int one = offSet * 2 + bmpW;
		
		LinearLayout.LayoutParams imagParam=(LinearLayout.LayoutParams) cursor_iv.getLayoutParams();
		imagParam.setMargins(offSet, 0, 0, 0);
		cursor_iv.setLayoutParams(imagParam);
		
		// The step per tab is one = 150*2 + 60 = 360 in that example. For currentPage 2, the
		// cursor slides from 0 to 720. setFillAfter keeps it at the end position.
		Animation animation = new TranslateAnimation(one * 0, currentPage * one, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(100);
		cursor_iv.startAnimation(animation);
		
	}
	/**
	 * 设置当前页
	 * */
	public void changeBg(int index) {
		// The selected tab gets the title color and the rest grey. Index 3 and indices outside 0
		// to 3 leave all colors unchanged.
		switch (index) {
		case 0:
			cdy_taolun.setTextColor(getResources().getColor(R.color.title_bg)) ;
			cdy_ask.setTextColor(getResources().getColor(R.color.fontgrey)) ;
			cdy_note.setTextColor(getResources().getColor(R.color.fontgrey)) ;
			cdy_weibo.setTextColor(getResources().getColor(R.color.fontgrey)) ;
			break;
		case 1:
			cdy_taolun.setTextColor(getResources().getColor(R.color.fontgrey)) ;
			cdy_ask.setTextColor(getResources().getColor(R.color.title_bg)) ;
			cdy_note.setTextColor(getResources().getColor(R.color.fontgrey)) ;
			cdy_weibo.setTextColor(getResources().getColor(R.color.fontgrey)) ;
			break;
		case 2:
			cdy_taolun.setTextColor(getResources().getColor(R.color.fontgrey)) ;
			cdy_ask.setTextColor(getResources().getColor(R.color.fontgrey)) ;
			cdy_note.setTextColor(getResources().getColor(R.color.title_bg)) ;
			cdy_weibo.setTextColor(getResources().getColor(R.color.fontgrey)) ;
			break;
		case 3:
			break;
		}
	}

	private class ViewPagerOnClickListener implements View.OnClickListener{

		private int index = 0 ; 
		public ViewPagerOnClickListener(int i){
			index = i ; 
		}
		@Override
		public void onClick(View v) {
			// A tab tap sets the page directly. The page-change listener then also runs
			// onPageSelected, which animates the cursor.
			mViewPager.setCurrentItem(index) ; 
			changeBg(index) ; 
		}
	}
	private class OnViewPageChangeListener implements ViewPager.OnPageChangeListener{
		/**
		 * The step is fixed when the listener is constructed, so later changes to offSet or bmpW
		 * do not reach it.
		 */
		int one = offSet * 2 + bmpW ; 
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// The animation is built from the old currIndex before currIndex is overwritten. With
			// a step of 360, moving from page 0 to page 2 slides the cursor from 0 to 720.
			Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(200);
			cursor_iv.startAnimation(animation);
			changeBg(currIndex) ; 
		}
	}
}
