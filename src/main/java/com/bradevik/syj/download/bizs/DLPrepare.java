/*
 * Resolves a requested download before any data is fetched. It opens one connection to the base
 * url without following redirects and takes the Location header of a 301 or 302 as the real url.
 * It then chooses between not found, delete, pause and start, depending on the request's stop
 * status and on whether sTaskDLing already holds a task for the url. A start builds or reloads the
 * TaskInfo from DBManager and submits a DLTask to the manager's pool.
 */
package com.bradevik.syj.download.bizs;

import android.os.Handler;

import com.bradevik.syj.download.cons.HttpConnPars;
import com.bradevik.syj.download.entities.DownloadInfo;
import com.bradevik.syj.download.entities.TaskInfo;
import com.bradevik.syj.download.interfaces.DLTaskListener;
import com.bradevik.syj.download.utils.FileUtil;
import com.bradevik.syj.download.utils.NetUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

class DLPrepare implements Runnable{
	
	final DLManager manager;
	private String url;
	private String dirPath;
	private DLTaskListener listener;
	private String iconUrl;
	private String appName;
	private int mIsStop;
	private String mVersionName;
	private Handler mHandler;

	DLPrepare(DLManager manager,DownloadInfo info,Handler handler, DLTaskListener listener) {
		super();
		this.manager=manager;
		this.url = info.getmUrl();
		this.dirPath = info.getDirPath();
		this.listener = listener;
		this.iconUrl=info.getIconUrl();
		this.appName=info.getAppName();
		this.mIsStop=info.getmIsStop();
		this.mVersionName=info.getmVersionName();
		this.mHandler=handler;
	}

	/**
	 * 处理DLPrepare的相关异常 停止任务，回调自定义错误等
	 */
	private void onErrorDLPrepare() {
		manager.dlStop(url);
        DLManager.sTaskDLing.remove(url);
        if (listener != null) {
        	listener.onError(DLManager.STATUS_FAILED, url);
        }
	}
	
	@Override
	public void run() {
		HttpURLConnection connection=null;
		try {
			String realUrl=url;
			connection=NetUtil.buildConnection(url);
			// Redirects are read by hand so the resolved address is kept as realUrl, while url
			// stays the key for the tables and database records.
			connection.setInstanceFollowRedirects(false);
			connection
					.setRequestProperty(HttpConnPars.REFERER.content, url);
			
			if (connection.getResponseCode() == 302
					|| connection.getResponseCode() == 301) {
				realUrl=connection
						.getHeaderField(HttpConnPars.LOCATION.content);
			}
			
			if(connection.getResponseCode() == 404){
				if (listener != null) {
					listener.onNotFound(url, realUrl);
				}
				return;
			}
			
			if(mIsStop==DLManager.STATUS_DELETE){
				if (listener != null) {
					listener.onDelete(url, realUrl);
				}
				return;
			}
			
			if (!DLManager.sTaskDLing.containsKey(url)) {
				TaskInfo info=DLManager.sDBManager.queryTaskInfoByUrl(url);
				String fileName=FileUtil.getFileNameFromUrl(url,mVersionName)
						.replace("/", "");
				if (listener != null) {
					listener.onStart(fileName, url);
				}
				File localFile=new File(dirPath, fileName);
				// A stored record is reused only if its file is still on disk. Otherwise a new
				// TaskInfo is built, keeping the stored progress and length when a record existed.
				if(info==null||!localFile.exists()){
					int progress = 0;
					int length = 0;
					if (info != null) {
						length = info.length;
						progress = info.progress;
					}
					info=new TaskInfo(FileUtil.createFile(dirPath, fileName),
							url, realUrl, progress, length,iconUrl,appName,mIsStop,mHandler);
				}
				info.isStop=mIsStop;
				// A paused request saves the record as paused and returns without queuing a
				// DLTask.
				if(mIsStop==DLManager.STATUS_PAUSED){
					if (listener != null) {
						listener.onStop(DLManager.STATUS_PAUSED, url);
					}
					info.isStop=DLManager.STATUS_PAUSED;
					DLManager.sDBManager.updateTaskInfo(info);
					manager.dlStop(url);
					return;
				}
				DLTask task = new DLTask(manager, info, listener);
				 manager.mExecutor.execute(task);
			}else {
				// With a task already running, only a pause is honoured. For example, a second
				// start for the same url goes to onErrorDLPrepare.
				if (mIsStop==DLManager.STATUS_PAUSED) {
					TaskInfo info=DLManager.sDBManager.queryTaskInfoByUrl(url);
					if (info!=null) {
						if (listener!=null) {
							listener.onStop(DLManager.STATUS_PAUSED, url);
						}
						info.isStop=DLManager.STATUS_PAUSED;
						DLManager.sDBManager.updateTaskInfo(info);
						manager.dlStop(url);
					}
				}else {
					onErrorDLPrepare();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			onErrorDLPrepare();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

}
