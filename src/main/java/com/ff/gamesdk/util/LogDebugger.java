/*
 * Sends SDK logging to android.util.Log under the single tag FFSDK. The caller's tag becomes a
 * prefix of the message, and exception logs at error level with an "exception: " prefix.
 */
package com.ff.gamesdk.util;

import android.util.Log;

/**
 * 日志输出（android.util.Log）
 */
public class LogDebugger {

	private static final String TAG = "FFSDK";

	public static void println(String msg) {
		Log.i(TAG, "" + msg);
	}

	public static void info(String tag, String msg) {
		Log.i(TAG, tag + " " + msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(TAG, tag + " " + msg);
	}

	public static void error(String tag, String msg) {
		Log.e(TAG, tag + " " + msg);
	}

	public static void exception(String msg) {
		Log.e(TAG, "exception: " + msg);
	}
}
