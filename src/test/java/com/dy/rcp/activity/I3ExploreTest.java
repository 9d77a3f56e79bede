package com.dy.rcp.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class I3ExploreTest {
    interface S { void run() throws Exception; }
    static void st(String n, S s) {
        System.out.println("##### " + n);
        try { s.run(); Host.waitFor(() -> false, 1500); } catch (Throwable t) { t.printStackTrace(System.out); }
        System.out.print(Host.screen());
    }
    static void tab(String t) throws Exception { ((android.widget.TabHost) Host.view("main_activity_tabhost")).setCurrentTabByTag(t); Host.follow(); }
    @Test
    public void explore() throws Exception {
        Host.launch("com.dy.rcp.activity.MainActivity");
        Host.waitFor(() -> false, 2000);
        System.out.print(Host.screen());
        st("mycourse", () -> tab("我的课程"));
        st("login", () -> { com.dy.sso.util.Dysso.createInstance(Host.top()).bgLogin("demo_user", "123456", new com.dy.sso.view.LoginFailListener() { public void onFail(String m) { System.out.println("FAIL " + m); } }); Host.waitFor(() -> false, 1500); tab("首页"); tab("我的课程"); });
        st("dyn", () -> tab("动态"));
        st("msg", () -> tab("消息"));
        st("log", () -> { java.io.File d = new java.io.File(Host.top().getExternalCacheDir().getParentFile(), "files/_log_"); d.mkdirs(); java.nio.file.Files.writeString(new java.io.File(d, "app.log").toPath(), "hello log"); Host.view("tittleBarText").performLongClick(); });
        st("logd", () -> Host.click("app.log"));
    }
}
