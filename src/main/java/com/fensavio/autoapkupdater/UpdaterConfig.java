/*
 * Holds the settings for one update download, filled only through the nested Builder and read by
 * Updater.download. The Builder writes into one UpdaterConfig created in its constructor, and
 * build() returns that same object. Setter calls made after build() therefore still change the
 * built config.
 */
package com.fensavio.autoapkupdater;

import android.app.DownloadManager;
import android.content.Context;

/**
 * 一次更新下载的配置，由Builder创建
 */
public class UpdaterConfig {

	private Context context;
	// 通知栏的标题
	private String title;
	// 通知栏的描述
	private String description;
	// 安装包的下载地址
	private String fileUrl;
	// 下载的文件是否允许被媒体扫描
	private boolean canMediaScanner;
	// DownloadManager.Request的网络类型：3 移动网络和WiFi，2 仅WiFi
	private int allowedNetworkTypes = DownloadManager.Request.NETWORK_MOBILE
			| DownloadManager.Request.NETWORK_WIFI;

	/**
	 * Private, so instances come only from Builder.
	 */
	private UpdaterConfig(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * This has no default, and download() parses it, so it must be set before the config is used.
	 */
	public String getFileUrl() {
		return fileUrl;
	}

	public boolean isCanMediaScanner() {
		return canMediaScanner;
	}

	public int getAllowedNetworkTypes() {
		return allowedNetworkTypes;
	}

	/**
	 * Fields left unset keep their defaults: null title and description, media scanning off, and
	 * both mobile and WiFi networks allowed.
	 */
	public static class Builder {

		private final UpdaterConfig config;

		public Builder(Context context) {
			config = new UpdaterConfig(context);
		}

		public Builder setTitle(String title) {
			config.title = title;
			return this;
		}

		public Builder setDescription(String description) {
			config.description = description;
			return this;
		}

		public Builder setFileUrl(String fileUrl) {
			config.fileUrl = fileUrl;
			return this;
		}

		public Builder setCanMediaScanner(boolean canMediaScanner) {
			config.canMediaScanner = canMediaScanner;
			return this;
		}

		public Builder setAllowedNetworkTypes(int allowedNetworkTypes) {
			config.allowedNetworkTypes = allowedNetworkTypes;
			return this;
		}

		public UpdaterConfig build() {
			return config;
		}
	}
}
