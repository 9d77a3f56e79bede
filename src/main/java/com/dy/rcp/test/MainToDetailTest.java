/*
 * Drives the app's UI end to end with Robotium, starting from the main activity: every test
 * searches for the course keyword, opens a row of the result list, confirms the course has not
 * been joined, and then registers a fresh account from the login prompt. After that common route
 * each test checks one area: joining through the course directory, posting a note, the side menu
 * and the review and Q&A screens, "my courses" with chat and the learning trace, bulk discussion
 * and Q&A posting, notes, and course reviews. setUp must run before each test, because it rebuilds
 * the shared Solo driver and calls deleteToken so the test starts logged out. tearDown repeats
 * deleteToken and closes every opened activity so the next test starts on a fresh main activity.
 * generateNumber supplies the random digits that keep each registered username distinct between
 * runs.
 */
package com.dy.rcp.test;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.test.ActivityInstrumentationTestCase2;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dy.imsa.msl.MslChatAty;
import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.activity.MainActivity;
import com.dy.rcp.activity.SearchActivity;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.robotium.solo.Solo;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The tests share no state across runs except what the server keeps: each one registers its own
 * new account, so a course joined in one test is still "not joined" for the next account, which is
 * why every test can start from the same search.
 */
public class MainToDetailTest extends ActivityInstrumentationTestCase2<MainActivity> {
	
	/**
	 * Eight, which matches the digit count that generateNumber builds through its local col
	 * variable.
	 */
	private static final int LENGTH = 8;
	/**
	 * Robotium driver rebuilt in setUp for each test; every click, text entry and wait below goes
	 * through it.
	 */
	private Solo solo;
	/**
	 * The Chinese log lines mark each stage of a flow, so when an assertion fails the log shows
	 * the last stage that was reached.
	 */
	private Logger logger = LoggerFactory.getLogger(MainToDetailTest.class);
	/**
	 * Holds the Dysso instance made from the activity in setUp.
	 */
	private Dysso sso;
	/**
	 * Keyword typed into the search box by every test; each flow assumes the search results for it
	 * contain at least two rows and that the course it opens shows the not-joined state.
	 */
	private String CN = "测试课程1433252475558";
	
	/**
	 * Passing MainActivity.class makes the first getActivity() call in setUp launch the main
	 * activity, so every test begins on the home screen.
	 */
	public MainToDetailTest() {
		super(MainActivity.class);
	}

	@Override
	protected void setUp() throws Exception {
		
		// The superclass setUp has to run first so that getInstrumentation() and getActivity() are
		// ready for the calls below.
		super.setUp();
		logger.info("开始初始化");
		
		// getActivity() launches MainActivity here if it is not running yet; the Dysso instance is
		// built on that activity.
		sso = Dysso.createInstance(getActivity());
		// deleteToken runs before each test because every flow expects the app to be logged out:
		// tapping join or buy must bring up the new-user registration prompt.
		Dysso.createInstance(getActivity()).deleteToken();
		// Solo needs both the instrumentation and the launched activity; it is created last, after
		// the token is cleared, so the driver starts on the logged-out main screen.
		solo = new Solo(getInstrumentation(), getActivity());
	}

	@Override
	public void tearDown() throws Exception {
		// Clears the token again so that the account this test registered does not carry over into
		// the next test.
		Dysso.createInstance(getActivity()).deleteToken();
		// Closes every activity the flow opened (search, detail, learning page, chat), so the next
		// test's getActivity() starts from a fresh main activity and not from the screen this test
		// ended on.
		solo.finishOpenedActivities();
		((MainActivity)getActivity()).finish();
		logger.info("结束一个测试");
		// Called last, after the activities are closed, so the framework tears down only after the
		// UI has been cleaned up.
		super.tearDown();
	}
	
	
	/**
	 * Joins a course from its directory page: search, open the result, open the directory, tap a
	 * chapter and get the not-joined notice, tap join, register, join again while logged in, and
	 * then enter the course and check that its tabs appear.
	 */
	public void testCS() throws Exception {
		logger.info("开始testCS测试");
		// The lookup is made on the launched MainActivity, so this only works while the home
		// screen is still the current activity, which setUp guarantees.
		View view = (View) ((MainActivity) getActivity()).findViewById(R.id.searchImg_layout);//查找到搜索的View
		solo.clickOnView(view);//点击搜索
		// waitForActivity only waits; the assertion on the next line is what fails the test if the
		// search screen never opened.
		solo.waitForActivity(SearchActivity.class);//等待搜索的Activity出现
		solo.assertCurrentActivity("Expected SearchActivity activity", "SearchActivity");
		
		logger.info("点击搜索、搜索课程");
		// Fixed two-second pause so the search screen finishes laying out before the edit field is
		// looked up.
		SystemClock.sleep(2000);//等待2秒、
		
		// Views are always fetched from solo.getCurrentActivity() and not from getActivity(),
		// because after the click the search screen, not the main activity, is in front.
		EditText searchEdit = (EditText) solo.getCurrentActivity().findViewById(R.id.search_edit);//查找到Edit
		solo.waitForView(searchEdit);//等待这个View出现
		assertNotNull(searchEdit);
		// Entering the keyword fills the field only; the search starts when the go icon is tapped
		// below.
		solo.enterText(searchEdit, CN);//用常量输入一个单词
		
		View sbtn = solo.getCurrentActivity().findViewById(R.id.search_icon_go);
		solo.clickOnView(sbtn);
		
		logger.info("等待网络返回搜索结果");
		// Up to 20 s because the results come from the network; waitForText returns false on
		// timeout instead of failing, so the searchText assertion after it, which checks only
		// visible text, is what turns a timeout into a failure.
		solo.waitForText("人在学习", 1, 20000);
		assertTrue(solo.searchText("人在学习", true));
		
		logger.info("点击进入详情面，需要确保课程是未参与状态才进入下一步操作");
		// Cast to Pull2RefreshListView, so the search screen's list must be that type or the cast
		// throws ClassCastException.
		Pull2RefreshListView practiceTypeList = (Pull2RefreshListView) solo.getCurrentActivity().findViewById(R.id.search_list);//找到ListView的View
		// Waits up to 1000 ms for the list and lets Robotium scroll to find it.
		solo.waitForView(practiceTypeList, 1000, true);
		solo.scrollListToLine(practiceTypeList, 1);
		View itemView = practiceTypeList.getChildAt(1);
		solo.clickOnView(itemView);
		
		// The not-joined label is the precondition the rest of the flow relies on; a course
		// already joined would not show the join and login prompts below.
		solo.waitForText("未参与", 1, 15000);
		assertTrue(solo.searchText("未参与", true));
		
		

		logger.info("从详情页点击进入目录");
		View didrBtn = solo.getCurrentActivity().findViewById(R.id.directory);
		assertNotNull(didrBtn);
		solo.clickOnView(didrBtn);//点击目录按钮
		// Waits by resource id for at least one directory chapter view, for up to 10 s.
		solo.waitForView(R.id.cd_directory_chapter_main, 1, 10000);//等待有目录这个view出现
		
		ListView dirList = (ListView) solo.getCurrentActivity().findViewById(R.id.directoryListView);
		solo.waitForView(dirList, 1000, true);
		solo.scrollListToLine(dirList, 1);
		// Same child indexing as the result list: the second visible directory row, which is
		// expected to be a chapter that a not-joined user cannot open.
		View itemView2 = dirList.getChildAt(1);
		logger.info("点击目录的ITEM");
		solo.clickOnView(itemView2);
		// Tapping content of a course that has not been joined must show this notice; it confirms
		// the join button below is on screen.
		solo.waitForText("您还未参与该课程", 1, 10000);
		assertTrue(solo.searchText("您还未参与该课程", true));
		
		//点击报名
		View eBtn = solo.getCurrentActivity().findViewById(R.id.join_course_btn);
		// The user is logged out at this point, so join leads to the login screen and not straight
		// into the course.
		solo.clickOnView(eBtn);
		logger.info("用户未登录，提示要登录");
		
		// The login screen is recognised by its new-user registration text, which must appear
		// within 10 s.
		solo.waitForText("新用户注册", 1, 10000);
		assertTrue(solo.searchText("新用户注册", true));
		
		View registerV = solo.getCurrentActivity().findViewById(R.id.register);
		assertNotNull(registerV);
		solo.clickOnView(registerV);//点击注册新用户
		logger.info("注册一个新用户");
		
		
		// Waits for the title of the registration form before looking up its fields, because those
		// fields belong to the new screen.
		solo.waitForText("注册大洋通行证", 1, 10000);
		assertTrue(solo.searchText("注册大洋通行证", true));
		
		EditText regUsr = (EditText) solo.getCurrentActivity().findViewById(R.id.regUsr);
		EditText regPwd = (EditText) solo.getCurrentActivity().findViewById(R.id.regPwd);
		
		assertNotNull(regUsr);
		assertNotNull(regPwd);
		// Username is "134" followed by eight distinct random digits from generateNumber, eleven
		// characters in all; the random part keeps repeated runs from registering a name that
		// already exists.
		solo.enterText(regUsr, "134"+generateNumber());
		// Fixed password; only the username has to vary for registration to succeed.
		solo.enterText(regPwd, "123456");
		
		View registerUsr = solo.getCurrentActivity().findViewById(R.id.registerUsr);
		assertNotNull(registerUsr);
		solo.clickOnView(registerUsr);//点击注册按钮
		
		// Registration success is a network round trip, so the test waits up to 10 s for the
		// confirmation text.
		solo.waitForText("注册成功", 1, 10000);
		assertTrue(solo.searchText("注册成功", true));
		
		
		// After registering, the app is expected to return to the directory screen, now logged in.
		solo.waitForView(R.id.cd_directory_chapter_main, 1, 10000);//等待有目录这个view出现
		logger.info("注册成功，再次购买");
		
		//点击进入
		View enter = solo.getCurrentActivity().findViewById(R.id.join_course_btn);
		assertNotNull(enter);
		// Now that the user is logged in, this tap actually joins the course instead of opening
		// the login prompt.
		solo.clickOnView(enter);
		logger.info("加入课程成功后，进入课程");
		
		
		// After joining, the same button shows the enter-course text; seeing it confirms the join
		// went through.
		solo.waitForText("进入课程", 1, 10000);
		assertTrue(solo.searchText("进入课程", true));
		
		//点击进入
		View enter2 = solo.getCurrentActivity().findViewById(R.id.join_course_btn);
		assertNotNull(enter2);
		// Third tap on the same button id, which now enters the course's learning page.
		solo.clickOnView(enter2);
		
		// The learning page is recognised by its directory and dynamics labels; both must be
		// visible.
		solo.waitForText("目录", 1, 10000);
		assertTrue(solo.searchText("目录", true));
		solo.waitForText("动态", 1, 10000);
		assertTrue(solo.searchText("动态", true));
		
		View dynamic = solo.getCurrentActivity().findViewById(R.id.rela_dynamic);
		// Only checks that the dynamics entry exists; it is not tapped in this test.
		assertNotNull(dynamic);
		
		logger.info("结束本次测试");
	}
	
	/**
	 * The lint suppression covers this method's repeated findViewById calls with the same id, such
	 * as join_course_btn and publish_titlebar_publish_text, each of which is looked up again after
	 * a screen change.
	 */
	@SuppressLint("CutPasteId")
	public void testCS2() throws Exception {
		// Repeats testCS's route up to the learning page, then opens a directory section, posts a
		// note and checks that the note shows up under the note tab of the dynamics page.
		logger.info("开始testCS测试");
		View view = (View) ((MainActivity) getActivity()).findViewById(R.id.searchImg_layout);//查找到搜索的View
		solo.clickOnView(view);//点击搜索
		solo.waitForActivity(SearchActivity.class);//等待搜索的Activity出现
		solo.assertCurrentActivity("Expected SearchActivity activity", "SearchActivity");
		
		logger.info("点击搜索、搜索课程");
		SystemClock.sleep(2000);//等待2秒、
		
		EditText searchEdit = (EditText) solo.getCurrentActivity().findViewById(R.id.search_edit);//查找到Edit
		solo.waitForView(searchEdit);//等待这个View出现
		assertNotNull(searchEdit);
		solo.enterText(searchEdit, CN);//用常量输入一个单词
		
		View sbtn = solo.getCurrentActivity().findViewById(R.id.search_icon_go);
		solo.clickOnView(sbtn);
		
		logger.info("等待网络返回搜索结果");
		solo.waitForText("人在学习", 1, 20000);
		assertTrue(solo.searchText("人在学习", true));
		
		logger.info("点击进入详情面，需要确保课程是未参与状态才进入下一步操作");
		Pull2RefreshListView practiceTypeList = (Pull2RefreshListView) solo.getCurrentActivity().findViewById(R.id.search_list);//找到ListView的View
		solo.waitForView(practiceTypeList, 1000, true);
		solo.scrollListToLine(practiceTypeList, 1);
		View itemView = practiceTypeList.getChildAt(1);
		solo.clickOnView(itemView);
		
		solo.waitForText("未参与", 1, 15000);
		assertTrue(solo.searchText("未参与", true));
		
		

		logger.info("从详情页点击进入目录");
		View didrBtn = solo.getCurrentActivity().findViewById(R.id.directory);
		assertNotNull(didrBtn);
		solo.clickOnView(didrBtn);//点击目录按钮
		solo.waitForView(R.id.cd_directory_chapter_main, 1, 10000);//等待有目录这个view出现
		
		ListView dirList = (ListView) solo.getCurrentActivity().findViewById(R.id.directoryListView);
		solo.waitForView(dirList, 1000, true);
		solo.scrollListToLine(dirList, 1);
		View itemView2 = dirList.getChildAt(1);
		logger.info("点击目录的ITEM");
		solo.clickOnView(itemView2);
		solo.waitForText("您还未参与该课程", 1, 10000);
		assertTrue(solo.searchText("您还未参与该课程", true));
		
		//点击报名
		View eBtn = solo.getCurrentActivity().findViewById(R.id.join_course_btn);
		solo.clickOnView(eBtn);
		logger.info("用户未登录，提示要登录");
		
		solo.waitForText("新用户注册", 1, 10000);
		assertTrue(solo.searchText("新用户注册", true));
		
		View registerV = solo.getCurrentActivity().findViewById(R.id.register);
		assertNotNull(registerV);
		solo.clickOnView(registerV);//点击注册新用户
		logger.info("注册一个新用户");
		
		
		solo.waitForText("注册大洋通行证", 1, 10000);
		assertTrue(solo.searchText("注册大洋通行证", true));
		
		EditText regUsr = (EditText) solo.getCurrentActivity().findViewById(R.id.regUsr);
		EditText regPwd = (EditText) solo.getCurrentActivity().findViewById(R.id.regPwd);
		
		assertNotNull(regUsr);
		assertNotNull(regPwd);
		solo.enterText(regUsr, "134"+generateNumber());
		solo.enterText(regPwd, "123456");
		
		View registerUsr = solo.getCurrentActivity().findViewById(R.id.registerUsr);
		assertNotNull(registerUsr);
		solo.clickOnView(registerUsr);//点击注册按钮
		
		solo.waitForText("注册成功", 1, 10000);
		assertTrue(solo.searchText("注册成功", true));
		
		
		solo.waitForView(R.id.cd_directory_chapter_main, 1, 10000);//等待有目录这个view出现
		logger.info("注册成功，再次购买");
		
		//点击进入
		View enter = solo.getCurrentActivity().findViewById(R.id.join_course_btn);
		assertNotNull(enter);
		solo.clickOnView(enter);
		logger.info("加入课程成功后，进入课程");
		
		
		solo.waitForText("进入课程", 1, 10000);
		assertTrue(solo.searchText("进入课程", true));
		
		//点击进入
		View enter2 = solo.getCurrentActivity().findViewById(R.id.join_course_btn);
		assertNotNull(enter2);
		solo.clickOnView(enter2);
		
		solo.waitForText("目录", 1, 10000);
		assertTrue(solo.searchText("目录", true));
		solo.waitForText("动态", 1, 10000);
		assertTrue(solo.searchText("动态", true));
		
		View dynamic = solo.getCurrentActivity().findViewById(R.id.rela_dynamic);
		assertNotNull(dynamic);
		
		

		logger.info("点击目录打开目录选择");
		// From the learning page the directory is opened through its bottom entry, which brings up
		// the selector with its all and bookmark tabs.
		View webDir = solo.getCurrentActivity().findViewById(R.id.rela_directory);
		assertNotNull(webDir);
		
		solo.clickOnView(webDir);//直接点击目录
		solo.waitForText("全部", 1, 10000);
		assertTrue(solo.searchText("全部", true));
		solo.waitForText("书签", 1, 10000);
		assertTrue(solo.searchText("书签", true));
		
		logger.info("选择目录第2层");
		//选择目录层级
		solo.clickInList(1);//第一组
		solo.clickInList(2);//第一组的第1个
		
		logger.info("开始做笔记");
		
		//开始做笔记
		EditText note = (EditText) solo.getCurrentActivity().findViewById(R.id.activity_course_content_edit_note);
		assertNotNull(note);
		// The timestamp makes the note text unique, so the search at the end can only match the
		// note posted by this run and not an older one.
		String text = "笔试Testing"+System.currentTimeMillis();
		solo.enterText(note, text);
		
		
		View noteBtn = solo.getCurrentActivity().findViewById(R.id.activity_course_content_send_note_btn);
		assertNotNull(noteBtn);
		
		solo.clickOnView(noteBtn);
		logger.info("发送笔记到服务器");
		
		// Sending goes to the server; the success text must appear within 10 s before the flow
		// moves on.
		solo.waitForText("发送成功", 1, 10000);
		assertTrue(solo.searchText("发送成功", true));
		logger.info("发送笔记到服务器成功");
		
		logger.info("点击进入动态，查看笔记是否发送成功");
		
		// Dynamics is fetched anew from the current screen after sending, rather than reusing the
		// earlier dynamic view.
		View rela_dynamic = solo.getCurrentActivity().findViewById(R.id.rela_dynamic);
		assertNotNull(rela_dynamic);
		solo.clickOnView(rela_dynamic);
		
		// The dynamics page must show its discussion and Q&A tabs before the note tab is looked
		// up.
		solo.waitForText("讨论", 1, 10000);
		assertTrue(solo.searchText("讨论", true));
		solo.waitForText("问答", 1, 10000);
		assertTrue(solo.searchText("问答", true));
		logger.info("跳到笔记tab");
		//跳到笔记
		View cNoteBtn = solo.getCurrentActivity().findViewById(R.id.cdy_note);
		assertNotNull(cNoteBtn);
		// Switches to the note tab, where the freshly posted note is expected to be listed.
		solo.clickOnView(cNoteBtn);
		
		logger.info("查找是否有刚才发的笔记");
		// Waits up to 15 s for the note list to load and then asserts the exact timestamped text
		// is visible.
		solo.waitForText(text, 1, 15000);
		assertTrue(solo.searchText(text, true));
		logger.info("查找成功");
	}
	
		/**
		 * Uses the detail page's buy button in place of the directory route, then after
		 * registration checks the learning page, goes back to details and walks through the side
		 * menu, the reviews page and the Q&A page.
		 */
		public void testCS3() throws Exception {
			logger.info("开始testCS 3测试");
			View view = (View) ((MainActivity) getActivity()).findViewById(R.id.searchImg_layout);//查找到搜索的View
			solo.clickOnView(view);//点击搜索
			solo.waitForActivity(SearchActivity.class);//等待搜索的Activity出现
			solo.assertCurrentActivity("Expected SearchActivity activity", "SearchActivity");
			
			logger.info("点击搜索、搜索课程");
			SystemClock.sleep(2000);//等待2秒、
			
			EditText searchEdit = (EditText) solo.getCurrentActivity().findViewById(R.id.search_edit);//查找到Edit
			solo.waitForView(searchEdit);//等待这个View出现
			assertNotNull(searchEdit);
			solo.enterText(searchEdit, CN);//用常量输入一个单词
			
			View sbtn = solo.getCurrentActivity().findViewById(R.id.search_icon_go);
			solo.clickOnView(sbtn);
			
			logger.info("等待网络返回搜索结果");
			solo.waitForText("人在学习", 1, 20000);
			assertTrue(solo.searchText("人在学习", true));
			
			logger.info("点击进入详情面，需要确保课程是未参与状态才进入下一步操作");
			Pull2RefreshListView practiceTypeList = (Pull2RefreshListView) solo.getCurrentActivity().findViewById(R.id.search_list);//找到ListView的View
			solo.waitForView(practiceTypeList, 1000, true);
			solo.scrollListToLine(practiceTypeList, 1);
			View itemView = practiceTypeList.getChildAt(1);
			solo.clickOnView(itemView);
			
			solo.waitForText("未参与", 1, 15000);
			assertTrue(solo.searchText("未参与", true));
			
			
			//点击购买
			View buyBtn = solo.getCurrentActivity().findViewById(R.id.enter);
			// On this route the detail page's enter button is tapped while logged out, which leads
			// to the same registration prompt as the join button in testCS.
			assertNotNull(buyBtn);
			solo.clickOnView(buyBtn);
			logger.info("用户未登录，提示要登录");
			
			solo.waitForText("新用户注册", 1, 10000);
			assertTrue(solo.searchText("新用户注册", true));
			
			View registerV = solo.getCurrentActivity().findViewById(R.id.register);
			assertNotNull(registerV);
			solo.clickOnView(registerV);//点击注册新用户
			logger.info("注册一个新用户");
			
			
			solo.waitForText("注册大洋通行证", 1, 10000);
			assertTrue(solo.searchText("注册大洋通行证", true));
			
			EditText regUsr = (EditText) solo.getCurrentActivity().findViewById(R.id.regUsr);
			EditText regPwd = (EditText) solo.getCurrentActivity().findViewById(R.id.regPwd);
			
			assertNotNull(regUsr);
			assertNotNull(regPwd);
			solo.enterText(regUsr, "134"+generateNumber());
			solo.enterText(regPwd, "123456");
			
			View registerUsr = solo.getCurrentActivity().findViewById(R.id.registerUsr);
			assertNotNull(registerUsr);
			solo.clickOnView(registerUsr);//点击注册按钮
			logger.info("注册一个新用户完成");
			
			
			// Registering here takes the user straight onto the course learning page, recognised
			// by its bottom back label, within 15 s.
			solo.waitForText("返回", 1, 15000);//等待进入课程底部的返回
			assertTrue(solo.searchText("返回", true));
			
			logger.info("从课程学习页面返回到详情页");
			View rela_exit = solo.getCurrentActivity().findViewById(R.id.rela_exit);
			assertNotNull(rela_exit);
			// The exit control returns from the learning page to the course detail page, which
			// must show the review label.
			solo.clickOnView(rela_exit);
			
			logger.info("从课程学习页面判断标志。。。要有评价");
			solo.waitForText("评价", 1, 15000);
			assertTrue(solo.searchText("评价", true));
			
			logger.info("点击左侧菜单");
			View menuImg = solo.getCurrentActivity().findViewById(R.id.menuImg);
			assertNotNull(menuImg);
			// Opening the side menu is checked by its course discussion entry before any row is
			// tapped.
			solo.clickOnView(menuImg);//打开左侧栏
			solo.waitForText("课程讨论", 1, 15000);
			assertTrue(solo.searchText("课程讨论", true));
			
			logger.info("点击左侧菜单第一项");
			// First row of the side menu list; the page it opens must show the discussion text
			// before the back image is used.
			solo.clickInList(1);//点击第一个选项
			
			logger.info("进入之后返回");
			solo.waitForText("讨论", 1, 10000);
			assertTrue(solo.searchText("讨论", true));
			View back = solo.getCurrentActivity().findViewById(R.id.ask_backImg);
			assertNotNull(back);
			solo.clickOnView(back);
			
			// Back from the side-menu page must land on course details again.
			solo.waitForText("课程详情", 1, 10000);
			assertTrue(solo.searchText("课程详情", true));
			
			logger.info("第2次点击左侧菜单");
			View menuImg2 = solo.getCurrentActivity().findViewById(R.id.menuImg);
			assertNotNull(menuImg2);
			// This time the second menu row is tapped straight after opening the menu, with no
			// wait for the menu text in between.
			solo.clickOnView(menuImg2);
			solo.clickInList(2);//第二个
			solo.waitForText("讨论", 1, 10000);
			assertTrue(solo.searchText("讨论", true));
			View back2 = solo.getCurrentActivity().findViewById(R.id.ask_backImg);
			assertNotNull(back2);
			solo.clickOnView(back2);
			
			logger.info("进入之后再次返回");
			solo.waitForText("评价", 1, 10000);
			assertTrue(solo.searchText("评价", true));
			
			// Scrolls to the top so the reviews entry is on screen; after coming back from the
			// menu pages the detail screen may be scrolled.
			solo.scrollToTop();
			//点击评测
			logger.info("进入评测");
			
			View reviews = solo.getCurrentActivity().findViewById(R.id.reviews);
			assertNotNull(reviews);
			// Opens the reviews page, whose title must appear before the back image on it is
			// looked up.
			solo.clickOnView(reviews);
			
			solo.waitForText("评测", 1, 10000);
			assertTrue(solo.searchText("评测", true));
			
			View backImg3 = solo.getCurrentActivity().findViewById(R.id.backImg);
			assertNotNull(backImg3);
			// The back image here has the id backImg, a different control from the ask_backImg
			// used on the discussion pages.
			solo.clickOnView(backImg3);//返回按钮
			

			solo.waitForText("课程详情", 1, 10000);
			assertTrue(solo.searchText("课程详情", true));
			
			//点击进入答疑
			View ask = solo.getCurrentActivity().findViewById(R.id.ask);
			assertNotNull(ask);
			// Opens the Q&A page from the detail screen.
			solo.clickOnView(ask);
			logger.info("进入答疑");
			
			solo.waitForText("答疑", 1, 10000);
			assertTrue(solo.searchText("答疑", true));
			
			// Taps the first row of the Q&A list; the sleep after it holds that screen for a few
			// seconds before tearDown closes everything.
			solo.clickInList(1);
			
			//等三四秒看
			SystemClock.sleep(4000);
			
		}

				/**
				 * Registers through the buy button, goes back to the home screen, opens the course
				 * from my courses, checks the directory and dynamics, sends a chat message and
				 * ends on the learning trace timeline.
				 */
				public void testCS4() throws Exception {
					logger.info("开始testCS 4测试");
					View view = (View) ((MainActivity) getActivity()).findViewById(R.id.searchImg_layout);//查找到搜索的View
					solo.clickOnView(view);//点击搜索
					solo.waitForActivity(SearchActivity.class);//等待搜索的Activity出现
					solo.assertCurrentActivity("Expected SearchActivity activity", "SearchActivity");
					
					logger.info("点击搜索、搜索课程");
					SystemClock.sleep(2000);//等待2秒、
					
					EditText searchEdit = (EditText) solo.getCurrentActivity().findViewById(R.id.search_edit);//查找到Edit
					solo.waitForView(searchEdit);//等待这个View出现
					assertNotNull(searchEdit);
					solo.enterText(searchEdit, CN);//用常量输入一个单词
					
					View sbtn = solo.getCurrentActivity().findViewById(R.id.search_icon_go);
					solo.clickOnView(sbtn);
					
					logger.info("等待网络返回搜索结果");
					solo.waitForText("人在学习", 1, 20000);
					assertTrue(solo.searchText("人在学习", true));
					
					logger.info("点击进入详情面，需要确保课程是未参与状态才进入下一步操作");
					Pull2RefreshListView practiceTypeList = (Pull2RefreshListView) solo.getCurrentActivity().findViewById(R.id.search_list);//找到ListView的View
					solo.waitForView(practiceTypeList, 1000, true);
					solo.scrollListToLine(practiceTypeList, 1);
					View itemView = practiceTypeList.getChildAt(1);
					solo.clickOnView(itemView);
					
					solo.waitForText("未参与", 1, 15000);
					assertTrue(solo.searchText("未参与", true));
					
					
					//点击购买
					View buyBtn = solo.getCurrentActivity().findViewById(R.id.enter);
					assertNotNull(buyBtn);
					solo.clickOnView(buyBtn);
					logger.info("用户未登录，提示要登录");
					
					solo.waitForText("新用户注册", 1, 10000);
					assertTrue(solo.searchText("新用户注册", true));
					
					View registerV = solo.getCurrentActivity().findViewById(R.id.register);
					assertNotNull(registerV);
					solo.clickOnView(registerV);//点击注册新用户
					logger.info("注册一个新用户");
					
					
					solo.waitForText("注册大洋通行证", 1, 10000);
					assertTrue(solo.searchText("注册大洋通行证", true));
					
					EditText regUsr = (EditText) solo.getCurrentActivity().findViewById(R.id.regUsr);
					EditText regPwd = (EditText) solo.getCurrentActivity().findViewById(R.id.regPwd);
					
					assertNotNull(regUsr);
					assertNotNull(regPwd);
					solo.enterText(regUsr, "134"+generateNumber());
					solo.enterText(regPwd, "123456");
					
					View registerUsr = solo.getCurrentActivity().findViewById(R.id.registerUsr);
					assertNotNull(registerUsr);
					solo.clickOnView(registerUsr);//点击注册按钮
					logger.info("注册一个新用户完成");
					
					
					solo.waitForText("返回", 1, 15000);//等待进入课程底部的返回
					assertTrue(solo.searchText("返回", true));
					
					logger.info("从课程学习页面返回到详情页");
					// Fixed 12.5 s pause on the learning page before the exit control is looked up
					// and tapped.
					solo.sleep(12500);
					
					View rela_exit = solo.getCurrentActivity().findViewById(R.id.rela_exit);
					assertNotNull(rela_exit);
					solo.clickOnView(rela_exit);
					
					logger.info("从课程学习页面判断标志。。。要有评价");
					solo.waitForText("评价", 1, 15000);
					assertTrue(solo.searchText("评价", true));
					
					// From course details the back image returns to the home screen, which is
					// recognised by its featured-courses text.
					View backImageView = solo.getCurrentActivity().findViewById(R.id.backImg);
					assertNotNull(backImageView);
					
					solo.clickOnView(backImageView);//点击返回按钮
					
					solo.waitForText("精选课程", 1, 15000);
					assertTrue(solo.searchText("精选课程", true));
					
					logger.info("购买完一个课程后回到首页");
					logger.info("跳去我的课程");
					
					// getView by resource name with index 1 picks the second view named
					// activity_main_imageview on the home screen, the entry that leads to my
					// courses.
					View courseV = solo.getView("activity_main_imageview", 1);
					solo.clickOnView(courseV);
					
					solo.waitForText("我的课程", 1, 15000);
					assertTrue(solo.searchText("我的课程", true));
					
					// My courses must show both its title and a learning-trace label, which shows
					// that at least one joined course is listed.
					solo.waitForText("学习痕迹", 1, 15000);//等待的文本
					assertTrue(solo.searchText("学习痕迹", true));
					// Same child indexing as the search list: getChildAt(1) below is the second
					// row on screen, expected to be the course joined earlier in this test.
					Pull2RefreshListView practiceTypeList2 = (Pull2RefreshListView) solo.getCurrentActivity().findViewById(R.id.courseHasbuyListView);//找到ListView的View
					solo.waitForView(practiceTypeList2, 1000, true);
					solo.scrollListToLine(practiceTypeList2, 1);
					
					View itemView2 = practiceTypeList2.getChildAt(1);//点击第一个
					solo.clickOnView(itemView2);
					
					solo.waitForText("目录", 1, 10000);
					assertTrue(solo.searchText("目录", true));
					solo.waitForText("动态", 1, 10000);
					assertTrue(solo.searchText("动态", true));
					
					logger.info("点击目录打开目录选择");
					View webDir = solo.getCurrentActivity().findViewById(R.id.rela_directory);
					assertNotNull(webDir);
					
					solo.clickOnView(webDir);//直接点击目录
					solo.waitForText("全部", 1, 10000);
					assertTrue(solo.searchText("全部", true));
					solo.waitForText("书签", 1, 10000);
					assertTrue(solo.searchText("书签", true));
					
					logger.info("选择目录第2层");
					//选择目录层级
					solo.clickInList(1);//第一组
					// The directory selection is the same two one-based clicks as in testCS2:
					// first group, then its first entry.
					solo.clickInList(2);//第一组的第1个
					
					logger.info("点进去动态");
					View dyn = solo.getCurrentActivity().findViewById(R.id.rela_dynamic);
					assertNotNull(dyn);
					solo.clickOnView(dyn);
					
					solo.waitForText("讨论", 1, 10000);
					assertTrue(solo.searchText("讨论", true));
					
					// Back from the dynamics page to the learning page, where the teacher chat
					// entry is looked up next.
					solo.goBack();
					
					
					//启动聊天
					logger.info("启动聊天 IM");
					// Tapping the teacher area opens the chat screen.
					View learn = solo.getCurrentActivity().findViewById(R.id.learn_page_teacher_layout);//找到进入聊天的按钮
					assertNotNull(learn);
					
					solo.clickOnView(learn);
					
					// Waits up to 10 s for the chat activity, then pauses another second so its
					// input field is ready.
					solo.waitForActivity(MslChatAty.class, 10000);
					solo.sleep(1000);
					
					EditText msl_chat_input = (EditText) solo.getCurrentActivity().findViewById(R.id.msl_chat_input);
					assertNotNull(msl_chat_input);
					// Any non-empty text is enough here; the flow only sends it and does not check
					// that it arrives.
					solo.enterText(msl_chat_input, "kkkk");
					View sendBtn = solo.getCurrentActivity().findViewById(R.id.msl_chat_send);
					assertNotNull(sendBtn);
					solo.clickOnView(sendBtn);
					
					// Back from chat returns to the learning page, which still has the exit
					// control used next.
					solo.goBack();
					
					logger.info("退出聊天IM ");
					
					logger.info("从学习页面返回到已加入课程列表 ");
					View rela_exit2 = solo.getCurrentActivity().findViewById(R.id.rela_exit);
					assertNotNull(rela_exit2);
					// Exiting the learning page this time returns to my courses, because the
					// course was opened from there.
					solo.clickOnView(rela_exit2);
					
					solo.waitForText("我的课程", 1, 15000);
					assertTrue(solo.searchText("我的课程", true));
					
					solo.waitForText("学习痕迹", 1, 15000);//等待的文本
					assertTrue(solo.searchText("学习痕迹", true));
					
					logger.info("点学习痕迹");
					// Only the first learning-trace button on screen is used; findViewById returns
					// the first matching view in the hierarchy.
					View coursemine_item_button_learntrace = solo.getCurrentActivity().findViewById(R.id.coursemine_item_button_learntrace);
					assertNotNull(coursemine_item_button_learntrace);
					solo.clickOnView(coursemine_item_button_learntrace);
					
					// The trace page must show its total-study summary text within 10 s.
					solo.waitForText("一共学习了", 1, 10000);
					assertTrue(solo.searchText("一共学习了", true));
					
					View image_timeline = solo.getCurrentActivity().findViewById(R.id.image_timeline);
					assertNotNull(image_timeline);
					// The timeline image opens a further view that must show study text before the
					// final back press.
					solo.clickOnView(image_timeline);
					
					solo.waitForText("学习", 1, 15000);
					assertTrue(solo.searchText("学习", true));
					
					solo.goBack();
					
				}

	/**
	 * Registers, opens the course discussion page from the side menu, posts twelve discussions
	 * through the plus tab, then likes the first one, opens it and posts a timestamped reply that
	 * must appear in its detail page.
	 */
	public void testCS5() throws Exception {
		logger.info("开始testCS 5测试");
		View view = (View) ((MainActivity) getActivity()).findViewById(R.id.searchImg_layout);//查找到搜索的View
		solo.clickOnView(view);//点击搜索
		solo.waitForActivity(SearchActivity.class);//等待搜索的Activity出现
		solo.assertCurrentActivity("Expected SearchActivity activity", "SearchActivity");
		
		logger.info("点击搜索、搜索课程");
		SystemClock.sleep(2000);//等待2秒、
		
		EditText searchEdit = (EditText) solo.getCurrentActivity().findViewById(R.id.search_edit);//查找到Edit
		solo.waitForView(searchEdit);//等待这个View出现
		assertNotNull(searchEdit);
		solo.enterText(searchEdit, CN);//用常量输入一个单词
		
		View sbtn = solo.getCurrentActivity().findViewById(R.id.search_icon_go);
		solo.clickOnView(sbtn);
		
		logger.info("等待网络返回搜索结果");
		solo.waitForText("人在学习", 1, 20000);
		assertTrue(solo.searchText("人在学习", true));
		
		logger.info("点击进入详情面，需要确保课程是未参与状态才进入下一步操作");
		Pull2RefreshListView practiceTypeList = (Pull2RefreshListView) solo.getCurrentActivity().findViewById(R.id.search_list);//找到ListView的View
		solo.waitForView(practiceTypeList, 1000, true);
		solo.scrollListToLine(practiceTypeList, 1);
		View itemView = practiceTypeList.getChildAt(1);
		solo.clickOnView(itemView);
		
		solo.waitForText("未参与", 1, 15000);
		assertTrue(solo.searchText("未参与", true));
		
		
		//点击购买
		View buyBtn = solo.getCurrentActivity().findViewById(R.id.enter);
		assertNotNull(buyBtn);
		solo.clickOnView(buyBtn);
		logger.info("用户未登录，提示要登录");
		
		solo.waitForText("新用户注册", 1, 10000);
		assertTrue(solo.searchText("新用户注册", true));
		
		View registerV = solo.getCurrentActivity().findViewById(R.id.register);
		assertNotNull(registerV);
		solo.clickOnView(registerV);//点击注册新用户
		logger.info("注册一个新用户");
		
		
		solo.waitForText("注册大洋通行证", 1, 10000);
		assertTrue(solo.searchText("注册大洋通行证", true));
		
		EditText regUsr = (EditText) solo.getCurrentActivity().findViewById(R.id.regUsr);
		EditText regPwd = (EditText) solo.getCurrentActivity().findViewById(R.id.regPwd);
		
		assertNotNull(regUsr);
		assertNotNull(regPwd);
		solo.enterText(regUsr, "134"+generateNumber());
		solo.enterText(regPwd, "123456");
		
		View registerUsr = solo.getCurrentActivity().findViewById(R.id.registerUsr);
		assertNotNull(registerUsr);
		solo.clickOnView(registerUsr);//点击注册按钮
		logger.info("注册一个新用户完成");
		
		
		solo.waitForText("返回", 1, 15000);
		assertTrue(solo.searchText("返回", true));
		
		logger.info("从课程学习页面返回到详情页");
		View rela_exit = solo.getCurrentActivity().findViewById(R.id.rela_exit);
		assertNotNull(rela_exit);
		solo.clickOnView(rela_exit);
		
		logger.info("从课程学习页面判断标志。。。要有评价");
		solo.waitForText("评价", 1, 15000);
		assertTrue(solo.searchText("评价", true));
		
		logger.info("点击左侧菜单");
		View menuImg = solo.getCurrentActivity().findViewById(R.id.menuImg);
		assertNotNull(menuImg);
		solo.clickOnView(menuImg);
		solo.waitForText("课程讨论", 1, 15000);
		assertTrue(solo.searchText("课程讨论", true));
		
		logger.info("点击左侧菜单第一项");
		solo.clickInList(1);
		
		logger.info("进入之后返回");
		solo.waitForText("讨论", 1, 10000);
		assertTrue(solo.searchText("讨论", true));
		
		logger.info("以上是购买一间课程以及进入到讨论这个界面");
		
		logger.info("正式开始本个测试");
		// Twelve rounds, each opening the publish screen again and posting one more discussion, so
		// the list ends with at least twelve new entries.
		for(int i = 0;i<12;i++){
			
			View addNewTBtn = solo.getCurrentActivity().findViewById(R.id.tab_rb_5);//加号图片
			assertNotNull(addNewTBtn);
			solo.clickOnView(addNewTBtn);
			
			// waitForDialogToOpen waits for the plus-tab popup, and the extra fixed 4 s lets its
			// entries settle before the discussion text is clicked.
			solo.waitForDialogToOpen();//等待 加号那个弹出框
			solo.sleep(4000);
			
			solo.waitForText("讨论", 1, 15000);
			assertTrue(solo.searchText("讨论", true));
			//点击讨论
			solo.clickOnText("讨论");
			
			//发讨论
			solo.waitForText("发讨论", 1, 15000);
			assertTrue(solo.searchText("发讨论", true));
			
			// The first publish tap happens while title and content are still empty, on purpose:
			// it must bring up the empty-fields validation text.
			View publish_titlebar_publish_text = solo.getCurrentActivity().findViewById(R.id.publish_titlebar_publish_text);
			assertNotNull(publish_titlebar_publish_text);
			solo.clickOnView(publish_titlebar_publish_text);
			
			solo.waitForText("标题和内容不能为空", 1,15000);
			assertTrue(solo.searchText("标题和内容不能为空", true));
			
			// After the validation message the title and content fields are filled; both are
			// required, as that message shows.
			EditText send_ask_activity_discuss_sendTitle = (EditText) solo.getCurrentActivity().findViewById(R.id.send_ask_activity_discuss_sendTitle);
			assertNotNull(send_ask_activity_discuss_sendTitle);
			solo.enterText(send_ask_activity_discuss_sendTitle, "testing 讨论");//用常量输入一个单词
			
			EditText sendContent = (EditText) solo.getCurrentActivity().findViewById(R.id.send_ask_activity_discuss_sendContent);
			assertNotNull(sendContent);
			solo.enterText(sendContent, "tesing content");//用常量输入一个单词
			
			// Tags are edited on a separate screen, which must show its edit-tags title within 15
			// s.
			View discussTag = solo.getCurrentActivity().findViewById(R.id.send_ask_activity_discuss_tag);//点击标签
			assertNotNull(discussTag);
			solo.clickOnView(discussTag);
			
			solo.waitForText("编辑标签", 1, 15000);
			assertTrue(solo.searchText("编辑标签", true));
			
			// enterText with index 0 types into the first EditText on the tag screen, since the
			// tag field is not looked up by id.
			solo.enterText(0, "tagtag");
			
			View editTagSave = solo.getCurrentActivity().findViewById(R.id.edit_tag_save);//保存标签
			assertNotNull(editTagSave);
			// Saving tags returns to the publish screen, which is checked again before the publish
			// button is fetched anew.
			solo.clickOnView(editTagSave);
			
			solo.waitForText("发讨论", 1, 15000);
			assertTrue(solo.searchText("发讨论", true));
			
			View publish = solo.getCurrentActivity().findViewById(R.id.publish_titlebar_publish_text);
			assertNotNull(publish);
			// This is the second publish tap in the round, now with every field filled, so it must
			// report send success.
			solo.clickOnView(publish);
			
			solo.waitForText("发送成功", 1,15000);//发送成功
			assertTrue(solo.searchText("发送成功", true));
		}
		logger.info("退出去，重新进入");
		// One back press after the loop goes back to course details, identified by the review
		// label, before the menu is reopened.
		solo.goBack();
		solo.waitForText("评价", 1, 15000);
		assertTrue(solo.searchText("评价", true));
		
		logger.info("点击左侧菜单");
		View menuImg2 = solo.getCurrentActivity().findViewById(R.id.menuImg);
		assertNotNull(menuImg2);
		solo.clickOnView(menuImg2);//打开左侧栏
		solo.waitForText("课程讨论", 1, 15000);
		assertTrue(solo.searchText("课程讨论", true));
		
		logger.info("点击左侧菜单第一项");
		// Reopening the first menu row reloads the discussion list, so it includes the twelve
		// posts from the loop.
		solo.clickInList(1);
		
		logger.info("进入之后返回");
		solo.waitForText("讨论", 1, 10000);
		assertTrue(solo.searchText("讨论", true));
		
		//点赞
		View loveCount = solo.getView("fragment_cdy_index_discuss_loveCount_linear", 0);
		// getView with index 0 returns the first view with the named resource id, which is the
		// like control of the first discussion row; the assertion guards an empty list.
		assertNotNull(loveCount);
		solo.clickOnView(loveCount);
		
		//在列表里面查看讨论是否正常
		View replyCount = solo.getView("fragment_cdy_index_discuss_replyCount_linear", 0);
		assertNotNull(replyCount);
		solo.clickOnView(replyCount);
		
		// The reply-count control opens the discussion detail activity, waited for by name for up
		// to 10 s.
		solo.waitForActivity("DiscussDetailActivity", 10000);
		solo.waitForText("评论", 1, 15000);
		assertTrue(solo.searchText("评论", true));
		
		solo.waitForText("赞", 1, 15000);
		assertTrue(solo.searchText("赞", true));
		
		//点击评论进行回复
		View comment = solo.getCurrentActivity().findViewById(R.id.discuss_detail_activity_comment_layout);
		assertNotNull(comment);
		// The comment area on the detail page opens the publish screen, recognised by its publish
		// text.
		solo.clickOnView(comment);
		
		solo.waitForText("发表", 1, 15000);
		assertTrue(solo.searchText("发表", true));
		
		EditText replyComment = (EditText) solo.getCurrentActivity().findViewById(R.id.publish_msg_activity_edittext);
		assertNotNull(replyComment);
		// Timestamped so that the reply can be told apart from replies left by earlier runs on the
		// same discussion.
		String content = "回复评论"+System.currentTimeMillis();
		solo.enterText(replyComment,content);
		
		View publishBtn = solo.getCurrentActivity().findViewById(R.id.publish_titlebar_publish_text);
		assertNotNull(publishBtn);
		solo.clickOnView(publishBtn);
		
		solo.waitForText("讨论", 1, 15000);
		assertTrue(solo.searchText("讨论", true));
		
		// Scrolls down on the detail page before searching for the reply text.
		solo.scrollToBottom();
		
		
		solo.waitForText(content, 1, 15000);//等待回复的评论
		assertTrue(solo.searchText(content, true));
		
		// After the reply is found the flow goes back and scrolls the list, then pauses three
		// seconds with nothing else checked.
		solo.goBack();
		
		solo.scrollToBottom();
		
		solo.sleep(3000);
		
	}
	

	/**
	 * Same as testCS5 but for Q&A: opens the second side-menu row, posts twelve questions, likes
	 * and opens the first one, then replies and loads more of the list.
	 */
	public void testCS6() throws Exception {
		logger.info("开始testCS 5测试");
		View view = (View) ((MainActivity) getActivity()).findViewById(R.id.searchImg_layout);//查找到搜索的View
		solo.clickOnView(view);//点击搜索
		solo.waitForActivity(SearchActivity.class);//等待搜索的Activity出现
		solo.assertCurrentActivity("Expected SearchActivity activity", "SearchActivity");
		
		logger.info("点击搜索、搜索课程");
		SystemClock.sleep(2000);//等待2秒、
		
		EditText searchEdit = (EditText) solo.getCurrentActivity().findViewById(R.id.search_edit);//查找到Edit
		solo.waitForView(searchEdit);//等待这个View出现
		assertNotNull(searchEdit);
		solo.enterText(searchEdit, CN);//用常量输入一个单词
		
		View sbtn = solo.getCurrentActivity().findViewById(R.id.search_icon_go);
		solo.clickOnView(sbtn);
		
		logger.info("等待网络返回搜索结果");
		solo.waitForText("人在学习", 1, 20000);
		assertTrue(solo.searchText("人在学习", true));
		
		logger.info("点击进入详情面，需要确保课程是未参与状态才进入下一步操作");
		Pull2RefreshListView practiceTypeList = (Pull2RefreshListView) solo.getCurrentActivity().findViewById(R.id.search_list);//找到ListView的View
		solo.waitForView(practiceTypeList, 1000, true);
		solo.scrollListToLine(practiceTypeList, 1);
		View itemView = practiceTypeList.getChildAt(1);
		solo.clickOnView(itemView);
		
		solo.waitForText("未参与", 1, 15000);
		assertTrue(solo.searchText("未参与", true));
		
		
		//点击购买
		View buyBtn = solo.getCurrentActivity().findViewById(R.id.enter);
		assertNotNull(buyBtn);
		solo.clickOnView(buyBtn);
		logger.info("用户未登录，提示要登录");
		
		solo.waitForText("新用户注册", 1, 10000);
		assertTrue(solo.searchText("新用户注册", true));
		
		View registerV = solo.getCurrentActivity().findViewById(R.id.register);
		assertNotNull(registerV);
		solo.clickOnView(registerV);//点击注册新用户
		logger.info("注册一个新用户");
		
		
		solo.waitForText("注册大洋通行证", 1, 10000);
		assertTrue(solo.searchText("注册大洋通行证", true));
		
		EditText regUsr = (EditText) solo.getCurrentActivity().findViewById(R.id.regUsr);
		EditText regPwd = (EditText) solo.getCurrentActivity().findViewById(R.id.regPwd);
		
		assertNotNull(regUsr);
		assertNotNull(regPwd);
		solo.enterText(regUsr, "134"+generateNumber());
		solo.enterText(regPwd, "123456");
		
		View registerUsr = solo.getCurrentActivity().findViewById(R.id.registerUsr);
		assertNotNull(registerUsr);
		solo.clickOnView(registerUsr);//点击注册按钮
		logger.info("注册一个新用户完成");
		
		
		solo.waitForText("返回", 1, 15000);
		assertTrue(solo.searchText("返回", true));
		
		logger.info("从课程学习页面返回到详情页");
		View rela_exit = solo.getCurrentActivity().findViewById(R.id.rela_exit);
		assertNotNull(rela_exit);
		solo.clickOnView(rela_exit);
		
		logger.info("从课程学习页面判断标志。。。要有评价");
		solo.waitForText("评价", 1, 15000);
		assertTrue(solo.searchText("评价", true));
		
		logger.info("点击左侧菜单");
		View menuImg = solo.getCurrentActivity().findViewById(R.id.menuImg);
		assertNotNull(menuImg);
		solo.clickOnView(menuImg);
		solo.waitForText("课程讨论", 1, 15000);
		assertTrue(solo.searchText("课程讨论", true));
		
		logger.info("点击左侧菜单第一项");
		// The second menu row leads to the Q&A list, which the wait below confirms through its tab
		// text.
		solo.clickInList(2);//点击第2个选项
		
		solo.waitForText("问答", 1, 10000);//等待问答
		assertTrue(solo.searchText("问答", true));
		
		logger.info("以上是购买一间课程以及进入到讨论这个界面");
		
		logger.info("正式开始本个测试");
		for(int i = 0;i<12;i++){
			
			View addNewTBtn = solo.getCurrentActivity().findViewById(R.id.tab_rb_5);//加号图片
			assertNotNull(addNewTBtn);
			solo.clickOnView(addNewTBtn);
			
			solo.waitForDialogToOpen();//等待 加号那个弹出框
			// Here the fixed pause after the plus popup opens is 3 s, against 4 s in the
			// discussion loop.
			solo.sleep(3000);
			
			solo.waitForText("问答", 1, 15000);
			assertTrue(solo.searchText("问答", true));
			//点击问答
			solo.clickOnText("问答");
			
			//发问答
			solo.waitForText("发问答", 1, 15000);
			assertTrue(solo.searchText("发问答", true));
			
			View publish_titlebar_publish_text = solo.getCurrentActivity().findViewById(R.id.publish_titlebar_publish_text);
			assertNotNull(publish_titlebar_publish_text);
			solo.clickOnView(publish_titlebar_publish_text);
			
			// The Q&A screen's empty-publish message checked here is the shorter content-only
			// text.
			solo.waitForText("内容不能为空", 1,15000);
			assertTrue(solo.searchText("内容不能为空", true));
			
			EditText send_ask_activity_discuss_sendTitle = (EditText) solo.getCurrentActivity().findViewById(R.id.send_ask_activity_discuss_sendTitle);
			assertNotNull(send_ask_activity_discuss_sendTitle);
			solo.enterText(send_ask_activity_discuss_sendTitle, "testing 讨论");//用常量输入一个单词
			
			EditText sendContent = (EditText) solo.getCurrentActivity().findViewById(R.id.send_ask_activity_discuss_sendContent);
			assertNotNull(sendContent);
			solo.enterText(sendContent, "tesing content");//用常量输入一个单词
			
			View discussTag = solo.getCurrentActivity().findViewById(R.id.send_ask_activity_discuss_tag);//点击标签
			assertNotNull(discussTag);
			solo.clickOnView(discussTag);
			
			solo.waitForText("编辑标签", 1, 15000);
			assertTrue(solo.searchText("编辑标签", true));
			
			solo.enterText(0, "tagtag");
			
			View editTagSave = solo.getCurrentActivity().findViewById(R.id.edit_tag_save);//保存标签
			assertNotNull(editTagSave);
			solo.clickOnView(editTagSave);
			
			solo.waitForText("发问答", 1, 15000);
			assertTrue(solo.searchText("发问答", true));
			
			View publish = solo.getCurrentActivity().findViewById(R.id.publish_titlebar_publish_text);
			assertNotNull(publish);
			solo.clickOnView(publish);
			
			solo.waitForText("发送成功", 1,15000);//发送成功
			assertTrue(solo.searchText("发送成功", true));
		}
		logger.info("退出去，重新进入");
		solo.goBack();
		solo.waitForText("评价", 1, 15000);
		assertTrue(solo.searchText("评价", true));
		
		logger.info("点击左侧菜单");
		View menuImg2 = solo.getCurrentActivity().findViewById(R.id.menuImg);
		assertNotNull(menuImg2);
		solo.clickOnView(menuImg2);//打开左侧栏
		solo.waitForText("课程讨论", 1, 15000);
		assertTrue(solo.searchText("课程讨论", true));
		
		logger.info("点击左侧菜单第一项");
		solo.clickInList(2);//点击第2个选项
		solo.waitForText("问答", 1, 10000);//等待问答的tab
		assertTrue(solo.searchText("问答", true));//断言是否在界面
		
		//点赞
		logger.info("在列表里面点赞");
		// Q&A rows use differently named like and reply controls from discussion rows; index 0
		// again means the first row on screen.
		View loveCount = solo.getView("fragment_cdy_index_loveCount_linear", 0);
		assertNotNull(loveCount);
		solo.clickOnView(loveCount);
		
		logger.info("在列表里面点查看更多进入问答详情");
		View replyCount = solo.getView("fragment_cdy_index_replyCount_linear", 0);
		assertNotNull(replyCount);
		solo.clickOnView(replyCount);
		
		logger.info("问答详情页面有2个按钮---赞--以及问答");
		solo.waitForText("问答", 1, 15000);
		assertTrue(solo.searchText("问答", true));
		
		solo.waitForText("赞", 1, 15000);
		assertTrue(solo.searchText("赞", true));
		
		logger.info("点击问答进行回复");
		// The Q&A detail page's reply control has its own id, distinct from the discussion
		// detail's comment layout.
		View comment = solo.getCurrentActivity().findViewById(R.id.ra_detail_activity_wenda_layout);
		assertNotNull(comment);
		solo.clickOnView(comment);
		
		logger.info("在输入框里面输入文字");
		solo.waitForText("发表", 1, 15000);
		assertTrue(solo.searchText("发表", true));
		
		EditText replyComment = (EditText) solo.getCurrentActivity().findViewById(R.id.publish_msg_activity_edittext);
		assertNotNull(replyComment);
		String content = "回复评论"+System.currentTimeMillis();
		solo.enterText(replyComment,content);
		
		View publishBtn = solo.getCurrentActivity().findViewById(R.id.publish_titlebar_publish_text);
		assertNotNull(publishBtn);
		solo.clickOnView(publishBtn);
		
		logger.info("发送完后回到详情页面");
		// After publishing, the app returns to the Q&A detail page, identified by its title,
		// before the reply is searched for.
		solo.waitForText("问答详情", 1, 15000);
		assertTrue(solo.searchText("问答详情", true));
		
		logger.info("最后一下，测试滚动");
		solo.scrollToBottom();
		
		solo.waitForText(content, 1, 15000);//等待回复的评论
		assertTrue(solo.searchText(content, true));
		
		solo.goBack();
		
		solo.scrollToBottom();
		
		// After going back to the list and scrolling to the bottom, taps the load-more text to
		// request the next page of Q&A entries.
		solo.clickOnText("加载更多");
		solo.sleep(3000);
	}
	
	/**
	 * Same frame as testCS5 and testCS6 but for notes: opens the third side-menu row, posts a
	 * single note, then likes and opens the first note and replies to it.
	 */
	public void testCS7() throws Exception {
		logger.info("开始testCS 7测试");
		View view = (View) ((MainActivity) getActivity()).findViewById(R.id.searchImg_layout);//查找到搜索的View
		solo.clickOnView(view);//点击搜索
		solo.waitForActivity(SearchActivity.class);//等待搜索的Activity出现
		solo.assertCurrentActivity("Expected SearchActivity activity", "SearchActivity");
		
		logger.info("点击搜索、搜索课程");
		SystemClock.sleep(2000);//等待2秒、
		
		EditText searchEdit = (EditText) solo.getCurrentActivity().findViewById(R.id.search_edit);//查找到Edit
		solo.waitForView(searchEdit);//等待这个View出现
		assertNotNull(searchEdit);
		solo.enterText(searchEdit, CN);//用常量输入一个单词
		
		View sbtn = solo.getCurrentActivity().findViewById(R.id.search_icon_go);
		solo.clickOnView(sbtn);
		
		logger.info("等待网络返回搜索结果");
		solo.waitForText("人在学习", 1, 20000);
		assertTrue(solo.searchText("人在学习", true));
		
		logger.info("点击进入详情面，需要确保课程是未参与状态才进入下一步操作");
		Pull2RefreshListView practiceTypeList = (Pull2RefreshListView) solo.getCurrentActivity().findViewById(R.id.search_list);//找到ListView的View
		solo.waitForView(practiceTypeList, 1000, true);
		solo.scrollListToLine(practiceTypeList, 1);
		View itemView = practiceTypeList.getChildAt(1);
		solo.clickOnView(itemView);
		
		solo.waitForText("未参与", 1, 15000);
		assertTrue(solo.searchText("未参与", true));
		
		
		//点击购买
		View buyBtn = solo.getCurrentActivity().findViewById(R.id.enter);
		assertNotNull(buyBtn);
		solo.clickOnView(buyBtn);
		logger.info("用户未登录，提示要登录");
		
		solo.waitForText("新用户注册", 1, 10000);
		assertTrue(solo.searchText("新用户注册", true));
		
		View registerV = solo.getCurrentActivity().findViewById(R.id.register);
		assertNotNull(registerV);
		solo.clickOnView(registerV);//点击注册新用户
		logger.info("注册一个新用户");
		
		
		solo.waitForText("注册大洋通行证", 1, 10000);
		assertTrue(solo.searchText("注册大洋通行证", true));
		
		EditText regUsr = (EditText) solo.getCurrentActivity().findViewById(R.id.regUsr);
		EditText regPwd = (EditText) solo.getCurrentActivity().findViewById(R.id.regPwd);
		
		assertNotNull(regUsr);
		assertNotNull(regPwd);
		solo.enterText(regUsr, "134"+generateNumber());
		solo.enterText(regPwd, "123456");
		
		View registerUsr = solo.getCurrentActivity().findViewById(R.id.registerUsr);
		assertNotNull(registerUsr);
		solo.clickOnView(registerUsr);//点击注册按钮
		logger.info("注册一个新用户完成");
		
		
		solo.waitForText("返回", 1, 15000);
		assertTrue(solo.searchText("返回", true));
		
		logger.info("从课程学习页面返回到详情页");
		View rela_exit = solo.getCurrentActivity().findViewById(R.id.rela_exit);
		assertNotNull(rela_exit);
		solo.clickOnView(rela_exit);
		
		logger.info("从课程学习页面判断标志。。。要有评价");
		solo.waitForText("评价", 1, 15000);
		assertTrue(solo.searchText("评价", true));
		
		logger.info("点击左侧菜单");
		View menuImg = solo.getCurrentActivity().findViewById(R.id.menuImg);
		assertNotNull(menuImg);
		solo.clickOnView(menuImg);
		solo.waitForText("课程讨论", 1, 15000);
		assertTrue(solo.searchText("课程讨论", true));
		
		logger.info("点击左侧菜单第一项");
		// The third menu row leads to the notes list, which must show its notes text within 10 s.
		solo.clickInList(3);//点击3个选项
		
		solo.waitForText("笔记", 1, 10000);//等待笔记
		assertTrue(solo.searchText("笔记", true));
		
		logger.info("以上是购买一间课程以及进入到笔记这个界面");
		
		logger.info("正式开始本个测试");
		// The loop bound of 1 posts exactly one note, unlike the twelve rounds used for
		// discussions and Q&A.
		for(int i = 0;i<1;i++){
			
			View addNewTBtn = solo.getCurrentActivity().findViewById(R.id.tab_rb_5);//加号图片
			assertNotNull(addNewTBtn);
			solo.clickOnView(addNewTBtn);
			
			solo.waitForDialogToOpen();//等待 加号那个弹出框
			solo.sleep(3000);
			
			solo.waitForText("笔记", 1, 15000);
			assertTrue(solo.searchText("笔记", true));
			//点击笔记
			solo.clickOnText("笔记");
			
			//发笔记
			solo.waitForText("发笔记", 1, 15000);
			assertTrue(solo.searchText("发笔记",true));
			
			View publish_titlebar_publish_text = solo.getCurrentActivity().findViewById(R.id.publish_titlebar_publish_text);
			assertNotNull(publish_titlebar_publish_text);
			solo.clickOnView(publish_titlebar_publish_text);
			
			logger.info("测试没有输入内容时发送会怎样");
			solo.waitForText("内容不能为空", 1,15000);
			assertTrue(solo.searchText("内容不能为空", true));
			
			logger.info("填入发送笔记内容");
			// Notes have a single content field with its own id and no title or tag step, so a
			// publish with only this field filled must succeed.
			EditText sendContent = (EditText) solo.getCurrentActivity().findViewById(R.id.send_ask_activity_ask_sendContent);
			assertNotNull(sendContent);
			solo.enterText(sendContent, "tesing content");//用常量输入一个单词
			
			logger.info("发送笔记");
			View publish = solo.getCurrentActivity().findViewById(R.id.publish_titlebar_publish_text);
			assertNotNull(publish);
			solo.clickOnView(publish);
			
			solo.waitForText("发送成功", 1,15000);//发送成功
			assertTrue(solo.searchText("发送成功", true));
		}
		logger.info("退出去，重新进入");
		solo.goBack();
		solo.waitForText("评价", 1, 15000);
		assertTrue(solo.searchText("评价", true));
		
		logger.info("点击左侧菜单");
		View menuImg2 = solo.getCurrentActivity().findViewById(R.id.menuImg);
		assertNotNull(menuImg2);
		solo.clickOnView(menuImg2);//打开左侧栏
		// On this second menu opening the text waited for is the course notes entry rather than
		// the course discussion entry.
		solo.waitForText("课程笔记", 1, 15000);
		assertTrue(solo.searchText("课程笔记", true));
		
		logger.info("点击左侧菜单第三项");
		solo.clickInList(3);//点击第3个选项
		solo.waitForText("笔记", 1, 10000);//等待笔记的tab
		assertTrue(solo.searchText("笔记", true));//断言是否在界面
		
		//点赞
		logger.info("在列表里面点赞");
		// Note rows use the weibo-named like and comment controls; index 0 is the first row on
		// screen.
		View loveCount = solo.getView("fragment_cdy_index_weibo_love_linear", 0);
		assertNotNull(loveCount);
		solo.clickOnView(loveCount);
		
		logger.info("在列表里面点查看更多进入笔记详情");
		View replyCount = solo.getView("fragment_cdy_index_weibo_comments_linear", 0);
		assertNotNull(replyCount);
		solo.clickOnView(replyCount);
		
		logger.info("笔记详情页面");
		solo.waitForText("笔记详情", 1, 15000);
		assertTrue(solo.searchText("笔记详情", true));
		
		logger.info("点击评论进行回复");
		View comment = solo.getCurrentActivity().findViewById(R.id.weibo_detail_activity_comment_layout);
		assertNotNull(comment);
		solo.clickOnView(comment);
		
		logger.info("在输入框里面输入文字");
		solo.waitForText("发表", 1, 15000);
		assertTrue(solo.searchText("发表", true));
		
		EditText replyComment = (EditText) solo.getCurrentActivity().findViewById(R.id.publish_msg_activity_edittext);
		assertNotNull(replyComment);
		String content = "回复评论"+System.currentTimeMillis();
		solo.enterText(replyComment,content);
		
		View publishBtn = solo.getCurrentActivity().findViewById(R.id.publish_titlebar_publish_text);
		assertNotNull(publishBtn);
		solo.clickOnView(publishBtn);
		
		logger.info("发送完后回到详情页面");
		solo.waitForText("笔记详情", 1, 15000);
		assertTrue(solo.searchText("笔记详情", true));
		
		logger.info("最后一下，测试滚动");
		// On the note detail page the flow scrolls to the top, not the bottom, before looking for
		// the reply text.
		solo.scrollToTop();
		
		solo.waitForText(content, 1, 15000);//等待回复的评论
		assertTrue(solo.searchText(content, true));
		
		solo.goBack();
		
		solo.scrollToBottom();
		
		solo.clickOnText("加载更多");
		solo.sleep(3000);
	}
	
		/**
		 * Opens the review tab on the detail page before logging in, registers through the buy
		 * button, returns to the detail page and posts a course review, first with empty content
		 * and then with timestamped text.
		 */
		public void testCS8() throws Exception {
			logger.info("开始testCS 8测试");
			
			View view = (View) ((MainActivity) getActivity()).findViewById(R.id.searchImg_layout);//查找到搜索的View
			solo.clickOnView(view);//点击搜索
			solo.waitForActivity(SearchActivity.class);//等待搜索的Activity出现
			solo.assertCurrentActivity("Expected SearchActivity activity", "SearchActivity");
			
			logger.info("点击搜索、搜索课程");
			SystemClock.sleep(2000);//等待2秒、
			
			EditText searchEdit = (EditText) solo.getCurrentActivity().findViewById(R.id.search_edit);//查找到Edit
			solo.waitForView(searchEdit);//等待这个View出现
			assertNotNull(searchEdit);
			solo.enterText(searchEdit, CN);//用常量输入一个单词
			
			View sbtn = solo.getCurrentActivity().findViewById(R.id.search_icon_go);
			solo.clickOnView(sbtn);
			
			logger.info("等待网络返回搜索结果");
			solo.waitForText("人在学习", 1, 20000);
			assertTrue(solo.searchText("人在学习", true));
			
			logger.info("点击进入详情面，需要确保课程是未参与状态才进入下一步操作");
			Pull2RefreshListView practiceTypeList = (Pull2RefreshListView) solo.getCurrentActivity().findViewById(R.id.search_list);//找到ListView的View
			solo.waitForView(practiceTypeList, 1000, true);
			solo.scrollListToLine(practiceTypeList, 1);
			View itemView = practiceTypeList.getChildAt(1);
			solo.clickOnView(itemView);
			
			// Scrolls to the top after opening the result so the not-joined label and the review
			// tab are on screen.
			solo.scrollToTop();
			
			solo.waitForText("未参与", 1, 15000);
			assertTrue(solo.searchText("未参与", true));
			
			// The review tab is opened while still logged out, to check that the leave-a-review
			// entry is shown to such a user.
			View pingjiaTv1 = solo.getCurrentActivity().findViewById(R.id.pingjia);
			assertNotNull(pingjiaTv1);
			solo.clickOnView(pingjiaTv1);
			
			solo.waitForText("我要评价", 1, 15000);
			assertTrue(solo.searchText("我要评价", true));
			
			logger.info("点击我要评价");
			// Tapping the review entry by text while logged out; the flow then continues with the
			// buy button on the same screen.
			solo.clickOnText("我要评价");
			
			logger.info("以下操作为注册一个新用户，然后回到这个页面");
			
			//点击购买
			View buyBtn = solo.getCurrentActivity().findViewById(R.id.enter);
			assertNotNull(buyBtn);
			solo.clickOnView(buyBtn);
			logger.info("用户未登录，提示要登录");
			
			solo.waitForText("新用户注册", 1, 10000);
			assertTrue(solo.searchText("新用户注册", true));
			
			View registerV = solo.getCurrentActivity().findViewById(R.id.register);
			assertNotNull(registerV);
			solo.clickOnView(registerV);//点击注册新用户
			logger.info("注册一个新用户");
			
			
			solo.waitForText("注册大洋通行证", 1, 10000);
			assertTrue(solo.searchText("注册大洋通行证", true));
			
			EditText regUsr = (EditText) solo.getCurrentActivity().findViewById(R.id.regUsr);
			EditText regPwd = (EditText) solo.getCurrentActivity().findViewById(R.id.regPwd);
			
			assertNotNull(regUsr);
			assertNotNull(regPwd);
			solo.enterText(regUsr, "134"+generateNumber());
			solo.enterText(regPwd, "123456");
			
			View registerUsr = solo.getCurrentActivity().findViewById(R.id.registerUsr);
			assertNotNull(registerUsr);
			solo.clickOnView(registerUsr);//点击注册按钮
			logger.info("注册一个新用户完成");

			// The longest wait in the file, up to 90 s, for the learning page's back label after
			// registering.
			solo.waitForText("返回", 1, 90000);
			assertTrue(solo.searchText("返回", true));
			
			logger.info("从课程学习页面返回到详情页");
			View rela_exit = solo.getCurrentActivity().findViewById(R.id.rela_exit);
			assertNotNull(rela_exit);
			solo.clickOnView(rela_exit);
			
			solo.waitForText("课程详情", 1, 15000);
			assertTrue(solo.searchText("课程详情", true));
			
			// Back on course details, scrolls to the top again so the review tab is visible before
			// it is fetched.
			solo.scrollToTop();
			//评价
			View pingjiaTv2 = solo.getCurrentActivity().findViewById(R.id.pingjia);
			assertNotNull(pingjiaTv2);
			solo.clickOnView(pingjiaTv2);
			
			solo.waitForText("我要评价", 1, 15000);
			assertTrue(solo.searchText("我要评价", true));

			logger.info("点击我要评价");
			// This time the review entry is tapped through its view id, which opens the course
			// review screen.
			View wantComment2 = solo.getCurrentActivity().findViewById(R.id.comment_input_start_aty);
			assertNotNull(wantComment2);
			solo.clickOnView(wantComment2);
			
			solo.waitForText("课程评价", 1, 15000);
			assertTrue(solo.searchText("课程评价", true));
			
			logger.info("测试内容为空时给相应提示");
			View sub_comment = solo.getCurrentActivity().findViewById(R.id.sub_comment);
			assertNotNull(sub_comment);
			// Submits with the review text still empty, to trigger the app's empty-content prompt;
			// the prompt itself is not asserted.
			solo.clickOnView(sub_comment);
			
			EditText comment_content = (EditText) solo.getCurrentActivity().findViewById(R.id.comment_content);
			assertNotNull(comment_content);
			// The timestamp makes the review text unique, so the final search matches only this
			// run's review.
			String comm_text = "评价内容"+System.currentTimeMillis();
			solo.enterText(comment_content, comm_text);
			
			View sub_comment2 = solo.getCurrentActivity().findViewById(R.id.sub_comment);
			assertNotNull(sub_comment2);
			solo.clickOnView(sub_comment2);
			
			// Both the success message and the review text itself must become visible within 15 s
			// each.
			solo.waitForText("评价成功", 1, 15000);
			assertTrue(solo.searchText("评价成功", true));
			solo.waitForText(comm_text, 1, 15000);
			assertTrue(solo.searchText(comm_text, true));
		}
	
		//辅助生成8位数字
		public static String generateNumber(){
			// Builds an eight-character string of distinct decimal digits by partially shuffling 0
			// to 9: each step draws from the digits not yet used. A leading 0 can occur, so the
			// result is always eight characters but may read as a shorter number.
			String no = "";
			// Pool of the ten digits; the first canBeUsed entries are always the ones still
			// available.
			int defaultNums[] = new int[10];// 存放包含0-9的int数组
			for (int i = 0; i < defaultNums.length; i++) {
				defaultNums[i] = i;
			}

			// 随机打乱这些数字
			Random random = new Random();
			// Number of digits to draw; it cannot exceed the ten in the pool, or nextInt would be
			// called with zero and throw.
			int col = 8;
			int nums[] = new int[col];// 存放结果
			int canBeUsed = 10;// 剩余可选的数字个数
			// 从defaultNums中随机选择一位，然后与末尾一位互换，这样保证了所选的数字不会重复
			for (int i = 0; i < nums.length; i++) {
				// Picks a random slot among the remaining canBeUsed digits; for example with
				// canBeUsed 10 and index 3 it takes digit 3.
				int index = random.nextInt(canBeUsed);
				nums[i] = defaultNums[index];
				// Moving the drawn digit to the end of the live range and then shrinking the range
				// excludes it from later draws: in the example, swap(3, 9) puts 9 at slot 3 and 3
				// at slot 9, and with canBeUsed now 9 the next draw sees 0 to 2, 9 and 4 to 8.
				swap(index, canBeUsed - 1, defaultNums);
				canBeUsed--;
			}
			// nums holds eight entries, so this branch is the one taken; digits are appended in
			// draw order, each giving exactly one character.
			if(nums.length>0){
				for(int i =0;i<nums.length;i++){
					no =no+nums[i];
				}
				return no;
			}
			
			return no;
		}
		/**
		 * Swaps two entries of the array in place; generateNumber uses it to move a drawn digit
		 * out of the live part of the pool.
		 */
		private static void swap(int i, int j, int[] nums) {
			int temp = nums[i];
			nums[i] = nums[j];
			nums[j] = temp;
		}
		//辅助生成8位数字
		public static String generateNumber2(){
			// Another way to build eight distinct digits: each slot is drawn independently, and a
			// draw that repeats an earlier slot is thrown away by stepping i back, so that slot is
			// drawn again.
			String no = "";
			int[] num = new int[8];
			for (int i = 0; i < 8; i++) {
				// A new Random is created for every draw, rejected ones included.
				num[i] = new Random().nextInt(10);
				int c = num[i];
				for (int j = 0; j < i; j++) {
					if (num[j] == c) {
						// Decrementing i cancels the loop's i++ so the same slot is redrawn; for
						// the last slot, with seven digits already taken, a draw is kept with
						// probability 3 in 10, so retries grow toward the end.
						i--;
						break;
					}
				}
			}
			// num holds eight entries, so the digits are joined in slot order into an
			// eight-character string.
			if(num.length>0){
				for(int i =0;i<num.length;i++){
					no =no+num[i];
				}
				return no;
			}
			return no;
		}

}
