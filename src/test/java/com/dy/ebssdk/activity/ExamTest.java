package com.dy.ebssdk.activity;

import static host.Host.*;

import android.content.Intent;

import com.dy.sso.util.Dysso;
import com.dy.sso.view.LoginFailListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ExamTest {
    /** Logs usr in from the course platform's start and opens paper pid of course 1001 as its reviews tab does. */
    static void open(String usr, int pid) throws Exception {
        launch("com.dy.rcp.activity.MainActivity");
        java.lang.reflect.Field f = com.dy.sso.config.Config.class.getDeclaredField("Srv_Address"); // TEMP until the manifest names SRV-SSO
        f.setAccessible(true);
        f.set(null, "http://sso.example/");
        Dysso.createInstance(top()).bgLogin(usr, "123", new LoginFailListener() {
            public void onFail(String m) {
                throw new AssertionError(m);
            }
        });
        waitFor(() -> Dysso.getToken().length() > 0, 3000);
        String body = new Scanner(new URL("http://rcp.example/get-tqe?courseId=1001&type=30&t=r&token=" + Dysso.getToken()).openStream(), "UTF-8").useDelimiter("\\A").next();
        JSONArray items = new JSONObject(body).getJSONObject("data").getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject r = items.getJSONObject(i).getJSONObject("extra").getJSONObject("record");
            if (r.getInt("id") != pid) continue;
            Intent it = new Intent(top(), EbsMainActivity.class).putExtra("paperId", pid).putExtra("bankId", r.getInt("bankId"))
                    .putExtra("p2bId", r.getInt("p2bId")).putExtra("status", r.getString("a_status")).putExtra("submitTime", r.getString("submitTime"));
            String ids = r.getString("answerIds");
            if (!ids.isEmpty()) it.putExtra("aid", Integer.parseInt(ids.substring(ids.lastIndexOf(',') + 1)));
            top().startActivity(it);
        }
        follow();
    }

    static int page() {
        return ((QuestionListActivity) top()).choiceViewPager.getCurrentItem();
    }

    @Test
    public void explore() throws Exception {
        open("t0", 3001);
        waitFor(() -> false, 2000);
        click("单选题");
        waitFor(() -> false, 1000);
        click("class");
        waitFor(() -> false, 1000);
        System.out.println("PAGE " + page());
        ((QuestionListActivity) top()).setViewPagerCurItem(2);
        System.out.println("PAGE0 " + page()+" "+top()+" w="+((QuestionListActivity) top()).choiceViewPager.getWidth());
        idle(10);
        System.out.println("PAGE1 " + page());
        follow();
        System.out.println("PAGE2 " + page());
        waitFor(() -> false, 500);
        System.out.println("PAGE " + page());
        System.out.print(screen());
        click("继续答题");
        waitFor(() -> false, 500);
        System.out.println("PAGE " + page());
        click(".java");
        waitFor(() -> false, 500);
        System.out.println("PAGE " + page());
        click("submit_icon");
        waitFor(() -> false, 500);
        System.out.print(screen());
        click("交卷");
        waitFor(() -> false, 1500);
        System.out.print(screen());
    }
}
