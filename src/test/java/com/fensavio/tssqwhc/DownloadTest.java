/*
 * Exercises the download library against the test server's /files/ folder. A 21 MiB random file, a
 * five-byte text file and a copy of the built resource package are written to a temporary folder
 * that the server serves. Downloads are then started, paused, resumed and cancelled through
 * AppDriver commands. They are checked through the listener lines the app prints, the saved local
 * files and the thread_info and task tables. The DAO test works on the tables directly and starts
 * no app.
 */
package com.fensavio.tssqwhc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.bradevik.syj.download.DownloadListener;
import com.bradevik.syj.download.bizs.DBManager;
import com.bradevik.syj.download.bizs.DLManager;
import com.bradevik.syj.download.daos.DBHelper;
import com.bradevik.syj.download.daos.TaskDAO;
import com.bradevik.syj.download.daos.TaskFinishDao;
import com.bradevik.syj.download.daos.TaskListenerDAO;
import com.bradevik.syj.download.entities.TaskFinishInfo;
import com.bradevik.syj.download.entities.TaskInfo;
import com.bradevik.syj.download.entities.ThreadInfo;
import com.bradevik.syj.download.utils.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The download library through the start's download, pause, cancel and downloads. */
public class DownloadTest extends AppTestBase {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * pauseMidway's query assumes this file is split into two threads starting at 0 and big.length
     * / 2, here 22020096 bytes and 11010048.
     */
    private final byte[] big = new byte[21 * 1024 * 1024];
    private File files;

    @Override
    protected File serverFiles() {
        try {
            // Called from the base class's @Before, which runs inside the TemporaryFolder rule, so
            // the rule's root already exists here.
            files = tmp.newFolder("files");
            // Seed 7 gives the same content on every run; the array is later compared byte for
            // byte with the downloaded file.
            new Random(7).nextBytes(big);
            Files.write(new File(files, "big.bin").toPath(), big);
            Files.write(new File(files, "small.txt").toPath(), "hello".getBytes());
            // The built resource package is served as game.apk; the downloads test expects it to
            // carry the app's own package name.
            Files.copy(new File("target/resources.ap_").toPath(), new File(files, "game.apk").toPath());
            return files;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Before
    public void mountStorage() {
        // Runs after the base class's setup; downloads are saved under the path FileUtil gives on
        // external storage, marked mounted here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private String url(String name) {
        return server.getHost() + "/files/" + name;
    }

    private static File local(String name) {
        // Local names are the last URL part plus _qqlsyj.apk, whatever the type; small.txt becomes
        // small.txt_qqlsyj.apk.
        return new File(new FileUtil(ctx()).qqlSdkDownloadPath(), name + "_qqlsyj.apk");
    }

    private void waitFor(String text) throws Exception {
        // Up to 150 rounds of "wait 200", about 30 s of app time, stopping as soon as the text
        // appears; on timeout the assertion shows the whole output.
        for (int i = 0; i < 150 && !out().contains(text); i++) {
            run("wait 200");
        }
        assertPrinted(text);
    }

    /** Pauses url once both its threads have saved progress, their database writes held meanwhile. */
    private void pauseMidway(String url) throws Exception {
        DBHelper helper = DBHelper.getInstance(ctx());
        // Up to 5000 tries 2 ms apart, roughly 10 s plus query time, before failing with the
        // output.
        for (int i = 0; i < 5000; i++) {
            // Counting and pausing happen inside the helper's monitor, so the pause is issued
            // against the state just counted.
            synchronized (helper) {
                SQLiteDatabase db = helper.getWritableDatabase();
                // Counts this URL's thread rows whose start has moved off its first offset, 0 or
                // 11010048 here; 2 means both threads have saved progress.
                long threads = DatabaseUtils.queryNumEntries(db, "thread_info",
                        "base_url=? AND thread_start NOT IN (0, " + big.length / 2 + ")", new String[] {url});
                db.close();
                if (threads == 2) {
                    run("pause " + url);
                    // The pause must mark the URL stopped at once, before the threads notice it.
                    assertTrue(DLManager.getInstance(ctx()).isDlStop(url));
                    return;
                }
            }
            Thread.sleep(2);
        }
        throw new AssertionError("never two threads: " + out());
    }

    @Test
    public void downloadsSmallFileInOneThreadAndBigFileInSeveral() throws Exception {
        start();
        run("download " + url("small.txt"));
        waitFor("onFinish " + local("small.txt") + " 5 bytes");
        assertPrinted("onStart small.txt_qqlsyj.apk " + url("small.txt"));
        assertPrinted("onProgress 100% 5/5");
        run("download " + url("big.bin"));
        waitFor("onFinish " + local("big.bin") + " " + big.length + " bytes");
        assertPrinted("onProgress 100% " + big.length + "/" + big.length);
        assertArrayEquals(big, Files.readAllBytes(local("big.bin").toPath()));
        assertEquals("hello", new String(Files.readAllBytes(local("small.txt").toPath())));
    }

    @Test
    public void pauseResumesFromThreadRecordsAndCancelDropsThem() throws Exception {
        start();
        String url = url("big.bin");
        run("download " + url);
        pauseMidway(url);
        DBManager db = DBManager.getInstance(ctx());
        List<ThreadInfo> threads = db.queryThreadInfos(url);
        // The threads record isStop on their own, so this waits up to 100 rounds of 100 ms until
        // both rows read 1 before their ranges are used.
        for (int i = 0; i < 100 && !(threads.get(0).isStop == 1 && threads.get(1).isStop == 1); i++) {
            run("wait 100");
            threads = db.queryThreadInfos(url);
        }
        // While paused, the task row still holds the full length, 22020096.
        assertEquals(big.length, db.queryTaskInfoByUrl(url).length);
        // the server keeps only the parts still to fetch: only a resume rebuilds the whole file
        byte[] rest = new byte[big.length];
        // Each stopped thread must still have bytes left; start equal to end would mean it had
        // nothing to fetch.
        for (ThreadInfo t : threads) {
            assertTrue(t.isStop == 1 && t.start < t.end);
            // end is inclusive, hence end + 1, clamped to the length; a thread at
            // 11310048..22020095 copies 10710048 bytes, and every byte outside these ranges stays
            // zero.
            System.arraycopy(big, t.start, rest, t.start, Math.min(t.end + 1, big.length) - t.start);
        }
        Files.write(new File(files, "big.bin").toPath(), rest);
        run("download " + url);
        waitFor("onFinish");
        assertArrayEquals(big, Files.readAllBytes(local("big.bin").toPath()));
        // Once finished, the URL's thread rows are removed.
        assertTrue(db.queryThreadInfos(url).isEmpty());

        forget();
        run("download " + url);
        pauseMidway(url);
        // The 200 ms wait lets the cancel settle before the file size is sampled.
        run("cancel " + url, "wait 200");
        long size = local("big.bin").length();
        forget();
        run("wait 500");
        // Over the next 500 ms the task and thread rows stay gone, the local file keeps the
        // sampled length and no progress line is printed.
        assertNull(db.queryTaskInfoByUrl(url));
        assertTrue(db.queryThreadInfos(url).isEmpty());
        assertEquals(size, local("big.bin").length());
        assertNotPrinted("onProgress");
    }

    @Test
    public void missingFileIsNotFoundAndRedirectFetchesTheRealUrl() throws Exception {
        start();
        // A missing file ends in onNotFound, not onFinish.
        run("download " + url("nothing.bin"));
        waitFor("onNotFound " + url("nothing.bin"));
        run("download " + url("redirect/small.txt"));
        waitFor("onFinish " + local("small.txt") + " 5 bytes");
        assertEquals("hello", new String(Files.readAllBytes(local("small.txt").toPath())));
        // The finished record is keyed by the requested redirect URL and stores the URL it led to
        // as realUrl.
        TaskFinishInfo done = (TaskFinishInfo) new TaskFinishDao(ctx()).queryInfo(url("redirect/small.txt"));
        assertEquals(url("small.txt"), done.realUrl);
    }

    /**
     * A named listener, so the test can tell which stored instance TaskListenerDAO hands back for
     * a URL.
     */
    static class Saved implements DownloadListener {
        final String name;
        Saved(String name) { this.name = name; }
        @Override public void onProgress(String url, int progress) { }
        @Override public void onFinish(String url, File file) { }
    }

    @Test
    public void daosStoreTasksFinishedDownloadsAndListeners() throws Exception {
        TaskDAO tasks = new TaskDAO(ctx());
        File f = new File(tmp.getRoot(), "a.apk");
        // Stored under the URL u1; the fields read back are joined so one assert checks all six.
        tasks.insertInfo(new TaskInfo(f, "u1", "r1", 10, 100, "i", "n", 2, null));
        TaskInfo t = (TaskInfo) tasks.queryInfo("u1");
        assertEquals(f + " r1 10 100 i n", t.dlLocalFile + " " + t.realUrl + " " + t.progress + " " + t.length + " " + t.iconUrl + " " + t.appName);
        t.progress = 50;
        t.isStop = DLManager.STATUS_PAUSED;
        tasks.updateInfo(t);
        tasks.updateDownStatus("u1", DLManager.STATUS_RUNNING);
        t = (TaskInfo) tasks.queryInfo("u1");
        // Expects progress 50, status 2 as read after both updates, and one task row.
        assertEquals("50 2 1", t.progress + " " + t.isStop + " " + tasks.getTaskInfoCount());
        tasks.deleteInfo("u1");
        assertNull(tasks.queryInfo("u1"));

        TaskFinishDao finished = new TaskFinishDao(ctx());
        TaskFinishInfo info = new TaskFinishInfo(f, "u2", "r2", "i", "n", "game", 1234L);
        info.packageName = "p";
        info.versionCode = 3;
        finished.insertInfo(info);
        // Finished downloads come back as a map keyed by URL.
        TaskFinishInfo back = finished.queryFinishAllMapInfo().get("u2");
        assertEquals(f + " r2 game 1234 p 3", back.dlLocalFile + " " + back.realUrl + " " + back.appType + " " + back.downloadTime + " " + back.packageName + " " + back.versionCode);
        finished.deleteInfo("u2");
        // Zero rows after the delete holds only because this test's database starts with no other
        // finished downloads.
        assertEquals(0, finished.getTaskFinishInfoCount());

        TaskListenerDAO listeners = new TaskListenerDAO(ctx());
        listeners.insertInfo("u3", new Saved("first"));
        assertEquals("first", ((Saved) listeners.queryListenerInfo("u3")).name);
        // updateInfo replaces the listener stored under u3 rather than adding a second one.
        listeners.updateInfo("u3", new Saved("second"));
        assertEquals("second", ((Saved) listeners.queryListenerInfo("u3")).name);
        listeners.deleteInfo("u3");
        assertNull(listeners.queryListenerInfo("u3"));
    }

    @Test
    public void downloadsListsApksWithTheirInstallState() throws Exception {
        start();
        run("download " + url("game.apk"));
        waitFor("onFinish");
        run("download " + url("small.txt"));
        waitFor("onFinish " + local("small.txt"));
        String pkg = ctx().getPackageName();
        run("downloads");
        // The APK's line ends with install state 0 and the app's package name.
        assertPrinted("finished " + url("game.apk") + " -> " + local("game.apk") + " installed state 0 " + pkg);
        // A non-APK line ends right after the local path, which the "\n" pins.
        assertPrinted("finished " + url("small.txt") + " -> " + local("small.txt") + "\n");
        // Removing the package from the shadow package manager turns the same APK's state to 1.
        shadowOf(ctx().getPackageManager()).deletePackage(pkg);
        forget();
        run("downloads");
        assertPrinted(local("game.apk") + " installed state 1 " + pkg);
        // createFile creates the missing folders x/y; makeDir on that existing path returns the
        // new file's parent.
        File made = FileUtil.createFile(tmp.getRoot() + "/x/y", "z.apk");
        assertTrue(made.isFile() && FileUtil.makeDir(tmp.getRoot() + "/x/y").equals(made.getParentFile()));
    }
}
