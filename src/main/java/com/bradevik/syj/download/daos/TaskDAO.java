/*
 * Persists in-progress download tasks in the task_info table, keyed by base_url, converting
 * TaskInfo objects to rows and back. Every method opens a writable database from the inherited
 * dbHelper, runs one statement, and closes the cursor and database before returning. Each method
 * holds this instance's monitor for its whole run, so calls on one instance never overlap. Inserts
 * store the file path, progress, length, icon and name; later updates change only onThreadProgress
 * and is_stop; deletes remove rows by base_url. Reads rebuild TaskInfo by fixed column positions
 * taken from the SELECT order.
 */
package com.bradevik.syj.download.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradevik.syj.download.entities.DLInfo;
import com.bradevik.syj.download.entities.TaskInfo;
import com.bradevik.syj.download.interfaces.DAO;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskDAO extends DAO{
	
	public TaskDAO(Context context) {
		super(context);
	}
	
	/**
	 * Counts rows by querying every column of every row and reading the cursor's count; an empty
	 * table gives 0.
	 */
	public int getTaskInfoCount(){
		synchronized (this) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM task_info", null);
			int cursorCount = cursor.getCount();
			cursor.close();
			db.close();
			return cursorCount;					
		}
	}

	@Override
	public void insertInfo(DLInfo info) {
		synchronized (this) {
			// The cast throws ClassCastException for any other DLInfo subtype before a
			// database is opened.
			TaskInfo taskInfo = (TaskInfo) info;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// is_stop is not written here, so a new row gets the table's default for that
			// column; dlLocalFile must be non-null because its absolute path is stored.
			db.execSQL("INSERT INTO task_info(base_url, real_url, file_path, onThreadProgress, file_length, icon_url, app_name) values (?,?,?,?,?,?,?)",
					new Object[] { taskInfo.baseUrl, taskInfo.realUrl, taskInfo.dlLocalFile.getAbsolutePath(),
							taskInfo.progress, taskInfo.length, taskInfo.iconUrl, taskInfo.appName });
			db.close();
		}
	}

	@Override
	public DLInfo queryInfo(String baseUrl) {
		synchronized (this) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db
					.rawQuery(
							"SELECT base_url, real_url, file_path, onThreadProgress, file_length, icon_url, app_name, is_stop FROM task_info WHERE base_url=?",
							new String[] { baseUrl });
			
			
			TaskInfo info = null;
			
			// Only the first matching row is read, so extra rows with the same base_url are
			// ignored; no match returns null.
			if (cursor.moveToFirst()) {
				// Arguments follow the SELECT positions: 2 file_path becomes the File, then 0
				// base_url, 1 real_url, 3 progress, 4 length, 5 icon_url, 6 app_name, 7 is_stop,
				// with null as the last argument.
				info = new TaskInfo(new File(cursor.getString(2)), cursor
						.getString(0), cursor.getString(1), cursor.getInt(3),
						cursor.getInt(4), cursor.getString(5), cursor
								.getString(6), cursor.getInt(7), null);
				
				
			}
			cursor.close();
			db.close();
			return info;

		}
	}
	
	
	/**
	 * 查询所有下载信息
	 */
	public List<TaskInfo> queryAllInfo() {
		
		synchronized (this) {
			
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db
					.rawQuery(
							"SELECT base_url, real_url, file_path, onThreadProgress, file_length, icon_url, app_name, is_stop FROM task_info",
							null);
			
			// Stays null rather than becoming an empty list when the table has no rows, so callers
			// must check for null.
			List<TaskInfo> infos = null ;
			
			if (cursor.getCount() > 0) {
				infos = new ArrayList<TaskInfo>();
				// The cursor starts before the first row, so moveToNext visits every row in query
				// order.
				while (cursor.moveToNext()) {
					TaskInfo info = new TaskInfo(new File(cursor.getString(2)), cursor
							.getString(0), cursor.getString(1), cursor.getInt(3),
							cursor.getInt(4), cursor.getString(5), cursor
									.getString(6), cursor.getInt(7), null);
					infos.add(info);
				}
				
			}
			cursor.close();
			db.close();
			return infos;	
						
		}
		
		
	}
	
	
	
	/**
	 * 查询所有下载信息
	 */
	public Map<String,TaskInfo> queryAllMapInfo() {
		
		synchronized (this) {
			
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db
					.rawQuery(
							"SELECT base_url, real_url, file_path, onThreadProgress, file_length, icon_url, app_name, is_stop FROM task_info",
							null);
			
			// Same null-on-empty result as queryAllInfo.
			Map<String,TaskInfo> infos = null ;
			
			if (cursor.getCount() > 0) {
				infos = new HashMap<String,TaskInfo>();
				while (cursor.moveToNext()) {
					TaskInfo info = new TaskInfo(new File(cursor.getString(2)), cursor
							.getString(0), cursor.getString(1), cursor.getInt(3),
							cursor.getInt(4), cursor.getString(5), cursor
									.getString(6), cursor.getInt(7), null);
					// Keyed by base_url; if two rows share a base_url, the later row replaces the
					// earlier one in the map.
					infos.put(cursor.getString(0), info);
				}
				
			}
			cursor.close();
			db.close();
			return infos;	
						
		}
		
		
	}

	@Override
	public void updateInfo(DLInfo info) {
		synchronized (this) {
			TaskInfo taskInfo = (TaskInfo) info;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Only progress and the stop flag change; a base_url with no row leaves the table
			// unchanged without error.
			db.execSQL("UPDATE task_info SET onThreadProgress=? , is_stop=? WHERE base_url=?",
					new Object[] { taskInfo.progress, taskInfo.isStop, taskInfo.baseUrl });
			db.close();
		}
	}
	
	/**
	 * Changes only is_stop for the given base_url, leaving the stored progress as it was.
	 */
	public void updateDownStatus(String url, int isStop) {
		synchronized (this) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("UPDATE task_info SET is_stop=? WHERE base_url=?",
					new Object[] {isStop, url });
			db.close();
		}
	}

	@Override
	public void deleteInfo(String baseUrl) {
		synchronized (this) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// The argument is matched against base_url, and every row with that base_url is
			// removed.
			db.execSQL("DELETE FROM task_info WHERE base_url=?",
					new String[] { baseUrl });
			
			
			
			db.close();
		}
	}

}
