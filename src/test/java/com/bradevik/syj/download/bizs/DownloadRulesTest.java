/*
 * Robolectric tests that pin the download library's rules. The ranges helper drives DLTask's
 * private downloadInfo with a fake connection of a given length and reads the ranges of the
 * threads DLManager registers for the url. The retry test counts connection attempts at a local
 * socket that accepts each connection and closes it at once. It checks that a failing DLThread
 * retries and later stops. Further tests check how FileUtil names the file, how ApkSearchUtils
 * reports install state and how NetUtil codes the network type.
 */
package com.bradevik.syj.download.bizs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bradevik.syj.download.entities.TaskInfo;
import com.bradevik.syj.download.entities.ThreadInfo;
import com.bradevik.syj.download.utils.ApkSearchUtils;
import com.bradevik.syj.download.utils.FileUtil;
import com.bradevik.syj.download.utils.NetUtil;
import com.fensavio.tssqwhc.AppTestBase;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The download library's rules: thread ranges, a failing thread's retries, file names, install states, network types. */
public class DownloadRulesTest extends AppTestBase {

    /**
     * One mebibyte; 10 * MB is the single-thread limit in the expected ranges.
     */
    private static final int MB = 1024 * 1024;

    /**
     * Returns "start-end" for each thread registered under the task's url, comma-joined in list
     * order, after downloadInfo sees a 200 answer with the given length.
     */
    private String ranges(final int length) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The length is part of the url and the file name, so each call gets its own task and its
        // own entry in mThreadDLing.
        String url = server.getHost() + "/files/none" + length;
        File file = new File(context.getCacheDir(), "f" + length);
        DLTask task = new DLTask(new DLManager(context),
                new TaskInfo(file, url, url, 0, 0, "", "", DLManager.STATUS_RUNNING, null), null);
        // An HttpURLConnection that never connects: only its length matters, and connect and
        // disconnect do nothing, so no network is used.
        HttpURLConnection answer = new HttpURLConnection(new URL(url)) {
            @Override public int getContentLength() { return length; }
            @Override public void connect() { }
            @Override public void disconnect() { }
            @Override public boolean usingProxy() { return false; }
        };
        // downloadInfo is private, so it is called by reflection with the fake answer and status
        // 200; a checked exception it throws comes back wrapped in a RuntimeException, which the
        // length 0 and -1 cases depend on.
        ReflectionHelpers.callInstanceMethod(task, "downloadInfo",
                ClassParameter.from(HttpURLConnection.class, answer), ClassParameter.from(int.class, 200));
        StringBuilder all = new StringBuilder();
        for (DLThread thread : DLManager.mThreadDLing.get(url)) {
            all.append(all.length() > 0 ? "," : "").append(thread.info.start).append('-').append(thread.info.end);
        }
        return all.toString();
    }

    @Test
    public void oneThreadUpToTenMegabytesThenOnePerTenCappedAtFive() throws Exception {
        // Up to and including 10 MB one thread covers the whole file, and its range ends at the
        // length itself, so 5 bytes gives "0-5".
        assertEquals("0-5", ranges(5));
        assertEquals("0-" + 10 * MB, ranges(10 * MB));
        // One byte over 10 MB still gets a single thread.
        assertEquals("0-" + (10 * MB + 1), ranges(10 * MB + 1));
        // 21 MB gives two threads: 22020096 / 2 = 11010048, so the first ends at 11010047, and the
        // last runs to the full length.
        assertEquals("0-11010047,11010048-" + 21 * MB, ranges(21 * MB));
        // 60 MB + 3 would give six threads, capped at five; each block is 62914563 / 5 = 12582912
        // rounded down, and the last thread takes the remainder up to the length.
        assertEquals("0-12582911,12582912-25165823,25165824-37748735,37748736-50331647,50331648-" + (60 * MB + 3),
                ranges(60 * MB + 3));
        for (int unknown : new int[] {0, -1}) { // 长度为0或未知: 出错, 不分线程
            try {
                // Reaching fail means ranges returned a result; the expected path is an
                // IOException from downloadInfo, wrapped by the reflective call.
                fail("length " + unknown + ": " + ranges(unknown));
            } catch (RuntimeException e) {
                assertTrue(e.getCause() instanceof IOException);
            }
        }
    }

    @Test
    public void aThreadThatKeepsFailingStopsRetrying() throws Exception {
        // Port 0 lets the system pick a free loopback port.
        final ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        final AtomicInteger tries = new AtomicInteger();
        // Counts each accepted connection and closes it at once; closing the server socket makes
        // accept throw, which ends this thread.
        new Thread(() -> {
            while (true) {
                try (Socket s = dropping.accept()) {
                    tries.incrementAndGet();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        Context context = RuntimeEnvironment.getApplication();
        String url = "http://" + dropping.getInetAddress().getHostAddress() + ":" + dropping.getLocalPort() + "/f";
        File file = new File(context.getCacheDir(), "dropped");
        DLTask task = new DLTask(new DLManager(context),
                new TaskInfo(file, url, url, 0, 100, "", "", DLManager.STATUS_RUNNING, null), null);
        // One thread covering bytes 0-99 of the 100-byte task, stored through sDBManager before it
        // runs.
        ThreadInfo info = new ThreadInfo(file, url, url, 0, 99, "t1", 0);
        DLManager.sDBManager.insertThreadInfo(info);
        // run is called directly on the test thread rather than started.
        new DLThread(task, info, task).run();
        // The count is sampled after 1.5 s and again 0.5 s later: more than one try proves a retry
        // happened, and an unchanged count proves the retries had stopped.
        Thread.sleep(1500);
        int seen = tries.get();
        Thread.sleep(500);
        dropping.close();
        assertTrue("tries " + seen, seen > 1);
        assertEquals(seen, tries.get());
    }

    @Test
    public void fileNameTakesTheAppidPartAndTheTag() {
        // A url without an appid query gives qqlsyj.apk whatever its path, and a non-empty tag
        // becomes a prefix joined with "_".
        assertEquals("qqlsyj.apk", FileUtil.getFileNameFromUrl("http://h/files/game.apk", null));
        assertEquals("v2_qqlsyj.apk", FileUtil.getFileNameFromUrl("http://h/files/game.apk", "v2"));
        // With appid, the query from appid onward becomes the name, with = and & turned into _:
        // "x=1&appid=12&v=3" gives appid_12_v_3; an empty tag adds nothing.
        assertEquals("appid_12_v_3.apk", FileUtil.getFileNameFromUrl("http://h/d?x=1&appid=12&v=3", ""));
        assertEquals("v2_appid_12.apk", FileUtil.getFileNameFromUrl("http://h/d?appid=12", "v2"));
    }

    @Test
    public void installStateComparesTheInstalledVersion() {
        // The shadow package manager reports version 3 of the installed package.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.versionCode = 3;
        shadowOf(pm).installPackage(game);
        ApkSearchUtils search = new ApkSearchUtils(RuntimeEnvironment.getApplication());
        // Without a version, only whether the package is present counts.
        assertEquals(ApkSearchUtils.INSTALLED, search.doType(pm, "com.example.game"));
        assertEquals(ApkSearchUtils.UNINSTALLED, search.doType(pm, "com.example.other"));
        // The same version counts as installed and a higher wanted version as an update; an absent
        // or empty package name is uninstalled whatever the version.
        assertEquals(ApkSearchUtils.INSTALLED, search.doType(pm, "com.example.game", 3));
        assertEquals(ApkSearchUtils.INSTALLED_UPDATE, search.doType(pm, "com.example.game", 4));
        assertEquals(ApkSearchUtils.UNINSTALLED, search.doType(pm, "com.example.other", 1));
        assertEquals(ApkSearchUtils.UNINSTALLED, search.doType(pm, "", 1));
    }

    @Test
    public void networkTypeIsNoneMobileOrWifi() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network and a disconnected wifi network both give 0; connected mobile gives 5
        // and connected wifi 1.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, NetUtil.getNetWorkType(context));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(0, NetUtil.getNetWorkType(context));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(5, NetUtil.getNetWorkType(context));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, NetUtil.getNetWorkType(context));
    }
}
