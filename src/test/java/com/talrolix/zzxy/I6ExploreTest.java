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
    @Test
    public void explore() throws Exception {
        login("教师", "13900000001", null);
        click("班级通知");
        waitFor(() -> false, 1500);
        System.out.print(screen());
        click("newOne");
        waitFor(() -> false, 1500);
        System.out.print(screen());
        click("selectClass");
        System.out.print(screen());
    }
}
