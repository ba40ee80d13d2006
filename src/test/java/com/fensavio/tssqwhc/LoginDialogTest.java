/*
 * Drives the SDK's login dialog through its screens. Covers account login with saved history,
 * one-click registration, phone code login and registration, and password retrieval and reset.
 * Also covers a saved account's auto-login, the history popup, sub-accounts, the web pages,
 * clipboard and SMS fill-in, the channel read from the APK, and back navigation. The test server
 * keeps each SMS code it sends, read back with lastSmsCode, so the phone flows need no real
 * message. Commands name views by resource id, by id#2 for a second match, or by visible text.
 */
package com.fensavio.tssqwhc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ff.gamesdk.util.ManifestUtil;
import com.ff.gamesdk.widget.EditWidgetView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

/** The SDK's login dialog, driven from MainActivity's login command. */
public class LoginDialogTest extends AppTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** AppDriver's settle can miss a request that has not started running yet; waits for the request pool too. */
    private String text(String id) {
        // Reads an EditWidgetView's inner edit field, otherwise the view as a TextView; any other
        // view type throws ClassCastException.
        View v = app.find(id);
        return (v instanceof EditWidgetView ? ((EditWidgetView) v).getFf_edit_text_view() : (TextView) v).getText().toString();
    }

    /** One-click register on a fresh login dialog; returns the shown account and password. */
    private String[] oneClick() throws Exception {
        // The dialog fills in the generated account and password, read here before the caller
        // registers.
        run("login", "click ff_btn_fast_enter");
        return new String[] {text("ff_account_widget_view"), text("ff_ps_widget_view")};
    }

    private void sendCode(String phone) throws Exception {
        // Tapping the right-hand label asks for a code; the code the server kept for that phone is
        // then typed in.
        run("type ff_account_widget_view " + phone, "click ff_right_text_view");
        run("type ff_msg_widget_view " + server.lastSmsCode(phone));
    }

    private void phoneRegister(String phone, String pw) throws Exception {
        oneClick();
        run("click ff_plate_phone_click_register");
        // The title confirms the phone-registration screen is open before any field is typed.
        assertEquals("手机号注册", text("ff_topbar_txt_title"));
        sendCode(phone);
        run("type ff_ps_widget_view " + pw, "click ff_btn_enter_register_phone");
    }

    @Test
    public void accountLoginPrefillsHistoryAndToastsErrors() throws Exception {
        start();
        String[] acc = oneClick();
        // After registering, switching and opening login again, the account is prefilled from
        // history and the channel label shows QT01 with the version suffix.
        run("click ff_btn_enter_click_register", "switchAccount", "login");
        assertEquals(acc[0], text("ff_account_widget_view"));
        assertEquals("QT01_V2.2.1", text("ff_channel_view"));
        forget();
        // An empty account is checked first, then an empty password, then a wrong password; none
        // sends LoginSuccessed.
        run("type ff_account_widget_view", "click ff_btn_enter");
        assertPrinted("toast: 请输入账号");
        run("type ff_account_widget_view " + acc[0], "type ff_ps_widget_view", "click ff_btn_enter");
        assertPrinted("toast: 请输入密码");
        run("type ff_ps_widget_view wrong1", "click ff_btn_enter");
        assertPrinted("toast: 账号或密码错误");
        assertNotPrinted(event("LoginSuccessed"));
        run("type ff_ps_widget_view " + acc[1], "click ff_btn_enter");
        assertPrinted(event("LoginSuccessed"));
    }

    @Test
    public void oneClickRegisterShowsAccountAndEnterLogsIn() throws Exception {
        start();
        String[] acc = oneClick();
        // One-click accounts are "ff" plus digits, with a password of at least six characters.
        assertTrue(acc[0].matches("ff\\d+") && acc[1].length() >= 6);
        run("click ff_btn_enter_click_register", "state");
        assertPrinted(event("LoginSuccessed") + ",\"EventParams\":{\"appId\":\"10001\",\"userId\":\"500001\"");
        assertPrinted("toast: " + acc[0] + "，欢迎回来");
        assertPrinted("dialog closed: FFLoginDialog");
        assertPrinted("IsLogined true");
    }

    @Test
    public void phoneCodeLoginNeedsElevenDigitsCountsDownAndLogsIn() throws Exception {
        start();
        // A ten-digit number is refused by toast before any code is sent, so no SMS line is
        // printed.
        run("login", "click ff_plate_phone_enter", "type ff_account_widget_view 1380013800", "click ff_right_text_view");
        assertPrinted("toast: 请输入11位手机号");
        assertNotPrinted("SMS ");
        run("type ff_account_widget_view 13800138000", "click ff_right_text_view");
        assertPrinted("SMS 13800138000 ");
        // The label counts down from 59 right after sending and shows the resend text after 60 s.
        assertEquals("59", text("ff_right_text_view").trim());
        run("wait 60000");
        assertEquals("重新获取", text("ff_right_text_view"));
        run("type ff_msg_widget_view " + server.lastSmsCode("13800138000"), "click ff_btn_enter_phone");
        assertPrinted(event("LoginSuccessed"));
        assertPrinted("toast: 13800138000，欢迎回来");
    }

    @Test
    public void phoneRegisterFromResultScreenLogsIn() throws Exception {
        start();
        oneClick();
        run("click ff_plate_phone_click_register", "type ff_account_widget_view 13900139000", "click ff_right_text_view");
        String code = server.lastSmsCode("13900139000");
        // On the registration screen an SMS only fills the code; login waits for the password and
        // the register tap.
        run("sms 您的验证码" + code); // 注册页只填入验证码
        assertEquals(code, text("ff_msg_widget_view"));
        assertNotPrinted(event("LoginSuccessed"));
        run("type ff_ps_widget_view pw1234", "click ff_btn_enter_register_phone");
        assertPrinted(event("LoginSuccessed"));
        assertPrinted("toast: 13900139000，欢迎回来");
    }

    @Test
    public void retrievedPasswordIsResetAndLogsIn() throws Exception {
        start();
        // Two phones are registered so that the remembered account is the second; retrieval then
        // targets the first.
        phoneRegister("13700137000", "old123");
        run("switchAccount");
        phoneRegister("13500135000", "pw2222"); // 保存的账号是另一个手机号
        // The logout button on the auto-login panel, then phone login, then the forgotten-password
        // link.
        run("login", "click ff_plate_logout_btn", "click ff_plate_phone_enter", "click ff_plate_fast_retrieve_ps");
        assertEquals("找回密码", text("ff_topbar_txt_title"));
        sendCode("13700137000");
        run("click ff_btn_enter_retrieve_ps");
        assertEquals("重置密码", text("ff_topbar_txt_title"));
        forget();
        // Mismatched new passwords only toast; the matching pair below saves.
        run("type ff_account_widget_view new456", "type ff_ps_widget_view new457", "click ff_btn_enter_reset_save");
        assertPrinted("toast: 两次密码不一致");
        run("type ff_ps_widget_view new456", "click ff_btn_enter_reset_save");
        assertPrinted("toast: 密码修改成功");
        // Two backs lead from the reset screen to account login.
        run("back", "back");
        assertEquals("账号登录", text("ff_topbar_txt_title"));
        // The first phone now logs in with the reset password.
        run("type ff_account_widget_view 13700137000", "type ff_ps_widget_view new456", "click ff_btn_enter");
        assertPrinted(event("LoginSuccessed"));
    }

    @Test
    public void savedAccountAutoLogsInAfterASecondOrDropsToLogin() throws Exception {
        start();
        String[] acc = oneClick();
        // With a saved account, login shows the auto-login panel; waits of 900 ms and 100 ms pin
        // the one-second delay.
        run("click ff_btn_enter_click_register", "login");
        assertTrue(text("ff_txt_auto_account").contains(acc[0]));
        forget();
        run("wait 900");
        assertNotPrinted(event("LoginSuccessed"));
        run("wait 100");
        assertPrinted(event("LoginSuccessed"));
        // The panel's logout button cancels auto-login: a further second passes with no login, and
        // the account is prefilled.
        run("login", "click ff_plate_logout_btn");
        forget();
        run("wait 1000");
        assertNotPrinted(event("LoginSuccessed"));
        assertEquals(acc[0], text("ff_account_widget_view"));
        forget();
        // No password is typed, so the prefilled one must be enough to log in.
        run("click ff_btn_enter");
        assertPrinted(event("LoginSuccessed"));
    }

    @Test
    public void historyPopupFillsAndDeletesEntries() throws Exception {
        start();
        String a = oneClick()[0];
        run("click ff_btn_enter_click_register", "switchAccount");
        String b = oneClick()[0];
        // The history popup lists the newest account first.
        run("click ff_btn_enter_click_register", "switchAccount", "login", "click ff_img_login_pop");
        assertEquals(b, text("ff_txt_item_account"));
        assertEquals(a, text("ff_txt_item_account#2"));
        // Clicking an entry by its text fills the account and a 32-character value into the
        // password field.
        run("click " + a);
        assertEquals(a, text("ff_account_widget_view"));
        assertEquals(32, text("ff_ps_widget_view").length());
        // Closing the top entry deletes b, leaving a as the only row.
        run("click ff_img_login_pop", "click ff_img_item_close", "click ff_img_login_pop");
        assertEquals(a, text("ff_txt_item_account"));
        assertEquals(1, ((ViewGroup) app.find("ff_plate_pop")).getChildCount());
        forget();
        run("back"); // 弹出框收到返回键, 登录框留下
        assertNotPrinted("dialog closed");
        assertEquals(a, text("ff_account_widget_view"));
        // The second back closes the dialog; a new login still prefills a.
        run("back", "login");
        assertEquals(a, text("ff_account_widget_view"));
    }

    @Test
    public void subAccountChosenByTitleLogsInWithItsId() throws Exception {
        // Set before start: with subs=3 registration leads to the sub-account picker instead of
        // logging in.
        server.setOption("subs", "3");
        start();
        oneClick();
        run("click ff_btn_enter_click_register");
        assertEquals("选择小号", text("ff_topbar_txt_title"));
        // The id is the part of the second row's title before the first space; clicking the row
        // labelled 小号3 must log in with that id.
        String id = text("ff_txt_item_sub_title#2").split(" ")[0];
        run("click 小号3");
        assertPrinted(event("LoginSuccessed") + ",\"EventParams\":{\"appId\":\"10001\",\"userId\":\"" + id + "\"");
    }

    @Test
    public void customerCentreAndAgreementLoadTheConfiguredPages() throws Exception {
        start();
        oneClick();
        run("click ff_plate_fast_protocol");
        // Both pages load under /sdkv2/page/ on the test server's host.
        assertEquals(server.getHost() + "/sdkv2/page/agreement", shadowOf((WebView) app.find("ff_web_show")).getLastLoadedUrl());
        run("click ff_btn_agree_btn", "click ff_customer_view");
        assertEquals(server.getHost() + "/sdkv2/page/customer", shadowOf((WebView) app.find("ff_web_show")).getLastLoadedUrl());
    }

    @Test
    public void clipboardAccountFillsLoginAndStoresChannel() throws Exception {
        start();
        String[] acc = oneClick();
        // The clipboard text is account#PWD#password#CHA#channel; login fills both fields from it
        // and takes chan1 as the market code.
        run("click ff_btn_enter_click_register", "switchAccount", "clip " + acc[0] + "#PWD#" + acc[1] + "#CHA#chan1", "login");
        assertEquals(acc[0], text("ff_account_widget_view"));
        assertEquals(acc[1], text("ff_ps_widget_view"));
        assertEquals("chan1_V2.2.1", text("ff_channel_view"));
        assertEquals("chan1", ManifestUtil.getMarketCode());
        forget();
        run("click ff_btn_enter");
        assertPrinted(event("LoginSuccessed"));
    }

    @Test
    public void smsCodeIsFilledInAndLogsIn() throws Exception {
        start();
        run("login", "click ff_plate_phone_enter", "type ff_account_widget_view 13600136000", "click ff_right_text_view");
        // The code is picked out of surrounding text and submitted at once, with no tap on enter.
        run("sms 您的验证码" + server.lastSmsCode("13600136000") + "，请勿泄露");
        assertPrinted(event("LoginSuccessed"));
    }

    @Test
    public void apkChannelEntryIsShownOnLogin() throws Exception {
        // An empty META-INF/qtchannel_apk7 entry marks the APK's channel; the label below shows
        // apk7, the part after the prefix.
        File apk = tmp.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/qtchannel_apk7"));
            zip.closeEntry();
        }
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Points the app's source APK at this zip before the start.
        info.applicationInfo.sourceDir = apk.getPath();
        start();
        run("login");
        assertEquals("apk7_V2.2.1", text("ff_channel_view"));
    }

    @Test
    public void backThroughScreensClosesTheDialog() throws Exception {
        start();
        // Back from password retrieval returns to phone login, and the back-layout tap returns to
        // account login.
        run("login", "click ff_plate_phone_enter", "click ff_plate_fast_retrieve_ps", "back");
        assertEquals("手机号登录", text("ff_topbar_txt_title"));
        run("click ff_back_layout");
        assertEquals("账号登录", text("ff_topbar_txt_title"));
        run("back");
        assertPrinted("dialog closed: FFLoginDialog");
        forget();
        // After being closed by back, the dialog opens again on the next login.
        run("login");
        assertPrinted("dialog shown: FFLoginDialog");
    }
}
