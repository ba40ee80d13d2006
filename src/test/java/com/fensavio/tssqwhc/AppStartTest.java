/*
 * Checks the app's start path under Robolectric. One test builds the splash activity directly and
 * steps the main looper by hand to pin the delay before MainActivity starts. The other drives the
 * same start through AppDriver with the permissions refused and confirms the SDK still
 * initialises.
 */
package com.fensavio.tssqwhc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.fensavio.tssqwhc.bradevik.MainActivity;
import com.fensavio.tssqwhc.bradevik.SplashActivity;
import com.fensavio.tssqwhc.bradevik.TsApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The Application, the splash and its permission request, MainActivity 2 s later. */
public class AppStartTest extends AppTestBase {

    @Test
    public void splashShowsThenStartsMainActivityAfterTwoSeconds() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TsApplication);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.findViewById(R.id.ff_img_splash) instanceof ImageView);
        // The splash asks for exactly three permissions; the same array is reused below to grant
        // them and as the answered list.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(3, asked.length);
        // Takes the permission screen's intent off the queue, so the next started activity read
        // below can only be the one the splash starts itself.
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Request code 1 and three zeros, PackageManager.PERMISSION_GRANTED, mimic the system
        // answering the request.
        splash.onRequestPermissionsResult(1, asked, new int[] {0, 0, 0});
        // Idling 1999 ms and then 1 ms brackets the delay: nothing has started at 1999 ms and
        // MainActivity has started at 2000 ms, so a shorter or longer delay fails one of the two
        // checks.
        ShadowLooper.idleMainLooper(1999, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedPermissionsStillStartMainActivity() throws Exception {
        // false makes AppDriver refuse the permissions; the splash still hands over to
        // MainActivity and finishes.
        app.start(false);
        assertPrinted("-> refused");
        assertPrinted("activity started: " + MainActivity.class.getName());
        assertPrinted("activity finished: " + SplashActivity.class.getName());
        // Registration still ran, so the SDK reports itself initialised without the permissions.
        run("state");
        assertPrinted("IsSDKInitialized true");
    }
}
