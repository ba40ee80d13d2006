/*
 * Mutable bean describing one local APK file: its icon, package name, path, version name and code,
 * and install state. The fields are filled through setters and read through getters. Nothing is
 * set at construction, so an unfilled instance has a null icon and null strings, versionCode 0 and
 * installed 0.
 */
package com.bradevik.syj.download.entities;

import android.graphics.drawable.Drawable;

/**
 * 本地APK文件的信息
 */
public class MyFile {

	private Drawable apk_icon;
	private String packageName;
	private String filePath;
	private String versionName;
	private int versionCode;
	// 安装状态：ApkSearchUtils.INSTALLED / UNINSTALLED / INSTALLED_UPDATE，非APK文件为-1
	private int installed;

	public Drawable getApk_icon() {
		return apk_icon;
	}

	public void setApk_icon(Drawable apk_icon) {
		this.apk_icon = apk_icon;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getInstalled() {
		return installed;
	}

	public void setInstalled(int installed) {
		this.installed = installed;
	}
}
