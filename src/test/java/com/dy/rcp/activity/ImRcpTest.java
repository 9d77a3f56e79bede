/*
 * Drives the course app's instant messaging under Robolectric, with Peer objects, each built from
 * a name and password, sending messages into the app from outside. Each test starts from
 * ImChatTest's reset, launches with start(), signs in, and then polls with time limits for views,
 * the top activity or notifications, because messages arrive asynchronously. The helpers read the
 * chat title, wait for a notification with given content text, and hand a notification's intent to
 * MainActivity the way a tap would. The expected ids such as U-5, U-21 and U-26 to U-29 tie each
 * account to the seeded server data.
 */
package com.dy.rcp.activity;

import static com.dy.imsa.msl.ImChatTest.*;
import static host.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dy.imsa.msl.ImChatTest;
import com.dy.imsa.msl.MslChatAty;
import com.dy.imsa.srv.ImSrv;
import com.dy.sso.util.Dysso;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** IM on the course platform: the IM service, notification and unread dot, chats the app opens, groups, address book. */
@RunWith(RobolectricTestRunner.class)
public class ImRcpTest {

    @Before
    public void freshProcess() throws Exception {
        // Uses ImChatTest's per-test reset so that both test classes start from the same state.
        new ImChatTest().freshProcess();
    }

    private static String title() {
        // The chat screen's header view holds the other side's display name, and tests compare it
        // with the contact they expect.
        return ((TextView) view("msl_chat_head_t")).getText().toString();
    }

    private static Notification notified(String text) throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for up to ten seconds until any posted notification has exactly this content text;
        // the empty-string concatenation turns a null content text into "null" instead of
        // throwing.
        assertTrue(waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> text.equals("" + shadowOf(n).getContentText())), 10000));
        // Returns the first posted notification, which these tests expect to be the message
        // notification.
        return shadowOf(nm).getAllNotifications().get(0);
    }

    /** Taps a notification: Android hands its intent to the running MainActivity as a new intent. */
    private static void tap(Notification n) throws Exception {
        Intent it = shadowOf(n.contentIntent).getSavedIntent();
        // The pending intent must target MainActivity, which the app uses to route the user to the
        // chat.
        assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
        // MainActivity must already be on top, because the intent is delivered to that instance
        // instead of starting a new one.
        assertTrue(top() instanceof MainActivity);
        STACK.peek().newIntent(it);
        // Runs after newIntent so that any screen the intent starts is processed before the caller
        // checks top().
        follow();
    }

    @Test
    public void serviceLogsInAnonymouslyThenWithTheSignInToken() throws Exception {
        start();
        // Before sign-in, the expected identity is an anonymous id, U- followed by digits and then
        // the guest label.
        assertTrue(me(), me().matches("U-\\d+ 游客"));
        signIn("t0", "123");
        // After signing in as t0, the identity must switch to the seeded U-21.
        assertEquals("U-21 t0", me());
    }

    @Test
    public void messageRaisesTheNotificationWhichOpensTheChatAndTheUnreadDotFollows() throws Exception {
        Peer teacher = new Peer("演示教师", "123456");
        start();
        signIn("demo_user", "123456");
        click("消息");
        assertTrue(waitFor(() -> shows("演示教师"), 10000));
        // No unread dot yet, because it must appear only when the message arrives.
        assertNull(view("messageSpot"));
        // A time-based suffix keeps the text different from earlier runs, so the wait matches only
        // this message; for example, a nanoTime ending in 12345678 gives the suffix 5678.
        String text = "明天交作业" + System.nanoTime() % 10000;
        // U-5 is demo_user, whose uid the sign-in tests assert as 5.
        teacher.sms("U-5", 0, text);
        Notification n = notified(text);
        // The title counts unread messages, so one message gives 1.
        assertEquals("你有1新的消息", "" + shadowOf(n).getContentTitle());
        assertNotNull(view("messageSpot"));
        tap(n);
        assertTrue(waitFor(() -> top() instanceof MslChatAty, 15000));
        assertEquals("演示教师", title());
        assertTrue(waitFor(() -> shows(text), 15000));
        back();
        // Leaving the chat marks it read, so the dot must go away.
        assertTrue(waitFor(() -> view("messageSpot") == null, 15000));
        teacher.stopw();
    }

    @Test
    public void customerServiceAndAskTeacherFromCourseStudyAndQuestionsOpenChats() throws Exception {
        start();
        click("customerImg");
        assertTrue(waitFor(() -> top() instanceof MslChatAty, 15000));
        // Customer service can be reached before sign-in and may open either of two contacts, so
        // both titles are accepted.
        assertTrue(title(), title().equals("客服小王") || title().equals("演示教师"));
        back();
        signIn("demo_user", "123456");
        assertTrue(waitFor(() -> view("coursemine_item_courseMine_layout") != null, 15000));
        click("coursemine_item_courseMine_layout");
        assertTrue(top() instanceof CourseContentActivity);
        click("learn_page_teacher_layout");
        assertTrue(waitFor(() -> top() instanceof MslChatAty, 15000));
        assertEquals("演示教师", title());
        back();
        // The first back leaves the chat and the second leaves the course content screen.
        back();
        click("首页");
        click("学习页测试");
        assertTrue(waitFor(() -> view("已参与") != null, 15000)); // the joined flag the questions tab gets
        click("答疑");
        assertTrue(waitFor(() -> view("在线答疑") != null, 15000));
        click("在线答疑");
        assertTrue(waitFor(() -> top() instanceof MslChatAty, 15000));
        assertEquals("演示教师", title());
    }

    @Test
    public void addressBookAndStudyGroupsStartChats() throws Exception {
        start();
        signIn("demo_user", "123456");
        click("消息");
        click("searchImg");
        click("通讯录");
        assertTrue(top() instanceof AddressListActivity);
        assertTrue(waitFor(() -> shows("我的老师"), 15000));
        click("我的老师");
        click("演示教师");
        assertTrue(waitFor(() -> top() instanceof MslChatAty, 15000));
        assertEquals("演示教师", title());
        back();
        click("学习小组");
        assertTrue(top() instanceof StudyGroupActivity);
        assertTrue(waitFor(() -> shows("Java 学习小组"), 15000));
        // The group id is read from the testing user's info: the chatGrp.Id of the first entry in
        // data.chatGrp, with the prefix G-, in the same way user ids take U-.
        String tk = token("testing", "123");
        String g = "G-" + JsonParser.parseString(get("http://srvi.example/get-usr-info?token=" + tk)).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("chatGrp").get(0).getAsJsonObject().getAsJsonObject("chatGrp").get("Id").getAsString();
        Peer member = new Peer("testing", "123");
        member.sms(g, 0, "小组讨论开始了");
        // After one group message the item's unread count must read 1.
        assertTrue(waitFor(() -> view("study_group_item_count") != null && "1".contentEquals(((TextView) view("study_group_item_count")).getText()), 10000));
        click("Java 学习小组");
        assertTrue(waitFor(() -> top() instanceof MslChatAty, 15000));
        assertTrue(waitFor(() -> shows("小组讨论开始了"), 15000));
        back();
        // Opening the group marks it read, and the count view is removed.
        assertTrue(waitFor(() -> view("study_group_item_count") == null, 15000));
        member.stopw();
    }

    @Test
    public void messagesSentWhileOfflineArriveAtSignInAndAreMarkedRead() throws Exception {
        Peer t5 = new Peer("t5", "123");
        // Both messages go out before the app starts, so the only way they can arrive is during
        // sign-in.
        t5.sms("U-27", 0, "离线时发的");
        t5.sms("U-27", 0, "第二条离线消息");
        start();
        signIn("t6", "123");
        click("消息");
        assertTrue(waitFor(() -> shows("t5") && shows("第二条离线消息"), 10000));
        // The local database is expected to hold two entries under U-26.
        assertEquals(2, ImSrv.SRV.Db().listMsgGs("U-26").size());
        Peer t6 = new Peer("t6", "123");
        // A separate Peer for t6 is polled until ur() gives 0, and an exception during a poll
        // counts as not yet, so a failing call doesn't end the wait.
        assertTrue(waitFor(() -> {
            try {
                return t6.ur() == 0;
            } catch (Exception e) {
                return false;
            }
        }, 15000));
        t5.stopw();
        t6.stopw();
    }

    @Test
    public void reconnectsWithTheNewTokenAfterTheUserChanges() throws Exception {
        Peer t9 = new Peer("t9", "123");
        start();
        signIn("t7", "123");
        // Logging out first makes the address book ask for a login, which then signs in a
        // different user, t8.
        Dysso.createInstance(top()).logout(null);
        click("消息");
        click("searchImg");
        click("通讯录");
        login("t8", "123");
        assertEquals("U-29 t8", me());
        back();
        // Closing the IM connection forces a reconnect, which must use t8's new token.
        ImSrv.SRV.getImc().close();
        // U-28 is the previous user's id; only the message to t8's U-29 may be shown afterwards.
        t9.sms("U-28", 0, "给t7的");
        t9.sms("U-29", 0, "重连后收到");
        click("消息");
        assertTrue(waitFor(() -> shows("重连后收到"), 15000));
        assertFalse(shows("给t7的"));
        t9.stopw();
    }
}
