/*
 * Keeps the channel (market code) and app version in static fields that init fills from a context.
 * init must run first, because getMarketCode() and getStringId read the saved mContext. The
 * channel comes from manifest meta-data "FFSDK_CHANNEL", from SharedPreferences through SPUtil,
 * and from ReaderApk's scan of the APK, with a non-empty APK result taking precedence. The version
 * name and code come from PackageManager, and the name is cut at its first underscore.
 */
package com.ff.gamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ff.gamesdk.FFSDK;

public class ManifestUtil {
	/**
	 * Set only by init with a non-null context; null until then.
	 */
	static Context mContext;

	private static String marketCode = null;
	private static String versionName = null;
	private static int versionCode = 0;
	private static final String DEFAULT_MARKET_CODE = "";

	private static final String DEFAULT_VERSION = "";

	/**
	 * Holds a pending channel from setMarketCode2. getMarketCode(Context) writes it to
	 * "ff_apk_c2c" once and then clears it to "".
	 */
	private static String marketCode2 = null;

	protected static void doChannelDencode(String channelEncode) {
		try {
			if (!StringUtils.isNull(channelEncode)) {
				FFSDK.PayCallback payCallback = new FFSDK.PayCallback() {
					@Override
					public void onResponse(String state, final String json) {
					}
				};
				FFSDK.ff_channelDencode(mContext, channelEncode, payCallback);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns 0 if the package lookup throws.
	 */
	public static int getApkVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
		}

		return versionCode;
	}

	public static String getApkVersionName(Context context) {
		String versionName = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
		}

		return versionName;
	}

	/**
	 * A stored "CHANNEL_KEY" preference wins. If it is empty, the cached marketCode is used, then
	 * the empty default. Any exception from the lookup also yields the default.
	 */
	public static String getMarketCode() {
		try {
			String code = SPUtil.getSP(mContext, "CHANNEL_KEY", "");
			if (TextUtils.isEmpty(code)) {
				if (marketCode == null) {
					code = DEFAULT_MARKET_CODE;
				} else {
					code = marketCode;
				}
			}
			return code;
		} catch (Exception e) {
		}

		return DEFAULT_MARKET_CODE;
	}

	/**
	 * The pending marketCode2 is saved first so that the read below sees it. "ff_apk_c2c" is
	 * preferred over "ff_channel", and the result also overwrites the cached marketCode.
	 */
	public static String getMarketCode(Context context) {
		if (!StringUtils.isNull(marketCode2)) {
			SPUtil.setSP(context, "ff_apk_c2c", "" + marketCode2);
			marketCode2 = "";
		}
		String c2 = SPUtil.getSP(context, "ff_apk_c2c", "");
		if (!StringUtils.isNull(c2)) {
			marketCode = c2;
		} else {
			marketCode = SPUtil.getSP(context, "ff_channel", "");
		}

		return marketCode;
	}

	/**
	 * Returns null when the key is absent, its value is null or a lookup throws. Non-string values
	 * such as integers are returned through toString.
	 */
	public static String getMetaData(Context context, String key) {
		ApplicationInfo applicationInfo = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object object = applicationInfo.metaData.get(key);
			if (object != null) {
				return object.toString();
			}
		} catch (Exception e) {
		}
		return null;
	}

	protected static int getStringId(String stringKey) {
		return ResourceUtil.getStringId(mContext, "" + stringKey);
	}

	public static String getUCode(Context context) {
		return "";
	}

	public static String getVersionCode() {
		return "" + versionCode;
	}

	public static String getVersionName() {
		if (versionName == null) {
			return DEFAULT_VERSION;
		}
		return versionName;
	}

	/**
	 * Every step is skipped for a null context, which leaves all cached values unchanged.
	 */
	public static void init(Context context) {
		LogDebugger.println("initMarketCode1 " + (context == null));
		if (context != null) {
			mContext = context;
			initMarketCode(context);
			initVersionName(context);
			pasteClipData(context);
		}
	}

	/**
	 * Does its work only while marketCode is null, so later calls do nothing. A meta-data value is
	 * uppercased and saved to "ff_channel"; without one, the saved value is used. A non-empty
	 * ReaderApk result overrides both.
	 */
	public static void initMarketCode(final Context context) {
		if (marketCode == null) {
			String code = getMetaData(context, "FFSDK_CHANNEL");
			if (code != null) {
				code = code.toUpperCase();
				SPUtil.setSP(context, "ff_channel", code);
			} else {
				code = SPUtil.getSP(context, "ff_channel", "");
			}
			String c2 = ReaderApk.init(context);
			if (!StringUtils.isNull(c2)) {
				marketCode = c2;
			} else {
				marketCode = code;
			}
		}
	}

	/**
	 * Once a non-empty name is cached it is returned at once, and versionCode is not read again.
	 * "1.4.2_beta" becomes "1.4.2". versionCode stays 0 if its lookup fails.
	 */
	public static String initVersionName(final Context context) {
		if (!StringUtils.isNull(versionName)) {
			return versionName;
		}
		versionName = getApkVersionName(context);
		versionCode = getApkVersionCode(context);
		if (versionName == null) {
			return null;
		}
		if (versionName.indexOf("_") > -1) {
			versionName = versionName.substring(0, versionName.indexOf("_"));
		}
		return versionName;
	}

	private static void pasteClipData(final Context context) {
		try {
			Activity currentActivity = (Activity) context;
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});

		} catch (Exception e) {
			LogDebugger.debug("", e.getMessage());
		}
	}

	/**
	 * Replaces the cached code directly. Because marketCode is then non-null, initMarketCode will
	 * not compute it afterwards.
	 */
	public static void setMarketCode(String code) {
		marketCode = code;
	}

	public static void setMarketCode2(String code) {
		marketCode2 = code;
	}

}
