package com.bradevik.syj.download.interfaces;

/**
 * 下载线程的进度回调
 */
public interface IDLThreadListener {

	/**
	 * @param progress 本次新下载的字节数
	 */
	void onThreadProgress(int progress);
}
