/*
 * Base holder for the local file, the requested URL that identifies a task and the URL actually
 * downloaded; all three fields are public and can be changed after construction.
 */
package com.bradevik.syj.download.entities;

import java.io.File;

/**
 * 下载信息的基类：本地文件、请求地址和真实地址（重定向后的地址）
 */
public class DLInfo {

	// 下载到本地的文件
	public File dlLocalFile;
	// 请求的地址，任务的唯一标志
	public String baseUrl;
	// 真实的下载地址
	public String realUrl;

	public DLInfo(File dlLocalFile, String baseUrl, String realUrl) {
		this.dlLocalFile = dlLocalFile;
		this.baseUrl = baseUrl;
		this.realUrl = realUrl;
	}
}
