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
        st("course", () -> Host.click("学习页测试"));
        st("back", () -> Host.top().onBackPressed());
        st("allcourse", () -> Host.click("全部课程"));
        st("subject", () -> Host.click("allcourse_gridview_item_textView"));
        st("screening", () -> Host.click("screening"));
        st("back", () -> Host.top().onBackPressed());
        st("back", () -> Host.top().onBackPressed());
        st("back", () -> Host.top().onBackPressed());
        st("search", () -> Host.click("searchImg"));
        st("chip", () -> Host.click("数学"));
        st("type", () -> { Host.type("search_edit", "测试"); Host.click("search_icon_go"); });
        st("empty", () -> { Host.type("search_edit", ""); Host.click("search_icon_go"); });
        st("back", () -> Host.top().onBackPressed());
        st("mycourse", () -> Host.click("我的课程"));
        st("dyn", () -> Host.click("动态"));
        st("msg", () -> Host.click("消息"));
        st("log", () -> Host.view("tittleBarText").performLongClick());
    }
}
