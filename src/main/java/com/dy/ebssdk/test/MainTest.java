/*
 * Drives one full practice run through EbsMainActivity with Robotium: log in, open a paper, answer
 * several single-choice, multiple-choice and true/false questions by their option text, submit,
 * then page through the analysis. The stored Dysso token is deleted in both setUp and tearDown, so
 * each run starts at the login screen and leaves no session behind. The fixed sleeps give the
 * pager and network time to settle between steps.
 */
package com.dy.ebssdk.test;

import android.test.ActivityInstrumentationTestCase2;
import android.util.Log;

import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.sso.util.Dysso;
import com.robotium.solo.Solo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Title: MainTest
 * Description: 一次完整练习判定主方法里面为全部测试流程
 */
public class MainTest extends ActivityInstrumentationTestCase2<EbsMainActivity> {

    private Solo solo; //测试机器人
    private Logger logger = LoggerFactory.getLogger(MainTest.class);

    /**
     * 测试构造
     */
    public MainTest() {
        super(EbsMainActivity.class);
    }

    /**
     * 开始初始化
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        logger.info("开始初始化");
        Dysso.createInstance(getActivity()).deleteToken();
        solo = new Solo(getInstrumentation(), getActivity());
    }

    /**
     * 测试完成后
     */
    @Override
    public void tearDown() throws Exception {
        Dysso.createInstance(getActivity()).deleteToken();
        solo.finishOpenedActivities();
        ((EbsMainActivity) getActivity()).finish();
        Log.i("AAAAA", "tearDown ---------");
        super.tearDown();
    }

    /**
     * 真实做题流程
     * @throws Exception
     */
    public void testDoExam() throws Exception {

        // 登录
        solo.enterText(0, "tester@example.com");
        solo.enterText(1, "PASSWORD");
        solo.clickOnText("登录");
        // Waits up to 10 seconds for one match; the assert then fails the test if login did not
        // succeed.
        solo.waitForText("登录成功", 1, 10000L);
        assertTrue(solo.searchText("登录成功", true));

        // Proceeds once the app logs that the paper request succeeded, or after 20 seconds.
        solo.waitForLogMessage("请求试卷成功",20000);
        solo.clickInList(1);

        solo.sleep(1000);

        solo.clickOnText("实物因素");

        solo.sleep(2000);

        //----- 单选题
        solo.clickOnText("估价对象状况为现在");

        solo.sleep(2000);
        // Each swipe on choiceViewPager moves one question forward, so the clicks that follow
        // depend on the paper's question order and option texts.
        solo.scrollViewToSide(solo.getView("choiceViewPager"), Solo.RIGHT);


        solo.sleep(2000);
        solo.clickOnText("组织制定本单位安全生产规章制度和操作规程");

        solo.sleep(2000);

        solo.scrollViewToSide(solo.getView("choiceViewPager"), Solo.RIGHT);
        //----- 多选
        solo.clickOnText("地方标准");

        solo.sleep(2000);

        solo.scrollViewToSide(solo.getView("choiceViewPager"), Solo.RIGHT);

        solo.scrollViewToSide(solo.getView("choiceViewPager"), Solo.RIGHT);
        solo.clickOnText("对");

        //----- 判断
        solo.scrollViewToSide(solo.getView("choiceViewPager"), Solo.RIGHT);
        solo.sleep(2000);
        solo.clickOnText("对");

        solo.clickOnText("提交试卷并查看解析");

        solo.waitForText("呵呵呵呵", 1, 15000L);
        assertTrue(solo.searchText("呵呵呵呵", true));

        //----- 翻看解析
        for (int i = 0; i < 10; i++) {
            solo.scrollViewToSide(solo.getView("choiceViewPager"), Solo.RIGHT); //执行循环操作
        }

    }

}
