package com.talrolix.zzxy;

import static host.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class I6ExploreTest {
    static void tick() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }
    static void login(String role, String user, String child) throws Exception {
        launch("com.talrolix.zzxy.ZZXYMainActivity");
        waitFor(() -> top() instanceof LogActivity, 5000);
        waitFor(() -> false, 500);
        System.out.print(screen());
        click("authority");
        click(role);
        type("login_account", user);
        type("login_pwd", "123456");
        tick();
        click("登录");
        if (child != null) { waitFor(() -> view(child) != null, 5000); click(child); }
        waitFor(() -> top() instanceof WorkActivity, 5000);
        System.out.print(screen());
    }
    static String png() throws Exception {
        java.io.File f = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "p" + System.nanoTime() + ".png");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(img, "png", f);
        return f.getAbsolutePath();
    }
    static void pick(String path) throws Exception {
        click("添加图片");
        click("从相册选择");
        shadowOf(top()).receiveResult(new android.content.Intent(android.content.Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
            android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(new java.io.File(path))));
        follow();
    }
    @Test
    public void explore() throws Exception {
        login("教师", "13900000001", null);
        click("班级通知");
        waitFor(() -> false, 1500);
        click("新建");
        waitFor(() -> false, 1500);
        shadowOf(top()).setCurrentFocus(view("newone_edit"));
        type("newone_edit", "明天春游");
        click("选择班级");
        click("二年级(2)班");
        System.out.print(screen());
        click("select_student");
        waitFor(() -> false, 1500);
        System.out.print(screen());
        click("确定");
        pick(png());
        System.out.print(screen());
        pick(png());
        tick();
        click("发送");
        waitFor(() -> top() instanceof com.talrolix.classwork.ClassWorkActivity, 5000);
        waitFor(() -> false, 1500);
        System.out.print(screen());
    }
}
