/*
 * Drives the course community end to end under Robolectric against the test servers. Each test
 * starts the platform through CourseDetailStudyTest.start as a given account (or logged out), can
 * join course 1001 by requesting the join URL directly, then opens CourseDynamicActivity from the
 * course menu and works through tabs, detail screens, likes, comments and notes. Helpers find
 * views by key or shown text through Host and read counters from list rows by climbing to the
 * ListView child. Server-backed changes are polled with waitFor, and like and reply counts are
 * read before acting so each check compares against the starting value plus one.
 */
package com.dy.rcp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.rcp.cofig.Config;
import com.dy.rcpsdk.R;
import com.dy.sso.util.Dysso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;

import host.Host;

import static com.dy.imsa.msl.ImChatTest.get;
import static host.Host.click;
import static host.Host.follow;
import static host.Host.pressBack;
import static host.Host.top;
import static host.Host.type;
import static host.Host.view;
import static host.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course community: discussions, questions, notes, likes, comments. */
@RunWith(RobolectricTestRunner.class)
public class CourseCommunityTest {
    /**
     * The home-grid course title and the texts of the discussion, question and note that the tests
     * look for; rows are found by these exact strings, so they must match what the server lists.
     */
    private static final String JAVA = "测试课程1433252475558", DISCUSS = "环境怎么配置？", ASK = "main 为什么是 static？", NOTE = "JDK 包含 JRE。";

    /** Starts the course platform logged out, or logged in as usr and, if join, in course 1001. */
    private static void start(String usr, boolean join) throws Exception {
        CourseDetailStudyTest.start(usr);
        if (join) {
            // Joins through the server URL with the token just obtained rather than through the
            // UI, so the community screens treat the account as a member. The stream is opened
            // only to send the request and is closed at once.
            new URL(Config.getJoinCourseDirectoryURL() + "1001&token=" + Dysso.getToken()).openStream().close();
        }
        // CourseDetailStudyTest.start only waits for the title without asserting, so a launch that
        // never shows the grid fails here rather than later in a test.
        assertTrue(shows(JAVA));
    }

    /** From the home screen, opens the course and its menu entry into the community. */
    private static void community(String entry) throws Exception {
        click(JAVA);
        // A learner count ending in 人学习 is taken as the sign that the detail data has arrived
        // before the menu is used.
        assertTrue(waitFor(() -> text("detailLearns").endsWith("人学习"), 15000));
        click("menuImg");
        click(entry);
        assertTrue(waitFor(() -> top() instanceof CourseDynamicActivity, 15000));
    }

    private static boolean shows(String key) throws Exception {
        return waitFor(() -> view(key) != null, 15000);
    }

    private static String text(String key) {
        // Returns an empty string rather than null when the view is absent, so waitFor conditions
        // can call it before the screen is built. A view that is not a TextView throws
        // ClassCastException.
        return view(key) == null ? "" : ((TextView) view(key)).getText().toString();
    }

    private static String toast() {
        // Null until a toast has been shown; toasts calls t.equals on it, so a missing toast just
        // keeps the wait going.
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean toasts(String t) throws Exception {
        return waitFor(() -> t.equals(toast()), 15000);
    }

    /** The view of a list row that shows the text, by id. */
    private static View inRow(String shown, int id) {
        // Precondition: the shown text must sit inside a ListView row. The loop climbs parents
        // until the parent is the ListView, so v is the row itself, and the id is then searched
        // only within that row. This keeps counters of different posts apart.
        View v = view(shown);
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    private static int count(String shown, int id) {
        // Throws NumberFormatException if the counter is not a plain integer, and counts treats
        // that as not shown yet.
        return Integer.parseInt(((TextView) inRow(shown, id)).getText().toString());
    }

    private static void tap(View v) throws Exception {
        // Lets one second of pending main-thread work run first, so the row's listeners and data
        // are in place before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        follow();
    }

    /** Taps a row as Host.click does; the screen it starts gets its extras through a Parcel, as on a device. */
    private static void open(String shown) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Walks up from the view showing the text. The first ancestor that is a non-clickable
        // direct child of an AdapterView gets an item click at its own position. Otherwise, the
        // first ancestor with an OnClickListener is clicked. The loop has no other exit, so one of
        // the two must exist below the root.
        for (View c = view(shown); ; c = (View) c.getParent()) {
            if (c.getParent() instanceof AdapterView && !c.isClickable()) {
                AdapterView<?> av = (AdapterView<?>) c.getParent();
                av.performItemClick(c, av.getPositionForView(c), 0);
                break;
            }
            if (c.hasOnClickListeners()) {
                c.performClick();
                break;
            }
        }
        Parcel p = Parcel.obtain();
        // The click only records the intent in the shadow application. It is written into a Parcel
        // and rebuilt from it, so extras that cannot be parcelled fail here as they would on a
        // device.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult().intent.writeToParcel(p, 0);
        // Rewinds the Parcel so that createFromParcel reads from the start instead of from the end
        // of what was written.
        p.setDataPosition(0);
        top().startActivity(Intent.CREATOR.createFromParcel(p));
        follow();
    }

    /** Waits until the shown count is the expected one: a post's or a like's new count comes with a reply. */
    private static boolean counts(int expected, java.util.function.IntSupplier shown) throws Exception {
        return waitFor(() -> {
            try {
                return shown.getAsInt() == expected;
            } catch (RuntimeException e) { // the row or number is not shown yet
                return false;
            }
        }, 15000);
    }

    private static int number(String key) {
        return Integer.parseInt(text(key));
    }

    /** Publishes a comment on a topic through PublishMsgActivity from the detail screen's comment entry, until the discussion server lists it. */
    private static void comment(String entry, int topic, String msg) throws Exception {
        click(entry);
        // Publishing needs PublishMsgActivity on top, so the edit box exists before typing.
        assertTrue(waitFor(() -> top() instanceof PublishMsgActivity, 15000));
        type("publish_msg_activity_edittext", msg);
        click("发布");
        assertTrue(shows(msg));
        // The message on screen alone does not prove it was stored. The server's first page, in
        // desc order (newest first), is polled until it contains the message.
        assertTrue(waitFor(() -> {
            try {
                return get(Config.getDiscussDetailURL(topic, Dysso.getToken(), 1, "desc")).contains(msg);
            } catch (Exception e) {
                // Request failures are wrapped unchecked rather than treated as not yet, unlike
                // counts.
                throw new IllegalStateException(e);
            }
        }, 15000));
    }

    @Test
    public void communityTabs() throws Exception {
        start("member1", true);
        community("课程讨论");
        assertTrue(shows(DISCUSS));
        click("cdy_ask");
        assertTrue(shows(ASK));
        click("cdy_note");
        assertTrue(shows(NOTE));
        click("course_dynamic_mine");
        // member1 has no notes of their own in this course, so the mine filter shows the
        // empty-data message.
        assertTrue(shows("该课程没有我的笔记数据"));
        click("course_dynamic_all_people");
        assertTrue(shows(NOTE));
        click("tab_rb_2");
        // Tab 2 shows the @ list without the all/mine switch, and going back to tab 1 must bring
        // the switch back.
        assertTrue(shows("@我的") && view("course_dynamic_all_people") == null);
        click("tab_rb_3");
        assertTrue(shows("正在建设中..."));
        click("tab_rb_4");
        assertTrue(shows("正在建设中..."));
        click("tab_rb_1");
        assertTrue(shows(NOTE) && view("course_dynamic_all_people") != null);
    }

    @Test
    public void discussion() throws Exception {
        start("member2", true);
        community("课程讨论");
        assertTrue(shows(DISCUSS));
        // Counts are read first because other tests like and comment on the same post, so only the
        // difference is checked.
        int ups = count(DISCUSS, R.id.fragment_cdy_index_loveCount), replies = count(DISCUSS, R.id.fragment_cdy_index_replyCount);
        open(DISCUSS);
        assertTrue(shows("检查 JAVA_HOME 是否指向 JDK 目录。"));
        click("discuss_detail_activity_love_layout");
        assertTrue(toasts("点赞成功"));
        assertEquals(ups + 1, number("discuss_detail_activity_love_count"));
        comment("discuss_detail_activity_comment_layout", 1, "把 JDK 的 bin 加进 PATH");
        assertTrue(toasts("发送成功"));
        // The header uses full-width parentheses. For example, 3 replies before gives 评论（4） after
        // the comment.
        assertTrue(waitFor(() -> ("评论（" + (replies + 1) + "）").equals(text("discuss_detail_aty_header_comment")), 15000));
        pressBack();
        // The list reloads after the reply arrives, so its counters are polled instead of being
        // read once.
        assertTrue(counts(ups + 1, () -> count(DISCUSS, R.id.fragment_cdy_index_loveCount)));
        assertTrue(counts(replies + 1, () -> count(DISCUSS, R.id.fragment_cdy_index_replyCount)));
        open(DISCUSS);
        assertTrue(shows("把 JDK 的 bin 加进 PATH"));
    }

    @Test
    public void commentTextIsSentWhole() throws Exception {
        start("member3", false);
        // The message contains & and #. If unencoded, & would split the query and # would start a
        // fragment, so decoding msg must give back the whole text. member3 is logged in without
        // joining only so that a token exists.
        String url = Config.getCommentPublishURL(1, "C++ & Java #1", 0, "DISCUSS", Dysso.getToken());
        assertEquals("C++ & Java #1", Uri.parse(url).getQueryParameter("msg"));
    }

    @Test
    public void question() throws Exception {
        start("member2", true);
        community("课程问答");
        assertTrue(shows(ASK));
        int answers = count(ASK, R.id.fragment_cdy_index_replyCount);
        open(ASK);
        assertTrue(shows("入口方法由 JVM 直接调用，无需实例。") && "问答详情".equals(text("tittleBarText")));
        int ups = number("ra_detail_activity_love_count");
        click("ra_detail_activity_love_layout");
        assertTrue(toasts("点赞成功"));
        assertEquals(ups + 1, number("ra_detail_activity_love_count"));
        // Topic 2 is the question; the discussion uses 1 and the note uses 3.
        comment("ra_detail_activity_wenda_layout", 2, "JVM 启动时还没有对象");
        assertTrue(counts(answers + 1, () -> number("ra_detail_activity_wenda_count")));
        pressBack();
        assertTrue(counts(answers + 1, () -> count(ASK, R.id.fragment_cdy_index_replyCount)));
        open(ASK);
        assertTrue(shows("JVM 启动时还没有对象"));
    }

    @Test
    public void note() throws Exception {
        start("member2", true);
        community("课程笔记");
        assertTrue(shows(NOTE));
        int ups = count(NOTE, R.id.fragment_cdy_index_weibo_love), comments = count(NOTE, R.id.fragment_cdy_index_weibo_comments);
        open(NOTE);
        assertTrue(waitFor(() -> "笔记详情".equals(text("tittleBarText")), 15000));
        // The placeholder only appears once the comment request has answered, so the later clicks
        // act on a loaded screen.
        assertTrue(shows("暂无评论")); // its comments have loaded
        click("weibo_detail_activity_love_layout");
        assertTrue(toasts("点赞成功"));
        assertEquals(ups + 1, number("weibo_detail_aty_header_love_count"));
        comment("weibo_detail_activity_comment_layout", 3, "JRE 又包含 JVM");
        assertTrue(counts(comments + 1, () -> number("weibo_detail_aty_header_comment_count")));
        pressBack();
        assertTrue(counts(ups + 1, () -> count(NOTE, R.id.fragment_cdy_index_weibo_love)));
        assertTrue(counts(comments + 1, () -> count(NOTE, R.id.fragment_cdy_index_weibo_comments)));
        open(NOTE);
        assertTrue(shows("JRE 又包含 JVM"));
    }

    @Test
    public void writeNote() throws Exception {
        start("member3", true);
        community("课程讨论");
        // The tab_rb_5 tab is clicked again each round because each entry is reached through it.
        // Each of these three entries only toasts and leaves the community screen on top.
        for (String entry : new String[]{"cd_ask", "cd_taolun", "cd_weibo"}) {
            click("tab_rb_5");
            click(entry);
            assertTrue(toasts("改造开发中..."));
            assertTrue(top() instanceof CourseDynamicActivity);
        }
        click("tab_rb_5");
        click("cd_note");
        assertTrue(waitFor(() -> top() instanceof SendNoteActivity && "发笔记".equals(text("publish_titlebar_toptext")), 15000));
        type("send_note_activity_note_content", "第二章：类是对象的模板");
        click("发布");
        assertTrue(waitFor(() -> top() instanceof CourseDynamicActivity, 15000));
        // The success toast is checked after returning to CourseDynamicActivity, since the note
        // screen closes on success.
        assertTrue(toasts("发送成功"));
        click("cdy_note");
        click("course_dynamic_mine");
        assertTrue(shows("第二章：类是对象的模板"));
    }

    @Test
    public void feed() throws Exception {
        start("member1", true);
        click(JAVA);
        assertTrue(waitFor(() -> text("detailLearns").endsWith("人学习"), 15000));
        click("taolun");
        assertTrue(shows(DISCUSS) && shows(ASK) && shows(NOTE));
        click("查看更多讨论");
        assertTrue(waitFor(() -> top() instanceof CourseDynamicActivity, 15000));
        assertTrue(shows(DISCUSS));
    }

    @Test
    public void likeTwice() throws Exception {
        start("member3", true);
        community("课程讨论");
        assertTrue(shows(DISCUSS));
        open(DISCUSS);
        assertTrue(shows("discuss_detail_activity_love_layout"));
        // The first like may succeed or already have been made, depending on earlier runs.
        click("discuss_detail_activity_love_layout");
        assertTrue(toasts("点赞成功"));
        int ups = number("discuss_detail_activity_love_count");
        pressBack();
        // The row's like control has its own click listener, so it is tapped directly instead of
        // going through open, which would start the detail screen.
        tap(inRow(DISCUSS, R.id.fragment_cdy_index_discuss_loveCount_linear));
        assertEquals("已赞过", toast());
        open(DISCUSS);
        assertTrue(shows("discuss_detail_activity_love_layout"));
        // Clears the earlier 已赞过 toast so that toasts waits for a new one from the detail screen.
        ShadowToast.reset();
        click("discuss_detail_activity_love_layout");
        assertTrue(toasts("已赞过"));
        // A repeated like must leave the count unchanged.
        assertEquals(ups, number("discuss_detail_activity_love_count"));
    }

    @Test
    public void emptyComment() throws Exception {
        start("member1", true);
        community("课程讨论");
        assertTrue(shows(DISCUSS));
        open(DISCUSS);
        assertTrue(shows("检查 JAVA_HOME 是否指向 JDK 目录。"));
        String header = text("discuss_detail_aty_header_comment");
        click("discuss_detail_activity_comment_layout");
        assertTrue(waitFor(() -> top() instanceof PublishMsgActivity, 15000));
        // Empty text is refused on the device with a toast, and the publish screen stays open.
        click("发布");
        assertEquals("您未输入任何内容~", toast());
        assertTrue(top() instanceof PublishMsgActivity);
        // Whitespace passes the local check but the server refuses it, so the detail header keeps
        // its earlier count.
        type("publish_msg_activity_edittext", "   "); // sent, and refused by the server
        click("发布");
        assertTrue(toasts("发送失败"));
        assertEquals(header, text("discuss_detail_aty_header_comment"));
        pressBack();
        click("tab_rb_5");
        click("cd_note");
        assertTrue(waitFor(() -> top() instanceof SendNoteActivity, 15000));
        type("send_note_activity_note_content", "   ");
        click("发布");
        // The note screen checks blank text itself, so spaces are refused without a request.
        assertEquals("内容不能为空", toast());
        assertTrue(top() instanceof SendNoteActivity);
    }

    @Test
    public void notJoinedOrLoggedOut() throws Exception {
        // member4 is logged in but has not joined, so every action is refused with a membership
        // message.
        start("member4", false);
        community("课程讨论");
        assertTrue(shows(DISCUSS));
        tap(inRow(DISCUSS, R.id.fragment_cdy_index_discuss_loveCount_linear));
        assertEquals("未参与,不能赞", toast());
        click("tab_rb_5");
        click("cd_note");
        assertEquals("您未参与该课程", toast());
        open(DISCUSS);
        click("discuss_detail_activity_comment_layout");
        assertTrue(toasts("您未参与该课程"));
        // The comment attempt left the same toast text, so it is reset to make the love click's
        // toast observable.
        ShadowToast.reset();
        click("discuss_detail_activity_love_layout");
        assertTrue(toasts("您未参与该课程") && top() instanceof DiscussDetailActivity);

        // The same checks logged out give login messages instead.
        start(null, false);
        community("课程讨论");
        assertTrue(shows(DISCUSS));
        click("tab_rb_5");
        click("cd_note");
        assertEquals("请先登录", toast());
        open(DISCUSS);
        click("discuss_detail_activity_love_layout");
        assertEquals("无法点赞，请先登录", toast());
        click("discuss_detail_activity_comment_layout");
        assertEquals("无法评论，请先登录", toast());
    }
}
