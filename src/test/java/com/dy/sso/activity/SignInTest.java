/*
 * Exercises the sign-in flows of the course app and of a school app through their real screens,
 * checking the resulting token, user data, stored session, and what StandIns resolves for a token.
 * Before each test the static hook table and the login-screen flag are cleared, and most tests
 * then open the course app's My courses tab. Actions that can close screens run inside step, which
 * closes every controller that left STACK during the action so that lifecycle callbacks still run.
 * Tokens are expired by calling the sign-in server's logout directly.
 */
package com.dy.sso.activity;

import static host.Host.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dy.db.DataHelper;
import com.dy.db.UserInfo;
import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.imsa.util.AppUserData;
import com.dy.rcp.activity.CourseDetailExtendActivity;
import com.dy.rcp.activity.MainActivity;
import com.dy.sso.util.Dysso;
import com.talrolix.zzxy.LogActivity;
import com.talrolix.zzxy.WorkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandIns;

/** Sign-in SDK: login, register, logout, token check and expiry, through the apps' own screens. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String NO_LOGIN = "你还没有登录，登录后查看你参与的课程";

    /** A new process: none of the hooks and login-screen state that earlier tests' screens left in static fields. */
    @Before
    public void freshProcess() throws Exception {
        // Hooks keeps its table in a private static field, HS; clearing it through reflection
        // removes hooks registered by earlier tests' screens, which would otherwise still run.
        java.lang.reflect.Field hs = org.cny.jwf.hook.Hooks.class.getDeclaredField("HS");
        hs.setAccessible(true);
        ((java.util.Map<?, ?>) hs.get(null)).clear();
        // Reset by hand, since no earlier LoginActivity reaches onPause to clear it.
        Dysso.isShowing = false;
    }

    /** The course platform's start screen on its My courses tab. */
    private static void myCourses() throws Exception {
        launch("com.dy.rcp.activity.MainActivity");
        // Both conditions are always false, so these calls are fixed pauses of 800 and 500 ms for
        // the start screen and the tab.
        waitFor(() -> false, 800);
        click("我的课程");
        waitFor(() -> false, 500);
    }

    private interface Step {
        void run() throws Exception;
    }

    /** Host pops finished screens without ending them; they are ended here as Android does (LoginActivity's onPause clears Dysso.isShowing). */
    private static void step(Step s) throws Exception {
        // A copy taken before the action, because STACK changes during it.
        List<ActivityController<? extends Activity>> before = new ArrayList<>(STACK);
        s.run();
        for (ActivityController<? extends Activity> c : before) {
            // Closing drives a popped activity through its remaining lifecycle, as finishing it
            // would on a device.
            if (!STACK.contains(c)) c.close();
        }
    }

    private static void signIn(String usr, String pwd) throws Exception {
        step(() -> {
            type("usr", usr);
            type("pwd", pwd);
            click("login");
            // On refusal the login screen stays, this wait times out unchecked, and the caller
            // then checks the toast.
            waitFor(() -> !(top() instanceof LoginActivity), 15000);
        });
    }

    private static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static UserInfo stored() {
        // Reads the session as persisted instead of Dysso's in-memory state; tests expect null
        // after logout.
        try (DataHelper h = new DataHelper(RuntimeEnvironment.getApplication())) {
            return h.getUserInfo();
        }
    }

    /** The sign-in server forgets the token (as when it expires there). */
    private static void expire(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://sso.example/sso/api/logout?token=" + token).openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
        // After logout on the server, StandIns must no longer resolve the token to a uid.
        assertNull(StandIns.uidForToken(token));
    }

    @Test
    public void loginFromMyCoursesListsCoursesAndSurvivesRestart() throws Exception {
        myCourses();
        assertNotNull(view(NO_LOGIN));
        click("goLogin");
        assertTrue(top() instanceof LoginActivity);
        signIn("demo_user", "123456");
        assertTrue(waitFor(() -> view("学习页测试") != null, 15000));
        assertTrue(top() instanceof MainActivity);
        assertTrue(toast("登录成功"));
        // demo_user has uid 5, the id the IM tests address as U-5.
        assertEquals(5, Dysso.getUid());
        assertEquals("demo_user", Dysso.getUsrDataObj().getUsr());
        String token = Dysso.getToken();
        assertEquals("5", StandIns.uidForToken(token));

        // restart: the stored session is read again, the token check passes, no login is asked for
        Dysso.closeDb();
        // With Dysso's database closed, a new DataHelper still returning the token shows that it
        // was persisted and not only held in memory.
        assertEquals(token, stored().getToken());
        myCourses();
        assertTrue(waitFor(() -> view("学习页测试") != null, 15000));
        assertTrue(top() instanceof MainActivity);
        assertEquals(token, Dysso.getToken());
    }

    @Test
    public void registerFromMyCoursesAndFromLoginScreen() throws Exception {
        myCourses();
        AtomicInteger sso = new AtomicInteger();
        // Counts SSO broadcasts; registering must send exactly one.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent it) {
                sso.incrementAndGet();
            }
        }, new IntentFilter("SSO"));
        // An eleven-digit number made of 137 and the last eight clock digits, zero-padded; for
        // example, millis ending in 01234567 give 13701234567.
        String phone = String.format("137%08d", System.currentTimeMillis() % 100000000);
        click("goReg");
        assertTrue(top() instanceof RegisterActivity);
        type("regUsr", phone);
        type("regPwd", "abc123");
        click("registerUsr");
        assertTrue(waitFor(() -> top() instanceof MainActivity, 15000));
        assertTrue(toast("注册成功"));
        String token = Dysso.getToken();
        assertEquals(phone, Dysso.getUsrDataObj().getUsr());
        assertEquals("" + Dysso.getUid(), StandIns.uidForToken(token));
        // the IM service's receiver took the broadcast token
        assertEquals(1, sso.get());
        // AppUserData picks up the token asynchronously, hence the wait.
        assertTrue(waitFor(() -> token.equals(AppUserData.mData.get(AppUserData.KEY_USER_TOKEN)), 15000));
        assertTrue(waitFor(() -> view("当前你还没参与任何课程哦，再去逛逛吧！") != null, 15000));

        // by e-mail, from the login screen: both screens close and My courses reloads for the new user
        Dysso.createInstance(top()).logout(null);
        String mail = "u" + System.nanoTime() + "@example.com";
        myCourses();
        click("goLogin");
        click("注册新账号");
        click("邮箱注册");
        type("regUsr_imail", mail);
        type("regPwd_email", "abc123");
        // Wrapped in step because registering here closes both the register and login screens, and
        // both must be ended.
        step(() -> {
            click("registerUsr");
            assertTrue(waitFor(() -> top() instanceof MainActivity, 15000));
        });
        assertEquals(mail, Dysso.getUsrDataObj().getUsr());
        assertNotEquals(token, Dysso.getToken());
        assertTrue(waitFor(() -> view("当前你还没参与任何课程哦，再去逛逛吧！") != null, 15000));
    }

    @Test
    public void logoutFromSchoolSettings() throws Exception {
        launch("com.talrolix.zzxy.ZZXYMainActivity");
        assertTrue(waitFor(() -> top() instanceof LogActivity, 15000));
        type("login_account", "13800000001");
        type("login_pwd", "123456");
        click("登录");
        click("登录");
        assertTrue(waitFor(() -> view("张小明") != null, 15000));
        click("张小明");
        assertTrue(waitFor(() -> top() instanceof WorkActivity && Dysso.getToken().length() > 0, 15000));
        click("me");
        click("退出登录");
        assertTrue(waitFor(() -> top() instanceof LogActivity, 15000));
        // Logout both empties the token and removes the stored session.
        assertEquals("", Dysso.getToken());
        assertNull(stored());
    }

    @Test
    public void tokenCheckOnStartAsksForLogin() throws Exception {
        myCourses();
        click("goLogin");
        signIn("demo_user", "123456");
        assertTrue(waitFor(() -> view("学习页测试") != null && !busy(), 15000)); // no request still carries the token
        String old = Dysso.getToken();
        expire(old);
        // With the token expired on the server, the token check at this fresh launch must send the
        // user to LoginActivity.
        launch("com.dy.rcp.activity.MainActivity");
        assertTrue(waitFor(() -> top() instanceof LoginActivity, 15000));
        signIn("demo_user", "123456");
        assertTrue(top() instanceof MainActivity);
        assertNotEquals(old, Dysso.getToken());
        assertEquals("5", StandIns.uidForToken(Dysso.getToken()));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        myCourses();
        click("goLogin");
        // An empty password is refused locally with a toast, so no wait is needed.
        signIn("demo_user", "");
        assertTrue(toast("账号或密码不能为空"));
        signIn("demo_user", "654321");
        // A wrong password needs the server's answer, so this toast is waited for.
        assertTrue(waitFor(() -> toast("用户名或密码错误"), 15000));
        assertTrue(top() instanceof LoginActivity);
        assertEquals("", Dysso.getToken());
    }

    @Test
    public void badOrTakenNamesAreRefusedAtRegistration() throws Exception {
        myCourses();
        click("goReg");
        // Ten digits fail the local eleven-digit check before any request is sent.
        type("regUsr", "1380000000");
        type("regPwd", "abc123");
        click("registerUsr");
        assertTrue(toast("请输入11位手机号码"));
        // This number is already registered; the school-app test logs in with it.
        type("regUsr", "13800000001");
        click("registerUsr");
        assertTrue(waitFor(() -> toast("该账号已被注册"), 15000));
        click("邮箱注册");
        // An address without a domain suffix is refused by the format check.
        type("regUsr_imail", "someone@example");
        type("regPwd_email", "abc123");
        click("registerUsr");
        assertTrue(toast("邮箱格式错误，请重新输入"));
        assertTrue(top() instanceof RegisterActivity);
        assertEquals("", Dysso.getToken());
    }

    @Test
    public void expiredTokenOnTheExamScreenDeletesItAndAsksForLogin() throws Exception {
        myCourses();
        AtomicInteger timeouts = new AtomicInteger();
        // Counts DYTIMEOUT broadcasts; the expired token must raise exactly one.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent it) {
                timeouts.incrementAndGet();
            }
        }, new IntentFilter("DYTIMEOUT"));
        click("goLogin");
        signIn("testing", "123");
        click("首页");
        click("测试课程1433252475558");
        assertTrue(waitFor(() -> view("已参与") != null, 15000)); // the joined flag the papers tab gets
        click("reviews");
        assertTrue(waitFor(() -> top() instanceof CourseDetailExtendActivity && view("Java 基础测验") != null, 15000));
        expire(Dysso.getToken());
        click("Java 基础测验");
        assertTrue(waitFor(() -> top() instanceof LoginActivity, 15000));
        // The rejected token is deleted locally as well as on the server.
        assertEquals("", Dysso.getToken());
        assertEquals(1, timeouts.get());
        // logging in again closes the exam screen
        signIn("testing", "123");
        assertTrue(waitFor(() -> top() instanceof CourseDetailExtendActivity, 15000));
        // The testing account resolves to uid 20 with the new token.
        assertEquals("20", StandIns.uidForToken(Dysso.getToken()));
    }
}
