/*
 * Gathers device and session details for the SDK. It maps the SIM subscriber ID prefix to a
 * carrier constant and reads the Android API level, model and release. It builds a JSON string
 * that adds screen size, IDs, channel, area, user game id and token, taken from FFSDK, Config,
 * SDKConfig, ManifestUtil and SPUtil.
 */
package com.ff.gamesdk.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.SDKConfig;
import com.ff.gamesdk.config.Config;

import org.json.JSONObject;

public class PhoneUtils {
	/**
	 * 未知运营商
	 */
	public static final String IMSI_UNKNOWN = "IMSI_UNKNOWN";
	/**
	 * 移动
	 */
	public static final String IMSI_MOBILE = "IMSI_MOBILE";
	/**
	 * 联通
	 */
	public static final String IMSI_UNICOM = "IMSI_UNICOM";
	/**
	 * 电信
	 */
	public static final String IMSI_TELECOM = "IMSI_TELECOM";

	/**
	 * Starts at unknown and keeps that value for a null context or any failure, such as a null
	 * subscriber ID. Prefixes "46000" and "46002" map to the same constant.
	 */
	public static String getIMSI(Context context) {
		String carrier = IMSI_UNKNOWN;
		if (context == null)
			return carrier;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String strIMSI = telephonyManager.getSubscriberId();

			if (strIMSI.startsWith("46000") || strIMSI.startsWith("46002"))
				carrier = IMSI_MOBILE;
			else if (strIMSI.startsWith("46001"))
				carrier = IMSI_UNICOM;
			else if (strIMSI.startsWith("46003"))
				carrier = IMSI_TELECOM;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return carrier;
	}

	public static int getPhoneAndroidSDK() {
		int version = 0;
		try {
			// Parses the string field Build.VERSION.SDK; a non-numeric value leaves 0.
			version = Integer.valueOf(android.os.Build.VERSION.SDK).intValue();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * All puts share one try, so an exception stops further adding and the JSON keeps only the
	 * fields set before it. The "" prefix makes every value a string, so a null becomes "null";
	 * only the token maps null to "" explicitly.
	 */
	public static String getPhoneInfo(Context activity) {
		JSONObject json = new JSONObject();
		try {
			json.put("PhoneModel", getPhoneModel());
			json.put("PhoneVersion", getPhoneVersion());
			json.put("PhoneScreen", FFSDK.screenW + "*" + FFSDK.screenH);
			json.put("PhoneDeviceId", "" + Config.DEVICE_ID);
			json.put("GameId", "" + Config.getAPPID());
			json.put("ChannelId", "" + ManifestUtil.getMarketCode());
			json.put("Area", "" + FFSDK.ff_getGameArea());
			json.put("ugid", "" + SPUtil.getSP(activity, "KEY_USER_USER_GAME_ID", ""));
			json.put("token", "" + (Config.TOKEN == null ? "" : Config.TOKEN));
			json.put("sdkId", "" + SDKConfig.SDK_ID);
			json.put("sdkVer", "2.2.1");
		} catch (Exception e) {
		}
		return json.toString();
	}

	public static String getPhoneModel() {
		return android.os.Build.MODEL;
	}

	public static String getPhoneVersion() {
		return android.os.Build.VERSION.RELEASE;
	}


}
