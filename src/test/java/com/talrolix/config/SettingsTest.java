/*
 * Tests the "我的" screen under Robolectric: user info, feedback with text and a picture, logging
 * out, and changing the password. Each test logs in with a seed account, taps views by text or id,
 * and checks the screen on top, dialog messages and field contents. The helpers come from
 * ComposeAndUpdateTest and Host.
 */
package com.talrolix.config;

import static com.talrolix.zzxy.ComposeAndUpdateTest.*;
import static host.Host.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import com.dy.sso.util.Dysso;
import com.talrolix.feedback.UserFeedBackActivity;
import com.talrolix.zzxy.LogActivity;
import com.talrolix.zzxy.WorkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.StandIns;

/** The "me" screen: user info, feedback, log out, and changing the password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Fills the old, new and confirmation boxes in that order and submits; callers read the
     * outcome from the dialog or the next screen.
     */
    private static void password(String old, String pwd, String sure) throws Exception {
        type("old_pwd", old);
        type("new_pwd", pwd);
        type("sure_pwd", sure);
        click("确认修改");
    }

    @Test
    public void userInfoFeedbackAndLogOut() throws Exception {
        login("家长", "13800000001", "123456", "张小明");
        click("我的");
        assertTrue(top() instanceof ConfigActivity);
        click("用户信息");
        assertEquals("用户信息", text("title"));
        for (String s : new String[]{"家长", "张建国", "学生", "张小明", "学校", "演示实验小学", "班级", "一年级(1)班", "手机号", "13800000001"}) {
            assertNotNull(s, view(s));
        }
        click("返回");
        click("意见反馈");
        String words = "希望增加成绩查询" + System.nanoTime();
        type("feedback_content", words);
        click("发送");
        assertEquals("", text("feedback_content"));
        click("发送图片");
        picked(photo());
        ListView list = (ListView) view("feedback_list");
        assertTrue(waitFor(() -> list.getCount() > 0 && list.getItemAtPosition(list.getCount() - 1).toString().startsWith("[图片] "), 15000));
        // The prefix "[图片] " is five characters long, so substring(5) leaves the path of the sent
        // picture file.
        File sent = new File(list.getItemAtPosition(list.getCount() - 1).toString().substring(5));
        assertTrue(sent.length() > 0);
        click("返回");
        click("意见反馈");
        assertTrue(top() instanceof UserFeedBackActivity);
        assertNotNull(view(words));
        click("返回");
        // Waits until the current token still maps to a user, so the logout below starts from a
        // live session.
        assertTrue(waitFor(() -> StandIns.uidForToken(Dysso.getToken()) != null, 15000));
        click("退出登录");
        assertTrue(top() instanceof LogActivity);
        // Logging out must also finish the home activity and leave the stored token empty.
        assertTrue(WorkActivity.activityInstance.isFinishing());
        assertEquals("", Dysso.getToken());
    }

    @Test
    public void changedPasswordIsTheOneToLogInWith() throws Exception {
        login("教师", "13900000002", "123456", null);
        click("我的");
        click("修改密码");
        assertEquals("掌中学园V1.0", text("version_info"));
        password("123456", "654321", "654321");
        assertTrue(waitFor(() -> view("密码修改成功，请重新登录") != null, 15000));
        click("确定");
        assertTrue(waitFor(() -> top() instanceof LogActivity, 15000));
        logIn("教师", "13900000002", "654321", null);
        assertEquals("演示实验小学", text("title"));
    }

    @Test
    public void wrongOldPasswordAndMismatchAreRefused() throws Exception {
        login("家长", "13800000001", "123456", "张小红");
        click("我的");
        click("修改密码");
        // Each row holds the old password, the new one, the confirmation and the expected dialog
        // message; reusing the old password as the new one is refused too.
        String[][] cases = {{"", "654321", "654321", "原密码不能为空，请重新输入！"}, {"111111", "654321", "654321", "原密码错误，请重新输入！"},
                {"123456", "654321", "654320", "确认密码与新密码不一致！"}, {"123456", "", "", "确认密码与新密码不一致！"},
                {"123456", "123456", "123456", "原密码和新密碼一致"}};
        for (String[] c : cases) {
            password(c[0], c[1], c[2]);
            assertEquals(c[3], dialog());
            click("确定");
        }
        // After every refused case the app is still on the change-password screen.
        assertTrue(top() instanceof UpdataPwdActivity);
    }
}
