/*
 * Downloads one byte range of a task's file. run sends a Range request to the real url, and
 * downThreadInfo writes the body into the file from the range start, passing each chunk to the
 * DLTask through onThreadProgress. The position is kept in the ThreadInfo record so a stop or a
 * network error can resume from it. info.isStop is the flag that DLManager.dlStop sets to end the
 * loop.
 */
package com.bradevik.syj.download.bizs;

import com.bradevik.syj.download.entities.ThreadInfo;
import com.bradevik.syj.download.interfaces.IDLThreadListener;
import com.bradevik.syj.download.utils.NetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.List;

class DLThread implements Runnable {

	ThreadInfo info;
	final DLTask task;
	private int progress;
	private IDLThreadListener mListener;
	private int starttmp;
	// 出错后已重试的次数，到MAX_RETRY为止，之后停在暂停状态，再次dlStart可续传
	private static final int MAX_RETRY = 3;
	private int retries;

	public DLThread(DLTask task, ThreadInfo info, IDLThreadListener listener) {
		this.task = task;
		this.info = info;
		this.mListener = listener;
		// Cleared here so a ThreadInfo whose flag was set by dlStop can run again when it is
		// reused for a retry.
		this.info.isStop = 0;
		starttmp = 0;
	}

	private void downThreadInfo(InputStream is, HttpURLConnection httpConn,
			RandomAccessFile file) throws IOException {
		if (!task.isResume) {
			// 首次下载，写入信息
			DLManager.sDBManager.insertThreadInfo(info);
		}
		file.seek(info.start);

		// Length of the range. Once progress reaches it, this range is done and its record is
		// deleted.
		int s = info.end - info.start;

		int temp = 0;
		int count = 0;
		byte[] b = new byte[1024 * 100];
		progress = info.progress;
		while (info.isStop == 0) {
			temp = is.read(b);
			if (temp == -1) {
				break;
			}
			file.write(b, 0, temp);

			progress += temp;
			mListener.onThreadProgress(temp);

			if (progress >= s) {
				// 一个线程已经下载完成
				DLManager.sDBManager.deleteThreadInfoById(info.id);

				// 判断是不是最后一个线程
				List<ThreadInfo> infos = DLManager.sDBManager
						.queryThreadInfos(info.baseUrl);
				// When no thread records are left, the full length is reported so the task's total
				// reaches fileLength and downloadFinish runs.
				if(infos==null||infos.size()==0){
					// 最后一个线程也完成了，就更新下进度
					mListener.onThreadProgress(task.fileLength);
				}
			}

			// 每累计约9000字节保存一次线程进度
			count += temp;
			// Saving moves start past the bytes written, so a resumed request begins after them,
			// and starttmp keeps the saved amount. For example, reads of 4,000, 4,000 and 4,000
			// bytes trigger one save of 12,000.
			if (count >= 9000) {
				starttmp += count;
				info.start += count;
				DLManager.sDBManager.updateThreadInfo(info);
				count = 0;
			}
		}

		if (info.isStop == 1) {
			ThreadInfo savedInfo = DLManager.sDBManager
					.queryThreadInfoById(info.id);
			if (savedInfo != null) {
				// Moves start forward by progress minus starttmp, then writes the paused position.
				int unsaved = progress - starttmp;
				info.start += unsaved;
				info.isStop = 1;
				DLManager.sTaskDLing.remove(info.baseUrl);
				DLManager.sDBManager.updateThreadInfo(info);
			}
		}
	}

	@Override
	public void run() {
		RandomAccessFile file = null;
		InputStream is = null;
		HttpURLConnection httpConn = null;
		try {
			httpConn = NetUtil.buildConnection(info.realUrl);

			int end = info.end;
			// HTTP range ends are inclusive and the last range ends at fileLength, so for
			// 20,971,520 bytes the request goes up to byte 20,971,519.
			if (info.end == task.fileLength) {
				end = task.fileLength - 1;
			}
			httpConn.setRequestProperty("Range",
					"bytes=" + info.start + "-" + end);

			// 设置输出文件
			file = new RandomAccessFile(info.dlLocalFile, "rwd");

			if (httpConn.getResponseCode() == 206
					|| httpConn.getResponseCode() == 200) {
				is = httpConn.getInputStream();
				downThreadInfo(is, httpConn, file);
			}
		} catch (Exception e) {
			// 处理网络错误
			ThreadInfo savedInfo = DLManager.sDBManager
					.queryThreadInfoById(info.id);
			if (savedInfo != null) {
				// Saves the position, stops every thread of the url and marks the task as resumed.
				// This range is then requeued up to three times, and each new copy carries retries
				// + 1.
				int unsaved = progress - starttmp;
				info.start += unsaved;
				info.isStop = 1;
				task.manager.dlStop(info.baseUrl);
				DLManager.sTaskDLing.remove(info.baseUrl);

				DLManager.sDBManager.updateThreadInfo(info);

				task.isResume = true;

				if (retries < MAX_RETRY) {
					DLThread thread = new DLThread(task, info, mListener);
					thread.retries = retries + 1;
					task.manager.mExecutor.execute(thread);
				}
			}
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (file != null) {
					file.close();
				}
			} catch (IOException e) {
				// 这不抛出
				e.printStackTrace();
			}
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}

	}
}
