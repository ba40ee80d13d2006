package com.bradevik.syj.download.interfaces;

import com.bradevik.syj.download.entities.TaskFinishInfo;

import java.io.File;

/**
 * 下载任务的回调，均在下载线程中调用
 */
public interface DLTaskListener {

	/**
	 * 任务开始
	 * 
	 * @param fileName 保存的文件名
	 * @param url 任务地址
	 */
	void onStart(String fileName, String url);

	/**
	 * 网络状态提示
	 * 
	 * @param type 0 无网络 5 移动网络
	 * @param msg 提示信息
	 * @return true 继续下载 false 不下载（type为0时忽略返回值）
	 */
	boolean onConnect(int type, String msg);

	/**
	 * 下载进度
	 * 
	 * @param progress 百分比 0-100
	 * @param fileLength 文件总长度
	 * @param totalProgress 已下载的长度
	 * @param speed 速度（字节/秒）
	 * @param isStop 任务是否已停止
	 */
	void onProgress(int progress, int fileLength, int totalProgress,
			int speed, boolean isStop);

	/**
	 * 任务停止
	 * 
	 * @param status DLManager.STATUS_*
	 * @param url 任务地址
	 */
	void onStop(int status, String url);

	/**
	 * 下载完成
	 * 
	 * @param file 本地文件
	 * @param info 完成的任务信息
	 * @param fileLength 文件长度
	 */
	void onFinish(File file, TaskFinishInfo info, int fileLength);

	/**
	 * 下载出错
	 * 
	 * @param status DLManager.STATUS_FAILED
	 * @param url 任务地址
	 */
	void onError(int status, String url);

	/**
	 * 地址返回404
	 */
	void onNotFound(String url, String realUrl);

	/**
	 * 请求的状态为删除
	 */
	void onDelete(String url, String realUrl);
}
