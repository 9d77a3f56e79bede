/*
 * Drives the app's login screen under Robolectric through the host helpers: each test launches the
 * main activity, waits until the login screen has its role list, then clicks, types and checks
 * views, toasts, preferences and the Dysso session. Choices that must survive a restart are
 * checked by calling start() again within the same test, without clearing state in between.
 */
package com.talrolix.zzxy;

import static host.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.sso.util.Dysso;
import com.talrolix.classwork.LookWorkWebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import standin.StandIns;

/** The school app starts, a role is picked, a user logs in (or is refused), the forgot-password page. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /** Starts the app and waits for the login screen with the role list loaded. */
    private static LogActivity start() throws Exception {
        launch("com.talrolix.zzxy.ZZXYMainActivity");
        // The role list fills after the screen appears, so the wait also needs at least one role;
        // screen() gives the failure message.
        assertTrue(screen(), waitFor(() -> top() instanceof LogActivity && ((LogActivity) top()).roleList.size() > 0, 15000));
        return (LogActivity) top();
    }

    /**
     * Picks the role by its label in the role menu, fills both fields and presses login; it does
     * not wait, so each caller waits for its own outcome.
     */
    private static void logIn(String role, String user, String pwd) throws Exception {
        click("authority");
        click(role);
        type("login_account", user);
        type("login_pwd", pwd);
        click("登录");
    }

    private static String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Null when the key was never written, which the unticked-password test relies on.
     */
    private static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("talrolix_userInfo", Context.MODE_PRIVATE).getString(key, null);
    }

    private static boolean toast(String s) {
        // Only the latest toast counts, so a toast shown earlier with the same text cannot satisfy
        // a later wait.
        return s.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startShowsTheLoginScreen() throws Exception {
        start();
        for (String id : new String[]{"login_account", "login_pwd", "authority", "where_edb"}) assertNotNull(id, view(id));
        assertEquals("记住密码", text("remind_pwd"));
        assertEquals("自动登录", text("auto_login"));
        assertEquals("忘记密码？", text("unremind_pwd"));
        assertNotNull(view("登录"));
    }

    @Test
    public void pickedRoleIsKept() throws Exception {
        start();
        click("authority");
        assertNotNull(view("家长"));
        click("教师");
        // Picking the teacher role stores "1" under authority; the second start must then show the
        // teacher icon read back from it.
        assertEquals("1", pref("authority"));
        start();
        assertEquals(R.drawable.teacher, shadowOf(((ImageView) view("authority")).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void parentPicksAChildAndReachesTheGrid() throws Exception {
        start();
        logIn("家长", "13800000001", "123456");
        assertTrue(screen(), waitFor(() -> view("张小红") != null, 15000));
        assertNotNull(view("张小明"));
        click("张小红");
        assertTrue(screen(), waitFor(() -> top() instanceof WorkActivity, 15000));
        assertSame(top(), WorkActivity.activityInstance);
        assertEquals("演示实验小学", text("title"));
        assertNotNull(view("家庭作业"));
        assertEquals("http://school.example/", pref("REQUEST_URL"));
        // Holds only once the background sign-in has stored a session in Dysso whose token
        // uidForToken maps to user 40.
        assertTrue(waitFor(() -> "40".equals(StandIns.uidForToken(Dysso.getToken())), 15000)); // the sign-in in the background
    }

    @Test
    public void withNoRolePickedTheParentLogsInAndAnUntickedPasswordIsNotKept() throws Exception {
        start();
        // No role is picked, yet the parent's children still appear.
        type("login_account", "13800000001");
        type("login_pwd", "123456");
        click("登录");
        assertTrue(screen(), waitFor(() -> view("张小红") != null, 15000));
        click("张小红");
        assertTrue(screen(), waitFor(() -> top() instanceof WorkActivity, 15000));
        // The remember-password box stayed unticked, so no password may be saved.
        assertNull(pref("PASSWORD"));
    }

    @Test
    public void rememberedPasswordAndAutoLoginTakeEffectOnNextStart() throws Exception {
        start();
        ((CheckBox) view("remind_pwd")).setChecked(true);
        logIn("教师", "13900000001", "123456");
        assertTrue(screen(), waitFor(() -> top() instanceof WorkActivity, 15000));
        start();
        // The remember-password box was ticked before the first login, so account, password and
        // the bureau shown in where_edb come back.
        assertEquals("13900000001", text("login_account"));
        assertEquals("123456", text("login_pwd"));
        assertEquals("演示区教育局", text("where_edb"));
        ((CheckBox) view("auto_login")).setChecked(true);
        click("登录");
        assertTrue(screen(), waitFor(() -> top() instanceof WorkActivity, 15000));
        // Auto-login was ticked at the second login, so a fresh launch must skip the login screen
        // and land on the grid.
        launch("com.talrolix.zzxy.ZZXYMainActivity");
        assertTrue(screen(), waitFor(() -> top() instanceof WorkActivity, 15000));
        assertEquals("演示实验小学", text("title"));
    }

    @Test
    public void forgotPasswordOpensTheDataCentrePage() throws Exception {
        start();
        click("忘记密码？");
        assertTrue(top() instanceof LookWorkWebviewActivity);
        assertEquals("忘记密码", text("title"));
        assertEquals("http://datacenter.example/forget_password.show.php", shadowOf((WebView) view("webView")).getLastLoadedUrl());
    }

    @Test
    public void refusedLogins() throws Exception {
        start();
        logIn("教师", "13900000001", "654321");
        assertTrue(waitFor(() -> toast("用户名或密码错误"), 15000));
        logIn("教师", "", "123456");
        assertTrue(waitFor(() -> toast("该账号不存在"), 15000));
        // Binding port 0 takes a free port that is closed again when the try ends, so a proxy
        // pointed at it refuses the next connection.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + s.getLocalPort());
        }
        try {
            logIn("教师", "13900000001", "123456");
            assertTrue(waitFor(() -> toast("网络连接失败，请检查网络"), 15000));
        } finally {
            // Puts the earlier port back so later tests reach the server again.
            System.setProperty("http.proxyPort", port);
        }
        assertTrue(top() instanceof LogActivity);
    }
}
