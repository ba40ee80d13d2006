/*
 * Stand-in for the Yunva voice SDK's YvLoginInit: initApplicationOnCreate only records and logs
 * the call; the voice service itself is not part of this project.
 */
package com.yunva.im.sdk.lib;

import android.content.Context;
import android.util.Log;

public class YvLoginInit {

    /** The app id of the last init call, null before it. */
    public static String appId;

    public static void initApplicationOnCreate(Context context, String appId) {
        YvLoginInit.appId = appId;
        Log.i("YvLoginInit", "initApplicationOnCreate " + appId);
    }
}
