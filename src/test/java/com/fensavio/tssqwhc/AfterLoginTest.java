/*
 * Robolectric tests that log in a fresh account under chosen server options and check the dialogs
 * that follow, through the printed log. Each test also enables the later steps, so it proves its
 * own step comes first. It also checks that finishing that step opens none of the later dialogs it
 * asserts against. The tests also cover the real-name form checks, the reminder timer, SMS code
 * autofill and the float button's target page.
 */
package com.fensavio.tssqwhc;

import static android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.fensavio.tssqwhc.bradevik.MainActivity;
import com.ff.gamesdk.activity.FFWebActivity;
import com.ff.gamesdk.widget.EditWidgetView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * What follows a login, in loginSuccess's order (bind phone, set password, real name, player
 * notice), real-name authentication and the bind-phone dialog's SMS code autofill.
 */
public class AfterLoginTest extends AppTestBase {

    private void newAccountLogsIn(String... flags) throws Exception {
        for (String flag : flags) {
            // Each flag is split at its first "=" into option name and value, so a value may
            // itself contain "=".
            server.setOption(flag.substring(0, flag.indexOf('=')), flag.substring(flag.indexOf('=') + 1));
        }
        start();
        run("login", "click ff_btn_fast_enter", "click ff_btn_enter_click_register");
    }

    /**
     * Reads the text of a TextView that the app helper finds by resource name.
     */
    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    @Test
    public void bindPhoneComesFirst_smsFillsTheCode_bindingConfirms() throws Exception {
        newAccountLogsIn("bindphone=1", "set_passwd=1", "bindidcard=1", "remind_action_bindcard=yes", "judge=1");
        assertPrinted("dialog shown: FFBindPhoneDialog");
        // Binding without a code is refused first, with a toast asking for the code.
        run("click ff_btn_bind_ok", "type ff_account_widget_view 13800000001", "click ff_btn_bind_complate");
        assertPrinted("toast: 请输入验证码");
        // Requesting a code and then delivering an SMS fills the code box with the six digits from
        // the message, and this alone does not bind the phone.
        run("click ff_right_text_view", "sms 您的验证码654321");
        EditWidgetView code = (EditWidgetView) app.find("ff_msg_widget_view");
        assertEquals("654321", code.getFf_edit_text_view().getText().toString());
        assertNotPrinted("toast: 手机绑定成功");

        // The right code comes from the server's record for the number; only then does binding
        // succeed and close the dialog.
        run("type ff_msg_widget_view " + server.lastSmsCode("13800000001"), "click ff_btn_bind_complate");
        assertPrinted("toast: 手机绑定成功");
        assertPrinted("dialog closed: FFBindPhoneDialog");
        assertNotPrinted("dialog shown: Dialog");
        assertNotPrinted("dialog shown: FFAuthenticateDialog");
        // 关闭后不再监听短信
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(SMS_RECEIVED_ACTION)));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getContentObservers(Uri.parse("content://sms/")).isEmpty());
    }

    @Test
    public void setPasswordComesBeforeRealNameAndNotice() throws Exception {
        newAccountLogsIn("set_passwd=1", "bindidcard=1", "remind_action_bindcard=yes", "judge=1");
        // The set-password dialog prints as Dialog, so its title is what identifies it.
        assertPrinted("dialog shown: Dialog");
        assertEquals("设置密码", text("ff_topbar_txt_title"));
        run("type ff_account_widget_view abc123", "type ff_ps_widget_view abc123", "click ff_btn_enter_reset_save");
        assertPrinted("toast: 密码修改成功");
        assertPrinted("dialog closed: Dialog");
        assertNotPrinted("dialog shown: FFAuthenticateDialog");
        // Two parts mean the marker occurs exactly once with text after it, so no second plain
        // Dialog such as the notice appeared.
        assertEquals(2, out().split("dialog shown: Dialog").length);
    }

    @Test
    public void realNameComesBeforeNotice_checksFieldsAndRetriesUntilAccepted() throws Exception {
        newAccountLogsIn("bindidcard=1", "remind_action_bindcard=yes", "judge=1");
        assertPrinted("dialog shown: FFAuthenticateDialog");
        // Fields are checked in order: an empty name is reported and the id number is not checked
        // yet.
        run("click ff_btn_complate_btn");
        assertPrinted("toast: 请输入真实姓名");
        assertNotPrinted("toast: 请输入身份证号码");
        run("type ff_realname_widget_view 张三", "click ff_btn_complate_btn");
        assertPrinted("toast: 请输入身份证号码");

        // A 16-character number fails the format check and the dialog stays open; the 18-character
        // number ending in X is accepted.
        run("type ff_identity_card_widget_view 1101011990030780", "click ff_btn_complate_btn");
        assertPrinted("toast: 身份证号码格式错误");
        assertNotPrinted("dialog closed: FFAuthenticateDialog");
        run("type ff_identity_card_widget_view 11010119900307803X", "click ff_btn_complate_btn");
        assertPrinted("toast: 实名认证成功");
        assertPrinted("dialog closed: FFAuthenticateDialog");
        assertNotPrinted("dialog shown: Dialog");
    }

    @Test
    public void realNameReminderAfterRemindTimeLeadsToAuthentication_noFloatWithSuspend0() throws Exception {
        // With suspend=0 no float button is added, and with remind_time=1 the reminder appears
        // exactly 60000 ms after login.
        newAccountLogsIn("bindidcard=1", "remind_time=1", "judge=1", "suspend=0");
        forget();
        assertNull(MainActivity.getInstance().findViewById(R.id.ff_float_item_img));
        // 59900 ms shows no dialog at all, and 100 ms more brings the reminder.
        run("wait 59900");
        assertNotPrinted("dialog shown: ");
        run("wait 100");
        assertPrinted("dialog shown: FFInformNotcieDialog");
        app.find("ff_btn_out_game_btn");
        // Choosing authentication closes the reminder and opens the real-name dialog.
        run("click ff_btn_auth_btn");
        assertPrinted("dialog closed: FFInformNotcieDialog");
        assertPrinted("dialog shown: FFAuthenticateDialog");
    }

    @Test
    public void playerNoticeWelcomeToastAndFloatingButtonToAccountCentre() throws Exception {
        newAccountLogsIn("judge=1");
        // A welcome toast comes first, then the notice dialog loads the notice page under the test
        // server's base.
        assertPrinted("，欢迎回来");
        assertPrinted("dialog shown: Dialog");
        assertEquals("游戏公告", text("ff_topbar_txt_title"));
        WebView notice = (WebView) app.find("ff_web_show");
        assertEquals(server.getHost() + "/sdkv2/page/notice", shadowOf(notice).getLastLoadedUrl());

        // Closing the notice and then tapping the float button starts FFWebActivity with the url
        // from conf3's c_url, which here is the centre page, and its WebView loads that page.
        run("click ff_close_layout", "click ff_float_item_img");
        String centre = server.getHost() + "/sdkv2/page/center";
        assertPrinted("activity started: " + FFWebActivity.class.getName() + " url=" + centre);
        assertEquals(centre, shadowOf((WebView) app.find("ff_web_show")).getLastLoadedUrl());
    }
}
