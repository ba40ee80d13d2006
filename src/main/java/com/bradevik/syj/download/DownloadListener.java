package com.bradevik.syj.download;

import java.io.File;
import java.io.Serializable;

/**
 * 可保存的下载监听（TaskListenerDAO以序列化的形式存入数据库），实现类及其引用的对象都必须可序列化
 */
public interface DownloadListener extends Serializable {

	/**
	 * 下载进度
	 * 
	 * @param url 任务地址
	 * @param progress 百分比 0-100
	 */
	void onProgress(String url, int progress);

	/**
	 * 下载完成
	 * 
	 * @param url 任务地址
	 * @param file 本地文件
	 */
	void onFinish(String url, File file);
}
