/*
 * Covers the bridge commands other than login: role data sent with setData, the exit dialog
 * reached by exitGame or the back key, the APK update handed to the system DownloadManager, and
 * the memory report. The update tests read the request from Robolectric's shadow DownloadManager
 * and set its progress by hand, so the served six-byte game.apk is never actually fetched by them.
 */
package com.fensavio.tssqwhc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.util.PhoneUtils;
import com.ff.gamesdk.widget.EditWidgetView;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/** setData, exitGame and the back key, the APK update, the memory info. */
public class GameBridgeMoreTest extends AppTestBase {

    /**
     * Left unclosed so each test ends it with or without the deviceId field.
     */
    private static final String ROLE = "{\"serverId\":\"7\",\"serverName\":\"S7\",\"roleName\":\"Hero\",\"roleId\":\"r1\","
            + "\"roleLevel\":\"3\",\"roleJobName\":\"mage\",\"rolePower\":\"99\",\"roleCharge\":\"6\",\"rExInfo\":\"x\"";

    @Override
    protected File serverFiles() {
        try {
            File files = Files.createTempDirectory("apk").toFile();
            // Begins with the zip local-header signature PK 3 4, followed by two filler bytes.
            Files.write(new File(files, "game.apk").toPath(), new byte[] {'P', 'K', 3, 4, 1, 2});
            return files;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static String update(boolean mobile, String url) {
        return "update {\"allowUseMobileNetwork\":" + mobile + ",\"newApkURL\":\"" + url + "\",\"newApkVersion\":\"2.0\"}";
    }

    @Test
    public void setDataReportsTheRoleAfterLogin() throws Exception {
        start();
        // Before any login, setData fails even with a complete role.
        run("setData " + ROLE + ",\"deviceId\":\"d1\"}");
        assertPrinted(event("SetDataFailed"));
        run("login", "click ff_btn_fast_enter");
        String account = ((EditWidgetView) app.find("ff_account_widget_view")).getFf_edit_text_view().getText().toString();
        run("click ff_btn_enter_click_register");
        forget();
        run("setData " + ROLE + "}");
        // Without deviceId, the failure carries the JSON parse message naming the missing key.
        assertPrinted(event("SetDataFailed") + ",\"EventParams\":{\"Msg\":\"Parsing json data exception: No value for deviceId\"}}");
        run("setData " + ROLE + ",\"deviceId\":\"d1\"}");
        assertPrinted(event("SetDataSuccessed"));
        // On success the server name S7 becomes the game area and appears as Area in the phone
        // info JSON.
        assertPrinted("ROLE " + account + " S7 Hero");
        assertEquals("S7", FFSDK.ff_getGameArea());
        assertTrue(PhoneUtils.getPhoneInfo(RuntimeEnvironment.getApplication()).contains("\"Area\":\"S7\""));
    }

    @Test
    public void exitDialogKeepsPlayingOrConfirmsExit() throws Exception {
        start();
        run("exitGame");
        assertPrinted("dialog shown: Dialog");
        assertTrue(app.top().findViewById(R.id.ff_btn_out_game_btn) != null);
        // Choosing to keep playing closes the dialog without sending anything to the game.
        run("click ff_btn_while_play_btn");
        assertPrinted("dialog closed: Dialog");
        assertNotPrinted("UnitySendMessage");
        forget();
        // The back key opens the same exit dialog as exitGame.
        run("back");
        assertPrinted("dialog shown: Dialog");
        run("click ff_btn_out_game_btn");
        assertPrinted(event("ConfirmExitingGame"));
        assertPrinted("dialog closed: Dialog");
    }

    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        start();
        String url = server.getHost() + "/files/game.apk";
        run(update(true, url));
        DownloadManager.Request request = downloads().getRequest(0);
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), shadow.getTitle().toString());
        assertTrue(shadow.getDescription().toString().contains("2.0"));
        assertEquals(url, shadow.getUri().toString());
        // Request.NETWORK_MOBILE is 1 and NETWORK_WIFI is 2, so 3 allows both when
        // allowUseMobileNetwork is true; the Wi-Fi-only test below expects 2.
        assertEquals(3, shadow.getAllowedNetworkTypes());
        // Simulates a download at 2 of 6 bytes with DownloadManager.STATUS_RUNNING, which is 2.
        shadow.setBytesSoFar(2);
        shadow.setTotalSize(6);
        shadow.setStatus(DownloadManager.STATUS_RUNNING);
        run("progress", "downloaded");
        // Printed as bytes so far, total size and status.
        assertPrinted("progress [2, 6, 2]");
        // downloaded opens the installer with a content URI from the app's file provider and the
        // package-archive MIME type.
        assertPrinted("activity started: android.intent.action.VIEW data=content://com.fensavio.tssqwhc.fileprovider/download/game.apk"
                + " type=application/vnd.android.package-archive");
    }

    @Test
    public void updateOnWifiOnlyAndBadJson() throws Exception {
        start();
        // The second update has a numeric URL; it adds no request and ends in the toast reporting
        // an exception while downloading the new APK.
        run(update(false, server.getHost() + "/files/game.apk"), "update {\"newApkURL\":1}");
        assertEquals(2, shadowOf(downloads().getRequest(0)).getAllowedNetworkTypes());
        assertEquals(1, downloads().getRequestCount());
        assertPrinted("toast: 执行下载新的Apk安装包时发生异常");
    }

    @Test
    @org.robolectric.annotation.Config(shadows = AppDriver.DeviceMemory.class)
    public void memoryInfoGivesUsedAndAvailableMegabytes() throws Exception {
        start();
        run("memory");
        Matcher printed = Pattern.compile("memory \\(MB used, MB available\\) \\[(\\d+), (\\d+)\\]").matcher(out());
        assertTrue(out(), printed.find());
        long used = Long.parseLong(printed.group(1));
        long available = Long.parseLong(printed.group(2));
        // availableKb is in KB; shifting by 10 gives MB, so 8388608 KB becomes 8192 MB.
        long machine = AppDriver.DeviceMemory.availableKb() >> 10;
        // Used memory must be positive and no more than the JVM's maximum heap in MB, shifted by
        // 20.
        assertTrue(out(), used > 0 && used <= Runtime.getRuntime().maxMemory() >> 20);
        // Available must match the machine figure within a tenth plus 1 MB; for 8192 that allows
        // 7372 to 9012.
        assertTrue(out() + " machine " + machine, available > 0 && Math.abs(available - machine) <= machine / 10 + 1);
    }
}
