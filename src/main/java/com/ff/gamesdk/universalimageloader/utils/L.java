/*
 * Logs under the FFSDK tag; concatenating with "" turns a null message into the text "null".
 */
package com.ff.gamesdk.universalimageloader.utils;

import android.util.Log;

/**
 * 日志
 */
public final class L {

	private static final String TAG = "FFSDK";

	private L() {
	}

	public static void i(String message) {
		Log.i(TAG, "" + message);
	}

	public static void w(String message) {
		Log.w(TAG, "" + message);
	}
}
