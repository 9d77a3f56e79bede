/*
 * Drives the app's screens with Robotium to check a searched course's review entry and a
 * question-pool course's paper entry in three states: logged out, a freshly registered account
 * that has not joined, and the fixed account passed with isJoin set. Each test starts on
 * MainActivity, optionally signs in through register or loginFromFragmentCourse, searches, and
 * opens a result. It then hands off to a shared flow method that checks the entry button, opens
 * its list, and for non-joined users clicks join and waits for either the login screen or a
 * success text. setUp and tearDown both delete the stored token, so every test begins logged out.
 */
package com.dy.rcp.test;

import android.os.SystemClock;
import android.test.ActivityInstrumentationTestCase2;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.activity.CourseDetailActivity;
import com.dy.rcp.activity.CourseDetailExtendActivity;
import com.dy.rcp.activity.MainActivity;
import com.dy.rcp.activity.QuestionPoolDetailActivity;
import com.dy.rcp.activity.QuestionPoolDetailExtendActivity;
import com.dy.rcp.activity.SearchActivity;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.util.Dysso;
import com.robotium.solo.Solo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReviewAndQuestionTest extends ActivityInstrumentationTestCase2<MainActivity> {

	private Solo solo;
	private Logger logger = LoggerFactory.getLogger(ReviewAndQuestionTest.class);
	/**
	 * Search text typed by test1 to test3; QN below is typed by test4 to test6.
	 */
	private String CN = "我是和闪闪";
	private String QN = "题库前提-数据准备";
	private Dysso sso;
	
	/**
	 * Fixed account entered by login(); the isJoin=true flows expect it to have already joined
	 * both searched courses.
	 */
	private String userName = "user";
	private String passWord = "123456";

	public ReviewAndQuestionTest() {
		super(MainActivity.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		logger.info("开始测试课程评测和题库试卷相关");
		
		sso = Dysso.createInstance(getActivity());
		// 每次都删除一次本地保存的账号信息，保证每次测试前都是未登录状态
		Dysso.createInstance(getActivity()).deleteToken();
		solo = new Solo(getInstrumentation(), getActivity());
	}

	@Override
	public void tearDown() throws Exception {
		// Deleting the token here as well as in setUp keeps a login made during this test from
		// reaching the next one.
		Dysso.createInstance(getActivity()).deleteToken();
		// Closes every activity Robotium saw open, including the detail, list, exam and login
		// screens reached during the flow.
		solo.finishOpenedActivities();
        getActivity().finish();
        
		logger.info("结束课程评测和题库试卷相关测试");
		super.tearDown();
	}

	/** 测试课程详细到评测界面 - 未登录 */
	public void test1CourseNoLogin() throws Exception {
		searchCourse(CN);
		// Child 1 of the search list is opened; the shared flow below then waits up to 8 s for the
		// detail activity itself.
		clickCourseListItem(1, true);

		course_detail_into_extendDetail_join(false, false);
	}

	/** 测试课程详细到评测界面 - 登录且未参与 */
	public void test2CourseRegisterNoJoin() throws Exception {
		register();

		searchCourse(CN);
		clickCourseListItem(1, true);

		course_detail_into_extendDetail_join(true, false);
		solo.goBack();
	}

	/** 测试课程详细到评测界面 - 登录且已参与 */
	public void test3CourseLoginedJoined() throws Exception {
		loginFromFragmentCourse();

		searchCourse(CN);
		clickCourseListItem(1, true);

		course_detail_into_extendDetail_join(true, true);
		
		ebsMainActivity();
	}
	
	
	/** 测试课程详细到题库前提界面 - 未登录 */
	public void test4QuestionNoLogin() throws Exception {
		searchCourse(QN);
		clickCourseListItem(1, true);

		question_detail_into_poolExtendDetail_join(false, false);
		solo.goBack();
		solo.sleep(1500);
	}

	/** 测试课程详细到题库前提界面  - 登录且未参与 */
	public void test5QuestionRegisterNoJoin() throws Exception {
		register();

		searchCourse(QN);
		clickCourseListItem(1, true);

		question_detail_into_poolExtendDetail_join(true, false);
	}

	/** 测试课程详细到题库前提界面  - 登录且已参与 */
	public void test6QuestionLoginedJoined() throws Exception {
		loginFromFragmentCourse();

		searchCourse(QN);
		clickCourseListItem(1, true);

		question_detail_into_poolExtendDetail_join(true, true);
		
		ebsMainActivity();
	}
	
	/**
	 * 课程to详细-》详细评测-》评测加参与-》加参与成功-》评测
	 * @param isLogined 是否已经登录
	 */
	private void course_detail_into_extendDetail_join(boolean isLogined, boolean isJoin) {
		//课程详细
		solo.waitForActivity(CourseDetailActivity.class, 8000);
		// The fixed 2 s pause after the wait gives the detail page time to set the review button's
		// enabled state before it is read.
		solo.sleep(2000);
		View btn_review = solo.getCurrentActivity().findViewById(R.id.reviews);
		assertNotNull(btn_review);

		// 判断评测是否可用，否再返回
		boolean isEnable = btn_review.isEnabled();
		// A disabled review button is accepted as valid. A logged-in flow backs out and reruns the
		// logged-out case, whose failures fail this test too; the logged-out case itself stops.
		if (!isEnable) {
			Tools.toastLong(solo.getCurrentActivity(), "评测应该显示为灰色，不能点击是正常的");
			solo.goBack();
			try {
				if (isLogined) {
					test1CourseNoLogin();
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return;
		}
		
		solo.clickOnView(btn_review);
		
		//评测列表
		solo.waitForActivity(CourseDetailExtendActivity.class);
		// The text "价格" marks that the review list has loaded. Without it the method shows a toast
		// and the test fails.
		solo.waitForText("价格");
		boolean isHasCourse = solo.searchText("价格");
		if (!isHasCourse) {
			Tools.toastLong(solo.getCurrentActivity(), "数据异常，测试失败");
			fail("数据异常，测试失败");
		} else {
			
			// 已参加
			if (isJoin) {
				// For a joined user, clicking the first row is the whole check; neither the
				// not-joined prompt nor the join button is examined.
				clickListViewItem(R.id.reviews_lv, 0);
			} 
			// 未参加
			else {
				// 点击未参与的
				ListView lv_review = clickListViewItem(R.id.reviews_lv, 0);

				// 判断未参加是否正常出现提示
				solo.searchText("您还未参与该课程");
				solo.sleep(1000);

				// 点击下一个
				if (lv_review.getAdapter().getCount() > 1) {
					clickListViewItem(R.id.reviews_lv, 1);
					solo.searchText("您还未参与该课程");
				}

				// 加参与
				View btn_join = solo.getCurrentActivity().findViewById(R.id.reviews_buy_btn);
				assertNotNull(btn_join);
				solo.clickOnView(btn_join);
				
				//未登录则跳到登录，已登录则等待参与成功
				if (isLogined) {
					// 加参与成功
					assertTrue(solo.waitForText("参与课程成功", 1, 8000));
					
					// 评测
					clickListViewItem(R.id.reviews_lv, 0);
					// After joining, row 0 is clicked again and should now open the exam activity;
					// the waits for it and for any ListView let its content appear.
					solo.waitForActivity(EbsMainActivity.class, 8000);
					solo.waitForView(ListView.class);
					solo.sleep(2000);
				} else {
					// For a logged-out user the join click should lead to the login screen, and
					// the flow ends there without logging in.
					solo.waitForActivity(LoginActivity.class);
					solo.sleep(1500);
				}
			}
		}
	}
	
	/**
	 * 课程to详细-》指定题库-》试卷-》评测-》评测加参与-》加参与成功-》评测
	 * @param isLogined 是否已经登录
	 */
	private void question_detail_into_poolExtendDetail_join(boolean isLogined, boolean isJoin) {
		//课程详细-题库详细
		solo.waitForActivity(QuestionPoolDetailActivity.class, 8000);
		solo.sleep(2000);
		View btn_paperTest = solo.getCurrentActivity().findViewById(R.id.qb_test);
		assertNotNull(btn_paperTest);

		// 判断试卷是否可用，否再返回
		boolean isEnable = btn_paperTest.isEnabled();
		// Same rule as the review flow: a disabled paper button is accepted, and a logged-in
		// caller backs out and reruns test4QuestionNoLogin instead.
		if (!isEnable) {
			Tools.toastLong(solo.getCurrentActivity(), "试卷应该显示为灰色，不能点击是正常的");
			solo.goBack();
			try {
				if (isLogined) {
					test4QuestionNoLogin();
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return;
		}
		
		solo.clickOnView(btn_paperTest);
		
		//试卷列表
		solo.waitForActivity(QuestionPoolDetailExtendActivity.class);
		// Finding the text 试卷 on the paper list is the only evidence taken that the list loaded;
		// unlike the review flow, there is no explicit waitForText first.
		boolean isHasCourse = solo.searchText("试卷");
		if (!isHasCourse) {
			Tools.toastLong(solo.getCurrentActivity(), "数据异常，测试失败");
			fail("数据异常，测试失败");
		} else {
			
			// 已参加
			if (isJoin) {
				clickListViewItem(R.id.qb_test_lv, 0);
			} 
			// 未参加
			else {
				// 点击未参与的
				ListView lv_review = clickListViewItem(R.id.qb_test_lv, 0);

				// 判断未参加是否正常出现提示
				solo.searchText("您还未参与该课程");
				solo.sleep(1000);

				// 点击下一个
				if (lv_review.getAdapter().getCount() > 1) {
					clickListViewItem(R.id.qb_test_lv, 1);
					solo.searchText("您还未参与该课程");
				}

				// 加参与
				View btn_join = solo.getCurrentActivity().findViewById(R.id.qb_test_gobtn);
				assertNotNull(btn_join);
				solo.clickOnView(btn_join);
				
				//未登录则跳到登录，已登录则等待参与成功
				if (isLogined) {
					// 加参与成功
					assertTrue(solo.waitForText("参与课程成功", 1, 8000));
					
					// 评测
					clickListViewItem(R.id.qb_test_lv, 0);
					solo.waitForActivity(EbsMainActivity.class, 8000);
					solo.waitForView(ListView.class);
					solo.sleep(2000);
				} else {
					solo.waitForActivity(LoginActivity.class);
					solo.sleep(1500);
				}
			}
		}
	}

	/**
	 * Clicks the first question group only if the exam activity shows up within 2 s after a 2 s
	 * pause; otherwise it returns without asserting anything.
	 */
	private void ebsMainActivity() {
		solo.sleep(2000);
		boolean isMain = solo.waitForActivity(EbsMainActivity.class, 2000);
		if (isMain) {
			solo.waitForView(ListView.class);
			clickListViewItem(R.id.questionGroup, 0);
		}
	}

	/**
	 * 搜索课程
	 * 
	 * @param course
	 *            搜索内容
	 */
	public void searchCourse(String course) {
		// Must be called while MainActivity is showing, since the search icon is looked up on it;
		// the cast holds because the constructor fixes the activity class.
		View view = ((MainActivity) this.getActivity()).findViewById(R.id.searchImg_layout);
		solo.clickOnView(view);
		solo.waitForActivity(SearchActivity.class, 10000);
		solo.assertCurrentActivity("Expected SearchActivity activity", "SearchActivity");

		logger.info("点击搜索、搜索课程");
		// Blocks the test thread for 2 s so the search screen finishes inflating before its edit
		// field is fetched.
		SystemClock.sleep(2000);
		// 编辑搜索内容
		EditText searchEdit = (EditText) solo.getCurrentActivity().findViewById(R.id.search_edit);
		solo.waitForView(searchEdit);
		assertNotNull(searchEdit);

		solo.enterText(searchEdit, course);

		// 点击搜索确认按钮
		View sbtn = solo.getCurrentActivity().findViewById(R.id.search_icon_go);
		solo.clickOnView(sbtn);

		logger.info("等待网络返回搜索结果");
		// 搜索结果显示
		solo.waitForText("总共搜索到", 1, 10000);
		assertTrue(solo.searchText("总共搜索到", true));

		solo.waitForText("人在学习", 1, 10000);
		assertTrue(solo.searchText("人在学习", true));
	}

	// =================================工具=====================================
	/**
	 * 我的课程和搜索结果点击
	 * 
	 * @param itemNumber
	 *            点击第几个
	 * @param isFromSearch
	 *            是否从搜索页面进入，否则从首页-我的课程进入
	 */
	public void clickCourseListItem(int itemNumber, boolean isFromSearch) {
		Pull2RefreshListView practiceTypeList;
		if (isFromSearch) {
			practiceTypeList = (Pull2RefreshListView) solo.getCurrentActivity().findViewById(R.id.search_list);
		} else {
			practiceTypeList = (Pull2RefreshListView) solo.getCurrentActivity().findViewById(R.id.courseHasbuyListView);
		}
		solo.waitForView(practiceTypeList, 10000, true);
		assertNotNull(practiceTypeList);

		// getChildAt indexes rows currently attached to the list, so itemNumber counts from the
		// first visible row after the scroll, not from the adapter start.
		solo.scrollListToLine(practiceTypeList, itemNumber);

		// 选中的itemNumber
		View itemView = practiceTypeList.getChildAt(itemNumber);
		assertNotNull(itemView);

		solo.clickOnView(itemView);
	}

	/** 未参与的异常应该正常显示 */
	public void assertNotJoin() {
		solo.waitForText("未参与", 1, 15000);
		boolean isJoin = solo.searchText("未参与");
		// A missing 未参与 text only raises a toast and fails nothing; the assertion runs only when
		// the text was found.
		if (!isJoin) {
			Toast.makeText(solo.getCurrentActivity(), "已经参与了该课程，测试数据有问题", Toast.LENGTH_LONG).show();
		} else {
			assertTrue(solo.searchText("未参与", true));
		}
	}

	/**
	 * 注册
	 */
	public void register() {
		// Index 1 picks the second view with that resource name on the main screen, whose click
		// should lead to the 我的课程 page.
		View courseV = solo.getView("activity_main_imageview", 1);
		solo.clickOnView(courseV);
		solo.waitForText("我的课程", 1, 15000);
		assertTrue(solo.searchText("我的课程", true));

		// 马上注册
		solo.clickOnText("马上注册");

		logger.info("注册一个新用户购买题库");

		// 注册大洋通行证
		solo.waitForText("注册大洋通行证", 1, 10000);
		assertTrue(solo.searchText("注册大洋通行证", true));

		// 编辑注册信息，
		EditText regUsr = (EditText) solo.getCurrentActivity().findViewById(R.id.regUsr);
		EditText regPwd = (EditText) solo.getCurrentActivity().findViewById(R.id.regPwd);
		assertNotNull(regUsr);
		assertNotNull(regPwd);

		// The name is 158 plus the generated number, while the password matches the one login()
		// uses for the fixed account.
		solo.enterText(regUsr, "158" + APoolTest.generateNumber());
		solo.enterText(regPwd, "123456");

		// 点击注册
		View registerUsr = solo.getCurrentActivity().findViewById(R.id.registerUsr);
		assertNotNull(registerUsr);
		solo.clickOnView(registerUsr);

		// 加载等待
		solo.sleep(2000);
		solo.searchText("注册成功");
		// Without the success text within 15 s, the method backs out and calls itself, so
		// registration repeats with a newly generated name until one succeeds.
		boolean isRegSuccess = solo.waitForText("注册成功", 1, 15000);
		solo.waitForDialogToClose();
		if (!isRegSuccess) {
			logger.info("注册失败");
			// 重新注册
			solo.goBack();
			register();
			return;
		}

		// 当前你还没参与任何课程
		solo.waitForText("当前你还没参与任何课程", 1, 20000);
		assertTrue(solo.searchText("当前你还没参与任何课程", true));
	}

	/** 我的课程点击-》立即登录-》登录 */
	public void loginFromFragmentCourse() {
		// 我的课程
		solo.waitForText("我的课程", 1, 15000);
		assertTrue(solo.searchText("我的课程", true));

		// Opens the same second activity_main_imageview that register() uses, then follows the
		// 立即登录 link shown next to the register prompt.
		View courseV = solo.getView("activity_main_imageview", 1);
		solo.clickOnView(courseV);

		// 马上注册
		solo.waitForText("马上注册", 1, 15000);
		assertTrue(solo.searchText("马上注册", true));

		// 立即登录
		solo.waitForText("立即登录", 1, 15000);
		assertTrue(solo.searchText("立即登录", true));
		solo.clickOnText("立即登录");

		login();
	}

	/** 登录 -> 登录成功 */
	public void login() {
		logger.info("用户未登录，提示要登录");

		// 登录
		solo.waitForText("登录", 1, 10000);
		assertTrue(solo.searchText("登录", true));

		// 编辑登录信息
		EditText et_user = (EditText) solo.getCurrentActivity().findViewById(R.id.usr);
		EditText et_pwd = (EditText) solo.getCurrentActivity().findViewById(R.id.pwd);
		assertNotNull(et_user);
		assertNotNull(et_pwd);

		solo.enterText(et_user, userName);
		solo.enterText(et_pwd, passWord);

		// 点击登录
		View loginView = solo.getCurrentActivity().findViewById(R.id.login);
		assertNotNull(loginView);
		solo.clickOnView(loginView);

		// 登录成功
		solo.waitForText("登录成功", 1, 40000);
		assertTrue(solo.searchText("登录成功", true));
	}

	/** 点击ListView的某个Item，并返回ListView */
	private ListView clickListViewItem(int id, int itemPos) {
		// getView(int) returns a view with this id from the current screen; the cast requires it
		// to be a ListView, and the same scroll-then-visible-child rule as clickCourseListItem
		// applies to itemPos.
		ListView lv = (ListView) solo.getView(id);
		assertNotNull(lv);
		solo.scrollListToLine(lv, itemPos);
		View item = lv.getChildAt(itemPos);
		assertNotNull(item);
		solo.clickOnView(item);
		return lv;
	}

}
