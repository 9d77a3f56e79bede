/*
 * Checks the course app's home screen and the HTTP layer under it, launching MainActivity fresh in
 * each test and waiting until the seeded course appears. Tabs are switched through the TabHost
 * directly, list sizes are read from the adapter inside the header and footer wrapper, and a next
 * page is triggered by scrolling to the last row. The last two tests issue requests and an upload
 * from test code: one checks the callback thread, a non-zero reply code and the offline cache by
 * pointing the proxy at a closed port, and the other installs a reply hook and uploads a small
 * bitmap.
 */
package com.dy.rcp.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dy.sso.activity.LoginActivity;
import com.dy.sso.activity.RegisterActivity;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.LoginFailListener;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.net.http.PIS;
import org.cny.awf.net.http.cres.CRes;
import org.cny.awf.net.http.f.F;
import org.cny.awf.net.http.f.FPis;
import org.cny.jwf.hook.Hooks;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import host.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The course platform's home: tabs, catalogue, course lists, search, log viewer, and the HTTP rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RcpHomeTest {
    private static final String MAIN = "com.dy.rcp.activity.MainActivity";

    private static String text(String id) {
        // The cast fails with an exception if the view is absent or isn't a TextView, so callers
        // check only views they know are shown.
        return ((TextView) Host.view(id)).getText().toString();
    }

    private static boolean shows(String key) {
        return Host.view(key) != null;
    }

    /** Robolectric's TabHost gives its tab views no click handling, so a tab is picked as its click would. */
    private static void tab(String label) throws Exception {
        ((TabHost) Host.view("main_activity_tabhost")).setCurrentTabByTag(label);
        // Runs after the switch so that the work of the new tab is done before the caller asserts
        // on it.
        Host.follow();
    }

    /** Rows of a list without its pull header and load-more footer. */
    private static int rows(String id) {
        // Calling getCount on the ListView would include the header and footer, so the wrapped
        // adapter is asked instead; for example, a first page of 10 courses gives 10 here.
        return ((HeaderViewListAdapter) ((ListView) Host.view(id)).getAdapter()).getWrappedAdapter().getCount();
    }

    /** Scrolls a list to its end, where the load-more footer is. */
    private static void toEnd(String id) {
        ListView l = (ListView) Host.view(id);
        // The last position counts the header and footer, so this selects the footer, whose
        // appearance makes the list load the next page.
        l.setSelection(l.getCount() - 1);
    }

    private static void login() throws Exception {
        Dysso.createInstance(Host.top()).bgLogin("demo_user", "123456", new LoginFailListener() {
            @Override
            public void onFail(String msg) {
                // A refused login fails the test with the server's message instead of leaving the
                // wait below to time out.
                throw new AssertionError(msg);
            }
        });
        // Success is seen only as a non-empty token within 15 seconds.
        assertTrue(Host.waitFor(() -> Dysso.getToken().length() > 0, 15000));
    }

    private static void home() throws Exception {
        Host.launch(MAIN);
        // The screen dump is the failure message, and no test goes on until the seeded course is
        // listed.
        assertTrue(Host.screen(), Host.waitFor(() -> shows("学习页测试"), 15000));
    }

    @Test
    public void homeListsCategoriesAndOpensCoursesByType() throws Exception {
        home();
        assertEquals("首页", text("tittleBarText"));
        assertTrue(shows("精选课程") && shows("测试课程1433252475558"));
        Host.click("学习页测试");
        assertTrue(Host.waitFor(() -> Host.top() instanceof CourseDetailActivity, 15000));
        Host.top().onBackPressed();
        Host.follow();
        ((ListView) Host.view("coursemain_list")).setSelection(3);
        assertTrue(Host.waitFor(() -> shows("热门题库") && shows("测试题库1433251766341"), 15000));
        Host.click("测试题库1433251766341");
        assertTrue(Host.waitFor(() -> Host.top() instanceof QuestionPoolDetailActivity, 15000));
    }

    @Test
    public void allCoursesOpenASubjectsListWithFiltersAndPages() throws Exception {
        home();
        Host.click("全部课程");
        assertTrue(Host.waitFor(() -> shows("Java"), 15000));
        assertEquals("全部课程", text("tittleBarText"));
        assertTrue(shows("计算机") && shows("语言") && shows("英语"));
        Host.click("Java");
        assertTrue(Host.waitFor(() -> Host.top() instanceof CourseListActivity && shows("course_title"), 15000));
        assertEquals("计算机", text("title_text"));
        // The first page holds 10 rows; scrolling to the end adds the remaining 7 of 17, after
        // which no load-more footer is shown.
        assertEquals(10, rows("classListView"));
        toEnd("classListView");
        assertTrue(Host.waitFor(() -> rows("classListView") == 17, 15000));
        assertFalse(shows("加载更多"));
        Host.click("筛选");
        Host.click("类型");
        assertTrue(shows("全部") && shows("课程"));
        Host.click("题库");
        Host.click("确定");
        // Filtering by the question-pool type shows a chip for the filter and reloads to a first
        // page of 10 rows.
        assertTrue(Host.waitFor(() -> shows("choice_text") && rows("classListView") == 10, 15000));
        assertEquals("题库", text("choice_text"));
        // Tapping the chosen type again clears the filter, and the chip disappears.
        Host.click("题库");
        assertFalse(shows("choice_text"));
    }

    @Test
    public void searchByChipOrKeywordGivesPagedMatches() throws Exception {
        home();
        Host.click("searchImg");
        assertTrue(Host.top() instanceof SearchActivity);
        assertTrue(shows("经济学原理") && shows("毛概"));
        Host.click("数学");
        // Picking the maths chip fills the search box and runs the search; its 12 matches come as
        // a page of 10, then 2 more.
        assertTrue(Host.waitFor(() -> "12".equals(text("search_count")), 15000));
        assertEquals("数学", text("search_edit"));
        assertFalse(shows("经济学原理"));
        assertEquals(10, rows("search_list"));
        toEnd("search_list");
        assertTrue(Host.waitFor(() -> rows("search_list") == 12, 15000));
        // Clearing the search brings back the suggestion chips.
        Host.click("search_cancel_icon");
        assertTrue(shows("经济学原理"));
        Host.type("search_edit", "测试");
        Host.click("search_icon_go");
        assertTrue(Host.waitFor(() -> "3".equals(text("search_count")), 15000));
        assertTrue(shows("学习页测试") && !shows("数学练习01"));
        // an empty keyword is sent as it is: the server's whole catalogue
        Host.click("search_cancel_icon");
        Host.click("search_icon_go");
        assertTrue(Host.waitFor(() -> "17".equals(text("search_count")), 15000));
    }

    @Test
    public void myCoursesOfferLoginThenListTheJoinedCourses() throws Exception {
        home();
        tab("我的课程");
        assertEquals("我的课程", text("tittleBarText"));
        assertTrue(shows("你还没有登录，登录后查看你参与的课程"));
        Host.click("注册");
        assertTrue(Host.top() instanceof RegisterActivity);
        Host.top().finish();
        Host.follow();
        Host.click("登录");
        assertTrue(Host.top() instanceof LoginActivity);
        Host.top().finish();
        Host.follow();
        login();
        // Switching away and back makes the tab reload with the new login.
        tab("首页");
        tab("我的课程");
        assertTrue(Host.screen(), Host.waitFor(() -> shows("coursemine_item_courseName"), 15000));
        assertFalse(shows("登录"));
        // the seed's join is the oldest, so it comes last
        toEnd("courseHasbuyListView");
        assertTrue(Host.screen(), Host.waitFor(() -> shows("学习页测试"), 15000));
    }

    @Test
    public void dynamicsAndMessagesTabsOpen() throws Exception {
        home();
        tab("动态");
        assertEquals("动态", text("tittleBarText"));
        assertTrue(shows("正在建设中..."));
        Application app = RuntimeEnvironment.getApplication();
        android.app.Service im = Host.SERVICES.get("com.dy.rcp.im.ImSrv").get();
        // The IM service instance is registered for binding by hand, so the messages tab can bind
        // to it under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, im.getClass()), im.onBind(new Intent()));
        tab("消息");
        // The condition is never true, so this only lets 500 ms pass for the tab to bind and
        // settle; the result is ignored.
        Host.waitFor(() -> false, 500);
        assertEquals("消息", text("tittleBarText"));
        assertTrue(Host.screen(), shows("msl_ms"));
    }

    @Test
    public void titleLongPressOpensTheLogViewer() throws Exception {
        home();
        // The log viewer reads files/_log_ beside the external cache directory, so a file is
        // written there first.
        File dir = new File(Host.top().getExternalCacheDir().getParentFile(), "files/_log_");
        dir.mkdirs();
        Files.write(new File(dir, "rcp-home.log").toPath(), "INFO RCPApp is onCreate".getBytes("UTF-8"));
        Host.view("tittleBarText").performLongClick();
        assertTrue(Host.waitFor(() -> Host.top() instanceof CheckLogActivity && shows("rcp-home.log"), 15000));
        Host.click("rcp-home.log");
        assertTrue(Host.waitFor(() -> Host.top() instanceof CheckLogDetailActivity && shows("INFO RCPApp is onCreate"), 15000));
        Host.click("返回");
        assertTrue(Host.top() instanceof CheckLogActivity);
    }

    /** H: callbacks on the main thread, a non-zero code still reaching onSuccess, the cached body when the network fails. */
    @Test
    public void repliesComeOnTheMainThreadAndTheCacheStandsInWhenOffline() throws Exception {
        home();
        // Callbacks add to this list while polling lambdas read it, so a copy-on-write list is
        // used.
        final List<Object> got = new CopyOnWriteArrayList<>();
        String url = "http://rcp.example/get-course?id=1002";
        H.doGet(url, new HCallback.HCacheCallback() {
            @Override
            public void onSuccess(CBase c, HResp res, String data) {
                // Records whether this callback runs on the main looper.
                got.add(Looper.myLooper() == Looper.getMainLooper());
                got.add(data);
            }

            @Override
            public void onError(CBase c, String cache, Throwable err) {
                got.add(err);
            }
        });
        // A missing course replies with a non-zero code and a message, which must still reach
        // onSuccess.
        H.doGet("http://rcp.example/get-course?id=1", new CRes.HResMapCallback() {
            @Override
            public void onSuccess(CBase c, HResp res, CRes<Map<String, Object>> data) {
                got.add(data.code + " " + data.msg);
            }

            @Override
            public void onError(CBase c, CRes<Map<String, Object>> cache, Throwable err) {
                got.add(err);
            }
        });
        // Three entries are expected: the thread flag and body from the first request and the code
        // line from the second.
        assertTrue(Host.waitFor(() -> got.size() == 3, 15000));
        assertTrue(got.toString(), got.contains(true) && got.contains("1 课程不存在"));
        // The body of course 1002 is kept so the offline cache can be compared with it later.
        String body = (String) got.stream().filter(o -> o instanceof String && ((String) o).contains("学习页测试")).findFirst().get();
        got.clear();
        // The old proxy port is restored in finally, so the test relies on it being set
        // beforehand, because setProperty rejects a null value.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket s = new ServerSocket(0)) {
            // ServerSocket(0) gets a free port, and that port is closed again before use, so
            // proxied requests can't connect.
            System.setProperty("http.proxyPort", "" + s.getLocalPort());
        }
        try {
            for (String u : new String[]{url, "http://rcp.example/get-course?id=1003"}) {
                // Each pass waits for one more entry, so the two offline requests finish one after
                // the other.
                final int n = got.size() + 1;
                H.doGet(u, new HCallback.HCacheCallback() {
                    @Override
                    public void onSuccess(CBase c, HResp res, String data) {
                        got.add("online?");
                    }

                    @Override
                    public void onError(CBase c, String cache, Throwable err) {
                        got.add(c.url + " -> " + cache);
                    }
                });
                assertTrue(Host.waitFor(() -> got.size() == n, 15000));
            }
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // The earlier-fetched URL gets its cached body; 1003 was never fetched, so it has no cache
        // and gets null.
        assertEquals(url + " -> " + body, got.get(0));
        assertEquals("http://rcp.example/get-course?id=1003 -> null", got.get(1));
    }

    /** Hooks see every reply (the home's hook drops an expired token); an upload reports progress and keeps the file under its URL. */
    @Test
    public void hooksSeeEveryReplyAndUploadsAreStored() throws Exception {
        home();
        login();
        final List<Object> seen = new CopyOnWriteArrayList<>();
        Hooks.add(HCallback.HDataCallback.class, a -> {
            // Records the fourth argument of every HDataCallback call so that replies can be
            // searched later.
            seen.add(a[3]);
            return 0;
        });
        final Object[] up = new Object[2];
        FPis pis = F.create("file", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        F.doPost("http://fs.example/Fsrv/srv/api/uload", Args.A("token", Dysso.getToken()), pis, new F.FStrCallback() {
            @Override
            public void onProcess(CBase c, PIS p, float rate) {
                up[0] = rate;
            }

            @Override
            public void onFSuccess(CBase c, HResp res, FPis img, String url) {
                up[1] = url;
            }

            @Override
            public void onError(CBase c, CRes<String> cache, Throwable err) {
                up[1] = err;
            }
        });
        // Either the URL on success or the error ends this wait; the cast below then fails if an
        // error came.
        assertTrue(Host.waitFor(() -> up[1] != null, 15000));
        String url = (String) up[1];
        // Progress must end at exactly 1, and the bytes kept for the returned URL must match the
        // source file.
        assertEquals(1f, up[0]);
        assertArrayEquals(Files.readAllBytes(new File(pis.info().path).toPath()), Files.readAllBytes(new File(H.cacheFile(url)).toPath()));
        assertTrue(seen.toString(), seen.stream().anyMatch(b -> b.toString().contains(url)));
        // A request with a token the server rejects; the callbacks are empty because the checks
        // are that the token gets dropped and that the hook saw code 301.
        H.doGet("http://rcp.example/usr/get-purchased-course?token=old", new HCallback.HCacheCallback() {
            @Override
            public void onSuccess(CBase c, HResp res, String data) {
            }

            @Override
            public void onError(CBase c, String cache, Throwable err) {
            }
        });
        assertTrue(Host.waitFor(() -> Dysso.getToken().isEmpty(), 15000));
        assertTrue(seen.stream().anyMatch(b -> b.toString().contains("\"code\":301")));
    }
}
