/*
 * Maps two constants to the exact HTTP header names, kept in content.
 */
package com.bradevik.syj.download.cons;

/**
 * 连接用到的HTTP头
 */
public enum HttpConnPars {

	REFERER("Referer"), LOCATION("Location");

	public final String content;

	HttpConnPars(String content) {
		this.content = content;
	}
}
