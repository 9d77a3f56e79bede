package com.dy.rcp.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import host.Host;
import com.dy.sso.util.Dysso;

@RunWith(RobolectricTestRunner.class)
public class I4Explore2Test {
    @Test
    public void explore() throws Exception {
        java.lang.reflect.Field f = com.dy.sso.config.Config.class.getDeclaredField("Srv_Address"); f.setAccessible(true); f.set(null, "http://sso.example/");
        Host.launch("com.talrolix.zzxy.ZZXYMainActivity");
        Host.waitFor(() -> Host.top() instanceof com.talrolix.zzxy.LogActivity, 5000);
        System.out.print(Host.screen());
        Host.type("login_account", "13800000001");
        Host.type("login_pwd", "123456");
        Host.click("登录");
        Host.waitFor(() -> false, 1000);
        Host.click("登录");
        Host.waitFor(() -> Host.view("张小明") != null, 5000);
        Host.click("张小明");
        Host.waitFor(() -> Host.top() instanceof com.talrolix.zzxy.WorkActivity, 5000);
        System.out.print(Host.screen());
        Host.waitFor(() -> Dysso.getToken().length() > 0, 3000);
        System.out.println("TOKEN " + Dysso.getToken());
        Host.click("me");
        System.out.print(Host.screen());
        Host.click("退出登录");
        Host.waitFor(() -> false, 1000);
        System.out.print(Host.screen());
        System.out.println("TOKEN " + Dysso.getToken());
    }
}
