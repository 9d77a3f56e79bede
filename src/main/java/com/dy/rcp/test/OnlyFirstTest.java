/*
 * A single end-to-end Robotium scenario, run signed out: search for a fixed course name, open the
 * second result, join the course, register a new account, go back and open the discussion area.
 * Only when that area shows its empty-state text does the test post a discussion, like it, reply
 * in the detail screen, go back, open "查看更多" and like the post again, expecting "已赞过". setUp and
 * tearDown both delete the Dysso token, so every run starts and ends without a signed-in user.
 * pubSearch and regUsr are steps called from testOnly in that order.
 */
package com.dy.rcp.test;

import android.os.SystemClock;
import android.test.ActivityInstrumentationTestCase2;
import android.view.View;
import android.widget.EditText;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.activity.MainActivity;
import com.dy.rcp.activity.SearchActivity;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;
import com.robotium.solo.Solo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnlyFirstTest extends
        ActivityInstrumentationTestCase2<MainActivity> {

    private Solo solo;
    private Dysso sso;
    private Logger logger = LoggerFactory.getLogger(OnlyFirstTest.class);
    /**
     * The search term is "测试课程" followed by the decimal digits of the long literal. pubSearch
     * types it into the search box.
     */
    private String CN = "测试课程" + 1434081464663l;

    public OnlyFirstTest() {
        super(MainActivity.class);
    }

    /**
     * 启动前初始化
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        logger.info("开始初始化");
        sso = Dysso.createInstance(getActivity());
        //清除用户信息，设置为未登录状态
        Dysso.createInstance(getActivity()).deleteToken();
        // Solo is created after the token is deleted, so MainActivity is driven in the signed-out
        // state.
        solo = new Solo(getInstrumentation(), getActivity());
    }

    /**
     * 测试完成后清理，打印相关日志
     */
    @Override
    public void tearDown() throws Exception {
        // 清除用户信息，设置为未登录状态，这里相当于一个退出操作
        Dysso.createInstance(getActivity()).deleteToken();
        // Closes the screens that Solo tracked, then the launched MainActivity, before
        // super.tearDown.
        solo.finishOpenedActivities();
        ((MainActivity) getActivity()).finish();
        logger.info("结束一个测试");
        super.tearDown();
    }

    public void testOnly() throws Exception {

        logger.info("交流区（没有任何动态，快键发布讨论）=》点赞=》回复=》查看更多=》进入动态=》刚发布的讨论在动态中显示=》再次点赞=》提示不能点赞");
        //搜索页面，选择一个未参与的课程，进入课程列表，点击一个
        pubSearch();

        // Scrolls up so that the join state "未参与" and the "参与该课程" link can be found.
        solo.scrollToTop();

        //等待15秒，未参与状态出现
        solo.waitForText("未参与", 1, 15000);
        assertTrue(solo.searchText("未参与", true));

        //点击参与该课程
        solo.clickOnText("参与该课程");

        //注册新用户
        regUsr();


        //等待15秒，课程目录列表出现
        solo.waitForText("目录", 1, 15000);
        assertTrue(solo.searchText("目录", true));

        // Both "目录" and "动态" must appear before the test goes back to the course page.
        solo.waitForText("动态", 1, 15000);
        assertTrue(solo.searchText("动态", true));

        //点击返回
        android.view.View back = solo.getCurrentActivity().findViewById(R.id.rela_exit);
        assertNotNull(back);
        solo.clickOnView(back);

        solo.scrollToTop();

        //点击交流区
        solo.clickOnText("交流区");

        //等待25秒，当交流区没有动态的时候 有 交流区还没有任何内容 出现
        solo.waitForText("交流区还没有任何内容", 1, 25000);
        // When the discussion area already has content, this branch is skipped and the test ends
        // here with no further checks.
        if (solo.searchText("交流区还没有任何内容", true)) {
            solo.clickOnText("交流区还没有任何内容");
            //点击发布讨论
            solo.clickOnText("讨论");

            //等待15秒，讨论出现
            solo.waitForText("讨论", 1, 15000);
            // "讨论" is tapped a second time after waiting, once the compose choice has appeared.
            solo.clickOnText("讨论");

            //等待15秒，发讨论出现
            solo.waitForText("发讨论", 1, 15000);
            assertTrue(solo.searchText("发讨论", true));
            //定位标题
            android.widget.EditText title1 = (android.widget.EditText) solo.getCurrentActivity().findViewById(R.id.send_ask_activity_discuss_sendTitle);
            assertNotNull(title1);
            // The title carries the current milliseconds, for example "testing--" plus the time,
            // so the later search for it under "查看更多" matches this post.
            String title = "testing--" + System.currentTimeMillis();
            solo.enterText(title1, title);
            //定位内容
            android.widget.EditText content = (android.widget.EditText) solo.getCurrentActivity().findViewById(R.id.send_ask_activity_discuss_sendContent);
            assertNotNull(content);
            solo.enterText(content, "tesing content");

            //等待15秒，发讨论出现
            solo.waitForText("发讨论", 1, 15000);
            assertTrue(solo.searchText("发讨论", true));
            //点击发送
            android.view.View publish = solo.getCurrentActivity().findViewById(R.id.publish_titlebar_publish_text);
            assertNotNull(publish);
            solo.clickOnView(publish);

            //等待发送成功
            solo.waitForText("发送成功", 1, 15000);
            assertTrue(solo.searchText("发送成功", true));

            //滑动到底部
            solo.scrollToBottom();
            //点赞
            android.view.View fragment_cdy_index_loveCount_linear = solo.getView("fragment_cdy_index_loveCount_linear", 0);
            assertNotNull(fragment_cdy_index_loveCount_linear);
            solo.clickOnView(fragment_cdy_index_loveCount_linear);
            // Pauses so that the like request can finish before the reply control is tapped.
            solo.sleep(3000);
            //点击掉下评论按钮
            android.view.View fragment_cdy_index_replyCount_linear = solo.getView("fragment_cdy_index_replyCount_linear", 0);
            assertNotNull(fragment_cdy_index_replyCount_linear);
            solo.clickOnView(fragment_cdy_index_replyCount_linear);

            //点击评论进入
            android.view.View discuss_detail_activity_comment_layout = solo.getView("discuss_detail_activity_comment_layout", 0);
            assertNotNull(discuss_detail_activity_comment_layout);
            solo.clickOnView(discuss_detail_activity_comment_layout);

            //等待打开评论页面成功
            solo.waitForActivity("DiscussDetailActivity", 10000);

            //等待出现发表按钮
            solo.waitForText("发表", 1, 15000);
            assertTrue(solo.searchText("发表", true));

            //定位回复内容
            android.widget.EditText msg = (android.widget.EditText) solo.getCurrentActivity().findViewById(R.id.publish_msg_activity_edittext);
            assertNotNull(msg);
            // The timestamp keeps each reply's text distinct.
            String inputContent = "回复评论" + System.currentTimeMillis();
            solo.enterText(msg, inputContent);

            //定位发布按钮
            android.view.View publish_btn = solo.getCurrentActivity().findViewById(R.id.publish_titlebar_publish_text);
            assertNotNull(publish_btn);
            solo.clickOnView(publish_btn);
            //等待发送成功
            solo.waitForText("发送成功", 1, 15000);
            assertTrue(solo.searchText("发送成功", true));

            //点击返回按钮，回到交流区页面
            solo.goBack();
            //滑动到底部
            solo.scrollToBottom();
            //点击查看更多
            solo.clickOnText("查看更多");
            //等待显示刚才发布的问题
            solo.waitForText(title, 1, 15000);
            assertTrue(solo.searchText(title, true));

            //点击获得赞
            android.view.View fragment_cdy_index_discuss_loveCount_linear = solo.getView("fragment_cdy_index_discuss_loveCount_linear", 0);
            assertNotNull(fragment_cdy_index_discuss_loveCount_linear);
            solo.clickOnView(fragment_cdy_index_discuss_loveCount_linear);
            // The second tap repeats the like on the same post, and the app must then show "已赞过".
            solo.clickOnView(fragment_cdy_index_discuss_loveCount_linear);
            //提示点过赞了
            solo.waitForText("已赞过", 1, 15000);
            assertTrue(solo.searchText("已赞过", true));
        }
    }


    /**
     * Runs after joining while signed out. It expects the login screen's "新用户注册" entry, opens
     * registration and submits the account "134" + ExtendTest.generateNumber() with a fixed
     * password. It does not wait for the result; testOnly then waits for the course's "目录" text.
     */
    public void regUsr() {
        logger.info("用户未登录，提示要登录");


        //等待出现新用户注册
        solo.waitForText("新用户注册", 1, 10000);
        assertTrue(solo.searchText("新用户注册", true));
        //点击新用户注册
        View registerV = solo.getCurrentActivity().findViewById(R.id.register);
        assertNotNull(registerV);
        solo.clickOnView(registerV);
        logger.info("注册一个新用户");

        //等待出现新用户注册的文本
        solo.waitForText("注册示例通行证", 1, 10000);
        assertTrue(solo.searchText("注册示例通行证", true));

        // 获取帐号，密码输入框，并输入
        android.widget.EditText regUsr = (android.widget.EditText) solo.getCurrentActivity().findViewById(R.id.regUsr);
        android.widget.EditText regPwd = (android.widget.EditText) solo.getCurrentActivity().findViewById(R.id.regPwd);
        assertNotNull(regUsr);
        assertNotNull(regPwd);
        solo.enterText(regUsr, "134" + ExtendTest.generateNumber());
        solo.enterText(regPwd, "123456");

        // 开始注册
        android.view.View registerUsr = solo.getCurrentActivity().findViewById(R.id.registerUsr);
        assertNotNull(registerUsr);
        solo.clickOnView(registerUsr);
        logger.info("注册一个新用户完成");

    }


    public void pubSearch() {
        // The search icon is taken from the launched MainActivity, not from solo's current
        // activity.
        View view = ((MainActivity) getActivity()).findViewById(R.id.searchImg_layout);

        // 点击搜索
        solo.clickOnView(view);
        solo.waitForActivity(SearchActivity.class);
        solo.assertCurrentActivity("Expected SearchActivity activity", "SearchActivity");
        logger.info("点击搜索、搜索课程");

        // A fixed 2 s pause before the search field is looked up in SearchActivity.
        SystemClock.sleep(2000);

        EditText searchEdit = (EditText) solo.getCurrentActivity().findViewById(R.id.search_edit);
        solo.waitForView(searchEdit);
        assertNotNull(searchEdit);
        solo.enterText(searchEdit, CN);

        // 点击搜索按钮
        View sbtn = solo.getCurrentActivity().findViewById(R.id.search_icon_go);

        solo.clickOnView(sbtn);

        logger.info("等待网络返回搜索结果");

        // 等待列表出现
        solo.waitForText("人在学习", 1, 10000);
        // "人在学习" and "免费" appearing in the list are taken as proof that the results loaded.
        assertTrue(solo.searchText("人在学习", true));

        // 等待免费出现
        solo.waitForText("免费", 1, 10000);
        assertTrue(solo.searchText("免费", true));

        logger.info("点击进入详情面，需要确保题库是未参与状态才进入下一步操作");

        Pull2RefreshListView practiceTypeList = (Pull2RefreshListView) solo.getCurrentActivity().findViewById(R.id.search_list);
        solo.waitForView(practiceTypeList, 1000, true);
        solo.scrollListToLine(practiceTypeList, 1);

        // 点击列表中的一项
        View itemView = practiceTypeList.getChildAt(1);
        assertNotNull(itemView);
        solo.clickOnView(itemView);

    }

}
