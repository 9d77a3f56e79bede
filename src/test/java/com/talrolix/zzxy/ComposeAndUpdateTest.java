/*
 * Tests composing homework and the app update, and holds static helpers that the settings and
 * payment tests import. login() launches the main activity and calls logIn(), which waits for the
 * role list, fills the form and, for a parent, picks a child. compose() builds on login() to open
 * the compose screen as a teacher. Pictures are written as new PNG files and handed back through
 * picked(), which answers the app's latest outside pick request. Results are read back from the
 * server's JSON through homework() and find(). The update tests set the installed version name
 * before launching.
 */
package com.talrolix.zzxy;

import static host.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.talrolix.classwork.ClassWorkActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

/** Composing with photos, classes and students; the app update. Its helpers serve the settings and payment tests too. */
@RunWith(RobolectricTestRunner.class)
public class ComposeAndUpdateTest {

    /** Starts the app and logs in; a parent then picks the child. */
    public static void login(String role, String user, String pwd, String child) throws Exception {
        launch("com.talrolix.zzxy.ZZXYMainActivity");
        logIn(role, user, pwd, child);
    }

    /** Logs in from the login screen. */
    public static void logIn(String role, String user, String pwd, String child) throws Exception {
        // Waits until the login screen is on top and its role list is filled, since the role is
        // picked from that list.
        assertTrue(waitFor(() -> top() instanceof LogActivity && ((LogActivity) top()).roleList.size() > 0, 15000));
        click("authority");
        click(role);
        type("login_account", user);
        type("login_pwd", pwd);
        click("登录");
        // A null child skips the picking step, as for teacher accounts.
        if (child != null) {
            assertTrue(waitFor(() -> view(child) != null, 15000));
            click(child);
        }
        // screen() is passed as the failure message, so a timeout reports what was showing.
        assertTrue(screen(), waitFor(() -> top() instanceof WorkActivity, 15000));
    }

    public static String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The message of the showing dialog, or null. */
    public static String dialog() {
        // Returns null unless a latest dialog exists, is showing and has a message view, so
        // callers can assert that no dialog is up.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && view("message") != null ? text("message") : null;
    }

    /** A new picture file, as a gallery would hold. */
    public static File photo() throws Exception {
        // The nanoTime in the name makes every call write a distinct 16 by 16 PNG into the app's
        // cache directory.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + System.nanoTime() + ".png");
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** The gallery (another app) hands the file back to the foreground activity that asked for a picture. */
    public static void picked(File f) throws Exception {
        // Answers the most recent outside intent, which must be a pick request, with RESULT_OK and
        // the file's URI.
        Intent asked = OUTSIDE.get(OUTSIDE.size() - 1);
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        shadowOf(top()).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        follow();
    }

    private static void addPhoto(File f) throws Exception {
        click("添加图片");
        assertTrue(top() instanceof SelectPicActivity);
        click("从相册选择");
        picked(f);
        assertTrue(top() instanceof NewOneActivity);
    }

    /** Opens homework as the seed teacher and taps 新建; the class list has loaded. */
    private static NewOneActivity compose() throws Exception {
        login("教师", "13900000001", "123456", null);
        click("家庭作业");
        assertTrue(waitFor(() -> view("数学：练习册第 12 页。") != null, 15000));
        click("新建");
        NewOneActivity a = (NewOneActivity) top();
        // Waits for mItems to be set, which the doc comment ties to the class list having loaded.
        assertTrue(waitFor(() -> a.mItems != null, 15000));
        return a;
    }

    private static JSONArray homework(String role, String id) throws Exception {
        // Fetches the detail list of info 1 as seen by the given role and user id, and returns its
        // retData array.
        try (InputStream in = new URL("http://school.example/info_detail.php?infoId=1&role=" + role + "&id=" + id).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("retData");
        }
    }

    /**
     * Returns the first entry whose messages_content equals the text exactly, or null if none
     * matches.
     */
    private static JSONObject find(JSONArray a, String text) throws Exception {
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getString("messages_content").equals(text)) return a.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void homeworkWithPhotosGoesToTheChosenStudents() throws Exception {
        compose();
        // The nanoTime remainder adds up to five digits, so this run's homework can be told apart
        // from earlier ones.
        String body = "带齐美术用品" + System.nanoTime() % 100000;
        view("newone_edit").requestFocus();
        shadowOf(top()).setCurrentFocus(view("newone_edit"));
        type("newone_edit", body);
        click("选择班级");
        click("一年级(1)班");
        assertEquals("一年级(1)班", text("select_student"));
        click("select_student");
        assertTrue(waitFor(() -> view("请选择学生") != null, 15000));
        assertNotNull(view("王小刚"));
        click("张小明");
        click("确定");
        File first = photo();
        addPhoto(first);
        addPhoto(photo());
        assertEquals(2, ((GridView) view("gridView")).getCount());
        assertEquals("长按图片可删除", text("delect_photo"));
        click("发送");
        assertTrue(waitFor(() -> top() instanceof ClassWorkActivity && view(body) != null, 15000));
        assertEquals("新建成功", ShadowToast.getTextOfLatestToast());
        JSONObject item = find(homework("1", "201"), body);
        // The url field holds the uploaded paths joined by '|', which is escaped because split
        // takes a regex; two photos give two paths.
        String[] urls = item.getString("url").split("\\|");
        assertEquals(2, urls.length);
        // The first stored path must serve the same bytes as the first picture, so both order and
        // content survive the upload.
        try (InputStream in = new URL("http://school.example/" + urls[0]).openStream()) {
            assertArrayEquals(Files.readAllBytes(first.toPath()), in.readAllBytes());
        }
        // The entry is listed for role 0 with id 103 but not with id 101, so only the chosen
        // student receives it.
        assertNotNull(find(homework("0", "103"), body));
        assertNull(find(homework("0", "101"), body));
    }

    @Test
    public void composeRefusesNoClassAndEmptyTextAndAFifthPhoto() throws Exception {
        compose();
        click("发送");
        assertEquals("请选择班级", dialog());
        click("确定");
        click("选择班级");
        click("二年级(2)班");
        click("发送");
        assertEquals("请输入正文内容", dialog());
        click("确定");
        // addPhoto's own checks still pass in the fifth round, so the picker opens every time; the
        // limit shows only when the fifth picture comes back, as a toast, and the grid stays at
        // four.
        for (int i = 0; i < 5; i++) {
            addPhoto(photo());
        }
        assertEquals("最多可添加4张图片。", ShadowToast.getTextOfLatestToast());
        assertEquals(4, ((GridView) view("gridView")).getCount());
        assertTrue(top() instanceof NewOneActivity);
    }

    @Test
    public void aFailedUploadSaysSoAndKeepsTheEntry() throws Exception {
        compose();
        type("newone_edit", "带尺子");
        click("选择班级");
        click("二年级(2)班");
        addPhoto(photo());
        new File((String) ((GridView) view("gridView")).getItemAtPosition(0)).delete(); // the picture is gone before sending
        click("发送");
        // Sending fails because the picture file is gone; the app stays on the compose screen and
        // keeps the typed text.
        assertTrue(waitFor(() -> "新建失败！".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(top() instanceof NewOneActivity);
        assertEquals("带尺子", text("newone_edit"));
    }

    private static void installedVersion(String v) {
        // Overwrites the version name the package manager reports for the app, so the next launch
        // sees that installed version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.talrolix.zzxy").versionName = v;
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        installedVersion("0.9");
        launch("com.talrolix.zzxy.ZZXYMainActivity");
        assertTrue(waitFor(() -> view("有新版本可以更新") != null, 15000));
        assertEquals("1. 新增在线订阅\n2. 修复若干问题", dialog());
        assertNotNull(view("否"));
        click("是,我要更新！");
        assertTrue(waitFor(() -> !OUTSIDE.isEmpty(), 15000));
        // The install request is the first outside intent; its data path names the downloaded
        // file, whose bytes are then read as text.
        Intent install = OUTSIDE.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("zzxy-1.0", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
        List<Notification> ns = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The download notification uses the progress layout, and inflating its views shows that
        // the final percentage reached 100%.
        assertEquals(R.layout.download_progress_state_view, ns.get(0).contentView.getLayoutId());
        TextView pct = (TextView) ns.get(0).contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(R.id.download_progress_text);
        assertEquals("100%", pct.getText().toString());
        assertTrue(top() instanceof LogActivity);
        assertNull(dialog());
    }

    @Test
    public void aFailedDownloadClosesTheProgressDialog() throws Exception {
        installedVersion("0.9");
        launch("com.talrolix.zzxy.ZZXYMainActivity");
        assertTrue(waitFor(() -> view("有新版本可以更新") != null, 15000));
        String port = System.getProperty("http.proxyPort");
        // Port 0 lets the system choose a free port; the socket closes at the end of the block, so
        // the proxy then points at a port with nothing listening and the download fails.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + s.getLocalPort());
        }
        try {
            click("是,我要更新！");
            assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 15000));
        } finally {
            // Puts the old proxy port back even if the wait fails, so later tests reach the server
            // again.
            System.setProperty("http.proxyPort", port);
        }
        assertTrue(OUTSIDE.isEmpty());
        assertTrue(top() instanceof LogActivity);
    }

    @Test
    public void updateIsOfferedOnlyToOlderVersionsAndForcedForVeryOldOnes() throws Exception {
        launch("com.talrolix.zzxy.ZZXYMainActivity");
        assertTrue(waitFor(() -> top() instanceof LogActivity, 15000));
        // Waits half a second so that a late update prompt would have time to appear before its
        // absence is checked.
        idle(500);
        assertNull(view("有新版本可以更新"));
        installedVersion("0.1");
        launch("com.talrolix.zzxy.ZZXYMainActivity");
        assertTrue(waitFor(() -> view("有新版本可以更新") != null, 15000));
        // At version 0.1 the prompt has no "否" button, so the update cannot be declined.
        assertNull(view("否"));
        assertNotNull(view("是,我要更新！"));
    }
}
