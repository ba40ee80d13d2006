/*
 * Drives the app as the start does, under Robolectric: starts the Application's activities as a
 * player would, runs one command at a time (README lists them) and, after each, lets background
 * requests finish and the main looper settle, then prints what happened on standard output:
 * toasts, dialogs shown or closed, activities started or finished. The game-side events are the
 * UnitySendMessage lines that the Unity stand-in prints there too. Used by the start (AppSession)
 * and by the tests.
 */
package com.fensavio.tssqwhc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevik.syj.download.bizs.DLManager;
import com.bradevik.syj.download.daos.TaskFinishDao;
import com.bradevik.syj.download.entities.DownloadInfo;
import com.bradevik.syj.download.entities.MyFile;
import com.bradevik.syj.download.entities.TaskFinishInfo;
import com.bradevik.syj.download.interfaces.DLTaskListener;
import com.bradevik.syj.download.utils.ApkSearchUtils;
import com.bradevik.syj.download.utils.FileUtil;
import com.fensavio.TDSDK;
import com.fensavio.tssqwhc.bradevik.MainActivity;
import com.fensavio.tssqwhc.bradevik.SplashActivity;
import com.ff.gamesdk.network.FFRequestExecutor;
import com.ff.gamesdk.widget.EditWidgetView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * AppDriver keeps its own picture of what is on screen. report() adds and removes activities and
 * dialogs as it sees them, and top(), find() and back() read that picture. So start() has to run
 * before any command, or the activity list is empty and top() fails.
 */
public class AppDriver {

    /**
     * Set by start() from Robolectric's Application. Every toast, started-activity and
     * system-service lookup below goes through it.
     */
    private Application app;
    /**
     * Activities in the order they were created, so the last one is the one on top. started()
     * appends to it and report() drops the ones that are finishing.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Insertion-ordered, so the last element is the dialog shown most recently. topDialog() relies
     * on that order.
     */
    private final Set<Dialog> showing = new LinkedHashSet<>();
    /**
     * Index into the application's list of shown toasts. Toasts below it were already printed, so
     * each toast is reported exactly once, however many times report() runs.
     */
    private int toastsSeen = 0;

    /** The Application, SplashActivity and the permission request; the player grants or refuses them; 2 s later MainActivity. */
    public void start(boolean grant) throws Exception {
        // Robolectric's Application; every later step reads services and shadows from it.
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // 手机插着存储卡
        say("application " + app.getClass().getName());
        // setup() runs the splash activity through create, start and resume, so any permission
        // request made there is already recorded on its shadow.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        activities.add(splash);
        say("activity started: " + SplashActivity.class.getName());
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // A null request means the splash asked for nothing, so no result is delivered.
        if (asked != null) {
            say("permissions requested: " + String.join(", ", asked.requestedPermissions) + (grant ? " -> granted" : " -> refused"));
            // A new int array is all zeros, which is PERMISSION_GRANTED. Only refusal needs to
            // fill it, with -1, which is PERMISSION_DENIED.
            int[] results = new int[asked.requestedPermissions.length];
            if (grant) {
                // Granting on the application's shadow as well makes later permission checks by
                // the app see the grant, not only the callback.
                shadowOf(app).grantPermissions(asked.requestedPermissions);
            } else {
                Arrays.fill(results, -1);
            }
            // The result is passed straight to the splash, as the system would after the player
            // answers the dialog.
            splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        }
        settle();
        // Moves the app's clock past the splash delay in 100 ms steps, settling at each one, so
        // MainActivity is started and reported before the first command.
        advance(2000);
    }

    /** Runs one command line, then lets the app settle. */
    public void run(String line) throws Exception {
        say("$ " + line);
        // Throwable is caught so that a bad command, such as type on a view that is not an
        // EditText, prints an error line and the session goes on with the next line.
        try {
            command(line);
        } catch (Throwable t) {
            say("error: " + t);
        }
        // Runs even after an error, so anything the failed command did still gets reported.
        settle();
    }

    private void command(String line) throws Exception {
        // ${host} 为服务器替身的地址
        String[] parts = line.replace("${host}", System.getProperty("ffsdk.host", "")).split("\\s+", 2);
        String cmd = parts[0];
        // A bare command such as "login" gets an empty argument.
        String arg = parts.length > 1 ? parts[1] : "";
        MainActivity main = MainActivity.getInstance();
        switch (cmd) {
            case "login": main.login(); break;
            case "logout": main.logout(); break;
            case "switchAccount": main.switchAccount(); break;
            case "pay": main.pay(arg); break;
            case "setData": main.setData(arg); break;
            // The only command that passes null to the app.
            case "exitGame": main.exitGame(null); break;
            case "back": back(); break;
            case "state": say("IsSDKInitialized " + main.IsSDKInitialized() + ", IsLogined " + main.IsLogined()); break;
            case "update": TDSDK.get().autoDownloadAndInstallNewApk(arg); break;
            case "progress": say("progress " + Arrays.toString(TDSDK.get().getBytesAndStatus())); break;
            case "memory": say("memory (MB used, MB available) " + Arrays.toString(TDSDK.get().getCurrentMemoryInfo())); break;
            case "screen": screen(top(), 0); break;
            case "type": type(arg); break;
            case "click": click(arg); break;
            case "shot": shot(arg); break;
            case "wait": advance(Long.parseLong(arg)); break;
            case "sms": sms(arg); break;
            // Puts the argument on the system clipboard with an empty label, as a player copying
            // text would.
            case "clip": ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("", arg)); break;
            case "downloaded": downloaded(); break;
            case "download": download(arg); break;
            case "pause": DLManager.getInstance(app).dlStop(arg); break;
            case "cancel": DLManager.getInstance(app).dlCancel(arg); break;
            case "downloads": downloads(); break;
            default: say("unknown command: " + cmd);
        }
    }

    // ---------------------------------------------------------------- settling and reporting

    /** Lets the app's background work finish and the main looper run what is due, then reports. */
    public void settle() throws InterruptedException {
        // Hard limit of 20 s of real time, so a thread that never goes quiet cannot hang the
        // session.
        long deadline = System.currentTimeMillis() + 20000;
        int quiet = 0;
        // Stops only after three checks in a row find no busy app thread. An app that is busy at
        // first ends at least three rounds after the last busy check.
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            // Runs every main-looper task that is due now, including callbacks posted from
            // background request threads.
            ShadowLooper.shadowMainLooper().idle();
            report();
            // Any busy check resets the count, so work that posts more work keeps the loop going.
            quiet = busy() ? 0 : quiet + 1;
            // Waits longer while the app is busy, giving the other threads time to make progress
            // before the next check.
            Thread.sleep(quiet == 0 ? 20 : 10);
        }
    }

    /** Lets ms of the app's clock pass, in steps, settling at each. */
    private void advance(long ms) throws InterruptedException {
        // For example, ms 250 gives steps of 100, 100 and 50. A ms of 0 or less advances nothing.
        for (long done = 0; done < ms; done += 100) {
            // idleFor moves the main looper's clock forward and runs the delayed tasks that fall
            // due within the step.
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(Math.min(100, ms - done)));
            settle();
        }
    }

    /** True while a thread other than this one runs the app's code (a request); downloads go on in the background. */
    private static boolean busy() {
        // Reads the SDK's request pool through reflection. Queued tasks count as busy even when
        // none is running yet.
        ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(FFRequestExecutor.class, "EXECUTOR");
        if (requests.getActiveCount() > 0 || !requests.getQueue().isEmpty()) {
            return true;
        }
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            // Skips the driver's own thread, whose stack is inside this check.
            if (e.getKey() == Thread.currentThread()) {
                continue;
            }
            // Threads with this name count as busy unless they are in WAITING. This covers a
            // thread that is just starting or is in a timed wait.
            if (e.getKey().getName().startsWith("ffsdk-request") && e.getKey().getState() != Thread.State.WAITING) {
                return true; // 请求线程刚启动或正在请求
            }
            // Any other thread with one of these packages anywhere on its stack is still running
            // the app's code. The download library's packages are not listed, so downloads are not
            // waited for.
            for (StackTraceElement frame : e.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith("com.ff.gamesdk") || name.startsWith("com.fensavio.TDSDK")
                        || name.startsWith("com.fensavio.autoapkupdater") || name.startsWith("com.fensavio.tssqwhc.bradevik")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void report() {
        // The list only grows, which is why the toastsSeen index is enough to find the new toasts.
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast toast = toasts.get(toastsSeen);
            // A toast made from text keeps it on its shadow. A toast with a custom view has none,
            // so its visible texts are joined instead.
            Object text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            say("toast: " + (text != null ? text : texts(toast.getView())));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // add() returns false for a dialog already in the set, so a dialog is announced only
            // once while it stays up.
            if (dialog.isShowing() && showing.add(dialog)) {
                say("dialog shown: " + dialog.getClass().getSimpleName());
            }
        }
        // Iterates over a copy, because closed dialogs are removed from the set inside the loop.
        for (Dialog dialog : new ArrayList<>(showing)) {
            if (!dialog.isShowing()) {
                showing.remove(dialog);
                say("dialog closed: " + dialog.getClass().getSimpleName());
            }
        }
        // Each call takes the next intent off Robolectric's queue, so every start is handled once.
        // started() may create activities that start others, and this loop picks those up too.
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null;
             intent = shadowOf(app).getNextStartedActivity()) {
            started(intent);
        }
        // Works on a copy for the same reason as the dialog loop. A finished activity leaves the
        // stack, so top() falls back to the one below it.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.isFinishing()) {
                activities.remove(activity);
                say("activity finished: " + activity.getClass().getName());
            }
        }
    }

    /** Prints a started activity; one of the app's own is created and goes on top. */
    private void started(Intent intent) {
        StringBuilder text = new StringBuilder("activity started: ");
        // Implicit intents, such as a view or install request, have no component, so their action
        // is printed instead.
        text.append(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        if (intent.getData() != null) {
            text.append(" data=").append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Object arrays are expanded so their elements show. Primitive arrays such as
                // byte[] are not Object[] and print as they stand.
                text.append(' ').append(key).append('=').append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            }
        }
        say(text.toString());
        // Only explicit intents can be created here. Implicit ones are just reported.
        if (intent.getComponent() == null) {
            return;
        }
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (Activity.class.isAssignableFrom(type)) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> activityType = (Class<? extends Activity>) type;
                // The intent is passed to the new activity so it can read its extras. Being
                // appended makes it the top window for later commands.
                activities.add(Robolectric.buildActivity(activityType, intent).setup().get());
            }
        } catch (ClassNotFoundException e) {
            // The class is not on the test classpath, so nothing is created.
            say("not in the app: " + intent.getComponent().getClassName());
        }
    }

    private static void say(String line) {
        System.out.println(line);
        System.out.flush();
    }

    // ---------------------------------------------------------------- the player's touches

    /** The window on top: the pop-up, else the showing dialog, else the top activity. */
    public View top() {
        PopupWindow popup = popup();
        if (popup != null) {
            return popup.getContentView();
        }
        Dialog dialog = topDialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        // Throws if no activity is left, which happens only when every one has finished.
        return activities.get(activities.size() - 1).getWindow().getDecorView();
    }

    /** The dialog shown last of those that show, or null. */
    private Dialog topDialog() {
        Dialog dialog = null;
        // Walks to the end of the insertion-ordered set. An empty set gives null.
        for (Dialog d : showing) {
            dialog = d;
        }
        return dialog;
    }

    /** The showing pop-up, if its window still shows (a pop-up goes with the window it drops from), else null. */
    private PopupWindow popup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // getLatestPopupWindow returns the most recent pop-up, which may already be dismissed.
        if (popup == null || !popup.isShowing()) {
            return null;
        }
        // The anchor view is held through a WeakReference. Once that view's window is gone, the
        // pop-up is ignored even though it still reports that it is showing.
        WeakReference<View> anchor = ReflectionHelpers.getField(popup, "mAnchor");
        return anchor != null && anchor.get() != null && anchor.get().isAttachedToWindow() ? popup : null;
    }

    private void screen(View view, int depth) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        String name = idName(view);
        // Only views with an id name, text views and web views are printed. The others are passed
        // through without indenting their children, so the printed tree shows only the views that
        // are listed.
        boolean tell = name != null || view instanceof TextView || view instanceof WebView;
        if (tell) {
            line.append(name != null ? name : "-").append(' ').append(view.getClass().getSimpleName());
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                line.append(" \"").append(textView.getText()).append('"');
                // An empty field shows its hint, which is how the player sees an empty input.
                if (textView.getText().length() == 0 && textView.getHint() != null) {
                    line.append(" hint \"").append(textView.getHint()).append('"');
                }
            }
            if (view instanceof WebView) {
                line.append(" url ").append(shadowOf((WebView) view).getLastLoadedUrl());
            }
            say(line.toString());
        }
        // A WebView's inner views are not walked; its loaded URL stands for its content.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                screen(group.getChildAt(i), tell ? depth + 1 : depth);
            }
        }
    }

    private String idName(View view) {
        // Both NO_ID (-1) and 0 mean the view has no id to look up.
        if (view.getId() == View.NO_ID || view.getId() == 0) {
            return null;
        }
        try {
            // Ids that are not in the resources, such as ids generated at run time, throw here and
            // count as having no name.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** Finds a visible view by id name (name#n for the n-th), else a clickable one showing that text. */
    public View find(String target) {
        int nth = 1;
        // The suffix must be all digits. "ok#2" becomes target "ok" with nth 2, while "a#b" is
        // kept whole.
        if (target.matches(".*#\\d+")) {
            nth = Integer.parseInt(target.substring(target.lastIndexOf('#') + 1));
            target = target.substring(0, target.lastIndexOf('#'));
        }
        List<View> byId = new ArrayList<>();
        List<View> byText = new ArrayList<>();
        collect(top(), target, byId, byText);
        // Matches by id win over matches by text. Text matches are used only when no view has that
        // id name.
        List<View> found = byId.isEmpty() ? byText : byId;
        if (found.size() < nth) {
            // Too few matches is an error, which run() prints as an error line.
            throw new IllegalArgumentException("no view " + target + " on the window on top");
        }
        return found.get(nth - 1);
    }

    private void collect(View view, String target, List<View> byId, List<View> byText) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (target.equals(idName(view))) {
            byId.add(view);
        }
        // The text must match exactly; contentEquals compares the String with the view's
        // CharSequence.
        if (view instanceof TextView && target.contentEquals(((TextView) view).getText())) {
            View clickable = view;
            // Climbs to the nearest clickable ancestor, because a label's text often sits inside
            // the row or button that takes the click. If none is found, it stops at the root of
            // the window.
            while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            byText.add(clickable);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), target, byId, byText);
            }
        }
    }

    private void type(String arg) {
        String[] parts = arg.split("\\s+", 2);
        View view = find(parts[0]);
        // EditWidgetView wraps its input, so the inner EditText is taken. Any other view that is
        // not an EditText fails the cast and becomes an error line.
        EditText edit = view instanceof EditWidgetView ? ((EditWidgetView) view).getFf_edit_text_view() : (EditText) view;
        // Without a text after the target, the field is cleared.
        edit.setText(parts.length > 1 ? parts[1] : "");
    }

    private void click(String target) {
        View view = find(target);
        // performClick returns false when the view has no click listener.
        if (!view.performClick()) {
            say("not clickable: " + target);
        }
    }

    private void back() {
        PopupWindow popup = popup();
        Dialog dialog = topDialog();
        // 可获得焦点的弹出框先收到返回键, 自己关闭; 否则窗口(对话框或界面)收到
        View window = popup != null && popup.isFocusable() ? popup.getContentView().getRootView()
                : dialog != null ? dialog.getWindow().getDecorView()
                : activities.get(activities.size() - 1).getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void shot(String file) throws Exception {
        View view = top();
        // A window that was never laid out has size 0, so it is measured to fit within the screen
        // and laid out at the origin.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int w = app.getResources().getDisplayMetrics().widthPixels;
            int h = app.getResources().getDisplayMetrics().heightPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // A bitmap needs at least 1x1, so a view that still measures zero gives a single pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("shot " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    // Non-empty texts are joined with single spaces. Empty views add nothing, not
                    // even a space.
                    all.append(all.length() > 0 ? " " : "").append(text);
                }
            }
        }
        return all.toString();
    }

    // ---------------------------------------------------------------- the phone's part

    /** An incoming SMS, as the system broadcasts it: SMS_RECEIVED with a GSM SMS-DELIVER PDU. */
    private void sms(String text) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The system puts the PDUs in an Object array of byte arrays, one per message part, and
        // "3gpp" names the GSM format. The sender number is fixed.
        intent.putExtra("pdus", new Object[] {smsPdu("10690000", text)});
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
    }

    static byte[] smsPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // 无短信中心地址
        pdu.write(0x04); // SMS-DELIVER
        // The sender's digit count, not its byte count.
        pdu.write(from.length());
        pdu.write(0x81);
        // Semi-octet order swaps the digits of each pair, padding an odd count with F. For
        // "10690000" the bytes are 0x01, 0x96, 0x00, 0x00.
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00); // PID
        pdu.write(0x08); // UCS2
        pdu.write(new byte[] {0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x23}, 0, 7);
        // UCS2 text is UTF-16 big endian, two bytes for each character of the basic plane, so "ok"
        // is 4 bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The user-data length for UCS2 counts bytes. write(int) keeps only the low eight bits, so
        // it is a single byte.
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /** The system's DownloadManager finishes the latest request: fetches it, then broadcasts. */
    private void downloaded() throws Exception {
        ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        long id = manager.getRequestCount() - 1; // 编号从0开始
        // If nothing was requested, the lookup finds no request and the null check below reports
        // that.
        DownloadManager.Request request = manager.getRequest(id);
        if (request == null) {
            say("no download requested");
            return;
        }
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        // The file is written where the app asked the DownloadManager to put it, so the app finds
        // it there after the broadcast.
        File file = new File(shadow.getDestination().getPath());
        file.getParentFile().mkdirs();
        long length = 0;
        // Fetches the real URL from the test server, which stands in for the system doing the
        // download.
        try (InputStream in = new URL(shadow.getUri().toString()).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
                length += n;
            }
            shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } catch (Exception e) {
            say("download failed: " + e);
            shadow.setStatus(DownloadManager.STATUS_FAILED);
        }
        // Size and progress are set to the bytes actually written on both outcomes, so a failure
        // keeps whatever was fetched before the error.
        shadow.setBytesSoFar(length);
        shadow.setTotalSize(length);
        say("downloaded " + file + " (" + length + " bytes)");
        // The broadcast carries the request id, the same way the system announces a finished
        // download.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /** The device's memory, which Robolectric does not give: this process's is the JVM's that runs the app, the available is the machine's. */
    @Implements(ActivityManager.class)
    public static class DeviceMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            Runtime jvm = Runtime.getRuntime();
            // Used memory is the JVM heap in use: total minus free. It is shifted right by 10 to
            // go from bytes to KB.
            info.dalvikPrivateDirty = (int) ((jvm.totalMemory() - jvm.freeMemory()) >> 10); // KB
            return new Debug.MemoryInfo[] {info};
        }

        @Implementation
        protected void getMemoryInfo(ActivityManager.MemoryInfo info) {
            // availMem is in bytes, so the KB value is shifted left by 10.
            info.availMem = availableKb() << 10;
        }

        /** MemAvailable of /proc/meminfo, in KB. */
        static long availableKb() {
            try {
                for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
                    if (line.startsWith("MemAvailable:")) {
                        // Drops every non-digit, so "MemAvailable:   8123456 kB" gives 8123456.
                        return Long.parseLong(line.replaceAll("\\D", ""));
                    }
                }
                // An IOException from a machine without /proc/meminfo is rethrown unchecked, so
                // the caller sees it as a runtime error.
                throw new IllegalStateException("no MemAvailable in /proc/meminfo");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    // ---------------------------------------------------------------- the download library's example

    private void download(final String url) {
        // The download directory is the one the library uses for the SDK's files.
        String dir = new FileUtil(app).qqlSdkDownloadPath();
        final TaskFinishDao finished = new TaskFinishDao(app);
        // 文件名带上地址的最后一段, 以免不同地址写到同一个文件
        String tag = url.substring(url.lastIndexOf('/') + 1);
        DownloadInfo info = new DownloadInfo(url, dir, "", tag, DLManager.STATUS_RUNNING, tag);
        DLManager.getInstance(app).dlStart(info, null, new DLTaskListener() {
            @Override public void onStart(String fileName, String u) { say("onStart " + fileName + " " + u); }
            @Override public boolean onConnect(int type, String msg) { say("onConnect " + type + " " + msg); return true; }
            @Override public void onProgress(int percent, int length, int progress, int speed, boolean isStop) {
                say("onProgress " + percent + "% " + progress + "/" + length + (isStop ? " stopped" : ""));
            }
            @Override public void onStop(int status, String u) { say("onStop " + status + " " + u); }
            @Override public void onFinish(File file, TaskFinishInfo info, int length) {
                // Saving the finished task here is what lets the downloads command list it later.
                finished.insertInfo(info);
                say("onFinish " + file + " " + length + " bytes");
            }
            @Override public void onError(int status, String u) { say("onError " + status + " " + u); }
            @Override public void onNotFound(String u, String realUrl) { say("onNotFound " + u + " " + realUrl); }
            @Override public void onDelete(String u, String realUrl) { say("onDelete " + u); }
        });
    }

    private void downloads() {
        // Lists the finished tasks that the download command saved.
        List<TaskFinishInfo> infos = new TaskFinishDao(app).queryFinishAllInfo();
        ApkSearchUtils search = new ApkSearchUtils(app);
        search.findDownloadFinishFile(infos);
        if (infos == null) {
            say("no finished downloads");
            return;
        }
        for (TaskFinishInfo info : infos) {
            // The search's files are keyed by absolute path. A file it did not find gets no
            // installed-state part in the line.
            MyFile file = search.getMyFiles().get(info.dlLocalFile.getAbsolutePath());
            say("finished " + info.baseUrl + " -> " + info.dlLocalFile
                    + (file == null ? "" : " installed state " + file.getInstalled() + " " + file.getPackageName()));
        }
    }
}
