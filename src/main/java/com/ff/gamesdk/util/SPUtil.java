/*
 * Keeps every SDK preference in the one private file ff_gamesdk_sp. Getters return the default
 * when a key is missing. Setters use commit, which writes before returning, so a value is on disk
 * when setSP returns.
 */
package com.ff.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的SharedPreferences读写（同一个文件）
 */
public class SPUtil {

	private static final String SP_NAME = "ff_gamesdk_sp";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static String getSP(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static boolean getSP(Context context, String key, boolean defValue) {
		// getBoolean throws ClassCastException when the key holds a string, so each key must keep
		// a single type.
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void setSP(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void setSP(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
}
