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
    static String token(String usr) throws Exception {
        URL u = new URL("http://sso.example/sso/api/login?usr=" + URLEncoder.encode(usr, "UTF-8") + "&pwd=123456");
        return JsonParser.parseString(new String(u.openStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
    }
    static class Peer extends RC {
        final List<Msg> got = new CopyOnWriteArrayList<>();
        Peer(String usr) throws Exception {
            super("127.0.0.1", Integer.getInteger("im.port", 17700));
            li("20", token(usr));
        }
        @Override public void onMsg(Msg m) { super.onMsg(m); got.add(m); System.out.println("PEER " + r + " got " + m); }
    }
    @Test
    public void explore() throws Exception {
        Host.launch("com.dy.rcp.activity.MainActivity");
        Host.waitFor(() -> false, 3000);
        bindable();
        Peer w1 = new Peer("客服小王"), w2 = new Peer("演示教师");
        st("msg2", () -> ((android.widget.TabHost) Host.view("main_activity_tabhost")).setCurrentTabByTag("消息"));
        st("waiter", () -> Host.click("customerImg"));
        st("type", () -> { Host.type("msl_chat_input", "你好客服"); Host.click("msl_chat_send"); });
        Peer w = w1.got.isEmpty() ? w2 : w1;
        String me = w.got.get(0).s;
        st("reply", () -> w.sms(me, 0, "您好，请问有什么问题"));
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        Files.write(f.toPath(), "hello file".getBytes());
        st("file", () -> { Host.click("msl_chat_add"); Host.click("文件");
            shadowOf(Host.top()).receiveResult(shadowOf(Host.top()).getNextStartedActivity(), android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f))); });
        File p = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff00ff00);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(p)) { bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
        st("img", () -> { Host.click("msl_chat_add"); Host.click("图片");
            shadowOf(Host.top()).receiveResult(shadowOf(Host.top()).getNextStartedActivity(), android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(p))); });
        System.out.println("PEERGOT " + w.got);
        st("tapimg", () -> Host.click("msl_chat_item_msg_img_iv"));
        st("back", () -> Host.top().onBackPressed());
        st("back", () -> Host.top().onBackPressed());
    }
}
