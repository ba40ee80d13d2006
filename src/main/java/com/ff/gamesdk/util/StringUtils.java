/*
 * Shared string helpers: an emptiness check and a parse with a default.
 */
package com.ff.gamesdk.util;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null、空白或文本 "null" 视为空
	 */
	public static boolean isNull(String str) {
		if (str == null) {
			return true;
		}
		String s = str.trim();
		// " null " trims to "null" and counts as empty, while "NULL" does not.
		return s.length() == 0 || "null".equals(s);
	}

	/**
	 * 同 isNull
	 */
	public static boolean isNULL(String str) {
		return isNull(str);
	}

	/**
	 * 转成整数，不是整数时返回默认值
	 */
	public static int str2Int(String str, int defaultValue) {
		if (str == null) {
			return defaultValue;
		}
		try {
			// Trims first, so " 7 " gives 7; "7.0" or a value beyond int range gives the default.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
