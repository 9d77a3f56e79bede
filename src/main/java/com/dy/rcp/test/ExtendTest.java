/*
 * Drives MainActivity through Robotium UI flows for a course app. It covers browsing a searched
 * course while logged out, registering and joining it, and posting a discussion that is then
 * checked from two different accounts. setUp deletes any stored token so each test starts logged
 * out, and tearDown deletes it again and closes every activity Solo opened. The tests chain the
 * shared steps pubSearch, which ends on the detail page of a search hit, and regUsr, which fills
 * the registration form. generateNumber supplies the eight distinct digits that make each
 * registered account name differ between runs.
 */
package com.dy.rcp.test;

import android.os.SystemClock;
import android.test.ActivityInstrumentationTestCase2;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.activity.MainActivity;
import com.dy.rcp.activity.SearchActivity;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.robotium.solo.Solo;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtendTest extends
        ActivityInstrumentationTestCase2<MainActivity> {
    /**
     * Robotium driver created in setUp for each test; every UI step below goes through it.
     */
    private Solo solo;
    private Logger logger = LoggerFactory
            .getLogger(ExtendTest.class);
    private Dysso sso;
    /**
     * Course title typed into the search box by pubSearch and testEx3; both expect the search to
     * return this course.
     */
    private String CN = "测试课程1433252475558";

    public ExtendTest() {
        // Binds the test case to MainActivity, which the first getActivity() call launches.
        super(MainActivity.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        logger.info("开始初始化");
        sso = Dysso.createInstance(getActivity());
        // Removes the saved login token so the test starts logged out; testEx1 and the start of
        // testEx3 rely on this to reach the login prompts.
        Dysso.createInstance(getActivity()).deleteToken();
        // Solo needs the activity, so getActivity() must launch it before this line.
        solo = new Solo(getInstrumentation(), getActivity());
    }

    @Override
    public void tearDown() throws Exception {
        // Tests that register or join leave a logged-in session; deleting the token here keeps
        // that session from carrying into the next test.
        Dysso.createInstance(getActivity()).deleteToken();
        // Closes all activities Solo saw, then MainActivity itself, before the base class releases
        // the activity.
        solo.finishOpenedActivities();
        ((MainActivity) getActivity()).finish();
        logger.info("结束一个测试");
        super.tearDown();
    }

    /**
     * description：学生端-选择课程（未参与-未登录）
     * 步骤：打开应用-点击课程列表进入课程详情页-查看课程描述基本信息-点击目录进入
     * 目录界面-点章节提示参与课程-点 加参与课程-跳到登录页-返回课程详情页-点击“我要评价”-提示登录 -交流区发表问
     * 答，笔记，讨论-提示登录
     */
    public void testEx1() throws Exception {
        logger.info("学生首页选择课程（未参与，未登录）=》点击课程列表进入课程详情页=》 查看课程描述基本信息=》点击目录进入"
                + "目录界面=》点章节提示参与课程=》 点击 加参与课程=》跳到登录页=》返回课程详情页=》我要评价=》提示登录=》交流区发表问"
                + "答，笔记，讨论=》提示登录");

        // pubSearch leaves the app on the course detail page, where the directory button lives.
        pubSearch();
        solo.scrollToTop();
        logger.info("从详情页点击进入目录");
        View didrBtn = solo.getCurrentActivity().findViewById(
                R.id.directory);
        assertNotNull(didrBtn);
        solo.clickOnView(didrBtn);
        // Waits up to 10 seconds for the chapter screen before looking up its list.
        solo.waitForView(R.id.cd_directory_chapter_main, 1, 10 * 1000);

        ListView dirList = (ListView) solo.getCurrentActivity().findViewById(
                R.id.directoryListView);
        // Waits at most 1000 ms for the list, scrolling if needed.
        solo.waitForView(dirList, 1000, true);

        solo.scrollListToLine(dirList, 1);
        // getChildAt counts only rows currently on screen, so index 1 is the second visible row
        // after the scroll; it is null if fewer than two rows are shown.
        View itemView2 = dirList.getChildAt(1);
        logger.info("点击目录的ITEM");

        solo.clickOnView(itemView2);
        // Opening a chapter of a course the user has not joined shows a not-joined notice with the
        // join button.
        solo.waitForText("您还未参与该课程", 1, 10 * 1000);
        assertTrue(solo.searchText("您还未参与该课程", true));
        View eBtn = solo.getCurrentActivity().findViewById(R.id.join_course_btn);
        solo.clickOnView(eBtn);
        logger.info("用户未登录，提示要登录");
        // Because setUp cleared the token, joining sends the user to the login page, recognised by
        // its registration link text.
        solo.waitForText("新用户注册", 1, 10 * 1000);
        assertTrue(solo.searchText("新用户注册", true));

        logger.info("返回课程详情页");
        // The first back press leaves the login page and the second leaves the directory,
        // returning to the detail page.
        solo.goBack();
        solo.goBack();
        logger.info("我要评价");
        solo.scrollToTop();
        View pingjiaTv1 = solo.getCurrentActivity().findViewById(
                R.id.pingjia);
        assertNotNull(pingjiaTv1);
        solo.clickOnView(pingjiaTv1);
        solo.waitForText("我要评价", 1, 15 * 1000);
        assertTrue(solo.searchText("我要评价", true));
        solo.clickOnText("我要评价");
        // Asking to review the course while logged out should show the please-log-in prompt.
        solo.waitForText("请先登录", 1, 15 * 1000);
        assertTrue(solo.searchText("请先登录", true));

        logger.info("点击左侧菜单");
        View menuImg1 = solo.getCurrentActivity().findViewById(R.id.menuImg);
        assertNotNull(menuImg1);
        solo.clickOnView(menuImg1);
        solo.waitForText("课程讨论", 1, 15 * 1000);
        assertTrue(solo.searchText("课程讨论", true));
        logger.info("点击左侧菜单第一项");
        // Robotium's clickInList is 1-based, so this opens the first menu entry, the course
        // discussion area.
        solo.clickInList(1);
        logger.info("进入之后返回");

        solo.waitForText("讨论", 1, 10 * 1000);
        assertTrue(solo.searchText("讨论", true));

        // 讨论下面的大＋
        logger.info("讨论提示登录");
        // tab_rb_5 opens a chooser offering discussion, Q&A and note; choosing one while logged
        // out only shows the login prompt, so each of the three blocks reopens the chooser.
        View addNewTBtn = solo.getCurrentActivity().findViewById(
                R.id.tab_rb_5);
        assertNotNull(addNewTBtn);
        solo.clickOnView(addNewTBtn);
        solo.waitForDialogToOpen();
        // Fixed pause so the chooser has rendered before its text is searched.
        solo.sleep(2000);
        solo.waitForText("讨论", 1, 15 * 1000);
        assertTrue(solo.searchText("讨论", true));
        solo.clickOnText("讨论");
        solo.waitForText("请先登录", 1, 15 * 1000);
        assertTrue(solo.searchText("请先登录", true));

        logger.info("问答提示登录");
        View addNewTBtn2 = solo.getCurrentActivity().findViewById(
                R.id.tab_rb_5);
        assertNotNull(addNewTBtn2);
        solo.clickOnView(addNewTBtn2);
        solo.waitForDialogToOpen();
        solo.sleep(2000);
        solo.waitForText("问答", 1, 15 * 1000);
        assertTrue(solo.searchText("问答", true));
        solo.clickOnText("问答");
        solo.waitForText("请先登录", 1, 15 * 1000);
        assertTrue(solo.searchText("请先登录", true));

        logger.info("笔记提示登录");
        View addNewTBtn3 = solo.getCurrentActivity().findViewById(
                R.id.tab_rb_5);
        assertNotNull(addNewTBtn3);
        solo.clickOnView(addNewTBtn3);
        solo.waitForDialogToOpen();
        solo.sleep(2000);

        solo.waitForText("笔记", 1, 15 * 1000);
        assertTrue(solo.searchText("笔记", true));
        solo.clickOnText("笔记");
        solo.waitForText("请先登录", 1, 15 * 1000);
        assertTrue(solo.searchText("请先登录", true));

    }

    /**
     * description：学习首页选择课程（未参与-已登录）
     * 步骤：点击课程列表进入课程详情页-查看课程描述基本信息-点击目录进入目录界面-点章节提示参与
     * 课程-点击加参与课程-进入课程内容面
     */
    public void testEx2() throws Exception {
        logger.info("学习首页选择课程（未参与，已登录）"
                + "点击课程列表进入课程详情页=》查看课程描述基本信息=》点击 目录进入目录界面=》点章节提示参与课程=》点击加参与课程=》进入课程内容面");

        logger.info("跳去我的课程");
        // The featured-courses text marks the main page as loaded.
        solo.waitForText("精选课程", 1, 15 * 1000);
        assertTrue(solo.searchText("精选课程", true));
        // Takes the match at index 1 among views with this resource name; the steps after it show
        // it leads to the login/register entrance.
        View courseV = solo.getView("activity_main_imageview", 1);
        solo.clickOnView(courseV);
        solo.waitForText("马上注册", 1, 15 * 1000);
        assertTrue(solo.searchText("马上注册", true));
        solo.waitForText("立即登录", 1, 15 * 1000);
        assertTrue(solo.searchText("立即登录", true));

        solo.clickOnText("马上注册");
        logger.info("注册一个新用户购买题库");
        solo.waitForText("注册大洋通行证", 1, 10 * 1000);
        assertTrue(solo.searchText("注册大洋通行证", true));
        EditText regUsr = (EditText) solo.getCurrentActivity().findViewById(
                R.id.regUsr);
        EditText regPwd = (EditText) solo.getCurrentActivity().findViewById(
                R.id.regPwd);
        assertNotNull(regUsr);
        assertNotNull(regPwd);
        // Account name is "134" plus eight distinct random digits, e.g. "134" + "52817093" gives
        // "13452817093", so repeated runs rarely clash with an existing account.
        solo.enterText(regUsr, "134" + generateNumber());
        solo.enterText(regPwd, "123456");

        View registerUsr = solo.getCurrentActivity().findViewById(
                R.id.registerUsr);
        assertNotNull(registerUsr);
        solo.clickOnView(registerUsr);
        // Registration goes over the network, hence the 40-second wait.
        solo.waitForText("注册成功", 1, 40 * 1000);
        assertTrue(solo.searchText("注册成功", true));
        // After registering, the user lands logged in with no joined courses, which confirms the
        // logged-in state before searching.
        solo.waitForText("当前你还没参与任何课程", 1, 30 * 1000);
        assertTrue(solo.searchText("当前你还没参与任何课程", true));

        pubSearch();
        solo.scrollToTop();
        logger.info("从详情页点击进入目录");
        View didrBtn = solo.getCurrentActivity().findViewById(
                R.id.directory);
        assertNotNull(didrBtn);
        solo.clickOnView(didrBtn);
        solo.waitForView(R.id.cd_directory_chapter_main, 1, 10 * 1000);

        ListView dirList = (ListView) solo.getCurrentActivity().findViewById(
                R.id.directoryListView);
        solo.waitForView(dirList, 1000, true);

        solo.scrollListToLine(dirList, 1);
        View itemView2 = dirList.getChildAt(1);
        logger.info("点击目录的ITEM");

        solo.clickOnView(itemView2);
        solo.waitForText("您还未参与该课程", 1, 10 * 1000);
        assertTrue(solo.searchText("您还未参与该课程", true));
        View eBtn = solo.getCurrentActivity().findViewById(R.id.join_course_btn);
        // Now logged in, the join button joins directly and the enter-course text appears instead
        // of the login page.
        solo.clickOnView(eBtn);
        solo.waitForText("进入课程", 1, 10 * 1000);
        assertTrue(solo.searchText("进入课程", true));
        // The list is looked up again from the current activity, because the screen now shows the
        // joined course.
        ListView dirList2 = (ListView) solo.getCurrentActivity().findViewById(
                R.id.directoryListView);
        solo.waitForView(dirList2, 1000, true);

        solo.scrollListToLine(dirList2, 1);
        View itemView3 = dirList2.getChildAt(1);
        logger.info("点击目录的ITEM");

        solo.clickOnView(itemView3);
        // The course content page is recognised by its directory and activity tabs.
        solo.waitForText("目录", 1, 20 * 1000);
        assertTrue(solo.searchText("目录", true));
        solo.waitForText("动态", 1, 20 * 1000);
        assertTrue(solo.searchText("动态", true));
    }

    /**
     * description：新用户登录=》参与同样课程=》动态=》发布讨论，问答，笔记=》点所有人=》能分别
     * 查看到所有讨论，问答，笔记=》点我的=》只能看到我发的评论，问答，笔记=》返回课程详情页
     * =》发布评价=》发布成功=》可以看到其它用户发布的评价
     */
    public void testEx3() throws Exception {
        logger.info("新用户登录=》参与同样课程=》动态=》发布讨论，问答，笔记=》点所有人=》能分别 查看到所有讨论，问答，笔记"
                + "=》点我的=》只能看到我发的评论，问答，笔记=》返回课程详情页=》发布评价=》发布成功=》可以看到其它用户发布的评价");

        // Same steps as pubSearch, except that it waits for the total-results text instead of the
        // learner-count text.
        View view = ((MainActivity) getActivity()).findViewById(R.id.searchImg_layout);
        solo.clickOnView(view);
        solo.waitForActivity(SearchActivity.class);
        solo.assertCurrentActivity("Expected SearchActivity activity",
                "SearchActivity");
        logger.info("点击搜索、搜索课程");
        SystemClock.sleep(2000);

        EditText searchEdit = (EditText) solo.getCurrentActivity()
                .findViewById(R.id.search_edit);
        solo.waitForView(searchEdit);
        assertNotNull(searchEdit);

        solo.enterText(searchEdit, CN);

        View sbtn = solo.getCurrentActivity().findViewById(
                R.id.search_icon_go);
        solo.clickOnView(sbtn);
        logger.info("等待网络返回搜索结果");

        solo.waitForText("总共搜索到", 1, 10 * 1000);
        assertTrue(solo.searchText("总共搜索到", true));

        logger.info("点击进入详情面，需要确保课程是未参与状态才进入下一步操作");
        Pull2RefreshListView practiceTypeList = (Pull2RefreshListView) solo
                .getCurrentActivity().findViewById(R.id.search_list);

        solo.waitForView(practiceTypeList, 1000, true);
        solo.scrollListToLine(practiceTypeList, 1);
        View itemView = practiceTypeList.getChildAt(1);
        solo.clickOnView(itemView);

        solo.scrollToTop();

        // The course must show as not joined, so the enter button below leads to the login page.
        solo.waitForText("未参与", 1, 15 * 1000);
        assertTrue(solo.searchText("未参与", true));

        View buyBtn = solo.getCurrentActivity().findViewById(R.id.enter);
        assertNotNull(buyBtn);
        solo.clickOnView(buyBtn);

        logger.info("用户未登录，提示要登录");

        // Registers the first user; the app then continues to the course learning page, which has
        // a back control.
        regUsr();
        logger.info("注册一个新用户完成");

        solo.waitForText("返回", 1, 15 * 1000);
        assertTrue(solo.searchText("返回", true));
        logger.info("从课程学习页面返回到详情页");
        View rela_exit = solo.getCurrentActivity().findViewById(
                R.id.rela_exit);
        assertNotNull(rela_exit);
        // rela_exit leaves the learning page; the review text marks the detail page.
        solo.clickOnView(rela_exit);
        logger.info("从课程学习页面判断标志。。。要有评价");
        solo.waitForText("评价", 1, 15 * 1000);

        assertTrue(solo.searchText("评价", true));
        logger.info("点击左侧菜单");

        View menuImg = solo.getCurrentActivity().findViewById(R.id.menuImg);
        assertNotNull(menuImg);
        solo.clickOnView(menuImg);
        solo.waitForText("课程讨论", 1, 15 * 1000);
        assertTrue(solo.searchText("课程讨论", true));
        logger.info("点击左侧菜单第一项");
        solo.clickInList(1);
        logger.info("进入之后返回");

        solo.waitForText("讨论", 1, 10 * 1000);
        assertTrue(solo.searchText("讨论", true));

        logger.info("以上是购买一间课程以及进入到讨论这个界面");

        logger.info("正式开始本个测试");

        View addNewTBtn = solo.getCurrentActivity().findViewById(
                R.id.tab_rb_5);
        assertNotNull(addNewTBtn);
        solo.clickOnView(addNewTBtn);

        solo.waitForDialogToOpen();
        solo.sleep(1000);
        solo.waitForText("讨论", 1, 15 * 1000);
        assertTrue(solo.searchText("讨论", true));

        solo.clickOnText("讨论");
        solo.waitForText("发讨论", 1, 15 * 1000);
        assertTrue(solo.searchText("发讨论", true));

        EditText send_ask_activity_discuss_sendTitle = (EditText) solo.getCurrentActivity().findViewById(R.id.send_ask_activity_discuss_sendTitle);
        assertNotNull(send_ask_activity_discuss_sendTitle);

        // The current time in milliseconds makes this post's title unique, so later searches match
        // only this run's post.
        String text = "testing--" + System.currentTimeMillis();
        solo.enterText(send_ask_activity_discuss_sendTitle, text);

        EditText sendContent = (EditText) solo.getCurrentActivity().findViewById(R.id.send_ask_activity_discuss_sendContent);
        assertNotNull(sendContent);
        solo.enterText(sendContent, "tesing content");

        View discussTag = solo.getCurrentActivity().findViewById(R.id.send_ask_activity_discuss_tag);
        assertNotNull(discussTag);
        solo.clickOnView(discussTag);
        solo.waitForText("编辑标签", 1, 15 * 1000);
        assertTrue(solo.searchText("编辑标签", true));

        // Types into the first EditText on screen, which here is the tag editor's field.
        solo.enterText(0, "tagtag");

        View editTagSave = solo.getCurrentActivity().findViewById(R.id.edit_tag_save);
        assertNotNull(editTagSave);
        solo.clickOnView(editTagSave);
        solo.waitForText("发讨论", 1, 15 * 1000);
        assertTrue(solo.searchText("发讨论", true));

        View publish = solo.getCurrentActivity().findViewById(R.id.publish_titlebar_publish_text);
        assertNotNull(publish);
        solo.clickOnView(publish);
        solo.waitForText("发送成功", 1, 15 * 1000);
        assertTrue(solo.searchText("发送成功", true));

        logger.info("退出去，重新进入");
        // Back from the discussion list returns to the detail page, recognised again by the review
        // text.
        solo.goBack();

        solo.waitForText("评价", 1, 15 * 1000);

        assertTrue(solo.searchText("评价", true));
        logger.info("点击左侧菜单");

        View menuImg2 = solo.getCurrentActivity().findViewById(R.id.menuImg);
        assertNotNull(menuImg2);
        solo.clickOnView(menuImg2);
        solo.waitForText("课程讨论", 1, 15 * 1000);
        assertTrue(solo.searchText("课程讨论", true));
        logger.info("点击左侧菜单第一项");
        solo.clickInList(1);
        logger.info("进入之后返回");

        solo.waitForText("讨论", 1, 10 * 1000);
        assertTrue(solo.searchText("讨论", true));

        // The new post must show in the default list of everyone's posts.
        solo.waitForText(text, 1, 20 * 1000);
        assertTrue(solo.searchText(text, true));

        // The mine tab filters to the current user's posts, and the author must still see it
        // there.
        solo.clickOnText("我的");
        solo.waitForText(text, 1, 20 * 1000);
        assertTrue(solo.searchText(text, true));

        solo.goBack();
        solo.goBack();

        logger.info("注销上一个用户");
        // Logs the first user out with no callback so the next registration creates a second,
        // separate user.
        Dysso.createInstance(solo.getCurrentActivity()).logout(null);

        pubSearch();
        solo.scrollToTop();

        // The second user has not joined the course yet, so entering again leads to the login
        // page.
        solo.waitForText("未参与", 1, 20 * 1000);
        assertTrue(solo.searchText("未参与", true));
        View buyBtn2 = solo.getCurrentActivity().findViewById(R.id.enter);
        assertNotNull(buyBtn2);
        solo.clickOnView(buyBtn2);
        regUsr();

        // After regUsr the app joins and opens the course content page.
        solo.waitForText("目录", 1, 10 * 1000);
        assertTrue(solo.searchText("目录", true));
        solo.waitForText("动态", 1, 10 * 1000);
        assertTrue(solo.searchText("动态", true));

        solo.goBack();

        solo.waitForText("评价", 1, 15 * 1000);

        assertTrue(solo.searchText("评价", true));
        logger.info("点击左侧菜单");

        View menuImg3 = solo.getCurrentActivity().findViewById(R.id.menuImg);
        assertNotNull(menuImg3);
        solo.clickOnView(menuImg3);
        solo.waitForText("课程讨论", 1, 15 * 1000);
        assertTrue(solo.searchText("课程讨论", true));
        logger.info("点击左侧菜单第一项");
        solo.clickInList(1);
        logger.info("进入之后返回");

        solo.waitForText("讨论", 1, 10 * 1000);
        assertTrue(solo.searchText("讨论", true));

        solo.waitForText(text, 1, 20 * 1000);
        // The second user must see the first user's post in the list of everyone's posts.
        assertTrue(solo.searchText(text, true));

        solo.clickOnText("我的");
        solo.waitForText(text, 1, 10 * 1000);
        // Under the mine tab the second user must not see it, since another account wrote it.
        assertFalse(solo.searchText(text, true));

        // Pause at the end before tearDown closes the activities.
        solo.sleep(2000);

    }

    /**
     * 用户未登录（出现的界面）
     */
    public void regUsr() {
        logger.info("用户未登录，提示要登录");
        solo.waitForText("新用户注册", 1, 10 * 1000);
        assertTrue(solo.searchText("新用户注册", true));
        // The caller must already have led the app to the login page; this button opens the
        // registration form.
        View registerV = solo.getCurrentActivity().findViewById(R.id.register);
        assertNotNull(registerV);
        solo.clickOnView(registerV);
        logger.info("注册一个新用户");
        solo.waitForText("注册大洋通行证", 1, 10 * 1000);
        assertTrue(solo.searchText("注册大洋通行证", true));
        EditText regUsr = (EditText) solo.getCurrentActivity().findViewById(
                R.id.regUsr);
        EditText regPwd = (EditText) solo.getCurrentActivity().findViewById(
                R.id.regPwd);
        assertNotNull(regUsr);
        assertNotNull(regPwd);
        // Same 11-character account name scheme as testEx2, with the fixed password "123456".
        solo.enterText(regUsr, "134" + generateNumber());
        solo.enterText(regPwd, "123456");

        View registerUsr = solo.getCurrentActivity().findViewById(
                R.id.registerUsr);
        assertNotNull(registerUsr);
        // Does not wait for registration to finish; callers wait for the screen that follows.
        solo.clickOnView(registerUsr);
        logger.info("注册一个新用户完成");
    }

    /**
     * 搜索测试课程并进入搜索结果的详情页
     */
    public void pubSearch() {
        View view = ((MainActivity) getActivity()).findViewById(R.id.searchImg_layout);
        solo.clickOnView(view);
        solo.waitForActivity(SearchActivity.class);
        solo.assertCurrentActivity("Expected SearchActivity activity", "SearchActivity");
        logger.info("点击搜索、搜索课程");
        // Fixed two-second pause before looking up the search box.
        SystemClock.sleep(2000);

        EditText searchEdit = (EditText) solo.getCurrentActivity().findViewById(R.id.search_edit);
        solo.waitForView(searchEdit);
        assertNotNull(searchEdit);

        solo.enterText(searchEdit, CN);

        View sbtn = solo.getCurrentActivity().findViewById(R.id.search_icon_go);
        solo.clickOnView(sbtn);
        logger.info("等待网络返回搜索结果");

        // Result rows carry a learner-count text, so its presence means the network results have
        // arrived.
        solo.waitForText("人在学习", 1, 10 * 1000);
        assertTrue(solo.searchText("人在学习", true));
        logger.info("点击进入详情面，需要确保题库是未参与状态才进入下一步操作");
        Pull2RefreshListView practiceTypeList = (Pull2RefreshListView) solo
                .getCurrentActivity().findViewById(R.id.search_list);

        // Waits at most 1000 ms for the result list, scrolling if needed.
        solo.waitForView(practiceTypeList, 1000, true);

        solo.scrollListToLine(practiceTypeList, 1);

        // Second visible row of the results, asserted non-null so a short result list fails here
        // instead of at the click.
        View itemView = practiceTypeList.getChildAt(1);
        assertNotNull(itemView);
        solo.clickOnView(itemView);
    }

    /**
     * 生成随机的n个不重复数字串
     */
    public static String generateNumber() {
        // Digits are joined as text, so a leading 0 is kept: a pick starting with 0 gives "0…" as
        // the first character.
        String no = "";
        // 0~9,作为原始数组
        int[] defaultNums = new int[10];
        for (int i = 0; i < defaultNums.length; i++) {
            defaultNums[i] = i;
        }

        // 用于保存最终数据
        int[] nums = new int[LENGTH];
        Random random = new Random();
        // 最大范围
        int canBeUsed = 10;
        // 将选中数放到尾部并交换
        for (int i = 0; i < nums.length; i++) {
            // Partial Fisher–Yates shuffle: it picks among the first canBeUsed entries, records
            // the pick, swaps it to the end of that range and shrinks the range, so no digit can
            // repeat. For example, index 3 records 3, the swap gives [0,1,2,9,4,5,6,7,8,3], and
            // the next pick covers indices 0..8 only.
            int index = random.nextInt(canBeUsed);
            nums[i] = defaultNums[index];

            swap(index, canBeUsed - 1, defaultNums);
            canBeUsed--;
        }
        // 拼接最终结果
        if (nums.length > 0) {
            for (int i = 0; i < nums.length; i++) {
                no += nums[i];
            }
        }
        return no;
    }

    /**
     * generateNumber reads this length; it must stay at most 10, since the eleventh pick would
     * call nextInt(0), which throws IllegalArgumentException.
     */
    private static final int LENGTH = 8;

    /**
     * Exchanges two entries in place; i and j may be equal, which leaves the array unchanged.
     */
    private static void swap(int i, int j, int[] nums) {
        int temp = nums[i];
        nums[i] = nums[j];
        nums[j] = temp;
    }

    /**
     * 生成8位不重复的随机数字串，重复时重新生成当前位
     */
    public static String generateNumber2() {
        String no = "";
        int[] num = new int[8];
        // Rejection sampling: when the new digit equals an earlier one, i-- cancels the loop's i++
        // and the same slot is drawn again. For example, num[0]=4 and then a draw of 4 for slot 1
        // matches j=0, so slot 1 is redrawn; the eighth slot accepts only 3 of the 10 possible
        // digits.
        for (int i = 0; i < 8; i++) {
            num[i] = new Random().nextInt(10);
            int c = num[i];
            for (int j = 0; j < i; j++) {
                if (num[j] == c) {
                    i--;
                    break;
                }
            }
        }
        if (num.length > 0) {
            for (int i = 0; i < num.length; i++) {
                no += num[i];
            }
        }
        return no;
    }
}
