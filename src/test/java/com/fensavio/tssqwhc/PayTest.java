package com.fensavio.tssqwhc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ff.gamesdk.activity.FFPayWebActivity;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.dialog.FFPayDialog;

import org.junit.Test;

/** Pay: its failures, the pay dialog and its channels, the web pay page, FFPayWebActivity. */
public class PayTest extends AppTestBase {

    private static String order(String money) {
        return "pay {\"orderId\":\"A1\",\"productName\":\"Gems\",\"money\":\"" + money + "\",\"rExInfo\":\"r\"}";
    }

    private static String failed(String msg) {
        return event("PaymentFailed") + ",\"EventParams\":{\"Msg\":\"" + msg + "\"}";
    }

    private void loggedIn() throws Exception {
        start();
        run("login", "click ff_btn_fast_enter", "click ff_btn_enter_click_register");
        forget();
    }

    private String text(int id) {
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return app.top().findViewById(id).getVisibility();
    }

    @Test
    public void payFailsBeforeLoginAndOnAMissingKey() throws Exception {
        start();
        run(order("600"));
        assertPrinted(failed("SDK has not logined"));
        run("login", "click ff_btn_fast_enter", "click ff_btn_enter_click_register",
                "pay {\"orderId\":\"A1\",\"productName\":\"Gems\",\"rExInfo\":\"r\"}");
        assertPrinted(failed("Payment exception: No value for money"));
        assertNotPrinted("dialog shown: FFPayDialog");
    }

    @Test
    public void payDialogShowsOrderInYuanAndListedChannels_channelOrCloseOrBackFails() throws Exception {
        server.setOption("pay_way", "alipay,scan");
        loggedIn();
        run(order("600"));
        assertPrinted("dialog shown: FFPayDialog");
        assertEquals("Gems", text(R.id.ff_txt_order_name));
        assertEquals("6.0", text(R.id.ff_txt_order_money));
        assertEquals("平台币余额：0", text(R.id.ff_txt_balance));
        assertEquals("赠送币余额：0", text(R.id.ff_txt_balance2));
        assertEquals(View.VISIBLE, visibility(R.id.ff_plate_pay_1));
        assertEquals(View.VISIBLE, visibility(R.id.ff_plate_pay_3));
        assertEquals(View.GONE, visibility(R.id.ff_plate_pay_2));
        assertEquals(View.GONE, visibility(R.id.ff_plate_pay));

        run("click ff_plate_pay_1");
        assertPrinted(failed("Payment failed: 支付未完成（测试服务器不收款）"));
        assertPrinted("dialog closed: FFPayDialog");

        forget();
        run(order("1"));
        assertPrinted("dialog shown: FFPayDialog");
        assertEquals("0.01", text(R.id.ff_txt_order_money));
        run("click ff_close_layout");
        assertPrinted(failed("Payment failed: 用户取消"));
        assertPrinted("dialog closed: FFPayDialog");

        forget();
        run(order("600"), "back");
        assertPrinted(failed("Payment failed: 用户取消"));
        assertPrinted("dialog closed: FFPayDialog");
    }

    @Test
    public void configJudge2ShowsTheWebPayPageWithTheOrder() throws Exception {
        server.setOption("paypage", "2");
        loggedIn();
        run(order("600"));
        WebView web = (WebView) app.find("ff_web_show_url");
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getHost() + "/sdkv2/webpay/pay?token=" + Config.TOKEN + "&"));
        assertTrue(url, url.contains("&orderId=A1&money=600&") && url.endsWith("&pName=Gems&extInfo=r"));

        FFPayDialog page = (FFPayDialog) shadowOf(web).getJavascriptInterface("ffsdk");
        page.ff_onPaySuccess("A1", "ok", "600");
        page.ff_closeWeb();
        assertPrinted(event("PaymentSuccessed"));
        assertNotPrinted("用户取消");
    }

    @Test
    public void customAndScanOpenFFPayWebActivityWithTheOrder() throws Exception {
        loggedIn();
        run(order("600"), "click ff_plate_pay");
        String extras = " extInfo=r orderId=A1 url=" + server.getHost() + "/sdkv2/webpay/%s money=600 pName=Gems";
        assertPrinted("activity started: " + FFPayWebActivity.class.getName() + String.format(extras, "custom"));
        WebView web = (WebView) app.find("ff_web_show_url");
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getHost() + "/sdkv2/webpay/custom?token=" + Config.TOKEN
                + "&orderId=A1&pName=Gems&money=600&extInfo=r&ugid="));
        FFPayWebActivity page = (FFPayWebActivity) shadowOf(web).getJavascriptInterface("ffsdk");
        page.ff_onPaySuccess("A1", "ok", "600");
        page.ff_closeWeb();
        assertPrinted(event("PaymentSuccessed"));
        assertNotPrinted("用户取消");

        run(order("600"), "click ff_plate_pay_3");
        assertPrinted("activity started: " + FFPayWebActivity.class.getName() + String.format(extras, "scan"));
    }
}
