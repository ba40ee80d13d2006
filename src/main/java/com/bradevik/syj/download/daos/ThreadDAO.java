/*
 * Stores and reads per-thread download records in thread_info. Each method takes this instance's
 * lock, gets the database from the shared helper, runs one statement and closes it, so calls on
 * one ThreadDAO never overlap. Reads go through a private query that builds ThreadInfo objects
 * from a fixed column order. Updates touch only the range start, the progress and the stop state.
 */
package com.bradevik.syj.download.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradevik.syj.download.entities.DLInfo;
import com.bradevik.syj.download.entities.ThreadInfo;
import com.bradevik.syj.download.interfaces.DAO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载线程记录（thread_info表），以线程id为键，base_url为所属任务
 */
public class ThreadDAO extends DAO {

	public ThreadDAO(Context context) {
		super(context);
	}

	@Override
	public void insertInfo(DLInfo info) {
		synchronized (this) {
			// info must be a ThreadInfo, and its dlLocalFile must be non-null because its absolute
			// path is stored.
			ThreadInfo threadInfo = (ThreadInfo) info;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("INSERT INTO thread_info(base_url, real_url, file_path, thread_start, thread_end, id, progress, is_stop) values (?,?,?,?,?,?,?,?)",
					new Object[] { threadInfo.baseUrl, threadInfo.realUrl, threadInfo.dlLocalFile.getAbsolutePath(),
							threadInfo.start, threadInfo.end, threadInfo.id, threadInfo.progress, threadInfo.isStop });
			db.close();
		}
	}

	/**
	 * 按线程id查询
	 */
	@Override
	public DLInfo queryInfo(String id) {
		List<ThreadInfo> infos = query("id", id);
		// If several rows share the id, only the first row SQLite returns is used.
		return infos.isEmpty() ? null : infos.get(0);
	}

	/**
	 * 查询某个任务的所有线程记录，没有记录时返回空列表
	 */
	public List<ThreadInfo> queryInfos(String baseUrl) {
		return query("base_url", baseUrl);
	}

	/**
	 * column goes into the SQL text as is and comes only from the two callers above ("id" or
	 * "base_url"); value is bound as a parameter. A new list is always returned, so no match gives
	 * an empty list, not null.
	 */
	private List<ThreadInfo> query(String column, String value) {
		synchronized (this) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db
					.rawQuery(
							"SELECT base_url, real_url, file_path, thread_start, thread_end, id, progress, is_stop FROM thread_info WHERE "
									+ column + "=?", new String[] { value });
			List<ThreadInfo> infos = new ArrayList<ThreadInfo>();
			while (cursor.moveToNext()) {
				infos.add(readInfo(cursor));
			}
			cursor.close();
			db.close();
			return infos;
		}
	}

	private ThreadInfo readInfo(Cursor cursor) {
		// The indexes follow the SELECT column order: 0 base_url, 1 real_url, 2 file_path, 3
		// start, 4 end, 5 id, 6 progress. isStop (index 7) is set afterwards because the
		// constructor has no parameter for it.
		ThreadInfo info = new ThreadInfo(new File(cursor.getString(2)),
				cursor.getString(0), cursor.getString(1), cursor.getInt(3),
				cursor.getInt(4), cursor.getString(5), cursor.getInt(6));
		info.isStop = cursor.getInt(7);
		return info;
	}

	/**
	 * 更新线程的起点、进度和状态
	 */
	@Override
	public void updateInfo(DLInfo info) {
		synchronized (this) {
			ThreadInfo threadInfo = (ThreadInfo) info;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// end, the URLs and the file path are not written, so changing them in a ThreadInfo
			// after the insert does not change the stored row.
			db.execSQL("UPDATE thread_info SET thread_start=?, progress=?, is_stop=? WHERE id=?",
					new Object[] { threadInfo.start, threadInfo.progress, threadInfo.isStop, threadInfo.id });
			db.close();
		}
	}

	/**
	 * 按线程id删除
	 */
	@Override
	public void deleteInfo(String id) {
		synchronized (this) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("DELETE FROM thread_info WHERE id=?", new String[] { id });
			db.close();
		}
	}

	/**
	 * 删除某个任务的所有线程记录
	 */
	public void deleteInfos(String baseUrl) {
		synchronized (this) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("DELETE FROM thread_info WHERE base_url=?", new String[] { baseUrl });
			db.close();
		}
	}
}
