/*
 * Drives the registration screen through Robotium UI tests. Each test taps the email layout and
 * pauses 500 ms, then fills the email and password fields. It taps register, waits up to ten
 * seconds for a prompt and asserts that the prompt is visible. setUp clears any stored token and
 * builds a fresh Solo driver, and tearDown closes the opened activities. Email addresses in the
 * success and password tests start with eight distinct random digits from generateNumber, so
 * repeated runs are unlikely to reuse an address. generateNumber2 produces the same kind of string
 * by redrawing duplicates instead of shrinking a pool.
 */
package com.dy.test;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.test.ActivityInstrumentationTestCase2;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.dy.db.DataHelper;
import com.dy.sso.activity.RegisterActivity;
import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;
import com.robotium.solo.Solo;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Android单元测试
 */
public class RMTest extends ActivityInstrumentationTestCase2<RegisterActivity> {
	private Dysso sso;
	private DataHelper dataHelper;
	private Logger logger = LoggerFactory.getLogger(RMTest.class);
	private Solo solo;
	// 随机数的位数
	private static final int LENGTH = 8;

	@SuppressLint("NewApi")
	public RMTest() {
		// Binds the test case to RegisterActivity, which getActivity() launches on its first call
		// in each test.
		super(RegisterActivity.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		logger.info("开始初始化");
		sso = Dysso.createInstance(this.getActivity());
		dataHelper = new DataHelper(this.getActivity());
		// 在测试之前，要删除掉之前的token值
		dataHelper.deleteToken();
		// Built after getActivity() so Solo drives the activity that the tests look up views in.
		solo = new Solo(this.getInstrumentation(), this.getActivity());
	}

	@Override
	public void tearDown() throws Exception {
		// Closes every activity opened during the test, including any screen shown after
		// registering, before the base tearDown.
		solo.finishOpenedActivities();
		((RegisterActivity) this.getActivity()).finish();
		this.dataHelper = null;
		Log.i("AAAAA","tearDown ---------");
		logger.info("结束一个测试");
		super.tearDown();
	}

	/**
	 * 正常注册邮箱
	 */
	public void testRmS() throws Exception {
		logger.info("开始测试正常注册邮箱");

		EditText regUsr = (EditText) ((RegisterActivity) this.getActivity())
				.findViewById(R.id.regUsr_imail);
		EditText regPwd = (EditText) ((RegisterActivity) this.getActivity())
				.findViewById(R.id.regPwd_email);
		assertNotNull(regUsr);
		assertNotNull(regPwd);

		View mail = (View) ((RegisterActivity) this.getActivity())
				.findViewById(R.id.mail_layout);
		assertNotNull(mail);
		// Selects the email registration form before typing; the 500 ms sleep gives the view time
		// to switch before text is entered.
		solo.clickOnView(mail);
		SystemClock.sleep(500);

		// A result such as "40731968" followed by a domain gives a well-formed, likely-unused
		// address.
		solo.enterText(regUsr, generateNumber() + "@qqq.com");
		solo.enterText(regPwd, "123456");

		View registerUsr = (View) ((RegisterActivity) this.getActivity())
				.findViewById(R.id.registerUsr);
		assertNotNull(registerUsr);

		solo.clickOnView(registerUsr);

		// This fixed 2 s pause comes before the 10 s wait, so this test can take up to about 12 s
		// to reach its assertion.
		SystemClock.sleep(2000);

		solo.waitForText("注册成功", 1, 10000);
		assertTrue(solo.searchText("注册成功", true));

		logger.info("结束正常注册邮箱");
	}

	/**
	 * 邮箱格式错误
	 */
	public void testRmE1() throws Exception {
		logger.info("开始邮箱格式错误");

		EditText regUsr = (EditText) ((RegisterActivity) this.getActivity())
				.findViewById(R.id.regUsr_imail);
		EditText regPwd = (EditText) ((RegisterActivity) this.getActivity())
				.findViewById(R.id.regPwd_email);
		assertNotNull(regUsr);
		assertNotNull(regPwd);

		View mail = (View) ((RegisterActivity) this.getActivity())
				.findViewById(R.id.mail_layout);
		assertNotNull(mail);
		solo.clickOnView(mail);
		SystemClock.sleep(500);

		// Digits only, with no @ or domain, so the format prompt is expected.
		solo.enterText(regUsr, generateNumber());
		solo.enterText(regPwd, "123456");

		View registerUsr = (View) ((RegisterActivity) this.getActivity())
				.findViewById(R.id.registerUsr);
		assertNotNull(registerUsr);

		solo.clickOnView(registerUsr);

		solo.waitForText("邮箱格式错误，请重新输入", 1, 10000);
		assertTrue(solo.searchText("邮箱格式错误，请重新输入", true));

		logger.info("结束邮箱格式错误");
	}

	/**
	 * 邮箱格式错误2
	 */
	public void testRmE2() throws Exception {
		logger.info("开始邮箱格式错误2");

		EditText regUsr = (EditText) ((RegisterActivity) this.getActivity())
				.findViewById(R.id.regUsr_imail);
		EditText regPwd = (EditText) ((RegisterActivity) this.getActivity())
				.findViewById(R.id.regPwd_email);
		assertNotNull(regUsr);
		assertNotNull(regPwd);

		View mail = (View) ((RegisterActivity) this.getActivity())
				.findViewById(R.id.mail_layout);
		assertNotNull(mail);
		solo.clickOnView(mail);
		SystemClock.sleep(500);

		solo.enterText(regUsr,
				"dddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddddd@qq.com");
		solo.enterText(regPwd, "123456");

		View registerUsr = (View) ((RegisterActivity) this.getActivity())
				.findViewById(R.id.registerUsr);
		assertNotNull(registerUsr);

		solo.clickOnView(registerUsr);

		solo.waitForText("邮箱格式错误，请重新输入", 1, 10000);
		assertTrue(solo.searchText("邮箱格式错误，请重新输入", true));

		logger.info("结束邮箱格式错误2");
	}

	/**
	 * 密码长度
	 */
	public void testRmE3() throws Exception {
		logger.info("开始密码长度");

		EditText regUsr = (EditText) ((RegisterActivity) this.getActivity())
				.findViewById(R.id.regUsr_imail);
		EditText regPwd = (EditText) ((RegisterActivity) this.getActivity())
				.findViewById(R.id.regPwd_email);
		assertNotNull(regUsr);
		assertNotNull(regPwd);

		View mail = (View) ((RegisterActivity) this.getActivity())
				.findViewById(R.id.mail_layout);
		assertNotNull(mail);
		solo.clickOnView(mail);
		SystemClock.sleep(500);

		solo.enterText(regUsr, generateNumber() + "@qqq.com");
		// A two-character password is below the 6–16 range stated in the expected prompt.
		solo.enterText(regPwd, "12");

		View registerUsr = (View) ((RegisterActivity) this.getActivity())
				.findViewById(R.id.registerUsr);
		assertNotNull(registerUsr);

		solo.clickOnView(registerUsr);

		solo.waitForText("密码格式错误,请输入6-16位字符或数字", 1, 10000);
		assertTrue(solo.searchText("密码格式错误,请输入6-16位字符或数字", true));

		logger.info("结束密码长度");
	}

	/**
	 * 密码空
	 */
	public void testRmE4() throws Exception {
		logger.info("开始 密码空");

		EditText regUsr = (EditText) ((RegisterActivity) this.getActivity())
				.findViewById(R.id.regUsr_imail);
		EditText regPwd = (EditText) ((RegisterActivity) this.getActivity())
				.findViewById(R.id.regPwd_email);
		assertNotNull(regUsr);
		assertNotNull(regPwd);

		View mail = (View) ((RegisterActivity) this.getActivity())
				.findViewById(R.id.mail_layout);
		assertNotNull(mail);
		solo.clickOnView(mail);

		SystemClock.sleep(500);

		// The password field is left empty, which should give the missing-password prompt.
		solo.enterText(regUsr, generateNumber() + "@qqq.com");

		View registerUsr = (View) ((RegisterActivity) this.getActivity())
				.findViewById(R.id.registerUsr);
		assertNotNull(registerUsr);

		solo.clickOnView(registerUsr);

		solo.waitForText("请输入密码", 1, 10000);
		assertTrue(solo.searchText("请输入密码", true));

		logger.info("结束 密码空");
	}

	/**
	 * 随机八位数，各位数字不重复
	 */
	public static String generateNumber() {
		String no = "";
		// Pool of digits 0–9; the first canBeUsed entries are always the digits not yet drawn.
		int[] defaultNums = new int[10];
		for (int i = 0; i < defaultNums.length; i++) {
			defaultNums[i] = i;
		}
		Random random = new Random();
		int[] nums = new int[LENGTH];
		int canBeUsed = 10;
		// 确保不会出现重复
		for (int i = 0; i < nums.length; i++) {
			int index = random.nextInt(canBeUsed);
			nums[i] = defaultNums[index];
			// Moves the drawn digit past the end of the unused prefix. For example, drawing index
			// 3 from the full pool swaps 3 with 9, and canBeUsed drops to 9, so 3 can't be drawn
			// again.
			swap(index, canBeUsed - 1, defaultNums);
			canBeUsed--;
		}
		// Always true while LENGTH is positive.
		if (nums.length > 0) {
			for (int i = 0; i < nums.length; i++) {
				// Built as a string, so a leading 0 is kept and the result is always LENGTH
				// characters long.
				no = no + nums[i];
			}
		}
		return no;
	}

	/**
	 * 交换数组中的两个元素
	 */
	private static void swap(int i, int j, int[] nums) {
		// When i equals j, which happens when the last unused index is drawn, the array is left
		// unchanged.
		int temp = nums[i];
		nums[i] = nums[j];
		nums[j] = temp;
	}

	/**
	 * 随机八位数，方法二
	 */
	public static String generateNumber2() {
		String no = "";
		int num[] = new int[LENGTH];
		for (int i = 0; i < num.length; i++) {
			// Draws each digit with a new Random instance.
			num[i] = new Random().nextInt(10);
			int c = num[i];
			for (int j = 0; j < i; j++) {
				// 确保不会出现重复
				if (num[j] == c) {
					// On a duplicate, i is decremented so the loop's i++ redraws the same
					// position; the number of draws is not bounded, only the count of kept digits.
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
