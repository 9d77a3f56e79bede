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
    @Test
    public void explore() throws Exception {
        Host.launch("com.dy.rcp.activity.MainActivity");
        Host.waitFor(() -> false, 2000);
        System.out.print(Host.screen());
        st("dbg", () -> { android.view.View v = Host.view("我的课程"); System.out.println(v + " / " + v.getParent() + " clickable=" + ((android.view.View) v.getParent()).isClickable() + " " + ((android.view.View) v.getParent()).hasOnClickListeners()); });
        st("mycourse", () -> Host.click("我的课程"));
        st("dyn", () -> Host.click("动态"));
        st("msg", () -> Host.click("消息"));
        st("log", () -> Host.view("tittleBarText").performLongClick());
    }
}
