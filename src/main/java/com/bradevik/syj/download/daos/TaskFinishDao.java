/*
 * Records finished downloads in the task_finish_info table, keyed by base_url, and reads them back
 * as TaskFinishInfo objects. Each method opens a writable database from the inherited dbHelper,
 * runs one statement, and closes the cursor and database itself. Unlike TaskDAO, these methods
 * take no lock. Rows hold the file path, icon, name, finish time, app type, package name and
 * version code. Reads rebuild objects by column position and set the package name and version code
 * after construction.
 */
package com.bradevik.syj.download.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradevik.syj.download.entities.DLInfo;
import com.bradevik.syj.download.entities.TaskFinishInfo;
import com.bradevik.syj.download.interfaces.DAO;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskFinishDao extends DAO{

	public TaskFinishDao(Context context) {
		super(context);
	}

	@Override
	public void insertInfo(DLInfo info) {
		TaskFinishInfo taskInfo = (TaskFinishInfo) info;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		
		
		// finish_time is filled from downloadTime; dlLocalFile must be non-null because its
		// absolute path is stored.
		db.execSQL("INSERT INTO task_finish_info(base_url, real_url, file_path, icon_url, app_name, " +
				"finish_time, app_type, package_name, version_code) values (?,?,?,?,?,?,?,?,?)",
				new Object[] { taskInfo.baseUrl, taskInfo.realUrl, taskInfo.dlLocalFile.getAbsolutePath(), taskInfo.iconUrl, taskInfo.appName, taskInfo.downloadTime, taskInfo.appType
						, taskInfo.packageName, taskInfo.versionCode});
		db.close();
	}

	@Override
	public DLInfo queryInfo(String baseUrl) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db
				.rawQuery(
						"SELECT base_url, real_url, file_path, icon_url, app_name, finish_time, app_type, package_name, version_code FROM task_finish_info WHERE base_url=?",
						new String[] { baseUrl });
		
		
		TaskFinishInfo info = null;
		
		// Returns only the first row with this base_url, or null when none match.
		if (cursor.moveToFirst()) {
			// The constructor takes file_path (2), base_url (0), real_url (1), icon_url (3),
			// app_name (4), then app_type (6) before finish_time (5) read as a long, so its order
			// differs from the SELECT order.
			info = new TaskFinishInfo(new File(cursor.getString(2)), cursor
					.getString(0), cursor.getString(1), cursor.getString(3),
					cursor.getString(4), cursor.getString(6), cursor.getLong(5));
			info.packageName = cursor.getString(7);
			info.versionCode = cursor.getInt(8);
			
		}
		cursor.close();
		db.close();
		return info;
	}

	@Override
	public void deleteInfo(String baseUrl) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The argument is compared with base_url, and all matching rows are deleted.
		db.execSQL("DELETE FROM task_finish_info WHERE base_url=?",
				new String[] { baseUrl });
		db.close();
	}

	@Override
	public void updateInfo(DLInfo info) {
		
	}
	
	/**
	 * 查询内部数据条目
	 */
	public int getTaskFinishInfoCount(){
		// The count comes from a cursor over all rows; an empty table gives 0.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM task_finish_info", null);
		int cursorCount = cursor.getCount();
		cursor.close();
		db.close();
		return cursorCount;
	}
	
	/**
	 * 查询所有下载信息
	 */
	public List<TaskFinishInfo> queryFinishAllInfo() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db
				.rawQuery("SELECT base_url, real_url, file_path, icon_url, app_name, " +
						"finish_time, app_type, package_name, version_code FROM task_finish_info", null);
		
		// Stays null, not an empty list, when no finished rows exist.
		List<TaskFinishInfo> infos = null;
		
		if (cursor.getCount() > 0) {
			infos = new ArrayList<TaskFinishInfo>();
			while (cursor.moveToNext()) {
				// Same column-to-argument mapping as in queryInfo, with app_type passed before
				// finish_time.
				TaskFinishInfo info = new TaskFinishInfo(new File(cursor.getString(2)), cursor
						.getString(0), cursor.getString(1), cursor.getString(3),
						cursor.getString(4), cursor.getString(6), cursor.getLong(5));
				
				info.packageName = cursor.getString(7);
				info.versionCode = cursor.getInt(8);
				infos.add(info);
			}
			
		}
		cursor.close();
		db.close();
		return infos;
	}
	
	
	/**
	 * 查询所有下载信息
	 */
	public Map<String, TaskFinishInfo> queryFinishAllMapInfo() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db
				.rawQuery("SELECT base_url, real_url, file_path, icon_url, app_name, " +
						"finish_time, app_type, package_name, version_code FROM task_finish_info", null);
		
		Map<String, TaskFinishInfo> infos = null;
		
		if (cursor.getCount() > 0) {
			infos = new HashMap<String, TaskFinishInfo>();
			while (cursor.moveToNext()) {
				TaskFinishInfo info = new TaskFinishInfo(new File(cursor.getString(2)), cursor
						.getString(0), cursor.getString(1), cursor.getString(3),
						cursor.getString(4), cursor.getString(6), cursor.getLong(5));
				
				info.packageName = cursor.getString(7);
				info.versionCode = cursor.getInt(8);
				// Keyed by base_url, so a duplicate base_url keeps the last row read.
				infos.put(cursor.getString(0), info);
			}
			
		}
		cursor.close();
		db.close();
		return infos;
	}

}
