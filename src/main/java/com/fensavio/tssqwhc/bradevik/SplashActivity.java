/*
 * Shows the health_splash layout and requests the phone-state, microphone and external-storage
 * permissions if any is missing. After a two-second delay it starts MainActivity and finishes
 * itself. The launch happens whether or not the permissions were granted; a refusal is only
 * logged.
 */
package com.fensavio.tssqwhc.bradevik;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.fensavio.tssqwhc.R;

public class SplashActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Hold the checkSelfPermission results from the latest check and are read only inside
     * requestPermission.
     */
    private int m_permissionReadPhoneState;
    private int m_permissionRecordAudio;
    private int m_permissionWriteExternalStorage;
    private final Handler m_handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_splash);

        requestPermission();

    }

    private void requestPermission() {
        m_permissionReadPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        m_permissionRecordAudio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        m_permissionWriteExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (m_permissionReadPhoneState != PackageManager.PERMISSION_GRANTED
                || m_permissionRecordAudio != PackageManager.PERMISSION_GRANTED
                || m_permissionWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
            // All three permissions are requested again even if only one is missing; request code
            // 1 is not checked when the result arrives.
            ActivityCompat.requestPermissions(this, new String[]
                    {Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            // Active Unity
            postDelayedStartActivity(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any entry other than PERMISSION_GRANTED marks the request as not fully granted; an empty
        // array leaves granted true.
        int len = grantResults.length;
        boolean granted = true;

        for (int i = 0; i < len; ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }

        postDelayedStartActivity(granted);
    }

    private void postDelayedStartActivity(final boolean allGranted) {
        // Created on the UI thread, so the Runnable runs there 2000 ms later; finish removes the
        // splash from the back stack so back cannot return to it. onDestroy drops it if the splash
        // goes first (back, or a rotation whose new splash posts its own).
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!allGranted) {
                    Log.e("Unity", "Not all requested permission were granted");
                }
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        m_handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
