/*
 * URL-encodes text as UTF-8 in form style, so "a b" becomes "a+b"; null or an encoding error
 * yields "" rather than null.
 */
package com.ff.gamesdk.util;

import java.net.URLEncoder;

/**
 * URL编码（UTF-8）
 */
public class EncoderUtil {

	public static String encode(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
			return "";
		}
	}
}
