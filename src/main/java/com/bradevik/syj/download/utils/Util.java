/*
 * Holds one static helper that hashes a string.
 */
package com.bradevik.syj.download.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Util {

	/**
	 * 字符串的SHA-256摘要，小写十六进制
	 */
	public static String digestSHA256(String text)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] bytes = md.digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// b & 0xff turns a negative byte into 0-255, so %02x always gives two digits. For
			// example, byte -1 becomes 255 and then "ff", and the 32 digest bytes give 64
			// characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
