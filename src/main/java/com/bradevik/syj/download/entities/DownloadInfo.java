/*
 * Holds one download request exactly as passed to the constructor. There are no setters, so a
 * changed request needs a new instance.
 */
package com.bradevik.syj.download.entities;

/**
 * 一次下载请求：地址、保存目录、图标、名称、状态和版本名
 */
public class DownloadInfo {

	private String mUrl;
	private String dirPath;
	private String iconUrl;
	private String appName;
	// 请求的状态，取值见DLManager.STATUS_*（STATUS_PAUSED 暂停，STATUS_DELETE 删除）
	private int mIsStop;
	// 版本名，作为下载文件名的前缀，可为空
	private String mVersionName;

	/**
	 * Every argument is stored as given, with no null or range check.
	 */
	public DownloadInfo(String url, String dirPath, String iconUrl,
			String appName, int isStop, String versionName) {
		this.mUrl = url;
		this.dirPath = dirPath;
		this.iconUrl = iconUrl;
		this.appName = appName;
		this.mIsStop = isStop;
		this.mVersionName = versionName;
	}

	public String getmUrl() {
		return mUrl;
	}

	public String getDirPath() {
		return dirPath;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getAppName() {
		return appName;
	}

	public int getmIsStop() {
		return mIsStop;
	}

	public String getmVersionName() {
		return mVersionName;
	}
}
