/*
 * Robotium instrumentation tests that start from MainActivity, sign in through the login screen,
 * then open MslChatAty with a MsgG passed as the "MG" extra. Each test polls until the chat's
 * group button is visible, taps it and asserts on the text that the next screen shows. The static
 * login helpers first delete the stored Dysso token so that the login screen always starts signed
 * out. loginReturnToken then reads the token back after success. getJson parses the
 * help_study.json asset of ctx into a StudyInfoByHelp with Gson.
 */
package com.dy.rcp.test;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.test.ActivityInstrumentationTestCase2;
import android.view.View;

import com.dy.imsa.bean.StudyInfoByHelp;
import com.dy.imsa.msl.MslChatAty;
import com.dy.imsa.msl.MslChatHelpStudyInfoAty;
import com.dy.imsa.srv.ImDbI;
import com.dy.rcp.activity.MainActivity;
import com.dy.rcpsdk.R;
import com.dy.sso.activity.LoginActivity;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.robotium.solo.Solo;
import com.robotium.solo.Timeout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Each test starts with MainActivity already running, because setUp calls getActivity(), which
 * launches it before Solo is bound.
 */
public class MslChatHelpStudyInfoAtyTest extends ActivityInstrumentationTestCase2<MainActivity> {

    private Solo solo;
    private Context ctx;
    private Instrumentation instrumentation;

    public MslChatHelpStudyInfoAtyTest() {
        super(MainActivity.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        instrumentation = getInstrumentation();
        // This is the instrumentation (test package) context, not an Activity. The activities
        // started from it therefore need FLAG_ACTIVITY_NEW_TASK, and getJson reads assets from
        // this package.
        ctx = instrumentation.getContext();
        solo = new Solo(getInstrumentation(), getActivity());
    }

    public void testEnterHelpStudy() throws Throwable {
        // Gives MainActivity time to settle before login() puts LoginActivity on top of it.
        Thread.sleep(2000);
        login(ctx, solo, "演示教师", "123456");
        ImDbI.MsgG mg = new ImDbI.MsgG("U-5", "demo_user", "LOC-0", "http://images.example/img/women-teacher.png", 1, 1432888829962L, 0);
        Intent i = new Intent(ctx, MslChatAty.class);
        // The MsgG travels under the key "MG", so it must be Serializable or Parcelable for
        // putExtra to accept it.
        i.putExtra("MG", mg);
        // Starting an activity from a non-Activity context without NEW_TASK throws an
        // AndroidRuntimeException.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
        Thread.sleep(2000);
        // Polls every 2 s until the group button is visible in the current activity, failing once
        // Robotium's large timeout has passed.
        long deadline = System.currentTimeMillis() + Timeout.getLargeTimeout();
        while (true) {
            Activity activity = solo.getCurrentActivity();
            // The current activity can still be an earlier screen without this id, so btn may be
            // null. In that case the loop sleeps and looks again.
            View btn = activity.findViewById(R.id.msl_chat_group_btn);
            if (btn != null && btn.getVisibility() == View.VISIBLE) {
                solo.clickOnView(btn);
                Thread.sleep(5000);
                // The boolean that waitForText returns is ignored. The assertTrue on searchText
                // below decides whether the test passes.
                solo.waitForText("学习足迹", 1, 10000);
                assertTrue(solo.searchText("学习足迹", true));
                break;
            }
            // The deadline is checked only after the visibility test, so a button that appears on
            // the last poll still counts. The 2 s sleep can make the loop overrun the deadline by
            // up to one poll.
            assertTrue("group button not visible", System.currentTimeMillis() < deadline);
            Thread.sleep(2000);
        }
    }

    public void testEnterHelpStudyWithTourist() throws Throwable {
        Thread.sleep(2000);
        login(ctx, solo, "演示教师", "123456");
        // This is the same flow as testEnterHelpStudy with a different partner id and name, and it
        // allows the target text up to 20 s instead of 10 s.
        ImDbI.MsgG mg = new ImDbI.MsgG("U-398584", "游客", "LOC-0", "http://images.example/img/women-teacher.png", 1, 1432888829962L, 0);
        Intent i = new Intent(ctx, MslChatAty.class);
        i.putExtra("MG", mg);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
        Thread.sleep(2000);
        long deadline = System.currentTimeMillis() + Timeout.getLargeTimeout();
        while (true) {
            Activity activity = solo.getCurrentActivity();
            View btn = activity.findViewById(R.id.msl_chat_group_btn);
            if (btn != null && btn.getVisibility() == View.VISIBLE) {
                solo.clickOnView(btn);
                Thread.sleep(5000);
                solo.waitForText("学习足迹", 1, 20000);
                assertTrue(solo.searchText("学习足迹", true));
                break;
            }
            assertTrue("group button not visible", System.currentTimeMillis() < deadline);
            Thread.sleep(2000);
        }
    }


    public void testEnterGuideStudy() throws Throwable {
        Thread.sleep(2000);
        // This test logs in with a different account and expects the partner name "demo_user" on
        // the next screen instead of "学习足迹".
        login(ctx, solo, "demo_guide", "123456");
        ImDbI.MsgG mg = new ImDbI.MsgG("U-5", "demo_user", "LOC-0", "http://images.example/img/women-teacher.png", 1, 1432888829962L, 0);
        Intent i = new Intent(ctx, MslChatAty.class);
        i.putExtra("MG", mg);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
        Thread.sleep(2000);
        long deadline = System.currentTimeMillis() + Timeout.getLargeTimeout();
        while (true) {
            Activity activity = solo.getCurrentActivity();
            View btn = activity.findViewById(R.id.msl_chat_group_btn);
            if (btn != null && btn.getVisibility() == View.VISIBLE) {
                solo.clickOnView(btn);
                Thread.sleep(5000);
                solo.waitForText("demo_user", 1, 20000);
                assertTrue(solo.searchText("demo_user", true));
                break;
            }
            assertTrue("group button not visible", System.currentTimeMillis() < deadline);
            Thread.sleep(2000);
        }
    }




    public static void startLogin() {

    }

    /**
     * 登录过程
     *
     * @param context
     * @param solo
     * @param username
     * @param pwd
     */
    public static void login(Context context, Solo solo, String username, String pwd) {
        //设置未登录状态，删除持久化token
        Dysso.createInstance(context).deleteToken();

        //打开登录界面
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        //等待登录界面出现
        solo.waitForText("登录", 1, 10000);
        // Passes only if the text is on screen, whether or not waitForText found it within 10 s.
        assertTrue(solo.searchText("登录", true));

        //获取用户名控件并且输入 用户名
        android.widget.EditText username1 = (android.widget.EditText) solo.getCurrentActivity().findViewById(R.id.usr);
        // Both fields are read from whatever activity is current. If LoginActivity is not yet in
        // front, the assertNotNull checks below fail the test.
        android.widget.EditText password = (android.widget.EditText) solo.getCurrentActivity().findViewById(R.id.pwd);
        assertNotNull(username1);
        assertNotNull(password);
        solo.enterText(username1, username);
        solo.enterText(password, pwd);
        //获取登陆控件并且点击
        android.view.View loginV = solo.getCurrentActivity().findViewById(R.id.login);
        assertNotNull(loginV);
        solo.clickOnView(loginV);
        //等待登录成功
        solo.waitForText("登录成功", 1, 40000);
        assertTrue(solo.searchText("登录成功", true));
    }

    /**
     * 登录过程,返回token
     *
     * @param context
     * @param solo
     * @param username
     * @param pwd
     */
    public static String loginReturnToken(Context context, Solo solo, String username, String pwd) {
        //设置未登录状态，删除持久化token
        Dysso.createInstance(context).deleteToken();

        //打开登录界面
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        //等待登录界面出现
        solo.waitForText("登录", 1, 10000);
        assertTrue(solo.searchText("登录", true));

        //获取用户名控件并且输入 用户名
        android.widget.EditText username1 = (android.widget.EditText) solo.getCurrentActivity().findViewById(R.id.usr);
        android.widget.EditText password = (android.widget.EditText) solo.getCurrentActivity().findViewById(R.id.pwd);
        assertNotNull(username1);
        assertNotNull(password);
        solo.enterText(username1, username);
        solo.enterText(password, pwd);
        //获取登陆控件并且点击
        android.view.View loginV = solo.getCurrentActivity().findViewById(R.id.login);
        assertNotNull(loginV);
        solo.clickOnView(loginV);
        //等待登录成功
        solo.waitForText("登录成功", 1, 40000);
        assertTrue(solo.searchText("登录成功", true));
        // Valid only after the success text has appeared. The method never returns early, so a
        // failed login ends in an assertion error rather than a null return.
        return Dysso.getToken();
    }

    public void startHelpStudy() throws Throwable {
        // Opens the help-study screen directly, with the guide id "5" as a String extra.
        Intent i = new Intent(instrumentation.getContext(), MslChatHelpStudyInfoAty.class);
        i.putExtra("guide_uid", "5");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
        Thread.sleep(1000);
        // The cast needs MslChatHelpStudyInfoAty to be in front after the 1 s sleep; otherwise it
        // throws ClassCastException.
        MslChatHelpStudyInfoAty activity = (MslChatHelpStudyInfoAty) solo.getCurrentActivity();

        runTestOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        // Keeps the screen open for 20 s.
        Thread.sleep(20000);
    }


    /**
     * If the asset cannot be opened, the stack trace is printed and input stays null. The
     * InputStreamReader constructor then throws, and the catch below rethrows that as a
     * RuntimeException. An empty file leaves info null, so the method returns null.
     */
    private StudyInfoByHelp getJson() {
        Gson gson = new Gson();
        StudyInfoByHelp info = null;
        InputStream input = null;
        BufferedReader br = null;
        AssetManager am = ctx.getResources().getAssets();
        try {
            input = am.open("help_study.json");
        } catch (IOException e) {
            e.printStackTrace();
        }
        StringBuffer content = new StringBuffer();
        try {
            br = new BufferedReader(new InputStreamReader(input));
            String line = null;
            while ((line = br.readLine()) != null) {
                // readLine strips line endings, so the lines are joined with no separator. This is
                // harmless for JSON whose tokens do not span lines.
                content.append(line);
            }
            if (content != null && content.length() > 0) {
                String s = content.toString();
                // The anonymous TypeToken subclass keeps the full generic type for Gson.
                info = gson.fromJson(s, new TypeToken<StudyInfoByHelp>() {
                }.getType());
            }
        } catch (Exception e1) {
            throw new RuntimeException(e1.getMessage());
        } finally {
            try {
                // Each close is guarded by a null check, so a failed open reaches the return
                // without a second exception from here.
                if(input != null) {
                    input.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return info;
    }
}
