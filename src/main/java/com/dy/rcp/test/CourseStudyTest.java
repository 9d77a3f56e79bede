/*
 * Robotium instrumentation tests that drive the app from MainActivity through its course study
 * flow. They search for a fixed course, open its detail page and directory while logged out or not
 * enrolled, log in, join the course, and then exercise picture viewing, video playback and the
 * chapter directory popup on the course content screen. setUp deletes the stored SSO token and
 * builds one Solo over the launched MainActivity, so each test begins logged out; tearDown deletes
 * the token again and closes every opened activity. The tests are built from the public helpers
 * below, and the web-content helpers cast the current activity to CourseContentActivity, so they
 * only work while that screen is in front.
 */
package com.dy.rcp.test;

import android.app.Activity;
import android.os.SystemClock;
import android.test.ActivityInstrumentationTestCase2;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.activity.CourseContentActivity;
import com.dy.rcp.activity.MainActivity;
import com.dy.rcp.activity.PhotoViewPagerActivity;
import com.dy.rcp.activity.SearchActivity;
import com.dy.rcpsdk.R;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.util.Dysso;
import com.robotium.solo.Solo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CourseStudyTest extends ActivityInstrumentationTestCase2<MainActivity> {
	private Logger logger = LoggerFactory.getLogger(CourseStudyTest.class);
	/**
	 * Created in setUp after getActivity() has launched MainActivity; every helper drives the UI
	 * through this one instance.
	 */
	private Solo solo;
	private Dysso sso;
	/**
	 * Keyword passed to searchCourse by all three tests. The search result at list row 1 is
	 * expected to be a course the test account has not joined.
	 */
	private String CN = "学习页测试";

	public CourseStudyTest() {
		// Binds the test case to MainActivity, which getActivity() launches on its first call.
		super(MainActivity.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		logger.info("开始测试课程学习页相关");
		sso = Dysso.createInstance(getActivity());
		// Removing the token here makes each test start from the logged-out state, whatever the
		// previous test left behind.
		Dysso.createInstance(getActivity()).deleteToken();
		// Built after getActivity() so Solo tracks the already launched MainActivity as its
		// starting activity.
		solo = new Solo(getInstrumentation(), getActivity());
	}

	@Override
	public void tearDown() throws Exception {
		// 先执行注销步骤
		Dysso.createInstance(getActivity()).deleteToken();
		// Closes every activity the test opened before finishing MainActivity itself, so the next
		// test's getActivity() starts fresh.
		solo.finishOpenedActivities();
		((MainActivity) this.getActivity()).finish();
		logger.info("结束课程学习页测试");
		super.tearDown();
	}

	/**
	 * 
	 * 未登录时搜索课程，点击参与课程后应跳转至登录页
	 * 
	 * @throws Exception
	 */

	public void test1NoLoginAndSearch() throws Exception {
		// No login happens first, so pressing the join button on the detail page must redirect to
		// the login screen.
		searchCourse(CN);
		logger.info("点击进入详情面，需要确保课程是未参与状态才进入下一步操作");
		// If the course turns out to be already joined, the helper only shows a toast and returns,
		// and the join button below is then pressed on the detail page as it stands.
		clickCourseList_Directory_Charpter_Many_NoJoin();
		View eBtn = solo.getCurrentActivity().findViewById(
				R.id.join_course_btn);
		solo.clickOnView(eBtn);
		// waitForActivity returns false on timeout instead of failing, so assertCurrentActivity is
		// the real check.
		solo.waitForActivity(LoginActivity.class);
		solo.assertCurrentActivity("Expected LoginActivity activity",
				"LoginActivity");
	}

	/**
	 * 
	 * 进入主页，切换至课程页，登录后进入课程学习页
	 * 
	 * @throws Exception
	 */
	public void test2LoginNoJoin() throws Exception {
		// Same path as test1, but logged in first, so pressing the join button enrolls the account
		// and the directory rows then open content instead of the "not joined" prompt.
		loginFromFragmentCourse();
		searchCourse(CN);
		clickCourseList_Directory_Charpter_Many_NoJoin();
		View eBtn = solo.getCurrentActivity().findViewById(
				R.id.join_course_btn);
		solo.clickOnView(eBtn);
		solo.scrollToTop();
		ListView dirList = (ListView) solo.getCurrentActivity().findViewById(
				R.id.directoryListView);
		// Waits up to 2000 ms for the directory list, scrolling if needed to bring it into view.
		solo.waitForView(dirList, 2000, true);
		solo.scrollListToLine(dirList, 0);

		// getChildAt counts the currently laid-out rows, not adapter positions, so the row clicked
		// depends on where scrollListToLine leaves the list.
		View itemView1 = dirList.getChildAt(0);
		logger.info("点击目录的ITEM1");
		solo.clickOnView(itemView1);
		solo.waitForActivity(CourseContentActivity.class);
		// The text 动态 is used as the marker that CourseContentActivity has loaded, with a 10
		// second wait.
		solo.waitForText("动态", 1, 10 * 1000);
		solo.waitForDialogToClose();
		assertTrue(solo.searchText("动态", true));
		// Going back returns to the detail page, so the same dirList reference is used for the
		// next rows (2, 4 and then 1).
		solo.goBack();

		solo.scrollListToLine(dirList, 2);
		View itemView2 = dirList.getChildAt(2);
		logger.info("点击目录的ITEM2");
		solo.clickOnView(itemView2);
		solo.waitForActivity(CourseContentActivity.class);
		solo.waitForText("动态", 1, 10 * 1000);
		solo.waitForDialogToClose();
		assertTrue(solo.searchText("动态", true));
		solo.goBack();

		solo.scrollListToLine(dirList, 4);
		View itemView3 = dirList.getChildAt(4);
		logger.info("点击目录的ITEM2");
		solo.clickOnView(itemView3);
		solo.waitForActivity(CourseContentActivity.class);
		solo.waitForText("动态", 1, 10 * 1000);
		solo.waitForDialogToClose();
		assertTrue(solo.searchText("动态", true));
		solo.goBack();

		solo.scrollListToLine(dirList, 1);
		View itemView4 = dirList.getChildAt(1);
		logger.info("点击目录的ITEM2");
		solo.clickOnView(itemView4);
		solo.waitForActivity(CourseContentActivity.class);
		solo.waitForText("动态", 1, 10 * 1000);
		solo.waitForDialogToClose();
		assertTrue(solo.searchText("动态", true));
	}

	/**
	 * 课程学习测试 
	 * 1.登陆 
	 * 2.5课程学习未参与状态：参与课程 
	 * 
	 * @throws Throwable
	 */
	public void test3CourseStudy() throws Throwable {
		loginFromFragmentCourse();

		// 让我的课程列表显示正在学习列表，为空调用searchCourse来搜索此课程
		boolean hasCourse = solo.waitForView(R.id.courseHasbuyListView, 1,
				10 * 1000);
		// waitForView(id, 1, 10 s) returns false if the enrolled-course list never shows up. In
		// that case the course is searched and joined, and the test returns to MainActivity so the
		// list can show it.
		if (!hasCourse) {
			searchCourse(CN);
			clickCourseList_Directory_Charpter_Many_NoJoin();
			View eBtn = solo.getCurrentActivity().findViewById(
					R.id.join_course_btn);
			solo.clickOnView(eBtn);
			solo.sleep(2000);
			solo.goBackToActivity("MainActivity");
		}
		// isFromSearch false selects the enrolled-course list (courseHasbuyListView) instead of
		// the search results.
		clickCourseListItem(1, false);
		solo.waitForActivity(CourseContentActivity.class, 5000);
		// 判断是否为课程学习页，还是未参与页
		solo.waitForText("动态");
		solo.waitForDialogToClose();
		solo.scrollToBottom();
		solo.scrollToTop();
		solo.scrollToBottom();
		// 点击目录项，会弹出该目录下的课程，点击课程，进入课程学习页
		solo.sleep(1000);
		// Order matters: every following helper casts the current activity to
		// CourseContentActivity, so each earlier helper has to end back on that screen or the cast
		// throws ClassCastException.
		clickCoStudyDirectoryPopExpSpace_Item();
		solo.sleep(1000);
		clickWebOnePhoto();
		solo.sleep(1000);
		clickWebDoc();
		solo.sleep(1000);
		clickWebVideo();

	}

	/**
	 * Opens a video through the activity's own clickWebVideo and works its controls: full screen,
	 * play/pause twice, exit full screen, progress bar moves and surface taps. It then reopens the
	 * video, picks the second chapter in the directory popup, and closes the video.
	 */
	public void clickWebVideo() throws Throwable {
		CourseContentActivity cca = (CourseContentActivity) solo
				.getCurrentActivity();
		final CourseContentActivity tcca = cca;
		// runTestOnUiThread runs the call on the main thread, blocks until it finishes and
		// rethrows anything it throws, which is why this method declares Throwable.
		runTestOnUiThread(new Runnable() {

			@Override
			public void run() {
				tcca.clickWebVideo("http://video.example/study/media/cat.mp4");
			}
		});
		View view = solo.getCurrentActivity().findViewById(
				R.id.frame_dialog_video);
		solo.waitForView(view);
		// findViewById yields null when the dialog frame is absent, so this assertion, not the
		// wait, is what fails the test.
		assertNotNull(view);
		solo.sleep(4 * 1000);
		// 全屏
		View btn_full_screen = solo.getCurrentActivity().findViewById(
				R.id.btn_full_screen);
		assertNotNull(btn_full_screen);
		solo.clickOnView(btn_full_screen);
		solo.sleep(1 * 1000);
		// 暂停/播放视频
		View btn_play_pause = solo.getCurrentActivity().findViewById(
				R.id.btn_play_pause_video);
		assertNotNull(btn_play_pause);
		solo.clickOnView(btn_play_pause);
		solo.sleep(2 * 1000);
		btn_play_pause = solo.getCurrentActivity().findViewById(
				R.id.btn_play_pause_video);
		assertNotNull(btn_play_pause);
		// Second press on the same control, two seconds after the first, toggling playback back.
		solo.clickOnView(btn_play_pause);
		// 返回
		View btn_exit_full_screen = solo.getCurrentActivity().findViewById(
				R.id.iv_video_back);
		assertNotNull(btn_exit_full_screen);
		solo.clickOnView(btn_exit_full_screen);
		solo.sleep(1 * 1000 * 2);
		// 滚动到2
		solo.setProgressBar(0, 2);
		solo.sleep(1 * 1000 * 2);
		// 回到1
		solo.setProgressBar(0, 1);
		btn_play_pause = solo.getCurrentActivity().findViewById(
				R.id.btn_play_pause_video);
		assertNotNull(btn_play_pause);
		solo.clickOnView(btn_play_pause);
		View surfaceView = solo.getCurrentActivity().findViewById(
				R.id.sv_course_detail);
		solo.clickOnView(surfaceView);
		solo.sleep(1 * 1000);
		// Two taps on the surface one second apart.
		solo.clickOnView(surfaceView);
		// The current activity is read again before the second video call rather than reusing the
		// earlier cast.
		cca = (CourseContentActivity) solo.getCurrentActivity();
		final CourseContentActivity tcca2 = cca;
		runTestOnUiThread(new Runnable() {

			@Override
			public void run() {
				tcca2.clickWebVideo("http://video.example/study/media/cat.mp4");
			}
		});
		solo.sleep(2 * 1000);
		solo.scrollToTop();
		// 目录view
		View catalogView = solo.getCurrentActivity()
				.findViewById(R.id.rela_directory);
		solo.waitForView(catalogView);
		assertNotNull(catalogView);
		solo.clickOnView(catalogView);
		// 判断进入目录分类
		solo.waitForText("全部", 1, 15 * 1000);
		TextView tv_directory_content;
		// 获取目录列表
		ExpandableListView expListView = (ExpandableListView) solo
				.getView(R.id.chapter_section_explistview);
		// 等待所有view加载完成
		solo.waitForView(expListView, 1000, true);
		// 滚动到第二个chapter
		solo.scrollListToLine(expListView, 1);
		// 获取第二个chapter项
		View expItemView = expListView.getChildAt(1);
		assertNotNull(expItemView);
		tv_directory_content = (TextView) expItemView
				.findViewById(R.id.chapter_section);
		assertNotNull(tv_directory_content);
		solo.clickOnView(tv_directory_content);
		solo.sleep(1 * 1000 * 2);
		// 关闭
		View closeView = solo.getCurrentActivity().findViewById(
				R.id.iv_video_close);
		// Closes the video dialog that is still open behind the directory popup.
		solo.clickOnView(closeView);
		solo.sleep(1 * 1000 * 2);

	}

	/**
	 * 课本动态
	 * 
	 */
	public void clickWebDoc() {
		// Sends three picture URLs straight to clickPicture on the test thread. It then swipes the
		// pager right three times and left twice, and repeats tap pairs and swipes in landscape
		// and again in portrait before going back.
		CourseContentActivity cca = (CourseContentActivity) solo
				.getCurrentActivity();
		// 第一种情况多张图片的
		String[] photos2 = {
				"http://pic.nipic.com/2007-11-21/2007112119737517_2.jpg",
				"http://img.taopic.com/uploads/allimg/121016/235026-121016125949100.jpg",
				"http://pica.nipic.com/2007-10-05/200710531630730_2.jpg" };
		cca.clickPicture(photos2);
		solo.waitForActivity(PhotoViewPagerActivity.class);
		// 等待加载时间
		solo.sleep(1500);
		// 滚动测试
		solo.scrollToSide(Solo.RIGHT);
		solo.sleep(500);
		solo.scrollToSide(Solo.RIGHT);
		solo.sleep(500);
		solo.scrollToSide(Solo.RIGHT);
		solo.sleep(500);
		solo.scrollToSide(Solo.LEFT);
		solo.sleep(500);
		solo.scrollToSide(Solo.LEFT);
		solo.sleep(1000);
		// Captured once; after each orientation change, the photo view is looked up on this same
		// reference.
		PhotoViewPagerActivity ppa = (PhotoViewPagerActivity) solo
				.getCurrentActivity();
		// 测试横屏显示
		solo.setActivityOrientation(Solo.LANDSCAPE);
		View photoView = ppa.findViewById(R.id.photoview);
		// Two immediate clicks in a row land as a quick pair of taps; each pair is followed by a
		// one-second pause.
		solo.clickOnView(photoView, true);
		solo.clickOnView(photoView, true);
		solo.sleep(1000);
		solo.clickOnView(photoView, true);
		solo.clickOnView(photoView, true);
		solo.sleep(1000);
		solo.clickOnView(photoView, true);
		solo.clickOnView(photoView, true);
		solo.sleep(1000);
		// 滚动测试
		solo.scrollToSide(Solo.RIGHT);
		solo.sleep(500);
		solo.scrollToSide(Solo.RIGHT);
		solo.sleep(500);
		solo.scrollToSide(Solo.LEFT);
		solo.sleep(500);
		solo.scrollToSide(Solo.LEFT);
		solo.sleep(1000);
		// 测试竖屏显示
		solo.setActivityOrientation(Solo.PORTRAIT);
		photoView = ppa.findViewById(R.id.photoview);
		solo.clickOnView(photoView, true);
		solo.clickOnView(photoView, true);
		solo.sleep(1000);
		solo.clickOnView(photoView, true);
		solo.clickOnView(photoView, true);
		solo.sleep(1000);
		solo.clickOnView(photoView, true);
		solo.clickOnView(photoView, true);
		solo.sleep(1000);
		// Leaves PhotoViewPagerActivity so the next helper finds CourseContentActivity in front.
		solo.goBack();
	}

	/**
	 * 	课本动态
	 * 
	 */
	public void clickWebOnePhoto() {
		// Single-picture variant. The photo view is fetched once before the landscape switch and
		// reused after it, then back returns to the content screen.
		CourseContentActivity cca = (CourseContentActivity) solo
				.getCurrentActivity();
		// 第一种情况单张图片的
		String[] photos = {
				"http://s1.houdao.71dm.com/11884/10/01/09/142_10270602_e30a5cbe9765091.jpg" };
		cca.clickPicture(photos);
		solo.waitForActivity(PhotoViewPagerActivity.class);
		// 等待加载时间
		solo.sleep(1500);
		View photoView = solo.getCurrentActivity()
				.findViewById(R.id.photoview);
		assertNotNull(photoView);
		solo.clickOnView(photoView, true);
		solo.clickOnView(photoView, true);
		solo.sleep(1000);
		solo.clickOnView(photoView, true);
		solo.clickOnView(photoView, true);
		solo.sleep(1000);
		solo.clickOnView(photoView, true);
		solo.clickOnView(photoView, true);
		solo.setActivityOrientation(Solo.LANDSCAPE);
		solo.clickOnView(photoView, true);
		solo.clickOnView(photoView, true);
		solo.sleep(1000);
		solo.clickOnView(photoView, true);
		solo.clickOnView(photoView, true);
		solo.sleep(1000);
		solo.clickOnView(photoView, true);
		solo.clickOnView(photoView, true);
		solo.goBack();
	}

	/**
	 * 目录到空白处，与all的
	 * 
	 */
	public void clickCoStudyDirectoryPopExpSpace_Item() {

		// =============测试目录弹框的空白处与点击全部================
		// 目录view
		View catalogView = solo.getCurrentActivity()
				.findViewById(R.id.rela_directory);
		// Section one opens the directory popup, dismisses it by tapping the blank area, then
		// reopens it and dismisses it with the back key.
		solo.waitForView(catalogView);
		assertNotNull(catalogView);
		solo.clickOnView(catalogView);
		// 判断进入目录分类
		solo.waitForText("全部", 1, 15 * 1000);
		// R.id.space is the popup's blank area; tapping it is expected to close the popup, since
		// the next step reopens it from rela_directory.
		View spaceView = solo.getView(R.id.space);
		// 点击空白处
		solo.clickOnView(spaceView);
		// 再次打开目录
		catalogView = solo.getCurrentActivity()
				.findViewById(R.id.rela_directory);
		solo.waitForView(catalogView);
		solo.clickOnView(catalogView);
		// 判断进入目录分类
		solo.waitForText("全部", 1, 15 * 1000);
		// 模拟返回键
		solo.goBack();

		// =============测试目录点击无下属课程的目录====================courseDirectoryItem
		// 目录view
		catalogView = solo.getCurrentActivity().findViewById(
				R.id.rela_directory);
		solo.waitForView(catalogView);
		assertNotNull(catalogView);
		solo.clickOnView(catalogView);
		// 判断进入目录分类
		solo.waitForText("全部", 1, 15 * 1000);
		// 测试没有下属的目录
		TextView tv_directory_content;
		// 获取目录列表
		ExpandableListView expListView = (ExpandableListView) solo
				.getView(R.id.chapter_section_explistview);
		// 等待所有view加载完成
		solo.waitForView(expListView, 1000, true);
		// 滚动到第一个chapter
		solo.scrollListToLine(expListView, 0);
		// 获取第一个chapter项
		View expItemView = expListView.getChildAt(0);
		// Section two clicks the first chapter's title, which the existing comment describes as a
		// chapter with no sub-courses.
		assertNotNull(expItemView);
		tv_directory_content = (TextView) expItemView
				.findViewById(R.id.chapter_section);
		assertNotNull(tv_directory_content);
		solo.clickOnView(tv_directory_content);

		// ================模拟测试目录对底部的影响，虽好用每个目录的onClick都写了
		// 目录view
		catalogView = solo.getCurrentActivity().findViewById(
				R.id.rela_directory);
		solo.waitForView(catalogView);
		assertNotNull(catalogView);
		solo.clickOnView(catalogView);
		// 判断进入目录分类
		solo.waitForText("全部", 1, 15 * 1000);
		// 获取目录列表
		ExpandableListView expListView1 = (ExpandableListView) solo
				.getView(R.id.chapter_section_explistview);
		solo.waitForView(expListView1, 1000, true);
		// 滚动到第二个chapter
		solo.scrollListToLine(expListView1, 1);
		// 获取第二个chapter项
		expItemView = expListView1.getChildAt(1);
		assertNotNull(expItemView);
		// Section three presses the more icon of the second chapter three times, 500 ms apart, and
		// then once on the first chapter.
		ImageView iv_more = (ImageView) expItemView
				.findViewById(R.id.more_ico);
		assertNotNull(iv_more);
		solo.clickOnView(iv_more);
		solo.sleep(500);
		solo.clickOnView(iv_more);
		solo.sleep(500);
		solo.clickOnView(iv_more);
		solo.sleep(500);
		solo.scrollListToLine(expListView1, 0);
		expItemView = expListView1.getChildAt(0);
		assertNotNull(expItemView);
		iv_more = (ImageView) expItemView.findViewById(R.id.more_ico);
		assertNotNull(iv_more);
		solo.clickOnView(iv_more);
		// 返回到主页退出
		solo.goBack();
	}

	/**
	 * 
	 * 登录步骤
	 * 
	 */
	public void login() {
		// Expects the login screen to be showing. It fills both fields, submits, and waits up to
		// 40 seconds for the login-success message.
		logger.info("用户未登录，提示要登录");
		solo.waitForText("登录", 1, 10 * 1000);
		assertTrue(solo.searchText("登录", true));
		EditText user5 = (EditText) solo.getCurrentActivity().findViewById(
				R.id.usr);
		EditText pwd = (EditText) solo.getCurrentActivity().findViewById(
				R.id.pwd);
		// Both fields must exist, otherwise the current screen is not the login form.
		assertNotNull(user5);
		assertNotNull(pwd);
		solo.enterText(user5, "user5");
		solo.enterText(pwd, "PASSWORD_PLACEHOLDER");
		View loginView = solo.getCurrentActivity().findViewById(R.id.login);
		assertNotNull(loginView);
		solo.clickOnView(loginView);
		solo.waitForText("登录成功", 1, 40 * 1000);
		assertTrue(solo.searchText("登录成功", true));
	}

	/**
	 * 
	 * 主页切换至课程页面，然后登录
	 * 
	 */
	public void loginFromFragmentCourse() {
		// Waits for the home tab's 精选课程 text, then clicks the second view whose id name is
		// activity_main_imageview (index 1 in Solo's getView). While logged out, that tab shows
		// the register and login prompts, and clicking the login prompt hands off to login().
		solo.waitForText("精选课程", 1, 15 * 1000);
		assertTrue(solo.searchText("精选课程", true));
		View courseV = solo.getView("activity_main_imageview", 1);
		solo.clickOnView(courseV);
		// 未登录 点击课程加载页 判断是否跳转登录页面
		solo.waitForText("马上注册", 1, 15 * 1000);
		assertTrue(solo.searchText("马上注册", true));
		solo.waitForText("立即登录", 1, 15 * 1000);
		assertTrue(solo.searchText("立即登录", true));
		solo.clickOnText("立即登录");
		login();
	}

	/**
	 * 进行主页搜索课程方法
	 * 
	 */
	public void searchCourse(String course) {
		// The search button is looked up on the launched MainActivity, not the current one, so
		// callers run this while MainActivity is in front.
		View view = ((MainActivity) this.getActivity())
				.findViewById(R.id.searchImg_layout);
		solo.clickOnView(view);
		solo.waitForActivity(SearchActivity.class, 10000);
		solo.assertCurrentActivity("Expected SearchActivity activity",
				"SearchActivity");
		logger.info("点击搜索、搜索课程");
		// Fixed two-second pause that blocks the test thread before the search field is looked up.
		SystemClock.sleep(2000);
		EditText searchEdit = (EditText) solo.getCurrentActivity()
				.findViewById(R.id.search_edit);
		solo.waitForView(searchEdit);
		assertNotNull(searchEdit);
		solo.enterText(searchEdit, course);
		View sbtn = solo.getCurrentActivity().findViewById(
				R.id.search_icon_go);
		solo.clickOnView(sbtn);
		logger.info("等待网络返回搜索结果");
		// Two markers confirm results arrived: the 总共搜索到 result-count header and the 人在学习 text of
		// a result row, each with a 10 second wait.
		solo.waitForText("总共搜索到", 1, 10 * 1000);
		assertTrue(solo.searchText("总共搜索到", true));
		solo.waitForText("人在学习", 1, 10 * 1000);
		assertTrue(solo.searchText("人在学习", true));
	}

	/**
	 * 辅助方法，点击list的第几个item
	 * 
	 */
	public void clickCourseListItem(int itemNumber, boolean isFromSearch) {
		// Picks the search-result list or the enrolled-course list by the flag, scrolls to
		// itemNumber and clicks that laid-out child; a null child fails the assertion.
		Pull2RefreshListView practiceTypeList;
		if (isFromSearch) {
			practiceTypeList = (Pull2RefreshListView) solo
					.getCurrentActivity().findViewById(R.id.search_list);
		} else {
			// 我的课程的正在学习课程的list
			practiceTypeList = (Pull2RefreshListView) solo
					.getCurrentActivity().findViewById(
							R.id.courseHasbuyListView);
		}
		// Waits up to 10 seconds, scrolling as needed, before the null check on the list.
		solo.waitForView(practiceTypeList, 10 * 1000, true);
		assertNotNull(practiceTypeList);
		// 滚动到指定的item
		solo.scrollListToLine(practiceTypeList, itemNumber);
		View itemView = practiceTypeList.getChildAt(itemNumber);
		assertNotNull(itemView);
		solo.clickOnView(itemView);
	}

	/**
	 * 
	 * 点击搜索的第二个课程，判断是否未参与，点击目录的第一项和第三项，判断提示未参与
	 * 
	 */
	public void clickCourseList_Directory_Charpter_Many_NoJoin() {
		// Opens search result row 1 and expects it to show 未参与. Rows 0 and 2 of its directory
		// should then each show the 您还未参与该课程 prompt.
		clickCourseListItem(1, true);
		solo.scrollToTop();
		solo.waitForText("未参与", 1, 15 * 1000);
		boolean isJoin = solo.searchText("未参与");
		// 这里测试数据为没参与的课程，当数据有变化时，需要添加未参与的课程测试数据
		if (!isJoin) {
			final Activity current = solo.getCurrentActivity();
			// A Toast has to be shown on the main thread, hence runOnUiThread from the test
			// thread.
			current.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(current, "已经参与了该课程，测试数据有问题",
							Toast.LENGTH_LONG).show();
				}
			});
			return;
		} else {
			assertTrue(solo.searchText("未参与", true));
		}
		// 进入目录
		View directory = solo.getCurrentActivity()
				.findViewById(R.id.directory);
		assertNotNull(directory);
		solo.clickOnView(directory);
		// Waits up to 10 seconds for the directory chapter layout to appear after the directory
		// tab is pressed.
		solo.waitForView(R.id.cd_directory_chapter_main, 1, 10 * 1000);
		solo.scrollToTop();

		// 从详情页点击进入目录
		logger.info("从详情页点击进入目录");
		ListView dirList = (ListView) solo.getCurrentActivity().findViewById(
				R.id.directoryListView);
		solo.waitForView(dirList, 1000, true);
		solo.scrollListToLine(dirList, 0);
		View itemView1 = dirList.getChildAt(0);
		logger.info("点击目录的ITEM");
		solo.clickOnView(itemView1);
		solo.waitForText("您还未参与该课程", 1, 10 * 1000);

		assertTrue(solo.searchText("您还未参与该课程", true));
		solo.scrollListToLine(dirList, 2);
		View itemView2 = dirList.getChildAt(2);
		logger.info("点击目录的ITEM");
		solo.clickOnView(itemView2);
		solo.waitForText("您还未参与该课程", 1, 10 * 1000);
		assertTrue(solo.searchText("您还未参与该课程", true));

	}

}
