/*
 * Robolectric tests of the IM module: the chat screen, history paging and search, file and image
 * sending, student profile pages, the group page and the SDK demo. A Peer opens a second IM
 * connection as another user. A test can then send into the app and check what the app sends back.
 * get and token call the HTTP servers directly, and the UI helpers sign in and wait on me() for
 * the IM service. The @Before method empties static state that would otherwise carry over between
 * tests in one JVM.
 */
package com.dy.imsa.msl;

import static host.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.imsa.srv.ImDbI;
import com.dy.imsa.srv.ImSrv;
import com.dy.sso.util.Dysso;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.cny.jwf.im.Msg;
import org.cny.jwf.im.c.RC;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** IM: the chat screen, its history and search, images, student profiles, the group page, the SDK demo. */
@RunWith(RobolectricTestRunner.class)
public class ImChatTest {

    /** Another user's IM client on the IM socket: logs in with its own sign-in token and keeps what it receives. */
    public static class Peer extends RC {
        /**
         * Copy-on-write lets got(int) stream over the list while onMsg keeps adding to it.
         */
        public final List<Msg> got = new CopyOnWriteArrayList<>();

        public Peer(String usr, String pwd) throws Exception {
            // The port comes from the im.port system property, and is 17700 when that property is
            // unset.
            super("127.0.0.1", Integer.getInteger("im.port", 17700));
            li("20", token(usr, pwd));
        }

        @Override
        public void onMsg(Msg m) {
            super.onMsg(m);
            got.add(m);
        }

        public Msg got(int t) throws Exception {
            // Waits up to 10 s for a message whose t equals the argument, then returns the first
            // such message. Later messages with the same t are never returned.
            assertTrue(waitFor(() -> got.stream().anyMatch(m -> m.t == t), 10000));
            return got.stream().filter(m -> m.t == t).findFirst().get();
        }
    }

    /** A stand-in server's answer to a GET, as text. */
    public static String get(String url) throws Exception {
        standin.StandIns.start();
        // Reads the whole body and decodes it as UTF-8; try-with-resources closes the stream.
        try (java.io.InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static String token(String usr, String pwd) throws Exception {
        // The user name is URL-encoded because seed names include Chinese text. The token is read
        // from data.token of the JSON answer.
        return JsonParser.parseString(get("http://sso.example/sso/api/login?usr=" + URLEncoder.encode(usr, "UTF-8") + "&pwd=" + pwd))
                .getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
    }

    /** A new process: no hooks, login-screen state, broadcast receivers or IM store left in static fields by earlier tests. */
    @Before
    public void freshProcess() throws Exception {
        // setAccessible lets reflection reach the static HS map whatever its declared access, and
        // clearing it drops hooks that earlier tests registered.
        java.lang.reflect.Field hs = org.cny.jwf.hook.Hooks.class.getDeclaredField("HS");
        hs.setAccessible(true);
        ((java.util.Map<?, ?>) hs.get(null)).clear();
        java.lang.reflect.Field lbm = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        // With the singleton nulled, the next getInstance builds a new manager, so receivers
        // registered by an earlier test's activities get nothing.
        lbm.set(null, null);
        ImDbI.free();
        Dysso.isShowing = false;
    }

    /** The IM user the service is logged in as, or "". */
    public static String me() {
        // "" when the service is not running or not logged in. Otherwise it is the id and alias of
        // the user's own entry, joined by a space.
        ImDbI.MsgG m = ImSrv.SRV == null || !ImSrv.SRV.Srvs().isUsrLi() ? null : ImSrv.SRV.Db().findMine();
        return m == null ? "" : m.id_g + " " + m.alias_g;
    }

    /** Starts the course platform and waits for its IM service to log in. */
    public static void start() throws Exception {
        launch("com.dy.rcp.activity.MainActivity");
        // The IM service is ready once me() is non-empty, waited for up to 10 s.
        assertTrue(waitFor(() -> !me().isEmpty(), 10000));
    }

    /** Signs in on My courses; the IM service follows. */
    public static void signIn(String usr, String pwd) throws Exception {
        click("我的课程");
        click("goLogin");
        login(usr, pwd);
    }

    /** Fills in the login screen. */
    public static void login(String usr, String pwd) throws Exception {
        type("usr", usr);
        type("pwd", pwd);
        click("login");
        // The alias is expected to equal the user name, so this waits until the service is logged
        // in as exactly that user.
        assertTrue(me(), waitFor(() -> me().endsWith(" " + usr), 10000));
    }

    public static boolean shows(String text) {
        return view(text) != null;
    }

    /** Opens a conversation of the messages tab. */
    public static void chat(String peer) throws Exception {
        click("消息");
        assertTrue(waitFor(() -> shows(peer), 10000));
        click(peer);
        assertTrue(screen(), top() instanceof MslChatAty);
    }

    public static void back() throws Exception {
        top().onBackPressed();
        follow();
    }

    /** Hands a picked file to the screen that asked another app for it. */
    private static void pick(File f) {
        Activity a = top();
        // Answers the latest intent in OUTSIDE with RESULT_OK and a file Uri, as a picker app
        // would for the screen now on top.
        shadowOf(a).receiveResult(OUTSIDE.get(OUTSIDE.size() - 1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    @Test
    public void chatSendsTextFileAndImageShowsTheReplyAndOpensTheImage() throws Exception {
        Peer t2 = new Peer("t2", "123");
        start();
        signIn("t1", "123");
        t2.sms("U-22", 0, "在吗？");
        chat("t2");
        type("msl_chat_input", "在的，请讲");
        click("msl_chat_send");
        // The peer's first message with t 0 carries the typed text as UTF-8 bytes in c.
        assertEquals("在的，请讲", new String(t2.got(0).c, StandardCharsets.UTF_8));
        t2.sms("U-22", 0, "收到了");
        assertTrue(waitFor(() -> shows("收到了"), 10000));

        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        // A small text file in the app's cache dir is the file to send.
        Files.write(f.toPath(), "hello file".getBytes(StandardCharsets.UTF_8));
        click("msl_chat_add");
        click("文件");
        pick(f);
        // The file reaches the peer as a message with t 3 whose content is JSON holding a url.
        // Fetching that url must return the file's text, which shows the upload went through.
        JsonObject file = JsonParser.parseString(new String(t2.got(3).c, StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("hello file", get(file.get("url").getAsString()));
        assertTrue(waitFor(() -> shows("note.txt") && shows("已发送"), 15000));

        File p = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        // A 40x30 PNG in the cache dir is the image to send.
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream o = new FileOutputStream(p)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        click("msl_chat_add");
        click("图片");
        pick(p);
        // The image arrives with t 2 and a url that serves non-empty data.
        JsonObject img = JsonParser.parseString(new String(t2.got(2).c, StandardCharsets.UTF_8)).getAsJsonObject();
        assertTrue(get(img.get("url").getAsString()).length() > 0);
        assertTrue(waitFor(() -> shows("msl_chat_item_msg_img_iv"), 15000));
        click("msl_chat_item_msg_img_iv");
        assertTrue(top() instanceof GalleryActivity);
        // The gallery opened from one image shows page 1 of 1.
        assertEquals("1/1", ((TextView) view("msl_chat_gallery_pages")).getText().toString());
        t2.stopw();
    }

    /** Pulls the list down from its top, as a person scrolls up and drags. */
    private static void pullDown() {
        View v = view("msl_chat_pull_to_refresh_layout");
        ((ListView) view("msl_chat_ls")).setSelection(0);
        idle(50);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        // A down at y 20, then twelve moves from 40 to 700 in steps of 60, then up at 700: a drag
        // of 680 px.
        for (int y = 40; y <= 700; y += 60) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
        idle(100);
    }

    @Test
    public void historyPagesBackAndSearchOpensTheRecord() throws Exception {
        Peer t4 = new Peer("t4", "123");
        start();
        signIn("t3", "123");
        for (int k = 1; k <= 20; k++) {
            t4.sms("U-24", 0, "第" + k + "条");
        }
        // All 20 messages are stored before the chat opens, so its first page is fixed.
        assertTrue(waitFor(() -> ImSrv.SRV.Db().listMsgGs("U-25").size() == 20, 10000));
        chat("t4");
        ListView lv = (ListView) view("msl_chat_ls");
        // The chat opens with the newest 15 messages, numbers 6 to 20.
        assertEquals(15, lv.getAdapter().getCount());
        assertEquals("第6条", new String(((ImDbI.MsgG) lv.getAdapter().getItem(0)).c, StandardCharsets.UTF_8));
        pullDown();
        // Pulling loads the 5 older messages, so the list reaches 20 and starts at message 1.
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 20, 15000));
        assertEquals("第1条", new String(((ImDbI.MsgG) lv.getAdapter().getItem(0)).c, StandardCharsets.UTF_8));

        click("msl_chat_search_btn");
        type("msl_chat_record_search_et", "没有这句");
        assertTrue(waitFor(() -> shows("没有找到相关的聊天记录"), 15000));
        // "第1" matches 第1条 and 第10条 through 第19条 but not 第2条, and the wait checks both.
        type("msl_chat_record_search_et", "第1");
        assertTrue(waitFor(() -> shows("第10条") && !shows("第2条"), 15000));
        click("第12条");
        // The record screen opens positioned at the chosen message and has no input box.
        assertTrue(top() instanceof MslChatRecordAty);
        assertEquals("第12条", new String(((ImDbI.MsgG) ((ListView) view("msl_chat_ls")).getAdapter().getItem(0)).c, StandardCharsets.UTF_8));
        assertNull(view("msl_chat_input"));
        t4.stopw();
    }

    @Test
    public void helpTeacherSeesTheStudentProfileAndOpensHerCourse() throws Exception {
        Peer student = new Peer("demo_user", "123456");
        start();
        signIn("演示教师", "123456");
        student.sms("U-10", 0, "老师，这题怎么做？");
        chat("demo_user");
        // The group button appears once the chat has loaded; for a help teacher it opens the
        // student's profile.
        assertTrue(waitFor(() -> view("msl_chat_group_btn") != null, 15000));
        click("msl_chat_group_btn");
        assertTrue(top() instanceof MslChatHelpStudyInfoAty);
        assertTrue(waitFor(() -> shows("学习足迹") && shows("TA参与的课程"), 15000));
        assertEquals("demo_user", ((TextView) view("guide_study_info_name")).getText().toString());
        assertEquals("学习页测试", ((TextView) view("help_study_student_participation_course_name_1")).getText().toString());
        click("help_study_student_participation_course_name_1");
        // A course on the profile opens the course app's detail screen.
        assertEquals("com.dy.rcp.activity.CourseDetailActivity", top().getClass().getName());
        student.stopw();
    }

    @Test
    public void guideAddsAnImpressionThatShowsAfterwards() throws Exception {
        Peer student = new Peer("testing", "123");
        start();
        signIn("demo_guide", "123456");
        student.sms("U-11", 0, "导师好");
        chat("testing");
        assertTrue(waitFor(() -> view("msl_chat_group_btn") != null, 15000));
        click("msl_chat_group_btn");
        assertTrue(top() instanceof MslChatGuideStudyInfoAty);
        assertTrue(waitFor(() -> shows("点击添加新评价"), 15000));
        assertEquals("测试课程1433252475558", ((TextView) view("guide_study_course_name")).getText().toString());
        // The nanoTime suffix makes a label that is unlikely to exist on the server already, so
        // the first send adds a new impression.
        String label = "爱思考" + System.nanoTime() % 10000;
        click("点击添加新评价");
        type("add_evaluation_content", label);
        click("add_evaluation_send");
        assertTrue(waitFor(() -> top() instanceof MslChatGuideStudyInfoAty && shows(label), 15000));
        // Going back and reopening the page must still show the label, so it was stored.
        back();
        click("msl_chat_group_btn");
        assertTrue(waitFor(() -> shows(label), 15000));
        click("点击添加新评价");
        // Tapping an existing label fills it into the input, and sending it again is refused with
        // a toast.
        click(label);
        assertEquals(label, ((TextView) view("add_evaluation_content")).getText().toString());
        click("add_evaluation_send");
        assertTrue(waitFor(() -> "该评价已存在！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 15000));
        student.stopw();
    }

    @Test
    public void groupPageListsTheCourseAndMembersAndChatsWithOne() throws Exception {
        start();
        signIn("demo_user", "123456");
        chat("Java 学习小组");
        click("msl_chat_group_btn");
        assertTrue(top() instanceof MslChatGroupAty);
        // The group page lists its course and members, and tapping a member opens a chat with
        // them.
        assertTrue(waitFor(() -> shows("学习页测试") && shows("演示教师") && shows("testing"), 15000));
        click("testing");
        assertTrue(waitFor(() -> top() instanceof MslChatAty, 15000));
        assertEquals("testing", ((TextView) view("msl_chat_head_t")).getText().toString());
    }

    @Test
    public void imSdkDemoStartsListsAndCallsAWaiter() throws Exception {
        launch("com.dy.imsa.ImsActivity");
        // The demo's start button brings up the IM service, and me() turns non-empty once it is
        // logged in.
        click("onClkStart");
        assertTrue(waitFor(() -> !me().isEmpty(), 10000));
        click("onClkMsl");
        assertTrue(top() instanceof com.dy.imsa.MslActivity);
        back();
        click("onClkWaiter");
        assertTrue(waitFor(() -> top() instanceof MslChatAty, 15000));
        String w = ((TextView) view("msl_chat_head_t")).getText().toString();
        assertTrue(w, w.equals("客服小王") || w.equals("演示教师"));
    }
}
