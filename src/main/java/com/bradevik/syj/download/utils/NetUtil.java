/*
 * Network helpers for the downloader. One builds a GET HttpURLConnection with fixed connect and
 * read timeouts; the other classifies the active network as none, mobile or other.
 */
package com.bradevik.syj.download.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetUtil {

	// 连接超时
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	// 读取超时
	private static final int READ_TIMEOUT = 20 * 1000;

	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_MOBILE = 5;

	/**
	 * 创建一个GET连接
	 */
	public static HttpURLConnection buildConnection(String url)
			throws IOException {
		// openConnection does not connect yet; the connection is made when the caller connects or
		// reads. The cast fails for URL schemes whose connection is not an HttpURLConnection.
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod("GET");
		return conn;
	}

	/**
	 * 当前网络类型
	 * 
	 * @return 0 无网络 5 移动网络 1 WiFi（及其他网络）
	 */
	public static int getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that exists but is not connected counts as no network.
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return NETWORK_MOBILE;
		}
		return NETWORK_WIFI;
	}
}
