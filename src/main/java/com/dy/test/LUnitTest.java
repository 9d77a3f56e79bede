/*
 * Drives the login screen through Robotium UI tests. Each test finds the username, password and
 * login views, types input, taps login, then waits up to ten seconds for a prompt text and asserts
 * it is visible. setUp runs before every test: it clears any stored token and builds a fresh Solo
 * driver bound to the launched activity. tearDown closes everything that test opened. The cases
 * cover a valid login, an empty password, an empty username, and usernames made of non-ASCII
 * letters or symbols, which expect error prompts.
 */
package com.dy.test;

import android.annotation.SuppressLint;
import android.test.ActivityInstrumentationTestCase2;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.dy.db.DataHelper;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.util.Dysso;
import com.dy.ssosdk.R;
import com.robotium.solo.Solo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Android单元测试
 */
public class LUnitTest extends ActivityInstrumentationTestCase2<LoginActivity> {
	private Dysso sso;
	private DataHelper dataHelper;
	private Logger logger = LoggerFactory.getLogger(LUnitTest.class);
	/**
	 * Robotium driver, rebuilt in every setUp for the current activity; tearDown depends on it to
	 * close screens.
	 */
	private Solo solo;

	@SuppressLint("NewApi")
	public LUnitTest() {
		// Binds the test case to LoginActivity; getActivity() launches that activity on its first
		// call in each test.
		super(LoginActivity.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		logger.info("开始初始化");
		// This first getActivity() call starts the login screen, so the activity already exists
		// when the token is removed just below.
		sso = Dysso.createInstance(this.getActivity());
		dataHelper = new DataHelper(this.getActivity());
		// 在测试之前，要删除掉之前的token值
		dataHelper.deleteToken();
		// Must come after getActivity() so Solo drives the same activity instance the tests look
		// up views in.
		solo = new Solo(this.getInstrumentation(), this.getActivity());
	}

	@Override
	public void tearDown() throws Exception {
		// Closes every activity opened during the test, including any screen reached after a
		// successful login, before the base tearDown runs.
		solo.finishOpenedActivities();
		((LoginActivity) this.getActivity()).finish();
		this.dataHelper = null;
		logger.info("结束一个测试");
		Log.i("AAAAA","tearDown ---------");
		// Called last so the base class releases the activity only after it has been finished
		// above.
		super.tearDown();
	}

	/**
	 * 正常登录
	 */
	public void testLS() throws Exception {
		logger.info("开始 正常登录");
		EditText mUsername = (EditText) ((LoginActivity) this.getActivity())
				.findViewById(R.id.usr);
		assertNotNull(mUsername);
		EditText mPassword = (EditText) ((LoginActivity) this.getActivity())
				.findViewById(R.id.pwd);
		assertNotNull(mPassword);

		solo.enterText(mUsername, "testing");
		solo.enterText(mPassword, "123");
		View login = (View) ((LoginActivity) this.getActivity())
				.findViewById(R.id.login);
		assertNotNull(login);

		solo.clickOnView(login);
		// Waits for at least one match, with a 10000 ms timeout; its boolean result is ignored, so
		// the assertion on the next line is what fails the test.
		solo.waitForText("登录成功", 1, 10000);
		// The second argument limits the search to visible views, so text still on a hidden screen
		// does not count.
		assertTrue(solo.searchText("登录成功", true));
		logger.info("结束 正常登录");
	}

	/**
	 * 输入为空，提示是否正确
	 */
	public void testLE1() throws Exception {
		Log.i("AAAAA","testLE1 ---------");
		logger.info("开始  输入为空，提示是否正确");
		EditText mUsername = (EditText) ((LoginActivity) this.getActivity())
				.findViewById(R.id.usr);
		assertNotNull(mUsername);
		EditText mPassword = (EditText) ((LoginActivity) this.getActivity())
				.findViewById(R.id.pwd);
		assertNotNull(mPassword);

		// Only the username is typed; the password field stays empty, which should produce the
		// empty-input prompt.
		solo.enterText(mUsername, "testing");
		View login = (View) ((LoginActivity) this.getActivity()).findViewById(R.id.login);
		assertNotNull(login);

		solo.clickOnView(login);
		solo.waitForText("账号或密码不能为空", 1, 10000);
		assertTrue(solo.searchText("账号或密码不能为空", true));
		logger.info("结束  输入为空，提示是否正确");
	}

	/**
	 * 输入一个，提示是否正确
	 */
	public void testLE2() throws Exception {
		logger.info("开始  输入一个，提示是否正确");

		EditText mUsername = (EditText) ((LoginActivity) this.getActivity())
				.findViewById(R.id.usr);
		assertNotNull(mUsername);
		EditText mPassword = (EditText) ((LoginActivity) this.getActivity())
				.findViewById(R.id.pwd);
		assertNotNull(mPassword);

		// Mirror of testLE1: only the password is filled and the username stays empty, expecting
		// the same prompt.
		solo.enterText(mPassword, "123");
		View login = (View) ((LoginActivity) this.getActivity()).findViewById(R.id.login);
		assertNotNull(login);
		
		solo.clickOnView(login);
		solo.waitForText("账号或密码不能为空", 1, 10000);
		assertTrue(solo.searchText("账号或密码不能为空", true));
		logger.info("结束  输入一个，提示是否正确");
	}

	/**
	 * 输入文字，提示是否正确
	 */
	public void testLE3() throws Exception {
		logger.info("开始  输入文字，提示是否正确");
		EditText mUsername = (EditText) ((LoginActivity) this.getActivity())
				.findViewById(R.id.usr);
		assertNotNull(mUsername);
		EditText mPassword = (EditText) ((LoginActivity) this.getActivity())
				.findViewById(R.id.pwd);
		assertNotNull(mPassword);
		
		// Both fields are non-empty here, so the expected prompt is the wrong-credentials one
		// rather than the empty-input one.
		solo.enterText(mUsername, "可是可是看");
		solo.enterText(mPassword, "123");
		View login = (View) ((LoginActivity) this.getActivity()).findViewById(R.id.login);
		assertNotNull(login);
		
		solo.clickOnView(login);
		solo.waitForText("用户名或密码错误", 1, 10000);
		assertTrue(solo.searchText("用户名或密码错误", true));
		logger.info("结束  输入文字，提示是否正确");
	}

	/**
	 * 错误字符（特殊符号，文字），提示是否正确
	 */
	public void testLE4() throws Exception {
		logger.info("开始  错误字符（特殊符号，文字），提示是否正确");
		EditText mUsername = (EditText) ((LoginActivity) this.getActivity())
				.findViewById(R.id.usr);
		assertNotNull(mUsername);
		EditText mPassword = (EditText) ((LoginActivity) this.getActivity())
				.findViewById(R.id.pwd);
		assertNotNull(mPassword);

		solo.enterText(mUsername, "@!@#$%^&");
		solo.enterText(mPassword, "123");
		View login = (View) ((LoginActivity) this.getActivity()).findViewById(R.id.login);
		assertNotNull(login);

		solo.clickOnView(login);
		solo.waitForText("用户名或密码错误", 1, 10000);
		assertTrue(solo.searchText("用户名或密码错误", true));
		logger.info("结束  错误字符（特殊符号，文字），提示是否正确");
	}

	/**
	 * 很长字段输入，是否有字段长度限制
	 */
	public void testLE5() throws Exception {
		logger.info("开始  很长字段输入，是否有字段长度限制=");
		EditText mUsername = (EditText) ((LoginActivity) this.getActivity())
				.findViewById(R.id.usr);
		assertNotNull(mUsername);
		EditText mPassword = (EditText) ((LoginActivity) this.getActivity())
				.findViewById(R.id.pwd);
		assertNotNull(mPassword);

		// A 39-character symbol string; the test expects the same wrong-credentials prompt as
		// testLE4 and does not read back what the field kept.
		solo.enterText(mUsername, "@!@#$%^&*()&^%$%UIO&^%$%^&*()(*&^%#$%^&");
		solo.enterText(mPassword, "123");
		View login = (View) ((LoginActivity) this.getActivity()).findViewById(R.id.login);
		assertNotNull(login);

		solo.clickOnView(login);
		solo.waitForText("用户名或密码错误", 1, 10000);
		assertTrue(solo.searchText("用户名或密码错误", true));
		logger.info("结束  很长字段输入，是否有字段长度限制=");
	}
}
