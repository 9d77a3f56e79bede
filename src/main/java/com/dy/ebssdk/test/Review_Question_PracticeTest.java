/*
 * Drives the app's course-review, question-bank, practice-exam and re-login screens through
 * Robotium, starting from TestActivity buttons. Each test first clears any stored SSO token with
 * deleteTok, opens a screen, then either registers a new user (register, assertRegister) or logs
 * in with the name saved in Paper.testUserName. Question pages are answered by doQuestions, which
 * reads the current ViewPager fragment and reports whether the answer card has been reached.
 * doAtAnswerFragment, doAtPopWindow and remarkOrReport then submit or continue and check the
 * remarking or report screen, which doAtReportActivity walks through. Robotium's Solo, created in
 * setUp, is shared by every helper, so helpers assume the screen the previous step left open.
 */
package com.dy.ebssdk.test;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.test.ActivityInstrumentationTestCase2;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.ebssdk.activity.QuestionListActivity;
import com.dy.ebssdk.activity.ReportActivity;
import com.dy.ebssdk.adapter.QuestionListAdapter;
import com.dy.ebssdk.util.Paper;
import com.dy.ebssdk.util.Tools;
import com.dy.ebssdk.view.AnswerCardFragment;
import com.dy.ebssdk.view.QuestionFragment;
import com.dy.ebssdk.view.XCFlowLayout;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.util.Dysso;
import com.robotium.solo.Solo;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description：课程回顾、题库回顾、题库试卷、练习考试（每道题至少做一次）、重新登录
 * */
public class Review_Question_PracticeTest extends ActivityInstrumentationTestCase2<TestActivity>{

	/**
	 * Created fresh in setUp for each test and used by every helper to find, click and wait on
	 * views.
	 */
	private Solo solo;
	/**
	 * Instrumentation context handed to Dysso.createInstance whenever the stored token is read or
	 * deleted.
	 */
	private Context context;
	/**
	 * Digit count for generateNumber. It must stay at 10 or below, because each pick shrinks the
	 * pool of ten digits and Random.nextInt(0) throws IllegalArgumentException.
	 */
	private final static int LENGTH = 8;
	private Logger logger = LoggerFactory.getLogger(Review_Question_PracticeTest.class);
	private String userName = "user";
	/**
	 * Password typed by login. assertRegister types its own literal value, which matches this one.
	 */
	private String passWord = "123456";

	public Review_Question_PracticeTest(){
		super(TestActivity.class);
	}

	protected void setUp() throws Exception {
		super.setUp();
		context = getInstrumentation().getContext();
		// Solo is bound to the launched TestActivity, so every test starts from its button screen.
		solo = new Solo(getInstrumentation(), getActivity());
		logger.info("开始测试课程评测和题库试卷和练习相关测试");

	}

	public void tearDown() throws Exception {
		// Closes the activities Solo opened before finishing the test activity itself, so the next
		// test's getActivity starts clean.
		solo.finishOpenedActivities();
		((TestActivity)this.getActivity()).finish();
		logger.info("结束课程评测和题库试卷和练习相关测试");
		super.tearDown();
	}

	/**
	 * Description：课程回顾页面
	 * */
	public void test1 () throws Exception{

		// Deletes once and then lets deleteTok repeat until getToken really comes back empty.
		Dysso.createInstance(context).deleteToken();
		deleteTok();

		/**课程回顾页面****************************************************************************************************/
		/**离线课程*/
		cilckView_sleep(R.id.btn_test6);
		/**直播课程*/
		cilckView_sleep(R.id.btn_test7);
		/**回放课程*/
		cilckView_sleep(R.id.btn_test8);
		/**直播列表*/
		cilckView_sleep(R.id.btn_test12);

		// getToken is read only after createInstance, the same order this class keeps everywhere.
		// The result picks the navigation path below.
		Dysso.createInstance(context);
		String token = Dysso.getToken();
		// Without a token, the first and third entries need two back steps and the second needs
		// back plus the return icon. With a token, one step is enough before the "测试-" home text
		// shows again.
		if(token==null || "".equals(token)){
			/**企业培训*/
			findView_ClickView(R.id.btn_test9);
			solo.sleep(2000);
			solo.goBack();
			solo.goBack();
			solo.waitForText("测试-");
			/**公开课*/
			findView_ClickView(R.id.btn_test10);
			solo.sleep(2000);
			solo.goBack();
			findView_ClickView(R.id.paper_return_icon);
			solo.waitForText("测试-");
			/**精品课*/
			findView_ClickView(R.id.btn_test11);
			solo.sleep(2000);
			solo.goBack();
			solo.goBack();
			solo.waitForText("测试-");
		}else{
			/**企业培训*/
			findView_ClickView(R.id.btn_test9);
			solo.sleep(2000);
			solo.goBack();
			solo.waitForText("测试-");
			/**公开课*/
			findView_ClickView(R.id.btn_test10);
			solo.sleep(2000);
			findView_ClickView(R.id.paper_return_icon);
			solo.waitForText("测试-");
			/**精品课*/
			findView_ClickView(R.id.btn_test11);
			solo.sleep(2000);
			solo.goBack();
			solo.waitForText("测试-");
		}
	}
	/**
	 * Description：一般解析流程，提交解析，返回
	 * */
	public void test2DoQuestion() throws Exception {

		// Starts logged out, so register below sees the login prompt.
		deleteTok();
		findView_ClickView(R.id.btn_test1);

		register();

		// Registration ends on a list screen. If no ListView appears, the test only shows a toast
		// and ends without asserting anything.
		boolean isHasListView = solo.waitForView(ListView.class);
		if (!isHasListView) {
			Tools.toastLong(solo.getCurrentActivity(), "课程数据有问题");
		} else {
			solo.waitForView(ListView.class, 1, 10000);
			solo.waitForActivity(EbsMainActivity.class);
			solo.assertCurrentActivity("EbsMainActivity", "EbsMainActivity");
			waitListViewData(R.id.questionGroup);
			clickListViewItem(R.id.questionGroup, 0);
			solo.waitForActivity(QuestionListActivity.class, 8000);
			solo.waitForView(ImageView.class);

			// Casting is valid only after waitForActivity has reached QuestionListActivity. The
			// pager's adapter count bounds the answering loop.
			QuestionListActivity cur = (QuestionListActivity)solo.getCurrentActivity();
			/**获取当前展示第几页以及指定第几页*/
			QuestionListAdapter adapter = (QuestionListAdapter) cur.choiceViewPager.getAdapter();
			int count = adapter.getCount();
			// Each pass either answers the current question (those branches scroll forward
			// themselves) or, when doQuestions reports the answer card, swipes past it.
			for(int i=0;i<count;i++){
				boolean isCardFragment = doQuestions();
				if(isCardFragment){
					doAtAnswerFragment(true,false,false);
				}
			}
			/**做完所有题的时候，要弹出一次答题卡，然后在里面选择一道题目继续做，如果没完成，提交按钮是灰色的*/
			doAtPopWindow(false,true,0);
			/***************************************************解析页面底部按钮*****************************************/
			doAtAnswerFragment(false,false,true);

			// Whether the card says every question is done decides between submitting and pressing
			// continue, answering once more and submitting from the pop-up card.
			boolean isAllComplete = solo.waitForText("所有题目已完成");
			if(isAllComplete){
				/**完成所有题目*/
				doAtAnswerFragment(false,true,false);
				remarkOrReport();
			}else{
				/***********没有做完题，不能提交，而是变成继续按钮*/
				doAtAnswerFragment(false,false,true);
				doQuestions();
				doAtPopWindow(true,false,0);
				remarkOrReport();
			}

			Dysso.createInstance(context);
			Log.e("Token1",	"hasToken=" + (Dysso.getToken() != null));
			deleteTok();
		}
	}

	/**
	 * Description：进入题库（用户刚刚登陆完，点击进入等待一段时间），检查项目是否有此题型
	 * */
	public void test3() throws Exception{

		// test3 and test6 log in with the name the last assertRegister stored in
		// Paper.testUserName.
		deleteTok();
		Dysso.createInstance(context);
		Log.e("Token2",	"hasToken=" + (Dysso.getToken() != null));
		findView_ClickView(R.id.btn_test2);
		solo.sleep(1500);
		login(Paper.testUserName);
		Dysso.createInstance(context);
		Log.e("Token3", "hasToken=" + (Dysso.getToken() != null));
		solo.sleep(2000);

		// Keeps polling roughly every 1.5 seconds plus Solo's wait time until the "全部解析" text
		// appears. Only then does it assert ReportActivity and leave the loop for
		// doAtReportActivity.
		while (true){
			solo.sleep(1500);
			boolean isReport =  solo.waitForText("全部解析");
			if(isReport){
				solo.assertCurrentActivity("ReportActivity", "ReportActivity");
				solo.sleep(2000);
				solo.waitForDialogToClose();
				break;
			}else {
				continue;
			}
		}
		/****************************************报告页面*************************************/
		doAtReportActivity();
		deleteTok();
	}

	/**
	 * Description：做题库试卷点击进入，完成题后返回题库
	 * */
	public void test4DoQuestion() throws Exception{

		deleteTok();
		findView_ClickView(R.id.btn_test3);
		solo.sleep(1500);
		// Registering puts a fresh account in place, so the list below is loaded for that user.
		register();

		boolean isHasListView = solo.waitForView(ListView.class);
		if (!isHasListView) {
			Tools.toastLong(solo.getCurrentActivity(), "课程数据有问题");
		} else {
			waitListViewData(R.id.questionGroup);
			clickListViewItem(R.id.questionGroup, 0);
			solo.waitForActivity(QuestionListActivity.class, 8000);
			solo.waitForView(ImageView.class);
			// Runs the partial-answer, leave and resume flow instead of the straight loop used in
			// test2 and test5.
			doAtAnswerFragment_assertContinue();
			deleteTok();
		}

	}

	/**
	 * Description：练习考试（每道题至少做一次）
	 * */
	public void test5() throws Exception{

		deleteTok();
		findView_ClickView(R.id.btn_test4);
		solo.sleep(1500);
		register();

		boolean isHasListView = solo.waitForView(ListView.class);
		if (!isHasListView) {
			Tools.toastLong(solo.getCurrentActivity(), "课程数据有问题");
		} else {
			solo.waitForView(ListView.class, 1, 10000);
			solo.waitForActivity(EbsMainActivity.class);
			solo.assertCurrentActivity("EbsMainActivity", "EbsMainActivity");
			waitListViewData(R.id.questionGroup);
			clickListViewItem(R.id.questionGroup, 0);
			solo.waitForActivity(QuestionListActivity.class, 8000);
			solo.waitForView(ImageView.class);

			QuestionListActivity cur = (QuestionListActivity)solo.getCurrentActivity();
			/**获取当前展示第几页以及指定第几页*/
			QuestionListAdapter adapter = (QuestionListAdapter) cur.choiceViewPager.getAdapter();
			// Same answering pattern as test2. At the end a single deleteToken call replaces the
			// deleteTok loop.
			int count = adapter.getCount();
			/**********一直做题，直到最后一个*/
			for(int i=0;i<count;i++){
				boolean isCardFragment = doQuestions();
				if(isCardFragment){
					doAtAnswerFragment(true,false,false);
				}
			}
			/**做完所有题的时候，要弹出一次答题卡，然后在里面选择一道题目继续做，如果没完成，提交按钮是灰色的*/
			doAtPopWindow(false,true,0);
			/***************************************************解析页面底部按钮*****************************************/
			doAtAnswerFragment(false,false,true);

			boolean isAllComplete = solo.waitForText("所有题目已完成");
			if(isAllComplete){
				/**完成所有题目*/
				doAtAnswerFragment(false,true,false);
				remarkOrReport();
			}else{
				/***********没有做完题，不能提交，而是变成继续按钮*/
				doAtAnswerFragment(false,false,true);
				doQuestions();
				doAtPopWindow(true,false,0);
				remarkOrReport();
			}

			Dysso.createInstance(context).deleteToken();

		}

	}

	/**
	 * Description:退出后重新登录，再查看批改或报告页面
	 * */
	public void test6() throws Exception{

		deleteTok();

		findView_ClickView(R.id.btn_test5);
		solo.sleep(1500);

		// Logs in again with the registered name, then checks whichever of the remarking or report
		// screens the app opens.
		login(Paper.testUserName);

		solo.sleep(2000);
		solo.waitForDialogToClose();
		remarkOrReport();

	}

	/**
	 * Description:题库试卷
	 *
	 * */
	public void test7() throws Exception{

		/**离线课程*/
		cilckView_sleep(R.id.btn_test6);
		/**直播课程*/
		cilckView_sleep(R.id.btn_test7);
		/**回放课程*/
		cilckView_sleep(R.id.btn_test8);
		/**直播列表*/
		cilckView_sleep(R.id.btn_test12);

		Dysso.createInstance(context);
		String token = Dysso.getToken();
		// Mirrors test1, but each entry also waits through waitListViewData for questionGroup
		// rows. In the logged-in branch the third entry only sleeps three seconds.
		if(token==null || "".equals(token)){
			/**企业培训*/
			findView_ClickView(R.id.btn_test9);
			waitListViewData(R.id.questionGroup);
			solo.sleep(2000);
			solo.goBack();
			solo.goBack();
			solo.waitForText("测试-");
			/**公开课*/
			findView_ClickView(R.id.btn_test10);
			waitListViewData(R.id.questionGroup);
			solo.sleep(2000);
			solo.goBack();
			findView_ClickView(R.id.paper_return_icon);
			solo.waitForText("测试-");
			/**精品课*/
			findView_ClickView(R.id.btn_test11);
			waitListViewData(R.id.questionGroup);
			solo.sleep(2000);
			solo.goBack();
			solo.goBack();
			solo.waitForText("测试-");
		}else {
			/**企业培训*/
			findView_ClickView(R.id.btn_test9);
			waitListViewData(R.id.questionGroup);
			solo.sleep(1500);
			solo.goBack();
			solo.waitForText("测试-");
			/**公开课*/
			findView_ClickView(R.id.btn_test10);
			waitListViewData(R.id.questionGroup);
			solo.sleep(1500);
			solo.goBack();
			solo.waitForText("测试-");
			/**精品课*/
			findView_ClickView(R.id.btn_test11);
			solo.sleep(3000);
			solo.goBack();
			solo.waitForText("测试-");

		}

	}

    /**
     * Description:等到listView数据被加载完
     *
     * */
    public void waitListViewData(int id) {

        // Milliseconds slept so far. With 2000 ms per poll, the 30000 ms limit gives at most 15
        // polls before the timeout toast.
        int time = 0;
        // If no view has this id, the method returns at once without waiting.
        ListView lv = (ListView) solo.getView(id);
        if (null != lv) {
            while (true){
                solo.sleep(2000);
                if(null != lv.getAdapter() && lv.getAdapter().getCount() > 0){
                    return;
                }
                time += 2000;
                // On timeout the loop breaks after showing a toast, and the caller continues as if
                // the data had loaded.
                if(time >= 30000){
                    Tools.toastLong(solo.getCurrentActivity(), "时间超时，还没等到ListView数据");
                    break;
                }
            }
        }
    }
	/**
	 * Description：注销
	 * */
	protected void deleteTok() {
		// Deletes and rechecks every 1.5 seconds until the token is null or empty, because a
		// single deleteToken may not clear it.
		while (true){
			Dysso.createInstance(context);
			String tokenStr = Dysso.getToken();
			if(tokenStr!=null && !"".equals(tokenStr)) {
				Dysso.createInstance(context).deleteToken();
				solo.sleep(1500);
			}else {
				return;
			}
		}
	}

	/**
	 * Description:题目不全做，中途退出，重新进入
	 * */
	protected void doAtAnswerFragment_assertContinue() {

		// Answers pages until doQuestions lands on the answer card. It then taps the first grid
		// cell in the third visible card row to jump back into the questions.
		while (true) {
			boolean isCard = doQuestions();
			if(isCard){
				break;
			}
		}
		/**进入答题卡，然后在里面选择一道题目继续做*/
		doAtAnswerFragment_ClickGridView(2, 0);
		// Answers up to the card again, presses continue, then answers up to the card once more
		// before jumping through the fourth visible row's first cell.
		while (true) {
			boolean isCard = doQuestions();
			if(isCard){
				break;
			}
		}
		/**进入第二个页面出现答题卡，加载较慢，然后点击继续退出*/
		doAtAnswerFragment(false, false, true);
		solo.sleep(1000);
		while (true) {
			boolean isCard = doQuestions();
			if(isCard){
				break;
			}
		}

		/***********第三题，然后点击查看答题卡，在里面选择第四题继续做，然后提交答案*/
		doAtAnswerFragment_ClickGridView(3, 0);
		/**循环左滑，直到最后一项的下一项是答题卡,然后点击退出再次检查当前题目*/
		while (true) {
			// 22 is Robotium's Solo.RIGHT, which moves the pager to the next page. Swiping repeats
			// until the current fragment is the AnswerCardFragment.
			solo.scrollToSide(22);
			solo.sleep(1000);
			QuestionListActivity cur = (QuestionListActivity) solo
					.getCurrentActivity();
			QuestionListAdapter adapter = (QuestionListAdapter) cur.choiceViewPager
					.getAdapter();
			int curPostion = cur.choiceViewPager.getCurrentItem();
			Fragment fragment = (Fragment) adapter.instantiateItem(
					cur.choiceViewPager, curPostion);

			// The same card-page check that doQuestions uses, here followed by the continue
			// button.
			if (fragment instanceof AnswerCardFragment) {
				/***********************最后一项的下一项，点击查看解析并退出*/
				doAtAnswerFragment(false, false, true);
				break;
			}
		}
		/**********************完成所有题目，并提交*/
		boolean isAllComplete = solo.searchText("所有题目已完成");

		// searchText checks the screen immediately, without Solo's waiting. If any question is
		// still open, the flow answers one, picks the sixth visible cell on the pop-up card,
		// swipes forward three pages and submits through the pop-up.
		if(isAllComplete){
			/**完成所有题目*/
			doAtAnswerFragment(false,true,false);
		}else {
			/**检查哪些题目没完成，并完成*/
			doQuestions();
			doAtPopWindow(false,false,5);
			solo.sleep(1500);
			solo.scrollToSide(22);
			solo.sleep(1000);
			solo.scrollToSide(22);
			solo.sleep(1000);
			solo.scrollToSide(22);
			solo.sleep(1000);
			doAtPopWindow(true,false,0);
		}
		// Ends with the remarking-or-report check, whichever path was taken.
		remarkOrReport();

	}

	/**
	 * Description：点击答题卡的某一项
	 *
	 * */
	protected void doAtAnswerFragment_ClickGridView(int lvPos, int gvPos) {

		// The positions passed in are visible-child indexes. Nothing is clicked unless the current
		// pager page is the answer card.
		solo.assertCurrentActivity("QuestionListActivity", "QuestionListActivity");
		QuestionListActivity cur = (QuestionListActivity)solo.getCurrentActivity();
		QuestionListAdapter adapter = (QuestionListAdapter) cur.choiceViewPager.getAdapter();
		int curPostion = cur.choiceViewPager.getCurrentItem();
		// Asks the adapter for the fragment at the pager's current position, so its view tree can
		// be searched.
		Fragment fragment = (Fragment) adapter.instantiateItem(cur.choiceViewPager, curPostion);
		View rootView = fragment.getView();
		if (fragment instanceof AnswerCardFragment) {
			ListView lv = (ListView) rootView.findViewById(R.id.answercard_alltype_list);
			// lvPos picks a row of the card's type list. Each row holds a grid of question
			// numbers.
			View item_lv = lv.getChildAt(lvPos);
			GridView gv = (GridView) item_lv.findViewById(R.id.qt_num_gridview);
			// gvPos indexes the visible cells of that row's grid. The assert fails the test if
			// that cell is not laid out.
			View item_gv = gv.getChildAt(gvPos);
			assertNotNull(item_gv);
			solo.clickOnView(item_gv);
			solo.sleep(1500);
		}

	}

	/**
	 * Description：点击ListView的某一项
	 * */
	protected ListView clickListViewItem(int id, int itemPos) {

		// The assertion fails fast if the id is not on the current screen.
		ListView lv = (ListView) solo.getView(id);
		assertNotNull(lv);
		// getChildAt counts visible rows, not adapter positions, so the first visible one is taken off.
		solo.scrollListToLine(lv, itemPos);
		// With itemPos 1 and first visible position 0, child 1 is clicked. After a scroll that
		// leaves position 3 first, itemPos 5 maps to child 2.
		View item = lv.getChildAt(itemPos - lv.getFirstVisiblePosition());
		clickView(item);
		return lv;
	}

	/**
	 * Description：答题函数具体分析（单选、多选、填空、简答）
	 * */
	protected boolean doQuestions() {

		// Reads the pager's current page each time, so repeated calls follow whatever page the
		// previous step left.
		QuestionListActivity cur = (QuestionListActivity) solo.getCurrentActivity();
		QuestionListAdapter adapter = (QuestionListAdapter) cur.choiceViewPager.getAdapter();
		int curPostion = cur.choiceViewPager.getCurrentItem();
		// The fragment type decides the result: true only for the answer card. A question page, or
		// any other page, returns false.
		Fragment fragment = (Fragment) adapter.instantiateItem(cur.choiceViewPager, curPostion);
		View rootView = fragment.getView();
		// Question type is found by probing in a fixed order, each probe waiting up to 1.5
		// seconds: radio buttons, check boxes, the XCFlowLayout blank-filling layout, then a
		// SlidingDrawer for short answers.
		if(fragment instanceof QuestionFragment) {
			/***************************单选********************/
		    RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.option_RadioGroup);
		    // 判断是否有RadioButton类型的View
			solo.waitForView(R.id.option_RadioGroup, 2, 1500);
		    // Unlike the other branches, the radio branch does not swipe to the next page itself.
		    boolean isRadioButton = solo.waitForView(RadioButton.class, 2, 1500);
		    if (isRadioButton) {
		    	View radioButton = rg.getChildAt(0);
		    	clickView(radioButton);
				solo.sleep(1000);
		    } else {
		    	/**************************多选************************/
		    	boolean isCheckBox = solo.waitForView(CheckBox.class, 2, 1500);
		    	// Check boxes are taken from the same option_RadioGroup container, and its first
		    	// child is ticked.
		    	if (isCheckBox) {
		    		// 得到第一个选项并选中
		    		View checkBox = rg.getChildAt(0);
		    		clickView(checkBox);
					solo.sleep(1000);
					// After answering, the checkbox, fill-in and short-answer branches swipe right
					// (Solo.RIGHT) to the next page.
					solo.scrollToSide(22);
		    	} else {
		    		/****************************填空******************************/
		    		boolean isEditText = solo.waitForView(XCFlowLayout.class, 1, 1500);
		    		// Fill-in questions type "2" into the view found under id 0 inside the flow
		    		// layout.
		    		if (isEditText) {
		    			// 当前页面只有一个XCFlowLayout
		    			XCFlowLayout ll = (XCFlowLayout) rootView
		    					.findViewById(R.id.flowlayout);
		    			// Per the existing note, the layout holds only EditText views, so the view
		    			// with id 0 is treated as the first blank.
		    			EditText et = (EditText) ll.findViewById(0);//XCFlowLayout里只有edittext类型的view
		    			assertNotNull(et);
		    			solo.enterText(et, "2");
						solo.sleep(1500);
						solo.scrollToSide(22);
					} else {
						/******************************简答******************************/
		    			boolean isShortAnswer = solo.waitForView(SlidingDrawer.class,1,1500);
		    			// Short-answer pages keep the editor inside a drawer. The handle is
		    			// clicked only while the content is GONE, so an already open drawer is not
		    			// toggled shut.
		    			if(isShortAnswer){
		    				// 得到请列出记录控件并点击
		        			View iv_handle = rootView.findViewById(R.id.handle);
		        			assertNotNull(iv_handle);
		        			View content = rootView.findViewById(R.id.content);
		        			// Checking visibility before clicking makes the step idempotent
		        			// whether the drawer starts open or closed.
		        			if (content.getVisibility() == View.GONE) {
		        				solo.clickOnView(iv_handle);
								solo.sleep(1000);
							}
		        			// 得到编辑框并输入文字
		        			EditText et_shortAnswer = (EditText)rootView.findViewById(R.id.edit);
		        			assertNotNull(et_shortAnswer);
		    				solo.enterText(et_shortAnswer, "今天天气不错，明天是否有雨");
							solo.sleep(1500);
							solo.scrollToSide(22);
		    			}
					}
		    	}
		    }

		}else if(fragment instanceof AnswerCardFragment){

			// Callers treat true as "all question pages have been passed".
			return true;
		}
		// Returned for question pages, including ones where no known input type was detected in
		// time.
		return false;
	}

	/**
	 * Description：解析页面底部右下角
	 *
	 * */
	protected void doAtAnswerFragment(boolean isSlide,boolean isSubmit,boolean isContinue) {

		// Flags are checked in order slide, submit, continue, and only the first true one acts.
		// All false does nothing.
		QuestionListActivity cur = (QuestionListActivity)solo.getCurrentActivity();
		QuestionListAdapter adapter = (QuestionListAdapter) cur.choiceViewPager.getAdapter();
		int curPostion = cur.choiceViewPager.getCurrentItem();
		Fragment fragment = (Fragment) adapter.instantiateItem(cur.choiceViewPager, curPostion);
		View rootView = fragment.getView();
		// Slide just moves past the current page without touching its buttons.
		if(isSlide){
			solo.sleep(1000);
			solo.scrollToSide(22);
		}else if(isSubmit){
			// 提交试卷并出现等待批改的弹出框
			View btn_submit = rootView.findViewById(R.id.alltype_submit);
			clickView(btn_submit);
			solo.waitForDialogToClose();
			// The submit branch includes the remarking-or-report check, so the caller resumes
			// after that screen has been handled.
			remarkOrReport();
		}else if(isContinue){
			// 点击继续
			View btn_continue = rootView.findViewById(R.id.alltype_donext);
			// The continue button sits on the answer card page, so the current page must be the
			// card for this lookup to succeed.
			clickView(btn_continue);
			solo.sleep(1000);
		}
	}

	/**
	 * Description：判断出现是否是等待批改还是报告页面
	 *
	 * */
	protected void remarkOrReport() {


		// The remarking screen is tried first. If its text never appears, a report is waited for
		// up to 8 seconds, and if neither shows, the method does nothing.
		boolean isRemarking = solo.waitForText("等待老师批改中");
		if (isRemarking) {
			// Asserts the activity by class name, then requires the title and submit-time views to
			// exist before going back.
			solo.assertCurrentActivity("Expected RemarkingActivity activity",
					"RemarkingActivity");

			TextView tv_question_name = (TextView) solo.getCurrentActivity()
					.findViewById(R.id.title);
			TextView tv_subtime = (TextView) solo.getCurrentActivity()
					.findViewById(R.id.subtime);
			assertNotNull(tv_question_name);
			assertNotNull(tv_subtime);
			// 判断标题以及提交时间不能为空
			assertTrue(!"".equals(tv_question_name.getText()));
			assertTrue(!"".equals(tv_subtime.getText()));

			/******************************等待批改框**************************/
			solo.goBack();

		} else {
			// The report branch checks the report name and submit time, then hands over to
			// doAtReportActivity.
			boolean isReport = solo.waitForText("全部解析",1,8000);
			if (isReport) {
				solo.assertCurrentActivity("Expected ReportActivity activity",
						"ReportActivity");
				TextView tv_question_name = (TextView) solo.getCurrentActivity()
						.findViewById(R.id.report_name);
				TextView tv_subtime = (TextView) solo.getCurrentActivity()
						.findViewById(R.id.report_submit_time);
				assertNotNull(tv_question_name);
				assertNotNull(tv_subtime);
				assertTrue(!"".equals(tv_question_name.getText()));
				assertTrue(!"".equals(tv_subtime.getText()));

				/****************************报告页面********************************************************/
				doAtReportActivity();
			}
		}
	}

	/**
	 * Description:报告页面操作
	 *
	 * */
	protected void doAtReportActivity() {

		// The cast assumes the caller left ReportActivity in front, as remarkOrReport and test3
		// ensure.
		ReportActivity cur = (ReportActivity) solo.getCurrentActivity();
		// 点击全部解析
		View btn_explain = cur.findViewById(R.id.report_allexplain);
		clickView(btn_explain);
		// Opens the full-explanation pager from the report's button.
		solo.waitForActivity(QuestionListActivity.class);

		solo.assertCurrentActivity(
				"Expected QuestionListActivity activity",
				"QuestionListActivity");
		/******去到指定仪器********/
		scroll(22, 6);
		// Six swipes right then five left (21 is Solo.LEFT) leave the pager one page past where it
		// started, before going back to the report.
		scroll(21, 5);
		// 回到报告页面
		solo.goBack();
		solo.sleep(1500);


		// 点击复盘某一题
		ReportActivity cur1 = (ReportActivity)solo.getCurrentActivity();
		GridView gv = (GridView) cur1.findViewById(R.id.answercard_records);
		// Opens the fourth visible record cell to review that question, then swipes four pages
		// right and six left.
		View item_gv = gv.getChildAt(3);
		clickView(item_gv);
		solo.sleep(1500);
		/******************************复盘页面******去到指定仪器**************************************************/
		scroll(22, 4);
		scroll(21, 6);

		// 返回报告页面
		findView_ClickView(R.id.return_icon);
		solo.sleep(1000);
		// 返回课程回顾列表
		findView_ClickView(R.id.paper_return_icon);
		solo.sleep(1000);
		/**************************进入回顾列表*************************************************************************/
		solo.waitForActivity(EbsMainActivity.class);
		solo.sleep(1500);
		// Back on the list, the second row is opened and its pager swiped eight right and five
		// left before leaving again.
		clickListViewItem(R.id.questionGroup, 1);
		solo.waitForActivity(QuestionListActivity.class);
		/******************************去到指定仪器********************************************************************/
		scroll(22, 8);
		// Returns to the list with goBack, asserts EbsMainActivity, then presses the return icon
		// to leave it.
		scroll(21, 5);

		/*****************************************退出*******************************************************/
		solo.goBack();
		solo.sleep(1000);
		solo.assertCurrentActivity("Expected EbsMainActivity activity",
				"EbsMainActivity");
		// 返回课程回顾列表
		findView_ClickView(R.id.paper_return_icon);
	}

	/**
	 * Description:弹出答题卡
	 * */
	protected void doAtPopWindow(boolean isSubmit,boolean isAssertBack,int childPos){



		// Modes in priority order: submit through the card's text button, open and close the card
		// twice (once by back, once by close_card), or tap the visible cell at childPos.
		if(isSubmit){
			findView_ClickView(R.id.submit_icon);
			solo.sleep(1000);
			solo.clickOnText("提交试卷并查看解析");
			solo.sleep(2000);
			solo.waitForDialogToClose();
		}else if(isAssertBack){

			// Both ways of dismissing the card are exercised, so the test fails if either leaves
			// the screen in a different state.
			findView_ClickView(R.id.submit_icon);
			solo.sleep(1000);
			solo.goBack();

			// Reopened so the card's own close button can be checked as well.
			findView_ClickView(R.id.submit_icon);
			solo.sleep(1000);
			View view = solo.getView(R.id.close_card);
			clickView(view);
		}else {
			// 点击答题卡里面的某一项
			findView_ClickView(R.id.submit_icon);
			solo.sleep(1500);
			GridView gv_pop_card = (GridView) solo.getView(R.id.answercard_records);
			// childPos counts visible grid cells. With childPos 0 the first cell is tapped.
			View item_gv = gv_pop_card.getChildAt(childPos);
			clickView(item_gv);
		}
	}


	/**
	 * Description：滑动
	 *
	 *  */
	protected void scroll(int direction, int times) {
		// Each swipe is followed by a 1.5 second pause, so scroll(22, 6) spends about nine
		// seconds.
		for (int i = 0; i < times; i++) {
			solo.scrollToSide(direction);
			solo.sleep(1500);
		}
	}

	/**
	 * Description：根据ID点击然后判断
	 *
	 * */
	protected void cilckView_sleep(int id) {

		// Opens a TestActivity entry, gives it three seconds, then waits for the "测试-" home text.
		// Whether the text shows is not asserted.
		findView_ClickView(id);
		solo.sleep(3000);
		solo.waitForText("测试-");
	}

	/**
	 * Description：根据id寻找View并点击
	 *
	 * */
	protected void findView_ClickView(int id) {

		// Looks only in the current activity's tree, so ids in dialogs or pop-up windows are found
		// with solo.getView instead.
		View view = solo.getCurrentActivity().findViewById(id);
		clickView(view);
	}

	/**
	 * Description:进行点击
	 *
	 * */
	protected void clickView(View view) {
		// Fails the test with a null view instead of letting Solo throw on the click.
		assertNotNull(view);
		solo.clickOnView(view);
	}

    /**
     * Description：成功登陆
     * 
     * */
    public void login(String user_name) {
        logger.info("用户未登录，提示要登录");
        // Waits up to 10 seconds for the login prompt, then asserts it really is on screen.
        solo.waitForText("登录", 1, 10000);
        assertTrue(solo.searchText("登录", true));
        // 用户登录
        solo.waitForActivity(LoginActivity.class);
        EditText et_user = (EditText) solo.getView(R.id.usr);
        EditText et_pwd = (EditText) solo.getView(R.id.pwd);
        assertNotNull(et_user);
        assertNotNull(et_pwd);
        solo.enterText(et_user, user_name);
        solo.enterText(et_pwd, passWord);
        // Clicks by the text "登录", the same text that was waited for above.
        solo.clickOnText("登录");
        // Login may take up to 40 seconds before the success text is asserted.
        solo.waitForText("登录成功", 1, 40000);
        assertTrue(solo.searchText("登录成功", true));
    }
	/**
	 * Description：注册（用于操作需要登录的按钮）
	 * 
	 * */
	public void register() {


		// Registration starts from the same login prompt that login waits for.
		solo.waitForText("登录", 1, 10000);
		assertTrue(solo.searchText("登录", true));
		// Switches to the sign-up form and asserts its title text before filling it in.
		solo.clickOnText("新用户注册");
		logger.info("注册一个新用户购买题库");
		solo.waitForText("注册大洋通行证", 1, 10000);
		assertTrue(solo.searchText("注册大洋通行证", true));
		assertRegister();
	}

	public String user = "user";

	/**
	 * Description：注册新用户，失败时重试
	 *
	 * */
	public void assertRegister() {
		EditText regUsr = (EditText) solo.getCurrentActivity().findViewById(
				R.id.regUsr);
		EditText regPwd = (EditText) solo.getCurrentActivity().findViewById(R.id.regPwd);
		assertNotNull(regUsr);
		assertNotNull(regPwd);

		// Eleven characters: "139" followed by eight distinct digits from generateNumber.
		user = "139" + generateNumber();
		// Stored for later tests that log in instead of registering.
		Paper.testUserName = user;
		solo.enterText(regUsr, user);
		solo.enterText(regPwd, "123456");
		View registerUsr = solo.getCurrentActivity().findViewById(R.id.registerUsr);
		assertNotNull(registerUsr);
		solo.clickOnView(registerUsr);
		solo.sleep(2000);
		solo.waitForText("注册成功", 1, 15000);
		
		solo.waitForDialogToClose();
		// 注册完后直接跳转到列表
		boolean isRegSuccess = solo.waitForView(ListView.class);
		// If no list appears after registering, the method calls itself again with a new number.
		// The retries have no limit.
		if (!isRegSuccess) {
			logger.info("注册失败");
			Tools.toastLong(solo.getCurrentActivity(), "注册失败");
			// Recursion repeats the whole form fill, starting with new view lookups.
			assertRegister();
		}
	}

	/**
	 * Description：生成由不重复数字组成的随机数字串
	 */
	public static String generateNumber() {
		String no = "";
		int[] defaultNums = new int[10];
		int temp;

		// The pool starts as the digits 0 to 9 in order.
		for (int i = 0; i < defaultNums.length; i++) {
			defaultNums[i] = i;
		}

		Random random = new Random();
		int[] nums = new int[LENGTH];

		// A partial Fisher-Yates shuffle. Only the first canBeUsed slots hold unpicked digits.
		int canBeUsed = 10;
		for (int i = 0; i < nums.length; i++) {
			// Example: temp 4 gives digit 4. It is swapped into slot 9, the pool shrinks to 9, and
			// 4 cannot be drawn again.
			temp = random.nextInt(canBeUsed);
			nums[i] = defaultNums[temp];
			// Moves the used digit past the shrinking bound, so all LENGTH digits in the result
			// differ.
			swap(temp, canBeUsed - 1, defaultNums);
			canBeUsed--;
		}

		// Concatenates the digits in pick order, so a leading 0 is kept as a character.
		if (nums.length > 0) {
			for (int i = 0; i < nums.length; i++) {
				no += nums[i];
			}
		}
		return no;
	}

	/**
	 * Exchanges two array slots in place. generateNumber uses it to retire each picked digit.
	 */
	private static void swap(int i, int j, int[] nums) {
		int temp = nums[i];
		nums[i] = nums[j];
		nums[j] = temp;
	}
}
