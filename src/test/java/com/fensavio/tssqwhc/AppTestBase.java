/*
 * Base of the app's tests: each test starts the FF server stand-in in-process on a free loopback
 * port (ffsdk.host points at it), resets the SDK's static state, and drives the app through
 * AppDriver as the start does. What the app prints (UnitySendMessage events, toasts, dialogs,
 * activities) is captured in `out`.
 */
package com.fensavio.tssqwhc;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.bradevik.syj.download.bizs.DLManager;
import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.dialog.FFAuthenticateDialog;
import com.ff.gamesdk.dialog.FFBindPhoneDialog;
import com.ff.gamesdk.dialog.FFInformNotcieDialog;
import com.ff.gamesdk.dialog.FFLoginDialog;
import com.ff.gamesdk.dialog.FFPayDialog;
import com.ff.gamesdk.util.ManifestUtil;

import ffserver.FFServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h450dp-land")
public abstract class AppTestBase {

    protected FFServer server;
    protected AppDriver app;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;

    /** The stand-in's options for this test class (key=value). */
    protected String[] serverOptions() {
        return new String[0];
    }

    /** The folder the stand-in serves under /files/, or null. */
    protected File serverFiles() {
        return null;
    }

    @Before
    public void setUpApp() throws Exception {
        FFLoginDialog.hasShowDialog = false;
        FFPayDialog.hasShowDialog = false;
        FFBindPhoneDialog.hasShowDialog = false;
        FFAuthenticateDialog.hasShowDialog = false;
        FFInformNotcieDialog.hasShowDialog = false;
        Config.TOKEN = "";
        Config.FILE_SHARE_ACCOUNT = new File(Environment.getExternalStorageDirectory(), "ffsdk/account.json");
        ReflectionHelpers.setStaticField(ManifestUtil.class, "marketCode", null);
        ReflectionHelpers.setStaticField(FFSDK.class, "mSdkConfig", null);
        ReflectionHelpers.setStaticField(FFSDK.class, "layoutW", 200);
        ReflectionHelpers.setStaticField(FFSDK.class, "layoutH", 200);
        ReflectionHelpers.setStaticField(DLManager.class, "sManager", null);
        server = FFServer.start(0, serverFiles(), serverOptions());
        System.setProperty("ffsdk.host", server.getHost());
        stdout = System.out;
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        app = new AppDriver();
    }

    @After
    public void tearDownApp() {
        System.setOut(stdout);
        server.stop();
    }

    /** The app starts as for a player who grants the permissions; MainActivity has registered. */
    protected void start() throws Exception {
        app.start(true);
    }

    /** Runs command lines as the start does (README lists them). */
    protected void run(String... lines) throws Exception {
        for (String line : lines) {
            app.run(line);
        }
    }

    /** All that the app printed so far. */
    protected String out() {
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Forgets what was printed so far, so a check reads only what follows. */
    protected void forget() {
        printed.reset();
    }

    protected void assertPrinted(String fragment) {
        assertTrue("expected \"" + fragment + "\" in:\n" + out(), out().contains(fragment));
    }

    protected void assertNotPrinted(String fragment) {
        assertTrue("did not expect \"" + fragment + "\" in:\n" + out(), !out().contains(fragment));
    }

    /** The game-side event line for EventName `name`. */
    protected static String event(String name) {
        return "SDKEventReceiver {\"EventName\":\"" + name + "\"";
    }
}
