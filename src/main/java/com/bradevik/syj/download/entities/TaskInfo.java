/*
 * Carries a task's file, URLs, downloaded and total length, display details, state and an optional
 * Handler. All of them are set by the constructor and left public for the download code to update.
 */
package com.bradevik.syj.download.entities;

import android.os.Handler;

import java.io.File;

/**
 * 下载任务信息（对应task_info表）
 */
public class TaskInfo extends DLInfo {

	// 已下载的长度
	public int progress;
	// 文件总长度
	public int length;
	public String iconUrl;
	public String appName;
	// 任务状态，取值见DLManager.STATUS_*
	public int isStop;
	// 任务记录首次写入数据库时通知的Handler，可为null
	public Handler mHandler;

	public TaskInfo(File dlLocalFile, String baseUrl, String realUrl,
			int progress, int length, String iconUrl, String appName,
			int isStop, Handler mHandler) {
		super(dlLocalFile, baseUrl, realUrl);
		this.progress = progress;
		this.length = length;
		this.iconUrl = iconUrl;
		this.appName = appName;
		this.isStop = isStop;
		this.mHandler = mHandler;
	}
}
