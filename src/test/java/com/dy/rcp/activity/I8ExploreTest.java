package com.dy.rcp.activity;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import host.Host;
import java.nio.file.*;

@RunWith(RobolectricTestRunner.class)
public class I8ExploreTest {
    @Test
    public void explore() throws Exception {
        org.junit.Assume.assumeTrue(Files.exists(Paths.get("/tmp/i8-actions.txt")));
        Host.launch("com.dy.rcp.activity.MainActivity");
        Host.waitFor(() -> false, 1500);
        for (String l : Files.readAllLines(Paths.get("/tmp/i8-actions.txt"))) {
            String[] a = l.split(" ", 3);
            System.out.println("> " + l);
            try {
                switch (a[0]) {
                    case "click": Host.click(a[1]); break;
                    case "type": Host.type(a[1], a[2]); break;
                    case "back": Host.top().onBackPressed(); break;
                    case "login": System.out.println("CTX="+org.cny.awf.net.http.H.CTX+" srv="+com.dy.sso.config.Config.getSrvAddr()); com.dy.sso.util.Dysso.createInstance(Host.top()).bgLogin(a[1], a[2], new com.dy.sso.view.LoginFailListener() { public void onFail(String m) { System.out.println("LOGIN FAIL " + m); } }); break;
                    case "start": {
                        Intent it = new Intent(Host.top(), Class.forName(a[1]));
                        if (a.length > 2) for (String kv : a[2].split(",")) { String[] p = kv.split("="); it.putExtra(p[0], Integer.parseInt(p[1])); }
                        Host.top().startActivity(it);
                        break;
                    }
                    case "js": {
                        android.webkit.WebView wv = (android.webkit.WebView) Host.view("course_webView");
                        System.out.println("URL=" + org.robolectric.Shadows.shadowOf(wv).getLastLoadedUrl() + " getUrl=" + wv.getUrl());
                        Object o = org.robolectric.Shadows.shadowOf(wv).getJavascriptInterface("dayang");
                        if (a[1].equals("clickPhotoDoc")) o.getClass().getMethod(a[1], String[].class).invoke(o, (Object) a[2].split(","));
                        else o.getClass().getMethod(a[1], String.class).invoke(o, a[2]);
                        break;
                    }
                    case "pick": {
                        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
                        bm.eraseColor(0xff3366cc);
                        Intent res = new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")).putExtra("data", bm);
                        org.robolectric.Shadows.shadowOf(Host.top()).receiveResult(new Intent(Intent.ACTION_PICK).setType("image/*"), android.app.Activity.RESULT_OK, res);
                        break;
                    }
                    case "trace": {
                        Intent it = new Intent(Host.top(), LearningtraceActivity.class);
                        android.os.Bundle b = new android.os.Bundle(); b.putInt("ID", Integer.parseInt(a[1])); it.putExtra("Course_ID", b);
                        Host.top().startActivity(it);
                        break;
                    }
                    case "png": Host.png(a[1]); break;
                    case "screen": System.out.print(Host.screen()); break;
                    case "wait": Host.waitFor(() -> false, Long.parseLong(a[1])); break;
                }
            } catch (Throwable t) { t.printStackTrace(System.out); }
            Host.waitFor(() -> false, 300);
        }
    }
}
