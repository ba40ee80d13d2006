/*
 * Gives the download code one object for reading and writing task and thread records, forwarding
 * each call to a TaskDAO or a ThreadDAO built from the same context. getInstance keeps one shared
 * instance and replaces it when called with a context whose application context differs from the
 * stored one. Task records are looked up and deleted by URL, while thread records are looked up by
 * thread id or, for bulk queries and deletes, by the task URL.
 */
package com.bradevik.syj.download.bizs;

import android.content.Context;

import com.bradevik.syj.download.daos.TaskDAO;
import com.bradevik.syj.download.daos.ThreadDAO;
import com.bradevik.syj.download.entities.TaskInfo;
import com.bradevik.syj.download.entities.ThreadInfo;

import java.util.List;

/**
 * 下载任务和下载线程记录的数据库入口
 */
public final class DBManager {

	private static DBManager sManager;

	private final Context appContext;
	private final TaskDAO taskDAO;
	private final ThreadDAO threadDAO;

	private DBManager(Context context) {
		appContext = context.getApplicationContext();
		taskDAO = new TaskDAO(context);
		threadDAO = new ThreadDAO(context);
	}

	/**
	 * Synchronized so that two threads cannot both see a null instance and build two sets of DAOs.
	 * Because application contexts are compared, calls from different activities of one app get
	 * the same instance.
	 */
	public static synchronized DBManager getInstance(Context context) {
		if (sManager == null
				|| sManager.appContext != context.getApplicationContext()) {
			sManager = new DBManager(context);
		}
		return sManager;
	}

	public TaskInfo queryTaskInfoByUrl(String url) {
		// The cast assumes TaskDAO.queryInfo returns a TaskInfo or null.
		return (TaskInfo) taskDAO.queryInfo(url);
	}

	public void insertTaskInfo(TaskInfo info) {
		taskDAO.insertInfo(info);
	}

	public void updateTaskInfo(TaskInfo info) {
		taskDAO.updateInfo(info);
	}

	public void deleteTaskInfo(String url) {
		taskDAO.deleteInfo(url);
	}

	public List<ThreadInfo> queryThreadInfos(String url) {
		return threadDAO.queryInfos(url);
	}

	public ThreadInfo queryThreadInfoById(String id) {
		return (ThreadInfo) threadDAO.queryInfo(id);
	}

	public void insertThreadInfo(ThreadInfo info) {
		threadDAO.insertInfo(info);
	}

	public void updateThreadInfo(ThreadInfo info) {
		threadDAO.updateInfo(info);
	}

	public void deleteThreadInfoById(String id) {
		threadDAO.deleteInfo(id);
	}

	public void deleteThreadInfos(String url) {
		threadDAO.deleteInfos(url);
	}
}
