/*
 * Logs in through the UI, opens the study group screen, enters the 123-交流群 chat and closes it,
 * then uses a separate connection to call rc1.sms five times for group G-18278. Finally it checks
 * that a TextView reading 5 appears. waitac sits between these steps, polling the local message
 * store until that group holds exactly the expected number of messages, so the on-screen check
 * runs after the store has caught up.
 */
package com.dy.rcp.test;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.test.ActivityInstrumentationTestCase2;
import android.widget.TextView;

import com.dy.imsa.ImsApp;
import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.srv.ImSrv;
import com.dy.imsa.srv.cb.UsrLiCBack;
import com.dy.rcp.activity.MainActivity;
import com.dy.rcp.activity.StudyGroupActivity;
import com.robotium.solo.Solo;

import java.util.List;
import java.util.concurrent.TimeoutException;

import org.cny.jwf.im.c.RC;

public class StudyGroupActivityTest extends
		ActivityInstrumentationTestCase2<MainActivity> {
	private Solo solo;
	private Context ctx;

	private Instrumentation instrumentation;

	public StudyGroupActivityTest() {
		super(MainActivity.class);
	}

	protected void setUp() throws Exception {
		super.setUp();
		instrumentation = getInstrumentation();
		ctx = getInstrumentation().getContext();
		solo = new Solo(instrumentation, getActivity());
	}

	public void testStudyGroupCount() throws Throwable {
		Thread.sleep(2000);
		
		MslChatHelpStudyInfoAtyTest.login(ctx, solo, "demo_user", "123456");
		// 登录之后跳转到交流群
		Intent intent = new Intent(ctx, StudyGroupActivity.class);
		// ctx is the instrumentation context rather than an Activity, and Android requires
		// FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
		Thread.sleep(2000);
		solo.waitForText("123-交流群", 1, 15000);

		// 进入群聊
		TextView tv;
		// Repeats the lookup with no pause until a TextView for the group name is returned.
		do {
			tv = solo.getText("123-交流群");
		} while (tv == null);
		solo.clickOnView(tv);
		Thread.sleep(5000);
		solo.waitForText("123-交流群", 1, 15000);
		solo.getCurrentActivity().finish();

		// 向群里发送5条消息
		if (null != ImSrv.SRV) {
			ImSrv ims = ImSrv.SRV;
			UsrLiCBack ulc1 = ImsApp.login2(ims.getAnmli_api(), "", "");
			RC rc1 = new RC(ims.getHost(), ims.getPort());
			rc1.li("20", ulc1.token);

			String gr = "G-18278";
			for (int i = 1; i <= 5; i++) {
				rc1.sms(gr, 0, "ssdd->G->" + i);

			}
			waitac(ims, gr, 5);
		}

		// 返回的消息数是5
		Thread.sleep(2000);
		solo.waitForText("5", 1, 15000);
		TextView count = solo.getText("5");
		assertNotNull(count);

	}

	public static void checkUnRead() {

	}

	/** 等待群r的消息数达到c，最多30秒 */
	public static void waitac(ImSrv ims, String r, int c) {
		List<ImDbI.MsgG> mg = null;
		try {
			// Polls every 300 ms with l running 0, 300, …, 30000: 101 checks and about 30.3 s of
			// sleeping before giving up. Only an exact size match returns early, so a store that
			// already holds more than c messages runs to the timeout.
			for (long l = 0; l <= 30000; l += 300) {
				mg = ims.Db().listMsgGs(r);
				if (null != mg && mg.size() == c)
					return;
				Thread.sleep(300);
			}
			// Both the timeout and an interrupted sleep reach the caller wrapped in a
			// RuntimeException; the message holds the last size seen, or null if every listing
			// came back null.
			throw new TimeoutException("expect:" + c + ",but:" + (mg == null ? null : mg.size()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
