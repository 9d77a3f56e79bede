/*
 * Runs Robotium UI tests against MainActivity; both tests search for a fixed question bank by
 * name, open its detail page and check the texts shown. setUp deletes the stored SSO token, so
 * each test starts logged out. testPool1 stays logged out, while testPool2 registers a new account
 * before joining the bank and sending a chat message. Each step waits 10 to 20 seconds for an
 * expected text, so results depend on network replies and on the server state of the bank.
 */
package com.dy.rcp.test;

import android.os.SystemClock;
import android.test.ActivityInstrumentationTestCase2;
import android.view.View;
import android.widget.EditText;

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

public class APoolTest extends ActivityInstrumentationTestCase2<MainActivity> {
	private Solo solo;
	private Logger logger = LoggerFactory.getLogger(APoolTest.class);
	private Dysso sso;
	/**
	 * Exact name typed into the search box; the flows expect this bank among the results.
	 */
	private String CN = "测试题库1433251766341";
	private static final int LENGTH = 8; // 自动生成8位数

	public APoolTest() {
		super(MainActivity.class);

	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		logger.info("开始初始化");
		// Deleting the token before Solo starts makes each test begin anonymous.
		sso = Dysso.createInstance(getActivity());
		Dysso.createInstance(getActivity()).deleteToken();
		solo = new Solo(getInstrumentation(), getActivity());
	}

	@Override
	public void tearDown() throws Exception {
		// The token is removed before activities are finished, so the next test cannot inherit a
		// login.
		Dysso.createInstance(getActivity()).deleteToken();
		solo.finishOpenedActivities();
		((MainActivity) getActivity()).finish();
		logger.info("结束一个测试");
		super.tearDown();

	}

	public void testPool1() throws Exception {
		logger.info(
				"开始学生首页选择题库（未参与）=>进入题库详情页=>查看基本信息=>评价=》发表评价未登录提示登录=》已登录提示参与=》交流区=》发表动态未登录提示登录=》已登录提示参与=》返回=》点击题目进入题目界面=>点试卷查看题库内试卷数目=》点击加参与该题库=>用户未登录，则跳到登录页面=>用户已登录提示参与按钮消失测试");
		// 发表评论
		pubSearch();

		solo.scrollToTop();
		// Waits up to 15 s for at least one match; the assertion then fails if the text never
		// appeared.
		solo.waitForText("未参与", 1, 15000);
		assertTrue(solo.searchText("未参与", true));
		solo.scrollToBottom();
		solo.scrollToTop();
		solo.clickOnText("评价");
		solo.waitForText("我要评价", 1, 15000); // 发表评论功能
		assertTrue(solo.searchText("我要评价", true));
		logger.info("点击我要评价");
		solo.clickOnText("我要评价");
		logger.info("发表评价未登录提示登录=");
		// No assertion follows; the wait only gives the login prompt time to appear.
		solo.waitForText("请先登录", 1, 15000);

		// 点进考题界面
		logger.info("去试卷列表 ---》用户未登录，则跳到登录页面");
		View qb_test = solo.getCurrentActivity().findViewById(R.id.qb_test);
		assertNotNull(qb_test);
		solo.clickOnView(qb_test);
		solo.waitForText("参与该题库", 1, 15000);
		assertTrue(solo.searchText("参与该题库", true));
		solo.clickOnText("参与该题库");

		logger.info("退回去登录==>start");
		// Three back steps: after the first two the detail page must still show, after the third
		// the 精选课程 text.
		solo.goBack();
		solo.waitForText("题库详情", 1, 15000);
		assertTrue(solo.searchText("题库详情", true));

		// 返回测试
		View backImg2 = solo.getCurrentActivity().findViewById(R.id.backImg);
		assertNotNull(backImg2);
		solo.clickOnView(backImg2); // 返回按钮
		solo.waitForText("题库详情", 1, 15000);
		assertTrue(solo.searchText("题库详情", true));

		View backImg3 = solo.getCurrentActivity().findViewById(R.id.backImg);
		assertNotNull(backImg3);
		solo.clickOnView(backImg3); // 返回按钮
		solo.waitForText("精选课程", 1, 15000);
		assertTrue(solo.searchText("精选课程", true));
		logger.info("退回去登录==>end");

	}

	/**
	 * 用户登录->详情页面 用户未参与->进入试卷列表->首次参与成功->进行答疑或交流->下次进入聊天按钮
	 * 返回->进入题库->查看基本信息
	 * ->评价(需要将带评价的账号切换到未加入用户状态)=》我要评价=》询问是否登录=》已登录提示参与->点试卷查看题库内试卷数目=》点击参与->成功=》进行答疑=》进入聊天界面
	 * 
	 * @throws Exception
	 */
	public void testPool2() throws Exception {
		logger.info("继续上一个测试");

		// Picks the second view with resource name activity_main_imageview, which leads to a page
		// with the register link.
		View courseV = solo.getView("activity_main_imageview", 1);
		solo.clickOnView(courseV);

		solo.waitForText("我的课程", 1, 15000);
		assertTrue(solo.searchText("我的课程", true));
		solo.clickOnText("马上注册");
		logger.info("注册一个新用户购买题库");
		/**
		 * 注册
		 */
		solo.waitForText("注册大洋通行证", 1, 10000);
		assertTrue(solo.searchText("注册大洋通行证", true));
		EditText regUsr = (EditText) solo.getCurrentActivity()
				.findViewById(R.id.regUsr);
		EditText regPwd = (EditText) solo.getCurrentActivity()
				.findViewById(R.id.regPwd);
		assertNotNull(regUsr);
		assertNotNull(regPwd);
		// 134 plus 8 distinct random digits gives an 11-digit number, e.g. 13452918736, so
		// repeated runs rarely reuse an account.
		solo.enterText(regUsr, "134" + generateNumber());
		solo.enterText(regPwd, "123456");
		View registerUsr = solo.getCurrentActivity().findViewById(
				R.id.registerUsr);
		assertNotNull(registerUsr);
		solo.clickOnView(registerUsr);
		/**
		 * 注册成功页面
		 */
		solo.waitForText("注册成功", 1, 10000);
		assertTrue(solo.searchText("注册成功", true));

		/**
		 * 进入，当前你还没参与任何课程
		 */
		solo.waitForText("当前你还没参与任何课程", 1, 20000); // 首页没参与试卷
		assertTrue(solo.searchText("当前你还没参与任何课程", true));

		// 发表评论
		pubSearch();

		solo.scrollToTop();
		solo.waitForText("题目", 1, 15000);
		assertTrue(solo.searchText("题目", true));
		solo.scrollToTop();
		solo.clickOnText("评价");
		solo.waitForText("我要评价", 1, 15000); // 点击评价按钮弹出窗
		assertTrue(solo.searchText("我要评价", true));
		logger.info("点击我要评价");
		solo.clickOnText("我要评价");// 点击我要评论，没参与题库不能评论
		logger.info("已登录提示还未参与题库");
		// A fixed pause replaces a text wait here, since this prompt is only logged, not asserted.
		solo.sleep(3000);

		/**
		 * 去试卷 ---》用户未参与，则提示去购买。
		 */
		View ptitle = solo.getCurrentActivity().findViewById(R.id.qb_title);
		assertNotNull(ptitle);
		solo.clickOnView(ptitle);

		solo.waitForText("题库详情", 1, 15000);
		assertTrue(solo.searchText("题库详情", true));
		/*
		 * 桌面状态为加入题库case
		 */
		solo.scrollToBottom();
		solo.waitForText("不能进行购买", 1, 15000);
		assertTrue(solo.searchText("不能进行购买", true));

		// 跳转到参与题库界面
		View qb_test2 = solo.getCurrentActivity().findViewById(R.id.qb_test);
		assertNotNull(qb_test2);
		solo.clickOnView(qb_test2);
		solo.waitForText("参与该题库", 1, 15000); // 桌面状态为加入题库case
		assertTrue(solo.searchText("参与该题库", true));
		solo.clickOnText("参与该题库");
		solo.waitForText("参与题库成功", 1, 15000); // 桌面状态为加入题库case
		assertTrue(solo.searchText("参与题库成功", true));
		// After joining, the join button text must be gone.
		assertFalse(solo.searchText("参与该题库", true));

		/**
		 * 答疑区进入判断
		 */
		solo.clickOnText("答疑");
		solo.waitForText("每人限制次数", 1, 15000);
		assertTrue(solo.searchText("每人限制次数", true));

		/*
		 * 交流区判断空白或者跳转到聊天页面
		 */

		logger.info("启动聊天 IM");
		solo.clickInList(1);
		solo.waitForActivity(MslChatAty.class, 10000);
		solo.sleep(1000);
		EditText msl_chat_input = (EditText) solo.getCurrentActivity()
				.findViewById(R.id.msl_chat_input);
		assertNotNull(msl_chat_input);
		solo.enterText(msl_chat_input, "kkkk");
		View sendBtn = solo.getCurrentActivity().findViewById(
				R.id.msl_chat_send);
		assertNotNull(sendBtn);
		solo.clickOnView(sendBtn);
		solo.goBack();

		logger.info("退出聊天IM ");

	}

	public void pubSearch() {
		// Opens search from the home screen, searches for CN and opens a result row; the current
		// screen must be MainActivity.
		View view = ((MainActivity) getActivity())
				.findViewById(R.id.searchImg_layout);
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
		View sbtn = solo.getCurrentActivity().findViewById(R.id.search_icon_go);
		solo.clickOnView(sbtn);

		logger.info("等待网络返回搜索结果");
		solo.waitForText("人在学习", 1, 10000);

		assertTrue(solo.searchText("人在学习", true));
		logger.info("点击进入详情面，需要确保题库是未参与状态才进入下一步操作");

		Pull2RefreshListView practiceTypeList = (Pull2RefreshListView) solo
				.getCurrentActivity().findViewById(R.id.search_list);
		solo.waitForView(practiceTypeList, 1000, true);
		solo.scrollListToLine(practiceTypeList, 1);
		// getChildAt(1) is the second child of the list currently on screen.
		View itemView = practiceTypeList.getChildAt(1);
		assertNotNull(itemView);
		solo.clickOnView(itemView);
	}

	/**
	 * 自动生成的手机号
	 * 
	 * @return
	 */
	public static String generateNumber() {
		// Draws LENGTH distinct digits by a partial Fisher–Yates shuffle: each pick comes from the
		// first canBeUsed slots and is then swapped to the end of that range and excluded. With
		// LENGTH 8, 2 of the 10 digits are left out.
		String no = ""; // 总共组成的数字
		// 定义后面八位随机产生的数字全集
		int[] defaultNums = new int[10];
		for (int i = 0; i < defaultNums.length; i++) {
			defaultNums[i] = i;
		}

		Random random = new Random();
		int[] nums = new int[LENGTH];
		int canBeUsed = 10; // 可以使用的数字的个数，并不是每次都是10个，因为canBeUsed
		// 会逐次逓减
		for (int i = 0; i < nums.length; i++) {
			// index stays below canBeUsed, which falls from 10 to 3 over the 8 draws, so it never
			// leaves defaultNums.
			int index = random.nextInt(canBeUsed); // 因为LENGTH的长度远小于数字全集，所以肯定不会发生数组越界
			nums[i] = defaultNums[index];
			// Example: index 4 with canBeUsed 10 takes digit 4 and swaps slots 4 and 9, keeping
			// digit 9 available; canBeUsed becomes 9.
			swap(index, canBeUsed - 1, defaultNums);
			canBeUsed--;
		}
		if (nums.length > 0) {
			for (int i = 0; i < nums.length; i++) {
				// Digits are appended as text, so a leading 0 is kept.
				no = no + nums[i];
			}
		}
		return no;
	}

	private static void swap(int i, int j, int[] nums) {
		int temp = nums[i];
		nums[i] = nums[j];
		nums[j] = temp;
	}

	public static String generateNumber2() {
		// Also yields 8 distinct digits, by rejection: a digit already drawn is discarded and the
		// same position is drawn again.
		String no = "";
		int[] num = new int[8];
		for (int i = 0; i < num.length; i++) {
			num[i] = new Random().nextInt(10);
			int c = num[i];
			for (int j = 0; j < i; j++) {// 不好的算法，最好的算法应该是 Fisher–Yates shuffle
				if (num[j] == c) {
					// Decrementing i makes the loop's increment repeat this slot.
					i--;
					break;
				}
			}
		}
		if (num.length > 0) {
			for (int i = 0; i < num.length; i++) {
				no = no + num[i];
			}
		}
		return no;
	}
}
