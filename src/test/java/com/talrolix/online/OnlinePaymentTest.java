/*
 * Tests the subscription list and the payment page. subscriptions() logs in as a parent and
 * reaches the list through the home grid's prompt. option() and pay() pick a payment way by its
 * label, and succeeded() reports whether the success dialog is showing. The payment answers arrive
 * as log entries, intent extras or toasts, and the tests wait up to 15 seconds for each. One test
 * hands in a paid WeChat answer itself; the last checks that the app registers when WeChat's
 * refresh broadcast arrives.
 */
package com.talrolix.online;

import static com.talrolix.zzxy.ComposeAndUpdateTest.*;
import static host.Host.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.talrolix.zzxy.PaySuccedActivity;
import com.talrolix.zzxy.R;
import com.talrolix.zzxy.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The subscription list and paying for a subscription; the billing stand-ins leave it unpaid. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePaymentTest {

    /** Logs in as the seed parent and opens the subscription list through the home grid's prompt. */
    private static void subscriptions() throws Exception {
        login("家长", "13800000001", "123456", "张小明");
        click("在线订阅");
        assertEquals("该功能需要订阅后使用", text("tvContent"));
        click("去订阅");
        assertTrue(top() instanceof OnlineActivity);
        assertTrue(waitFor(() -> view("平安短信年度订阅") != null, 15000));
    }

    private static RadioButton option(String way) {
        // The label's parent is that option's row, and each row holds its own radio button with id
        // btn1, so the lookup stays inside the row of the named way.
        return (RadioButton) ((View) view(way).getParent()).findViewById(R.id.btn1);
    }

    private static void pay(String way) throws Exception {
        click(way);
        assertTrue(option(way).isChecked());
        click("立即支付");
    }

    private static boolean succeeded() {
        // The null and showing checks come first because text() fails on a missing view; only a
        // visible dialog whose tvContent reads "支付成功" counts as success.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && view("tvContent") != null
                && text("tvContent").equals("支付成功");
    }

    @Test
    public void subscriptionsListTheSchoolsProductsWithPricesAndPayOptions() throws Exception {
        subscriptions();
        assertEquals("在线订阅", text("title"));
        assertNotNull(view("成长档案月度订阅"));
        assertNotNull(view("￥10.00/月按月订阅"));
        assertNotNull(view("￥99.00/年按年订阅"));
        click("平安短信年度订阅");
        assertTrue(top() instanceof WXPayEntryActivity);
        assertEquals("平安短信年度订阅", text("tv_title"));
        assertEquals("￥99.00/年按年订阅", text("tv_price"));
        assertEquals("到校、离校短信提醒一年。", text("tv_content"));
        // The first payment way is preselected and the other two are not.
        assertTrue(option("支付宝").isChecked());
        assertFalse(option("微信支付").isChecked());
        assertFalse(option("余额支付").isChecked());
    }

    @Test
    public void alipayAndWechatAnswerUnpaidAndThePasswordOptionAsksForIt() throws Exception {
        subscriptions();
        click("平安短信年度订阅");
        pay("支付宝");
        assertTrue(waitFor(() -> !ShadowLog.getLogsForTag("jdkhiesr").isEmpty(), 15000));
        // The first log entry under that tag carries the Alipay result, expected to be "6001".
        assertEquals("6001", ShadowLog.getLogsForTag("jdkhiesr").get(0).msg);
        pay("微信支付");
        assertTrue(waitFor(() -> top().getIntent().hasExtra("_wxapi_baseresp_errcode"), 15000));
        // The WeChat answer comes back as an extra on the top activity's intent; without the
        // extra, the default 0 would be read.
        assertEquals(-2, top().getIntent().getIntExtra("_wxapi_baseresp_errcode", 0));
        // Gives the app time to react to the answer before checking that it stayed on the payment
        // page without a success dialog or toast.
        idle(300);
        assertTrue(top() instanceof WXPayEntryActivity);
        assertFalse(succeeded());
        assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast());
        pay("余额支付");
        assertTrue(top() instanceof PayPasswardActivity);
        type("pswView", "12345");
        // No toast has appeared yet in this test, so five digits bring none; the toast only comes
        // once six digits are typed.
        assertNull(ShadowToast.getTextOfLatestToast());
        type("pswView", "123456");
        assertEquals("shuruwangc", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatsPaidAnswerHandedInByTheTestLeadsToTheSuccessPage() throws Exception {
        subscriptions();
        click("平安短信年度订阅");
        pay("微信支付");
        assertTrue(waitFor(() -> top().getIntent().hasExtra("_wxapi_baseresp_errcode"), 15000));
        // WeChat's answer for a paid request (command type 5, error code 0), as the stand-in never gives it
        top().startActivity(new Intent(top(), WXPayEntryActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", 0));
        assertTrue(waitFor(OnlinePaymentTest::succeeded, 15000));
        click("确定");
        assertTrue(top() instanceof PaySuccedActivity);
        assertEquals("支付成功", text("title"));
    }

    @Test
    public void appRegistersWithWechatWhenWechatAsks() throws Exception {
        launch("com.talrolix.zzxy.ZZXYMainActivity");
        // Cleared after the launch, so only a registration caused by the broadcast below is
        // counted.
        WXAPIFactory.REGISTERED.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        idle(100);
        assertTrue(WXAPIFactory.REGISTERED.contains("YOUR_WECHAT_APP_ID"));
    }
}
