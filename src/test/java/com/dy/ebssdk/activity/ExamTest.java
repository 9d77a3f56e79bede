/*
 * Robolectric tests that drive the course app's exam screens end to end. They check both what the
 * screens show and the answer record the server keeps. Every test that signs in uses its own seed
 * user, so each reads only its own records of paper 3001. paper builds the launch intent from the
 * server record, and start opens it and waits. page and onPage read the question pager of
 * QuestionListActivity, and later moves the looper clock so delayed page turns run.
 */
package com.dy.ebssdk.activity;

import static com.dy.imsa.msl.ImChatTest.get;
import static host.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dy.ebssdk.util.Paper;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.LoginFailListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExamTest {
    /** Logs usr in (seed password 123) on the course platform's start screen. */
    static void login(String usr) throws Exception {
        Dysso.isShowing = false; // a new process: no login screen of an earlier launch is up
        launch("com.dy.rcp.activity.MainActivity");
        // A login failure raises AssertionError carrying the message passed to onFail.
        Dysso.createInstance(top()).bgLogin(usr, "123", new LoginFailListener() {
            public void onFail(String m) {
                throw new AssertionError(m);
            }
        });
        // Signing in is complete once Dysso reports a non-empty token, waited for up to 15 s.
        assertTrue(waitFor(() -> Dysso.getToken().length() > 0, 15000));
    }

    /** The user's record of paper pid in course 1001, as the course's reviews tab reads it (rcp get-tqe). */
    static JSONObject record(int pid) throws Exception {
        // Lists the user's papers in course 1001 using the current token, so login must run first.
        JSONArray items = new JSONObject(get("http://rcp.example/get-tqe?courseId=1001&type=30&t=r&token=" + Dysso.getToken()))
                .getJSONObject("data").getJSONArray("items");
        // The loop has no end check. When no record has pid, getJSONObject runs past the array and
        // throws JSONException, which fails the test.
        for (int i = 0; ; i++) {
            JSONObject r = items.getJSONObject(i).getJSONObject("extra").getJSONObject("record");
            if (r.getInt("id") == pid) return r;
        }
    }

    /** The intent FragmentCourseReviews builds for paper pid. */
    static Intent paper(int pid) throws Exception {
        JSONObject r = record(pid);
        // Carries the same paper, bank, p2b, status and submit-time values the reviews tab passes,
        // so the screen that comes up depends on the record just as it does in the app.
        Intent it = new Intent(top(), EbsMainActivity.class).putExtra("paperId", pid).putExtra("bankId", r.getInt("bankId"))
                .putExtra("p2bId", r.getInt("p2bId")).putExtra("status", r.getString("a_status")).putExtra("submitTime", r.getString("submitTime"));
        String ids = r.getString("answerIds");
        // answerIds is comma-separated and only its last id becomes aid. "41,57" gives 57. "57"
        // also gives 57, because lastIndexOf returns -1 and substring(0) keeps the whole string.
        // "" adds no aid at all.
        return ids.isEmpty() ? it : it.putExtra("aid", Integer.parseInt(ids.substring(ids.lastIndexOf(',') + 1)));
    }

    static void start(Intent it) throws Exception {
        top().startActivity(it);
        follow();
        opened();
    }

    /** Waits until the paper screen shows its paper, or another screen has come up instead. */
    static void opened() throws Exception {
        // The result is ignored because a report, remarking or login screen is also a valid
        // outcome; callers assert which one came up.
        waitFor(() -> !(top() instanceof EbsMainActivity) || view("paperTitle") != null && text("paperTitle").length() > 0, 15000);
    }

    /** Runs delayed messages (the pager's move to the next question) by moving the clock on. */
    static void later(long ms) throws Exception {
        // Advances the main looper's clock by ms and runs the messages that fall due. 400 ms is
        // enough for the page turn after an answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        follow();
    }

    static int page() {
        // Valid only while QuestionListActivity is on top; any other screen throws
        // ClassCastException.
        return ((QuestionListActivity) top()).choiceViewPager.getCurrentItem();
    }

    /** A view of the pager's current page. */
    static View onPage(String id) {
        QuestionListActivity a = (QuestionListActivity) top();
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>".
        // This finds the fragment of the current item, not a neighbour the pager keeps alive.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + a.choiceViewPager.getId() + ":" + page());
        // The id is resolved from its resource name at run time, so tests can name the SDK's views
        // as strings.
        return f.getView().findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    static String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    static int cell(int i) {
        View v = ((GridView) top().findViewById(com.dy.ebssdk.R.id.answercard_records)).getChildAt(i).findViewById(com.dy.ebssdk.R.id.qt_num);
        // Returns the drawable resource set as the background of the cell's number. The card marks
        // each question right, wrong or unanswered this way.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void startPaper() throws Exception {
        login("t0"); // joined course 1001 in the seed
        // The course row is found by its visible name.
        assertTrue(waitFor(() -> view("测试课程1433252475558") != null, 15000));
        click("测试课程1433252475558");
        assertTrue(waitFor(() -> view("已参与") != null, 15000)); // the joined flag the papers tab gets
        click("试卷");
        waitFor(() -> view("Java 基础测验") != null, 15000);
        click("Java 基础测验");
        // Both conditions are checked together, so the wait also covers a title that is filled in
        // after the screen appears.
        assertTrue(waitFor(() -> top() instanceof EbsMainActivity && text("paperTitle").length() > 0, 15000));
        assertEquals("Java 基础测验", text("paperTitle"));
        // Each of the four group labels must exist; a missing one is named in the failure message.
        for (String g : new String[]{"单选题", "多选题", "填空题", "判断题"}) assertNotNull(g, view(g));
        JSONObject r = record(3001);
        // Opening the paper already began an answer record with status N, and its id matches the
        // one the SDK keeps in Paper.ansId.
        assertEquals("N", r.getString("a_status"));
        assertEquals("" + Paper.ansId, r.getString("answerIds"));
    }

    @Test
    public void answerAndSubmit() throws Exception {
        login("t1");
        start(paper(3001));
        click("单选题");
        assertEquals("Java 源文件的扩展名是？", ((TextView) onPage("question_text")).getText().toString());
        click(".java");
        // Choosing an answer turns the pager after a delay, so 400 ms later the next question is
        // current.
        later(400);
        assertEquals(1, page());
        click("String");
        later(400);
        assertEquals(2, page());
        // Page 2 here is the answer card, reached after the last single-choice answer; continuing
        // goes to page 3.
        assertEquals("答题卡", ((TextView) view("答题卡")).getText());
        click("继续答题");
        assertEquals(3, page());
        // Two choices are made on the multiple-choice page.
        click("int");
        click("double");
        click("submit_icon");
        assertEquals("Java 基础测验", text("title_test_card"));
        click("pop_submit_card");
        // Submitting with questions left open still goes ahead, after a toast counting them.
        assertEquals("还有2道题目未完成", ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> top() instanceof ReportActivity, 15000));
        // The server record is now marked.
        assertEquals("REMARKED", record(3001).getString("a_status"));
    }

    @Test
    public void reportAndAnalysis() throws Exception {
        login("t2");
        start(paper(3001));
        // Tapping the true/false group jumps straight to page 7.
        click("判断题");
        assertEquals(7, page());
        click("错");
        later(400);
        click("alltype_submit");
        assertTrue(waitFor(() -> top() instanceof ReportActivity && text("report_score").startsWith("本次"), 15000));
        // Only this one question was answered, and it scored 10.
        assertEquals("本次得分10分", text("report_score"));
        assertEquals("Java 基础测验", text("report_name"));
        // Reopens the questions in analysis mode, starting at page 0.
        click("全部解析");
        assertTrue(top() instanceof QuestionListActivity);
        assertEquals(0, page());
        assertEquals("源文件以 .java 结尾，编译后得到 .class。", ((TextView) onPage("analysis_text")).getText().toString());
        ((QuestionListActivity) top()).setViewPagerCurItem(3);
        follow();
        assertEquals(" ( main )", ((TextView) onPage("flowlayout").findViewById(0)).getText().toString());
        top().onBackPressed();
        follow();
        // Back on the report, the cell labelled 5 opens the fifth question, which is page 4.
        click("5");
        assertEquals(4, page());
        assertEquals("Java 类支持多重继承。", ((TextView) onPage("question_text")).getText().toString());
        assertEquals("类只能单继承，接口可多实现。", ((TextView) onPage("analysis_text")).getText().toString());
        // back to the course: a marked paper opens its report
        launch("com.dy.rcp.activity.MainActivity");
        start(paper(3001));
        // A marked paper opens its report directly instead of the questions.
        assertTrue(waitFor(() -> top() instanceof ReportActivity && text("report_score").startsWith("本次"), 15000));
        assertEquals("本次得分10分", text("report_score"));
    }

    @Test
    public void theQuestionScreenIsRebuiltAfterARotation() throws Exception {
        login("t8");
        start(paper(3001));
        click("单选题");
        // recreate() destroys and rebuilds the activity as a configuration change would, and the
        // question page must come back with the same text.
        STACK.peek().recreate();
        follow();
        assertTrue(top() instanceof QuestionListActivity);
        assertEquals("Java 源文件的扩展名是？", ((TextView) onPage("question_text")).getText().toString());
    }

    @Test
    public void marking() throws Exception {
        login("t4");
        // Paper 3002 has a short-answer group, and after submitting, its record waits in
        // REMARKING.
        start(paper(3002));
        click("简答题");
        assertEquals(2, page());
        click("handle");
        // Runs what the tap on handle posted before typing into edit.
        later(1000);
        type("edit", "加载并执行字节码");
        click("submit_icon");
        click("pop_submit_card");
        assertTrue(waitFor(() -> top() instanceof RemarkingActivity, 15000));
        assertEquals("Java 综合问答", ((TextView) top().findViewById(com.dy.ebssdk.R.id.title)).getText());
        click("paper_return_icon");
        // Returning from the remarking screen leads back to the course app's main screen.
        assertEquals("com.dy.rcp.activity.MainActivity", top().getClass().getName());
        JSONObject r = record(3002);
        assertEquals("REMARKING", r.getString("a_status"));
        // Reopening a paper in REMARKING goes straight to RemarkingActivity, which shows the
        // submit time from the record read before.
        start(paper(3002));
        assertTrue(top() instanceof RemarkingActivity);
        assertEquals(r.getString("submitTime"), text("subtime"));
    }

    @Test
    public void scratchPad() throws Exception {
        // Marks external storage as mounted so that the save step can write to it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launch("com.dy.ebssdk.activity.NotePadActivity");
        View cv = view("CanvasView");
        // One stroke: down at (10,10), a move to (60,80), up at (90,120).
        cv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 80, 0));
        cv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 120, 0));
        click("undo");
        click("redo");
        click("clear");
        click("save");
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "ADemo9/ScreenImages").list().length); // the drawing, for sharing
        assertNotNull(view("关闭"));
        click("关闭");
        assertNull(view("关闭"));
        click("ebs_exit");
        // After exit, no activity is left on the stack.
        assertTrue(top() == null);
    }

    @Test
    public void harness() throws Exception {
        login("t3");
        // Opens the SDK's sample-paper launcher inside the signed-in app.
        start(new Intent(top(), com.dy.ebssdk.test.TestActivity.class));
        click("1 试卷8973");
        opened();
        assertTrue(top() instanceof EbsMainActivity);
        assertEquals(8973, top().getIntent().getIntExtra("paperId", 0));
        assertEquals("SDK 测试卷一", text("paperTitle"));
        click("paper_return_icon");
        for (String b : new String[]{"6 paperId为0", "7 bankId为0", "8 p2bId为0", "12 无参数"}) {
            // Reset before each click, so the assertion sees this click's toast and not an earlier
            // one.
            ShadowToast.reset();
            click(b);
            assertEquals("试卷数据出错", ShadowToast.getTextOfLatestToast());
            // A launch with bad or missing ids is refused, and the launcher stays on top.
            assertTrue(top() instanceof com.dy.ebssdk.test.TestActivity);
        }
    }

    @Test
    public void scoring() throws Exception {
        login("t5");
        start(paper(3001));
        click("单选题");
        click(".java"); // right
        later(400);
        click("String"); // wrong
        later(400);
        click("继续答题");
        click("int"); // half of the right answer: wrong
        ((QuestionListActivity) top()).setViewPagerCurItem(5);
        follow();
        ((EditText) onPage("flowlayout").findViewById(0)).setText("main"); // both blanks right
        ((EditText) onPage("flowlayout").findViewById(1)).setText("void");
        // the judgement question stays unanswered
        click("submit_icon");
        click("pop_submit_card");
        assertEquals("还有1道题目未完成", ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> top() instanceof ReportActivity && text("report_score").startsWith("本次"), 15000));
        // The right single choice and the two right blanks together give 30; the wrong and
        // unanswered questions add nothing.
        assertEquals("本次得分30分", text("report_score"));
        int fill = com.dy.ebssdk.R.drawable.ebs_shape_ovil_fill, red = com.dy.ebssdk.R.drawable.ebs_shape_ovil_fill_red;
        // The card for this run: cell 0 right (fill), cells 1 and 2 wrong (red), cell 3 right,
        // cell 4 unanswered (plain outline).
        assertArrayEquals(new int[]{fill, red, red, fill, com.dy.ebssdk.R.drawable.ebs_shape_ovil}, new int[]{cell(0), cell(1), cell(2), cell(3), cell(4)});
        // The course's study progress on the server must hold the same score.
        JSONObject trace = new JSONObject(get("http://rcp.example/usr/student-study-progress?cid=1001&token=" + Dysso.getToken()));
        assertEquals(30, trace.getJSONObject("data").getInt("examScore"));
    }

    @Test
    public void resumeBegunPaper() throws Exception {
        login("t6");
        start(paper(3001));
        // The first opening began a record, and its answerIds are kept for comparison.
        String ids = record(3001).getString("answerIds");
        click("paper_return_icon");
        start(paper(3001));
        // Reopening reuses the record already begun: answerIds are unchanged and Paper.ansId holds
        // the same id.
        assertEquals(ids, record(3001).getString("answerIds"));
        assertEquals(ids, "" + Paper.ansId);
        click("判断题");
        click("错");
        later(400);
        click("alltype_submit");
        assertTrue(waitFor(() -> top() instanceof ReportActivity, 15000));
        JSONObject r = record(3001);
        // Submitting completes that same record rather than a new one.
        assertEquals(ids, r.getString("answerIds"));
        assertEquals("REMARKED", r.getString("a_status"));
    }

    @Test
    public void expiredTokenForcesLogin() throws Exception {
        login("t7");
        // The intent is built while the token still works, so only the opening of the paper meets
        // the ended session.
        Intent it = paper(3001);
        get("http://sso.example/sso/api/logout?token=" + Dysso.getToken()); // the server ends the session
        start(it);
        // The app answers the dead token with its login screen and a toast.
        assertTrue(waitFor(() -> top() instanceof com.dy.sso.activity.LoginActivity, 15000));
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        type("usr", "t7");
        type("pwd", "123");
        click("login");
        // Signing in again returns to the course app's main screen.
        assertTrue(waitFor(() -> top() != null && top().getClass().getName().equals("com.dy.rcp.activity.MainActivity"), 15000));
        assertEquals("", record(3001).getString("a_status")); // nothing was begun with the dead token
    }
}
