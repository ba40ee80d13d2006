/*
 * Entry point and shared state of the multi-threaded downloader: dlStart hands a DownloadInfo to a
 * DLPrepare on the pool, and DLPrepare queues a DLTask that splits the file into DLThread ranges
 * on the same pool. The static tables are keyed by the download's base url and hold the running
 * DLTask and its DLThreads, so dlStop and dlCancel can reach them. DBManager keeps task and thread
 * records for resuming.
 */
package com.bradevik.syj.download.bizs;

import android.content.Context;
import android.os.Handler;

import com.bradevik.syj.download.entities.DownloadInfo;
import com.bradevik.syj.download.entities.ThreadInfo;
import com.bradevik.syj.download.interfaces.DLTaskListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DLManager {
	
	/**
	 * Holds the running task for each base url. DLTask claims its entry with putIfAbsent, and the
	 * entry is removed when the task finishes, pauses or fails.
	 */
	static Hashtable<String, DLTask> sTaskDLing;
	static Hashtable<String, ArrayList<DLThread>> mThreadDLing;
	static DBManager sDBManager;
	
    public static final int MAX_RUNNING = 2;

    /**
     * These status codes are compared with == and not used as bit masks. They are stored in
     * TaskInfo.isStop and passed to listener callbacks.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;
    public static final int STATUS_DELETE = 32;
    
    /**
     * The value DLThread treats as stopped, since its read loop runs only while ThreadInfo.isStop
     * is 0.
     */
    private static final int TRUE = 1;
    
    private static final int THREAD_POOL_SIZE = 32;
    
    private static DLManager sManager;

    Context context;
    
    ExecutorService mExecutor;
    
    public DLManager(Context context) {
		super();
		this.context = context;
		// DLPrepare, DLTask and DLThread jobs share this one fixed pool, so at most 32 of them run
		// at once.
		mExecutor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		sDBManager=DBManager.getInstance(context);
		sTaskDLing=new Hashtable<String, DLTask>();
		mThreadDLing=new Hashtable<String,ArrayList<DLThread>>();
	}
    
    public static DLManager getInstance(Context context){
    	if(sManager==null){
    		sManager=new DLManager(context);
    	}
    	return sManager;
    }
    
    /**
     * Stops first so the running threads quit, then drops the task record and any thread records,
     * so a later start begins from zero.
     */
    public void dlCancel(String url){
    	dlStop(url);
    	if(sDBManager.queryTaskInfoByUrl(url)!=null){
    		sDBManager.deleteTaskInfo(url);
    		List<ThreadInfo> list=sDBManager.queryThreadInfos(url);
    		if(list!=null&&list.size()!=0){
    			sDBManager.deleteThreadInfos(url);
    		}
    	}
    }
    
    public synchronized void dlStart(DownloadInfo info,Handler handler,DLTaskListener listener){
    	DLPrepare dlprepare=new DLPrepare(this,info,handler,listener);
    	mExecutor.execute(dlprepare);
    }
    
    /**
     * 停止该任务并标记其所有下载线程停止
     * 
     * @param url
     */
    public void dlStop(String url) {
    	if (sTaskDLing.containsKey(url)) {
    		sTaskDLing.get(url).setStop(true);
    	}
    	if (mThreadDLing.containsKey(url)) {
    		ArrayList<DLThread> threads=mThreadDLing.get(url);
    		if(threads!=null&&threads.size()>0){
    			for (int i=0;i<threads.size();i++) {
    				threads.get(i).info.isStop=TRUE;
    			}
    		}
    		mThreadDLing.remove(url);
    	}
    }

	public Hashtable<String, DLTask> getsTaskDLing() {
		return sTaskDLing;
	}

	/**
	 * 该任务是否停止
	 * @param url 该任务的唯一标志符
	 * @return true 停止 false 没停止
	 */
	public boolean isDlStop(String url){
		if(sTaskDLing.containsKey(url)){
			return sTaskDLing.get(url).isStop;
		}else {
			return false;
		}
	}
}
