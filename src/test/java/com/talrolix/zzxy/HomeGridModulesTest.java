/*
 * Opens the home grid's modules from the home screen and checks what each one lists and opens, for
 * teacher and parent accounts. login() forwards to the shared ComposeAndUpdateTest login with a
 * fixed password. open() taps a tile, checks the activity class, waits for a known row and checks
 * the title. Other helpers read the reply count, the web view's last URL and outside activity
 * starts. post() sends form data straight to the server, so a test can add data that the app then
 * has to fetch. One test breaks the network through the HTTP proxy port and restores the port in a
 * finally block.
 */
package com.talrolix.zzxy;

import static com.dy.imsa.msl.ImChatTest.get;
import static host.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrolix.chengche.ChengcheActivity;
import com.talrolix.classwork.ClassWorkActivity;
import com.talrolix.classwork.LookReplyActivity;
import com.talrolix.classwork.LookWorkActivity;
import com.talrolix.classwork.LookWorkWebviewActivity;
import com.talrolix.kaoqin.StuKaoQinActivity;
import com.talrolix.photoview.ImagePagerActivity;
import com.talrolix.tools.BadgeView;
import com.talrolix.tuijian.LookTuijianActivity;
import com.talrolix.tuijian.TuijianActivity;
import com.talrolix.view.ComprehensiveActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home grid's modules, each opened from WorkActivity after logging in from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeGridModulesTest {

    @Test
    public void noticesListRefreshesAndOpenItems() throws Exception {
        login("13800000001", "家长", "张小明");
        open("学校公告", ComprehensiveActivity.class, "五一劳动节放假三天。");
        // Parents get no new-entry button on notices.
        assertNull(view("newOne"));
        String notice = "运动会改期到下周三举行。" + System.nanoTime();
        // Posts a notice straight to the server; the open list does not show it until it is
        // refreshed.
        post("http://school.example/supplementary_upload.php", "body", notice, "type_id", "6", "creater_id", "201",
                "classes_id", "", "schools_id", "1", "students_ids", "");
        assertNull(view(notice));
        View list = view("list_view");
        // Each pair is a touch action and a y position at x 50: down at 10, then move and up at
        // 600. This drags the list downward, and the wait below expects that to bring in the new
        // notice.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
        }
        assertTrue(waitFor(() -> view(notice) != null, 15000));
        click(notice);
        assertTrue(top() instanceof LookWorkActivity);
        assertEquals(notice, text("workneirong"));
        assertNull(view("reply_txt"));
        // The first back leaves the notice page for the list, and the second leaves the list for
        // the home grid.
        back();
        back();
        open("校园新闻", ComprehensiveActivity.class, "我校在区运动会上获得团体第一名。");
        click("我校在区运动会上获得团体第一名。");
        assertTrue(top() instanceof LookWorkWebviewActivity);
        assertEquals("http://school.example/detail.php?id=5", page());
    }

    @Test
    public void teacherSeesAllClassesHomeworkAndReplies() throws Exception {
        login("13900000001", "教师", null);
        open("家庭作业", ClassWorkActivity.class, "数学：练习册第 12 页。");
        assertNotNull(view("语文：背诵《静夜思》，明天抽查。"));
        // Teachers get the "新建" button, while the parent tests check that it is absent.
        assertEquals("新建", text("newOne"));
        click("语文：背诵《静夜思》，明天抽查。");
        assertTrue(waitFor(() -> view("reply_btn") != null, 15000));
        assertNull(view("reply_txt"));
        click("reply_btn");
        assertTrue(top() instanceof LookReplyActivity);
        assertTrue(waitFor(() -> view("已经背熟了。") != null, 15000));
        assertNotNull(view("很好，继续保持。"));
        assertNull(view("newOne"));
    }

    @Test
    public void parentRepliesToHomework() throws Exception {
        login("13800000001", "家长", "张小明");
        open("家庭作业", ClassWorkActivity.class, "语文：背诵《静夜思》，明天抽查。");
        click("语文：背诵《静夜思》，明天抽查。");
        assertTrue(waitFor(() -> view("reply_btn") != null, 15000));
        assertEquals("2015-05-04 16:30:00", text("shijian"));
        // Records the reply count before replying, so the wait below can check that it grew by
        // exactly one.
        int replies = count();
        click("album_image");
        assertTrue(top() instanceof ImagePagerActivity);
        assertEquals(Arrays.asList("http://school.example/uploads/hw1.png"), top().getIntent().getStringArrayListExtra("image_urls"));
        back();
        click("回复");
        assertTrue(top() instanceof HuifuActivity);
        // Submitting empty text shows a dialog asking for a reply; after the dialog is dismissed,
        // the app is still on the reply screen.
        click("提交");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(view("请输入回复内容"));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(top() instanceof HuifuActivity);
        // Appending the old count makes the reply text differ from run to run.
        String reply = "已完成背诵，请老师检查。" + replies;
        type("huifutext", reply);
        // The counter shows the typed length over 200, for example "12/200" for a 12-character
        // reply.
        assertEquals(reply.length() + "/200", text("Length"));
        click("提交");
        assertTrue(waitFor(() -> top() instanceof LookWorkActivity && count() == replies + 1, 15000));
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        assertTrue(view("1") instanceof BadgeView);
        click("reply_btn");
        assertTrue(waitFor(() -> view(reply) != null, 15000));
        assertEquals(reply, text("zuoyehuifu"));
    }

    @Test
    public void resourcesDownloadImagesAndOpenOtherFilesInTheBrowser() throws Exception {
        login("13800000001", "家长", "张小明");
        open("推荐资源", TuijianActivity.class, "一年级课程表");
        click("一年级课程表");
        assertTrue(top() instanceof LookTuijianActivity);
        assertEquals("点击观看", text("xiazai"));
        File saved = new File(Environment.getExternalStorageDirectory(), "掌中学园/timetable.png");
        // Deleting the file first means that any file found after the tap was written by this
        // download.
        saved.delete();
        view("xiazai").performClick();
        Intent shown = null;
        // Polls up to 250 times with 20 ms of idling each, about five seconds in all, until the
        // app starts an outside activity.
        for (int i = 0; i < 250 && shown == null; i++) {
            idle(20);
            shown = started();
        }
        assertEquals(Intent.ACTION_VIEW, shown.getAction());
        assertEquals("image/*", shown.getType());
        assertEquals(saved.getPath(), shown.getData().getPath());
        assertTrue(saved.length() > 0);
        back();
        click("暑期阅读书目");
        view("xiazai").performClick();
        // A non-image resource starts the viewer at once with the resource URL, so no polling is
        // needed.
        shown = started();
        assertEquals(Intent.ACTION_VIEW, shown.getAction());
        assertEquals("http://school.example/res/books.txt", shown.getDataString());
    }

    @Test
    public void busAttendanceAndSpendingShowTheChosenChildsRecords() throws Exception {
        login("13800000001", "家长", "张小红");
        open("乘车记录", ChengcheActivity.class, "2015-05-04 07:25 张小红 在 解放路站 上车（5 路校车）");
        // Records of the other child must not appear.
        assertNull(view("2015-05-04 07:20 张小明 在 人民路站 上车（3 路校车）"));
        back();
        open("考勤记录", StuKaoQinActivity.class, "2015-05-04 07:50 张小红 到校");
        assertNull(view("2015-05-04 07:45 张小明 到校"));
        back();
        open("校园消费", SchoolXiaofeiActivity.class, "食堂午餐 10.00 元");
        assertEquals("2013-10-03 12:00:00", text("ctzdate"));
        assertNull(view("小卖部 3.00 元"));
    }

    @Test
    public void webPagesShowAttendanceAndItemPages() throws Exception {
        login("13800000001", "家长", "张小明");
        click("考勤查询");
        assertTrue(top() instanceof LookWorkWebviewActivity);
        assertEquals("考勤查询", text("title"));
        assertEquals("http://school.example/kaoqin.show.php?classes_id=11", page());
        // get() fetches the page URL directly, so the page content is checked apart from the web
        // view.
        assertTrue(get(page()).contains("2015-05-04 07:45 张小明 到校"));
        back();
        open("家长建议", ComprehensiveActivity.class, "建议增加课外活动时间。");
        click("建议增加课外活动时间。");
        assertEquals("http://school.example/detail.php?id=8", page());
        assertTrue(get(page()).contains("建议增加课外活动时间。"));
    }

    @Test
    public void parentSeesOwnClassOnlyEmptyListsAndNetworkErrors() throws Exception {
        login("13800000001", "家长", "张小红");
        open("家庭作业", ClassWorkActivity.class, "数学：练习册第 12 页。");
        assertNull(view("语文：背诵《静夜思》，明天抽查。"));
        assertNull(view("newOne"));
        back();
        click("班级通知");
        assertTrue(waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertNull(view("ctztext"));
        back();
        String port = System.getProperty("http.proxyPort");
        // With the proxy port set to 9, the test expects the request to fail with the network
        // toast; the finally block puts the old port back.
        System.setProperty("http.proxyPort", "9");
        try {
            click("学校公告");
            assertTrue(waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()), 10000));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertNull(view("ctztext"));
    }

    /** Logs in from the launcher as the role; a parent then picks the child by name. */
    static void login(String user, String role, String child) throws Exception {
        // Reorders the arguments for the shared helper and always uses the password 123456.
        ComposeAndUpdateTest.login(role, user, "123456", child);
    }

    static void open(String grid, Class<?> screen, String row) throws Exception {
        click(grid);
        assertTrue(screen.isInstance(top()));
        assertTrue(waitFor(() -> view(row) != null, 15000));
        assertEquals(grid, text("title"));
    }

    static String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    static int count() {
        String t = text("reply_btn");
        // Reads the number between the first '(' and the first ')' in the reply button's text; for
        // example, a label ending in "(3)" gives 3.
        return Integer.parseInt(t.substring(t.indexOf('(') + 1, t.indexOf(')')));
    }

    static String page() {
        return shadowOf((WebView) view("webView")).getLastLoadedUrl();
    }

    static void back() throws Exception {
        top().onBackPressed();
        follow();
    }

    /** The next activity the app started and the host has not followed (another app's). */
    static Intent started() {
        // Returns null when the app has started no further activity.
        ShadowActivity.IntentForResult i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        return i == null ? null : i.intent;
    }

    static void post(String url, String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            // kv must hold key and value pairs. Keys go in as they are and values are URL-encoded
            // in UTF-8, joined by '&'; for example ("a", "1", "b", "") gives a=1&b=.
            b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(b.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code completes the request, and the server must answer 200.
        assertEquals(200, c.getResponseCode());
    }
}
