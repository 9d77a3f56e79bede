/*
 * Exercises the course detail, joining, studying, question-bank and evaluation screens end to end
 * under Robolectric against the test servers. start launches MainActivity, clears any stored token
 * and can log in in the background; CourseCommunityTest reuses it. detail opens
 * CourseDetailActivity directly with the extras the home grid passes. Tests drive screens by view
 * keys or shown text through Host, and poll with waitFor for state that depends on the server.
 * They check toasts, started intents, WebView URLs and, for evaluations, the records the
 * discussion and file servers keep. Several tests switch accounts midway by calling start again.
 */
package com.dy.rcp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.LoginFailListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import host.Host;

import static com.dy.imsa.msl.ImChatTest.get;
import static host.Host.click;
import static host.Host.top;
import static host.Host.view;
import static host.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Course detail, joining, studying, question banks, evaluations, learning trace, outcomes. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailStudyTest {
    private static final String JAVA = "测试课程1433252475558";

    /** Starts the course platform logged out, or logged in as usr. */
    static void start(String usr) throws Exception {
        Host.launch("com.dy.rcp.activity.MainActivity");
        // The token is deleted first so every start begins logged out, whatever the previous test
        // left.
        Dysso.createInstance(top()).deleteToken();
        if (usr != null) {
            // Every account shares the password 123456. A failed background login throws
            // AssertionError from the listener instead of leaving the wait to time out.
            Dysso.createInstance(top()).bgLogin(usr, "123456", new LoginFailListener() {
                public void onFail(String m) {
                    throw new AssertionError(m);
                }
            });
            // An empty token means not yet logged in; the wait ends once the token has any
            // characters.
            assertTrue(waitFor(() -> Dysso.getToken().length() > 0, 15000));
        }
        // The wait result is not asserted here; callers that need the grid check it themselves.
        waitFor(() -> view(JAVA) != null, 15000);
    }

    /** Opens a course's detail screen with the extras the home grid passes. */
    private static void detail(int id) throws Exception {
        // Starts the screen from whatever activity is on top, with id as the course and sliding
        // set to 0.
        top().startActivity(new Intent(top(), CourseDetailActivity.class).putExtra("id", id).putExtra("sliding", 0));
        assertTrue(waitFor(() -> text("detailLearns").endsWith("人学习"), 15000));
    }

    private static boolean shows(String key) throws Exception {
        return waitFor(() -> view(key) != null, 15000);
    }

    private static String text(String key) {
        return view(key) == null ? "" : ((TextView) view(key)).getText().toString();
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text "null", so equality checks never meet
        // a null.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static boolean on(Class<?> c) throws Exception {
        return waitFor(() -> c.isInstance(top()), 15000);
    }

    private static void login(String usr) throws Exception {
        // Valid only after an action that demands login has put LoginActivity on top.
        assertTrue(on(LoginActivity.class));
        Host.type("usr", usr);
        Host.type("pwd", "123456");
        click("login");
    }

    /** The back key, as the screens that handle it in onKeyDown get it. */
    private static void back() throws Exception {
        Activity a = top();
        // A down then an up event, as a real key press sends, both dispatched to the activity
        // captured before either was handled.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.follow();
    }

    /** A downward swipe over a view, which brings back the study page's hidden menu. */
    private static void swipeDown(View v) {
        // The finger goes down at (100,100) and up 100 ms later at (100,300), a 200-pixel downward
        // move.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    /** Lets time pass on the device's clock. */
    private static void later(long ms) {
        // Advances the main looper's clock, so delayed posts up to ms run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void courseDetailShowsIntroEvaluationsDiscussionAndMenu() throws Exception {
        start(null);
        click(JAVA);
        assertTrue(on(CourseDetailActivity.class));
        assertTrue(shows("学习目标"));
        assertTrue(waitFor(() -> text("hasUserPurchased_tv").equals("未参与"), 15000));
        assertEquals("2015-01-01", text("course_start_time"));
        click("评价");
        assertTrue(shows("讲得很清楚。"));
        assertTrue(shows("谢谢支持！"));
        click("讨论");
        assertTrue(shows("main 为什么是 static？"));
        click("menuImg");
        assertTrue(shows("课程讨论"));
        assertNotNull(view("成果展示"));
        click("课程问答");
        assertTrue(on(CourseDynamicActivity.class));
        // The question entry must open the community on page 1; -1 means the extra was missing.
        assertEquals(1, top().getIntent().getIntExtra("pageNumber", -1));
    }

    @Test
    public void joiningAFreeCourseAsksToLogInThenOpensItsContent() throws Exception {
        start(null);
        click(JAVA);
        assertTrue(shows("参与课程"));
        // For example, 12人学习 becomes 12, and after joining the screen must show 13人学习.
        int learners = Integer.parseInt(text("detailLearns").replace("人学习", ""));
        // Logged out, the join button leads to login; after login the join completes and the
        // content screen opens with the success toast.
        click("enter");
        login("learner1");
        assertTrue(on(CourseContentActivity.class));
        assertEquals("参与课程成功", toast());
        back();
        assertTrue(on(CourseDetailActivity.class));
        assertTrue(waitFor(() -> text("hasUserPurchased_tv").equals("已参与"), 15000));
        assertEquals((learners + 1) + "人学习", text("detailLearns"));
        // Once joined, the join button is removed from the detail screen.
        assertNull(view("enter"));
    }

    @Test
    public void joinBranchesLoggedOutTwiceAndAuthor() throws Exception {
        start("learner2");
        detail(1001);
        // learner2 joins here so that the logged-out attempt below meets an account that has
        // already joined.
        click("enter");
        assertTrue(on(CourseContentActivity.class));
        // logged out, the directory's join asks to log in; joining again gets the server's "already joined",
        // which the screen takes as joined, and the course keeps its count
        start(null);
        detail(1001);
        String learners = text("detailLearns");
        click("目录");
        assertTrue(shows("join_course_btn"));
        click("join_course_btn");
        login("learner2");
        assertTrue(waitFor(() -> "你已经参与过这门课程".equals(toast()), 15000));
        assertTrue(waitFor(() -> text("join_course_btn").equals("进入课程"), 15000));
        back();
        assertTrue(waitFor(() -> text("hasUserPurchased_tv").equals("已参与"), 15000));
        // Joining again must not add a learner, so the count text is unchanged.
        assertEquals(learners, text("detailLearns"));
        // the author may not join their own course
        start("演示教师");
        detail(1001);
        click("enter");
        assertEquals("不允许参与自己的课程", toast());
        assertTrue(top() instanceof CourseDetailActivity);
        assertEquals("未参与", text("hasUserPurchased_tv"));
    }

    @Test
    public void directoryPapersAndTeachersOfACourse() throws Exception {
        start(null);
        detail(1001);
        click("目录");
        assertTrue(on(CourseDetailExtendActivity.class));
        assertTrue(shows("第一章 Java 概述"));
        assertNotNull(view("2.1 变量与类型"));
        click("cd_reviews");
        assertTrue(shows("Java 基础测验"));
        assertNotNull(view("Java 综合问答"));
        click("cd_ask");
        assertTrue(shows("每周三晚直播答疑"));
        // The teacher name is shown with two trailing spaces, so the comparison includes them.
        assertEquals("演示教师  ", text("course_ask_teacher"));
        // a joined learner opens a section from the directory
        start("demo_user");
        detail(1002);
        click("目录");
        assertTrue(shows("1.2 视频"));
        click("1.2 视频");
        assertTrue(on(CourseContentActivity.class));
        WebView web = (WebView) view("course_webView");
        // Section 1.2 is target 32 of course 1002; the token that follows varies with each login.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://rcp.example/courseContent.html?cid=1002&target=32&token="));
        // Strips the token and everything after it, then fetches the page to check that it renders
        // section 32.
        assertTrue(get(shadowOf(web).getLastLoadedUrl().replaceFirst("&token=.*", "")).contains("<div id=\"s32\"><h4>1.2 视频</h4>"));
    }

    @Test
    public void joinedChecksGuardStudyPapersAndEvaluations() throws Exception {
        // learner5 has not joined course 1001, so each entry point refuses with its own toast.
        start("learner5");
        detail(1001);
        commentInput();
        assertEquals("请先参与该课程/题库", toast());
        click("目录");
        assertTrue(shows("1.1 Java 简介"));
        click("1.1 Java 简介");
        assertEquals("您还未参与该课程", toast());
        click("cd_reviews");
        assertTrue(shows("Java 基础测验"));
        click("Java 基础测验");
        assertEquals("请先加入课程", toast());
        assertFalse(top() instanceof EbsMainActivity);
        click("cd_ask");
        assertTrue(shows("在线答疑"));
        click("在线答疑");
        // Tapping the answering entry leaves the directory screen on top.
        assertTrue(top() instanceof CourseDetailExtendActivity);
    }

    @Test
    public void studyingACourseDirectoryPhotosVideoAndDynamics() throws Exception {
        start("demo_user");
        detail(1002);
        click("目录");
        assertTrue(shows("1.1 图片"));
        click("1.1 图片");
        assertTrue(on(CourseContentActivity.class));
        WebView web = (WebView) view("course_webView");
        // The page's JavaScript calls reach Java through the interface registered as dayang; here
        // it is invoked by reflection as the page script would.
        Object page = shadowOf(web).getJavascriptInterface("dayang");
        // The String[] is cast to Object so that invoke passes it as the single argument instead
        // of spreading it as varargs.
        page.getClass().getMethod("clickPhotoDoc", String[].class).invoke(page, (Object) new String[]{"/files/photo1.png?id=1", "http://fs.example/img/course2.png"});
        assertTrue(on(PhotoViewPagerActivity.class));
        assertNotNull(view("photoview"));
        back();
        // A .flv link starts CourseNewVideoActivity with the URL in VideoUrl, while an .mp4 link
        // shows frame_dialog_video on the same screen.
        page.getClass().getMethod("clickVideo", String.class).invoke(page, "http://video.example/study/media/cat.flv");
        assertTrue(on(CourseNewVideoActivity.class));
        assertEquals("http://video.example/study/media/cat.flv", top().getIntent().getStringExtra("VideoUrl"));
        back();
        page.getClass().getMethod("clickVideo", String.class).invoke(page, "http://video.example/study/media/cat.mp4");
        assertTrue(shows("frame_dialog_video"));
        // the page has loaded: the directory pop-up opens on the current section and jumps to another
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        later(4000);
        assertTrue(waitFor(() -> !Host.busy(), 15000)); // the directory has loaded
        swipeDown(web);
        click("目录");
        assertTrue(shows("1.2 视频"));
        click("1.2 视频");
        // Choosing a section in the pop-up jumps within the loaded page through a javascript: URL
        // instead of loading a new one.
        assertEquals("javascript:jumpPage(32)", shadowOf(web).getLastLoadedUrl());
        later(4000);
        // Once the jump has run, the pop-up's section list is gone.
        assertNull(view("chapter_section_explistview"));
        swipeDown(web);
        click("动态");
        assertTrue(on(CourseDynamicActivity.class));
        assertEquals(1002, top().getIntent().getIntExtra("courseId", 0));
    }

    @Test
    public void questionBankQuestionsPapersBuildingAndTeachers() throws Exception {
        start("learner5");
        // Question bank 1004 is opened directly, without going through the home screen.
        top().startActivity(new Intent(top(), QuestionPoolDetailActivity.class).putExtra("id", 1004));
        assertTrue(shows("测试题库1433251766341"));
        assertEquals("未参与", text("hasUserPurchased_tv"));
        click("qb_title");
        assertTrue(on(QuestionPoolDetailExtendActivity.class));
        assertTrue(shows("Java 源文件的扩展名是？"));
        click("qb_test");
        assertTrue(shows("Java 综合问答"));
        assertEquals("参与题库", text("qb_test_gobtn"));
        click("qb_active");
        assertTrue(shows("正在建设中..."));
        click("qb_ask");
        assertTrue(shows("做题遇到问题可提问"));
        click("qb_test");
        assertTrue(shows("qb_test_gobtn"));
        click("qb_test_gobtn");
        // Joining from the paper tab removes the join button.
        assertTrue(waitFor(() -> view("qb_test_gobtn") == null, 15000));
        back();
        assertTrue(on(QuestionPoolDetailActivity.class));
        assertTrue(waitFor(() -> text("hasUserPurchased_tv").equals("已参与"), 15000));
    }

    /** Opens the evaluation tab and taps its input line. */
    private static void commentInput() throws Exception {
        click("评价");
        assertTrue(shows("comment_input_start_aty"));
        click("comment_input_start_aty");
    }

    /** Taps the grid's "add" cell and answers the picker with a picture, as a thumbnail in the result; waits for the upload. */
    private static void addPicture(int color) throws Exception {
        GridView grid = (GridView) view("comment_upload_img_listview");
        // The add cell is last, so with k pictures the count is k+1 and n = k is its position. For
        // example, an empty grid has count 1 and n 0.
        int n = grid.getCount() - 1;
        grid.performItemClick(grid.getChildAt(n), n, n);
        Host.follow();
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        Intent res = new Intent().setData(Uri.parse("content://media/external/images/media/7")).putExtra("data", bm);
        // Answers the ACTION_PICK image request with a content URI plus a 40×30 thumbnail in the
        // data extra.
        shadowOf(top()).receiveResult(new Intent(Intent.ACTION_PICK).setType("image/*"), Activity.RESULT_OK, res);
        // n + 2 is one cell more than before, for example 1 → 2, which appears once the upload has
        // finished.
        assertTrue(waitFor(() -> grid.getCount() == n + 2, 15000));
    }

    @Test
    public void writingAnEvaluationWithAPicture() throws Exception {
        start("learner3");
        detail(1001);
        // The account must join before an evaluation can be written.
        click("enter");
        assertTrue(on(CourseContentActivity.class));
        back();
        assertTrue(waitFor(() -> text("hasUserPurchased_tv").equals("已参与"), 15000));
        commentInput();
        assertTrue(on(CourseCommentInputActivity.class));
        assertEquals(JAVA, text("comment_intput_title"));
        addPicture(0xff3366cc);
        click("中评");
        Host.type("comment_content", "图文并茂，推荐");
        click("sub_comment");
        assertTrue(on(CourseDetailActivity.class));
        assertTrue(shows("图文并茂，推荐"));
        assertEquals("评价成功", toast());
        // After a successful evaluation, the input line is removed.
        assertNull(view("comment_input_start_aty"));
        click("comment_tb_img_list");
        assertTrue(on(CourseCommentViewPageActivity.class));
        // The picture's URL must point at the file server, proving the upload was stored rather
        // than the local URI.
        assertTrue(top().getIntent().getStringArrayExtra("imgs")[0].startsWith("http://fs.example/Fsrv/f/"));
    }

    @Test
    public void evaluationUploadKeepsTheRemainingPicturesOnTheFileServer() throws Exception {
        start("learner4");
        detail(1002);
        click("enter");
        assertTrue(on(CourseContentActivity.class));
        back();
        assertTrue(waitFor(() -> text("hasUserPurchased_tv").equals("已参与"), 15000));
        commentInput();
        click("sub_comment");
        // Empty content is refused before any picture is added.
        assertEquals("评论内容不能为空", toast());
        addPicture(0xffff0000);
        addPicture(0xff00ff00);
        GridView grid = (GridView) view("comment_upload_img_listview");
        // Tapping the first (red) picture removes it. The count goes from 3 (two pictures and the
        // add cell) to 2.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(2, grid.getCount());
        Host.type("comment_content", "截图清楚");
        click("sub_comment");
        assertTrue(shows("截图清楚"));
        // Takes the newest COMMENT topic for course 1002 from the discussion server, using page
        // size 1.
        String topic = new JSONObject(get("http://dms.example/listTopic?type=LIST&topic=COMMENT&searchKey=1002&pageNo=1&pageSize=1"))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("tid");
        JSONArray list = new JSONObject(get("http://dms.example/listComment?topicId=" + topic + "&pageNo=1&pageSize=50")).getJSONObject("data").getJSONArray("list");
        String img = null;
        // Scans up to 50 comments for the one with this text; a later match overwrites an earlier
        // one.
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("msg").equals("截图清楚")) {
                img = list.getJSONObject(i).getJSONObject("attrs").getString("IMG");
            }
        }
        assertNotNull(img);
        // IMG must hold exactly one URL, with no '|', and it must decode to the picture that was
        // kept.
        assertFalse(img.contains("|"));
        try (InputStream in = new URL(img).openStream()) {
            Bitmap up = BitmapFactory.decodeStream(in);
            assertEquals(40, up.getWidth());
            int p = up.getPixel(20, 15);
            // The center pixel (20,15) of the 40-pixel-wide image must be green, not red, so the
            // removed red picture was not the one uploaded.
            assertTrue(Color.green(p) > 200 && Color.red(p) < 60);
        }
    }

    @Test
    public void learningTraceFromMyCourses() throws Exception {
        start("demo_user");
        click("我的课程");
        assertTrue(shows("学习页测试"));
        View row = view("学习页测试");
        // Climbs to the row under the ListView, as CourseCommunityTest.inRow does, to reach that
        // row's learning-trace button.
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        row.findViewById(com.dy.rcpsdk.R.id.coursemine_item_button_learntrace).performClick();
        Host.follow();
        assertTrue(on(LearningtraceActivity.class));
        // The study time must have loaded and be non-zero, so 00分钟 is rejected.
        assertTrue(waitFor(() -> text("text_studytime").endsWith("分钟") && !text("text_studytime").equals("00分钟"), 15000));
        click("image_timeline");
        assertTrue(on(LearnTimeLineActivity.class));
        assertTrue(shows("1.1 图片"));
    }

    @Test
    public void evaluationsFromTheCourseMenuAreScrolledIntoView() throws Exception {
        start(null);
        detail(1002);
        click("menuImg");
        click("课程评价");
        // The evaluation menu entry restarts the detail screen with slide set to true.
        assertTrue(waitFor(() -> top().getIntent().getBooleanExtra("slide", false) && text("detailLearns").endsWith("人学习"), 15000));
        // Page 1 of the detail pager is the evaluation tab.
        assertEquals(1, ((android.support.v4.view.ViewPager) view("courseDetailViewPager_f")).getCurrentItem());
        // A positive scroll offset shows that the evaluations were scrolled into view.
        assertTrue(waitFor(() -> view("parent_scrollView").getScrollY() > 0, 15000));
    }

    @Test
    public void outcomesFromTheCourseMenu() throws Exception {
        start(null);
        detail(1001);
        click("menuImg");
        click("成果展示");
        assertTrue(on(CourseResultShowActivity.class));
        assertTrue(shows("Java 小游戏作品"));
        assertNotNull(view("课程总结报告"));
        // Each course lists only its own outcomes, so course 1001 must not show 1002's item and
        // course 1002 must not show 1001's.
        assertNull(view("学习页截图"));
        detail(1002);
        click("menuImg");
        click("成果展示");
        assertTrue(shows("学习页截图"));
        assertNull(view("Java 小游戏作品"));
    }
}
