package com.dy.rcp.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class I4ExploreTest {
    @Test
    public void explore() throws Exception {
        java.lang.reflect.Field f = com.dy.sso.config.Config.class.getDeclaredField("Srv_Address"); f.setAccessible(true); f.set(null, "http://sso.example/");
        Host.launch("com.dy.rcp.activity.MainActivity");
        Host.waitFor(() -> false, 1500);
        System.out.print(Host.screen());
        android.view.View t = Host.view("我的课程");
        for (android.view.View c = t; c != null; c = c.getParent() instanceof android.view.View ? (android.view.View) c.getParent() : null)
            System.out.println("V " + c + " click=" + c.isClickable() + " l=" + c.hasOnClickListeners());
        ((android.widget.TabHost) Host.view("main_activity_tabhost")).setCurrentTabByTag("我的课程");
        Host.follow();
        Host.waitFor(() -> false, 1000);
        System.out.print(Host.screen());
        Host.click("goLogin");
        Host.waitFor(() -> false, 500);
        System.out.print(Host.screen());
        Host.type("usr", "demo_user");
        Host.type("pwd", "123456");
        System.out.println("ADDR " + com.dy.sso.config.Config.LoginAddr());
        org.cny.awf.net.http.HResp r = new org.cny.awf.net.http.HResp();
        try { System.out.println("BODY " + new org.cny.awf.net.http.CBase("POST", com.dy.sso.config.Config.LoginAddr() + "?&usr=demo_user&pwd=123456&p=1", null).form(null).exec(r, null, null)); } catch (Exception e) { e.printStackTrace(System.out); }
        Host.click("login");
        Host.waitFor(() -> false, 2000);
        System.out.print(Host.screen());
        System.out.println("TOKEN " + com.dy.sso.util.Dysso.getToken() + " uid " + com.dy.sso.util.Dysso.getUid());
    }
    static void tree(android.view.View v, String ind) {
        System.out.println("T" + ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " " + (v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() : "") + " l=" + v.hasOnClickListeners());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) tree(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
