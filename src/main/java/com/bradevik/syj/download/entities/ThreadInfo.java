/*
 * Describes one download thread's byte range, identity and progress within a task.
 */
package com.bradevik.syj.download.entities;

import java.io.File;

/**
 * 下载线程信息（对应thread_info表）
 */
public class ThreadInfo extends DLInfo {

	// 该线程下载区间的起点（已下载部分会累加到这里）
	public int start;
	// 该线程下载区间的终点
	public int end;
	// 线程的唯一标志
	public String id;
	public int progress;
	// 0 运行 1 停止
	public int isStop;

	/**
	 * isStop is not a constructor parameter, so a new ThreadInfo starts at 0 until it is assigned.
	 */
	public ThreadInfo(File dlLocalFile, String baseUrl, String realUrl,
			int start, int end, String id, int progress) {
		super(dlLocalFile, baseUrl, realUrl);
		this.start = start;
		this.end = end;
		this.id = id;
		this.progress = progress;
	}
}
