package com.dy.imsa.msl;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import host.Host;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImChatTest {
    interface S { void run() throws Exception; }
    static void st(String n, S s) {
        System.out.println("##### " + n);
        try { s.run(); Host.waitFor(() -> false, 1500); } catch (Throwable t) { t.printStackTrace(System.out); }
        System.out.print(Host.screen());
    }
    static void bindable() {
        Application app = RuntimeEnvironment.getApplication();
        android.app.Service s = Host.SERVICES.get("com.dy.rcp.im.ImSrv").get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, s.getClass()), s.onBind(new Intent()));
    }
    static void tree(android.view.View v, String ind) {
        System.out.println("T" + ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " " + (v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() : "") + " l=" + v.hasOnClickListeners());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) tree(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
    @Test
    public void explore() throws Exception {
        Host.launch("com.dy.rcp.activity.MainActivity");
        Host.waitFor(() -> false, 3000);
        bindable();
        System.out.println("SRV " + com.dy.imsa.srv.ImSrv.SRV + " usrs " + (com.dy.imsa.srv.ImSrv.SRV == null ? "" : com.dy.imsa.srv.ImSrv.SRV.Srvs()));
        for (android.view.View c = Host.view("消息"); c != null; c = c.getParent() instanceof android.view.View ? (android.view.View) c.getParent() : null)
            System.out.println("V " + c + " click=" + c.isClickable() + " l=" + c.hasOnClickListeners()+" shown="+c.isShown());
        tree(Host.view("main_activity_tabhost"), "");
        st("msg", () -> Host.click("消息"));
        System.out.println("TAB " + ((android.widget.TabHost) Host.view("main_activity_tabhost")).getCurrentTabTag());
        st("msg2", () -> ((android.widget.TabHost) Host.view("main_activity_tabhost")).setCurrentTabByTag("消息"));
        st("waiter", () -> Host.click("customerImg"));
        st("type", () -> { Host.type("msl_chat_input", "你好客服"); Host.click("msl_chat_send"); });
        st("back", () -> Host.top().onBackPressed());
    }
}
