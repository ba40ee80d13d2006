/*
 * Drives registration, one-click login, account switching and logout through command lines. Checks
 * the UnitySendMessage events printed, the dialogs shown and closed, the state line and the token
 * kept in Config. Two tests stop the test server, once before the start and once mid-registration,
 * to check that neither initialisation nor login succeeds without it.
 */
package com.fensavio.tssqwhc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.widget.EditWidgetView;

import ffserver.FFServer;

import org.junit.Test;

/** Registration, login, switchAccount / logout, and the login rules they rest on. */
public class GameBridgeTest extends AppTestBase {

    /**
     * Ends just before the token, so a test can append Config.TOKEN or match only this prefix.
     */
    private static final String LOGGED_IN = "{\"EventName\":\"LoginSuccessed\",\"EventParams\":{\"appId\":\"10001\",\"userId\":\"500001\",\"token\":\"";

    private String text(String id) {
        return ((EditWidgetView) app.find(id)).getFf_edit_text_view().getText().toString();
    }

    @Test
    public void registrationInitialisesTheSdk() throws Exception {
        start();
        run("state");
        assertPrinted("IsSDKInitialized true, IsLogined false");
    }

    @Test
    public void withoutServerRegistrationFailsAndLoginIsRefused() throws Exception {
        // With the server stopped before the start, registration fails, so login is refused with
        // LoginFailed and no dialog opens.
        server.stop();
        start();
        run("state", "login");
        assertPrinted("IsSDKInitialized false");
        assertPrinted(event("LoginFailed"));
        assertNotPrinted("dialog shown");
    }

    @Test
    public void oneClickRegisterLogsIn() throws Exception {
        start();
        run("login");
        assertPrinted("dialog shown: FFLoginDialog");
        run("click ff_btn_fast_enter", "click ff_btn_enter_click_register", "state");
        // After one-click registration the token is 32 characters long.
        assertEquals(32, Config.TOKEN.length());
        String params = LOGGED_IN + Config.TOKEN + "\"}}";
        assertPrinted(params);
        // The event carrying appId, userId and token must come before the LoginSuccessed event
        // carrying a Msg.
        assertTrue(out().indexOf(params) < out().indexOf(event("LoginSuccessed") + ",\"EventParams\":{\"Msg\""));
        assertPrinted("dialog closed: FFLoginDialog");
        assertPrinted("IsLogined true");
    }

    @Test
    public void switchAccountAndLogoutNeedALogin() throws Exception {
        start();
        // Before any login, both switchAccount and logout report failure.
        run("switchAccount", "logout");
        assertPrinted(event("SwitchAccountFailed"));
        assertPrinted(event("LogoutFailed"));
        run("login", "click ff_btn_fast_enter", "click ff_btn_enter_click_register");
        forget();
        // Switching account logs out and empties Config.TOKEN.
        run("switchAccount", "state");
        assertPrinted(event("SwitchAccountSuccessed"));
        assertPrinted("IsLogined false");
        assertEquals("", Config.TOKEN);
    }

    @Test
    public void accountLoginNeedsBothFieldsAndTheRightPassword() throws Exception {
        start();
        run("login", "click ff_btn_fast_enter");
        String account = text("ff_account_widget_view");
        String password = text("ff_ps_widget_view");
        run("click ff_btn_enter_click_register", "switchAccount", "login");
        forget();
        // "type" with no text leaves the field empty; an empty password alone gives the password
        // toast.
        run("type ff_ps_widget_view", "click ff_btn_enter");
        assertPrinted("toast: 请输入密码");
        // An empty account with a password gives the account toast; a wrong password only toasts
        // and sends no success event.
        run("type ff_account_widget_view", "type ff_ps_widget_view x", "click ff_btn_enter");
        assertPrinted("toast: 请输入账号");
        run("type ff_account_widget_view " + account, "type ff_ps_widget_view wrong", "click ff_btn_enter");
        assertPrinted("toast: 账号或密码错误");
        assertNotPrinted("LoginSuccessed");
        run("type ff_ps_widget_view " + password, "click ff_btn_enter", "state");
        assertPrinted(LOGGED_IN);
        assertPrinted("IsLogined true");
    }

    @Test
    public void lostServerAndLostKeyDoNotLogIn() throws Exception {
        start();
        run("login", "click ff_btn_fast_enter");
        // The server stops after the one-click account is shown, so registering fails quietly and
        // no login results.
        server.stop();
        forget();
        run("click ff_btn_enter_click_register", "state");
        assertNotPrinted("LoginSuccessed");
        assertPrinted("IsLogined false");
        // The restarted server has a new port and no options, so ffsdk.host must be pointed at it
        // again.
        server = FFServer.start(0, null);
        System.setProperty("ffsdk.host", server.getHost());
        // The new server rejects the first attempt with the device-key toast; the next click logs
        // in.
        run("click ff_btn_enter_click_register");
        assertPrinted("toast: 设备密钥失效，请重试");
        assertNotPrinted("LoginSuccessed");
        run("click ff_btn_enter_click_register", "state");
        assertPrinted(LOGGED_IN);
        assertPrinted("IsLogined true");
    }
}
