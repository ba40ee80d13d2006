/*
 * Coordinates one download. run checks the network, claims the url in sTaskDLing, and then either
 * restarts DLThreads from stored thread records or reads the length from the server and splits the
 * file into up to five ranges. Each DLThread reports bytes through onThreadProgress, which sums
 * them, updates the listener and the task record about once a second, and calls downloadFinish
 * when the total reaches the length. isStop is set by DLManager.dlStop and read on every progress
 * call.
 */
package com.bradevik.syj.download.bizs;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ff.gamesdk.util.ResourceUtil;
import com.bradevik.syj.download.entities.TaskFinishInfo;
import com.bradevik.syj.download.entities.TaskInfo;
import com.bradevik.syj.download.entities.ThreadInfo;
import com.bradevik.syj.download.interfaces.DLTaskListener;
import com.bradevik.syj.download.interfaces.IDLThreadListener;
import com.bradevik.syj.download.utils.NetUtil;
import com.bradevik.syj.download.utils.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

class DLTask implements IDLThreadListener, Runnable {

	// 用于计算线程数的单线程长度
	private static final int LENGTH_PER_THREAD = 1024 * 1024 * 10;

	// 总进度
	private int totalProgress;
	// 总进度 精确到百分比1-100
	private int totalProgress_in_100;

	int fileLength;

	private long mOldTime;
	private int mOldLength;

	final DLManager manager;
	private TaskInfo info;
	// 是否断点下载
	boolean isResume;
	boolean isStop;
	private DLTaskListener mListener;
	private List<ThreadInfo> mThreadInfos;

	private TaskFinishInfo finishInfo;

	private boolean isExists;

	private boolean isConnect;

	/**
	 * Decides resume or fresh start from the database. A task record with thread records means
	 * resume, while a task record without them is deleted so run starts over.
	 */
	DLTask(DLManager manager, TaskInfo info, DLTaskListener listener) {
		this.manager = manager;
		isConnect = true;
		this.info = info;
		this.mListener = listener;
		totalProgress = info.progress;
		fileLength = info.length;
		mOldTime = System.currentTimeMillis();
		mOldLength = 0;

		if (DLManager.sDBManager.queryTaskInfoByUrl(info.baseUrl) != null) {
			if (!info.dlLocalFile.exists()) {
				// 本地文件不存在，删除对应的任务记录
				DLManager.sDBManager.deleteTaskInfo(info.baseUrl);
			}
			mThreadInfos = DLManager.sDBManager.queryThreadInfos(info.baseUrl);
			// 向该地址和路径请求的记录存在
			if (mThreadInfos != null && mThreadInfos.size() != 0) {
				isResume = true;
			} else {
				// 没有线程记录，删除任务记录
				DLManager.sDBManager.deleteTaskInfo(info.baseUrl);
			}
		}
	}

	// 下载完成
	private void downloadFinish() {
		// isStop makes the finish run only once; later progress calls with a full total skip it.
		if (!isStop) {
			setStop(true);
			DLManager.sDBManager.deleteTaskInfo(info.baseUrl);
			DLManager.sTaskDLing.remove(info.baseUrl);
			DLManager.mThreadDLing.remove(info.baseUrl);
			finishInfo = new TaskFinishInfo(info.dlLocalFile, info.baseUrl,
					info.realUrl, info.iconUrl, info.appName, "",
					System.currentTimeMillis());
			if (mListener != null) {
				mListener.onFinish(info.dlLocalFile, finishInfo, fileLength);
			}
		}
	}

	private void downloadInfo(HttpURLConnection con, int code)
			throws IOException, NoSuchAlgorithmException {
		fileLength = con.getContentLength();
		if (fileLength <= 0) {
			// 长度为0或未知时无法划分线程区间，按下载出错处理
			throw new IOException("content length " + fileLength);
		}
		// A file of the right length that parses as an Android package is reported finished
		// without downloading. One that doesn't parse is deleted and fetched again.
		if (info.dlLocalFile.exists()) {
			if (fileLength == info.dlLocalFile.length()) {
				PackageManager pm = manager.context.getPackageManager();
				PackageInfo packageInfo = pm.getPackageArchiveInfo(
						info.dlLocalFile.getPath(),
						PackageManager.GET_ACTIVITIES);
				if (packageInfo == null) {
					info.dlLocalFile.delete();
				} else {
					isExists = true;
					DLManager.sTaskDLing.remove(info.baseUrl);
					finishInfo = new TaskFinishInfo(info.dlLocalFile,
							info.baseUrl, info.realUrl, info.iconUrl,
							info.appName, "", System.currentTimeMillis());
					if (mListener != null) {
						mListener.onFinish(info.dlLocalFile, finishInfo,
								fileLength);
					}
				}
			}
		}

		if (!isExists) {
			info.length = fileLength;
			// When the task has no record yet, its record is inserted and the handler gets message
			// 1. A task marked STATUS_PENDING stops here with its length stored and downloads
			// nothing.
			if (DLManager.sDBManager.queryTaskInfoByUrl(info.baseUrl) == null) {
				DLManager.sDBManager.insertTaskInfo(info);
				
				if(info.mHandler != null){
					info.mHandler.sendEmptyMessage(1);
				}
				
				if (info.isStop == DLManager.STATUS_PENDING) {
					DLManager.sTaskDLing.remove(info.baseUrl);
					if (mListener != null) {
						mListener.onStop(DLManager.STATUS_PENDING, info.baseUrl);
					}
					return;
				}
			}
		}

		ArrayList<DLThread> threadlist = new ArrayList<DLThread>();
		if (!isExists) {
			int threadCount = 1;

			// 获取线程数
			if (fileLength <= LENGTH_PER_THREAD) {
				threadCount = 1;
			} else {

				// For example, 55 MiB gives 5 threads, 80 MiB gives 8, which is capped to 5, and
				// 15 MiB gives 1.
				threadCount = fileLength / LENGTH_PER_THREAD;
				if (threadCount > 5) {
					threadCount = 5;
				}
			}

			// The last range takes the remainder and ends at fileLength. For 25,000,001 bytes
			// split over two threads, subLength is 12,500,000 and less is 1, so the ranges are
			// 0–12,499,999 and 12,500,000–25,000,001.
			int subLength = fileLength / threadCount;
			int less = fileLength % subLength;
			for (int i = 0; i < threadCount; i++) {

				int start = i * subLength;
				int end = subLength + start - 1;
				if (i == threadCount - 1) {
					end = subLength + start + less;
				}

				// The id is derived from the base url and the index, so it is the same on every
				// attempt, and a range whose record already exists is not started again.
				String md5 = Util.digestSHA256(info.baseUrl + i);

				ThreadInfo threadInfo = new ThreadInfo(info.dlLocalFile,
						info.baseUrl, info.realUrl, start, end, md5,
						info.progress);

				DLThread threadTask = null;

				if (DLManager.sDBManager.queryThreadInfoById(md5) == null) {
					threadTask = new DLThread(this, threadInfo, this);
					// 添加进线程池
					manager.mExecutor.execute(threadTask);
				}

				if (threadTask != null)
					threadlist.add(threadTask);
			}
		}

		// Registers the threads so dlStop can flag each one; when the file was already complete,
		// the list is empty.
		if (!DLManager.mThreadDLing.containsKey(info.baseUrl)) {
			DLManager.mThreadDLing.put(info.baseUrl, threadlist);
		}
	}

	@Override
	public synchronized void onThreadProgress(int progressIn) {
		totalProgress += progressIn;

		int rawProgress = (int) (totalProgress * 1.0 / fileLength * 100);

		int progressPercent = rawProgress > 100 ? 100 : rawProgress;

		totalProgress = totalProgress > fileLength ? fileLength : totalProgress;

		long newTime = System.currentTimeMillis();
		// Counts whole seconds since the last report; listener updates and record saves happen
		// only once at least one has passed.
		int t = (int) (newTime - mOldTime) / 1000;

		// 假如监听器不为空，且距离上次刷新时间至少1秒 更新一次
		if (mListener != null && t >= 1 && totalProgress <= fileLength) {
			mOldTime = newTime;
			// 距上次刷新以来的速度
			int speed = (totalProgress - mOldLength)
					/ (t == 0 ? 1 : t);
			// Speed is bytes per second since the last report, and it is 0 on the first report
			// because mOldLength starts at 0.
			speed = mOldLength == 0 ? 0 : speed;

			mListener.onProgress(progressPercent, fileLength, totalProgress,
					speed,isStop);

			totalProgress_in_100 = progressPercent;

			mOldLength = totalProgress;
			info.progress = totalProgress;
			info.isStop = DLManager.STATUS_RUNNING;
			DLManager.sDBManager.updateTaskInfo(info);
		}
		if (fileLength <= totalProgress) {
			downloadFinish();
		}

		// Once the task is stopped, each further call saves progress as paused, sends a zero-speed
		// update and unregisters the task.
		if (isStop) {
			info.progress = totalProgress;
			info.isStop = DLManager.STATUS_PAUSED;
			if (mListener != null) {
				mListener.onProgress(progressPercent, fileLength, totalProgress, 0,isStop);
			}
			DLManager.sDBManager.updateTaskInfo(info);
			DLManager.sTaskDLing.remove(info.baseUrl);
		}
	}

	@Override
	public void run() {

		// With no network the run is cancelled. On mobile data the listener's onConnect return
		// value decides, and other network types go ahead.
		switch (NetUtil.getNetWorkType(manager.context)) {
		case NetUtil.NETWORK_NONE:
			if (mListener != null) {
				mListener.onConnect(NetUtil.NETWORK_NONE, manager.context
						.getString(ResourceUtil.getStringId(manager.context,
								"qql_noNetWorkCon")));
			}
			isConnect = false;
			break;
		case NetUtil.NETWORK_MOBILE:
			if (mListener != null) {
				isConnect = mListener.onConnect(
						NetUtil.NETWORK_MOBILE, manager.context
								.getString(ResourceUtil.getStringId(
										manager.context, "qql_noWIFIDownloading")));
			}
			break;
		}

		if (!isConnect) {
			return;
		}

		// Only the first DLTask for a url gets past this check; a later one for the same running
		// url does nothing.
		if (DLManager.sTaskDLing.putIfAbsent(info.baseUrl, this) == null) {

			if (isResume) {
				// 断点续传

				fileLength = info.length;

				// 已经停止
				if (info.isStop == 1) {
					DLManager.sTaskDLing.remove(info.baseUrl);
					if (mListener != null) {
						mListener.onStop(1, info.baseUrl);
					}
					return;
				}

				ArrayList<DLThread> threadlist = new ArrayList<DLThread>();
				for (ThreadInfo tinfo : mThreadInfos) {
					DLThread thread = new DLThread(this, tinfo, this);
					manager.mExecutor.execute(thread);
					threadlist.add(thread);
				}

				if (!DLManager.mThreadDLing.containsKey(info.baseUrl)) {
					DLManager.mThreadDLing.put(info.baseUrl, threadlist);
				} else {
					threadlist.clear();
				}
			} else {
				HttpURLConnection httpConn = null;
				try {
					httpConn = NetUtil.buildConnection(info.realUrl);
					int rspCode = httpConn.getResponseCode();
					if (rspCode == 206 || rspCode == 200) {

						downloadInfo(httpConn, rspCode);

					}
				} catch (Exception e) {
					// 连接或下载出错
					manager.dlStop(info.baseUrl);

					// Progress is saved as paused only if the task record exists, so a later
					// dlStart can resume from it. The error is reported in either case.
					TaskInfo tmp = DLManager.sDBManager
							.queryTaskInfoByUrl(info.baseUrl);
					if (tmp != null) {
						info.progress = totalProgress;
						info.isStop = DLManager.STATUS_PAUSED;
						DLManager.sDBManager.updateTaskInfo(info);
						DLManager.sTaskDLing.remove(info.baseUrl);
					}

					if (mListener != null) {
						mListener.onError(DLManager.STATUS_FAILED, info.baseUrl);
					}
				} finally {
					if (httpConn != null) {
						httpConn.disconnect();
					}
				}
			}
		}
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

}
