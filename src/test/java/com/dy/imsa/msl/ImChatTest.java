package com.dy.imsa.msl;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import com.google.gson.JsonParser;
import org.cny.jwf.im.Msg;
import org.cny.jwf.im.c.RC;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import host.Host;
import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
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
    static String token(String usr, String pwd) throws Exception {
        URL u = new URL("http://sso.example/sso/api/login?usr=" + URLEncoder.encode(usr, "UTF-8") + "&pwd=" + pwd);
        return JsonParser.parseString(new String(u.openStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
    }
    static class Peer extends RC {
        final List<Msg> got = new CopyOnWriteArrayList<>();
        Peer(String usr) throws Exception { this(usr, "123456"); }
        Peer(String usr, String pwd) throws Exception {
            super("127.0.0.1", Integer.getInteger("im.port", 17700));
            li("20", token(usr, pwd));
        }
        @Override public void onMsg(Msg m) { super.onMsg(m); got.add(m); System.out.println("PEER " + r + " got " + m); }
    }
    static void tab(String t) throws Exception {
        ((android.widget.TabHost) Host.view("main_activity_tabhost")).setCurrentTabByTag(t);
        Host.follow();
    }
    static void signIn(String usr, String pwd) throws Exception {
        tab("我的课程"); Host.click("goLogin"); Host.type("usr", usr); Host.type("pwd", pwd); Host.click("login");
        Host.waitFor(() -> com.dy.imsa.srv.ImSrv.SRV.Db().findMine() != null && com.dy.imsa.srv.ImSrv.SRV.Db().findMine().alias_g.equals(usr), 8000);
    }
    @Test
    public void explore() throws Exception {
        com.dy.sso.util.Dysso.isShowing = false;
        Host.launch("com.dy.rcp.activity.MainActivity");
        Host.waitFor(() -> false, 2000);
        bindable();
        signIn("演示教师", "123456");
        Peer st = new Peer("demo_user");
        st.sms("U-10", 0, "老师好");
        st("msg", () -> tab("消息"));
        st("chat", () -> Host.click("demo_user"));
        st("help", () -> Host.click("msl_chat_group_btn"));
        st("course", () -> Host.click("学习页测试"));
        st("back", () -> Host.top().onBackPressed());
        st("back", () -> Host.top().onBackPressed());
        st("back", () -> Host.top().onBackPressed());
    }
    @Test
    public void explore2() throws Exception {
        com.dy.sso.util.Dysso.isShowing = false;
        Host.launch("com.dy.rcp.activity.MainActivity");
        Host.waitFor(() -> false, 2000);
        bindable();
        signIn("demo_guide", "123456");
        Peer st2 = new Peer("testing", "123");
        st2.sms("U-11", 0, "导师好");
        st("msg", () -> tab("消息"));
        st("chat", () -> Host.click("testing"));
        st("guide", () -> Host.click("msl_chat_group_btn"));
        st("add", () -> Host.click("msl_chat_student_info_by_guide_study_teacher_study_impression_item_content"));
        st("type", () -> { Host.type("add_evaluation_content", "爱思考"); Host.click("add_evaluation_send"); });
        st("book", () -> Host.click("guide_study_course_book"));
    }
}
