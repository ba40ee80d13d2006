/*
 * Extends the base download info with the display and app details of a completed task.
 */
package com.bradevik.syj.download.entities;

import java.io.File;

/**
 * 下载完成的任务信息（对应task_finish_info表）
 */
public class TaskFinishInfo extends DLInfo {

	public String iconUrl;
	public String appName;
	public String appType;
	// 下载完成的时间
	public long downloadTime;
	/**
	 * packageName and versionCode are not set by the constructor, so they stay null and 0 until
	 * assigned directly.
	 */
	public String packageName;
	public int versionCode;

	public TaskFinishInfo(File dlLocalFile, String baseUrl, String realUrl,
			String iconUrl, String appName, String appType, long downloadTime) {
		super(dlLocalFile, baseUrl, realUrl);
		this.iconUrl = iconUrl;
		this.appName = appName;
		this.appType = appType;
		this.downloadTime = downloadTime;
	}
}
