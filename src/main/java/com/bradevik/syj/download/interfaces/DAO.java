/*
 * Abstract base for the record stores. Each instance gets the shared DBHelper for its context, and
 * subclasses key their single-record operations by a string such as a URL or a thread id.
 */
package com.bradevik.syj.download.interfaces;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradevik.syj.download.daos.DBHelper;
import com.bradevik.syj.download.entities.DLInfo;

/**
 * 数据库操作的基类，所有DAO共用同一个DBHelper
 */
public abstract class DAO {

	/**
	 * Declared as SQLiteOpenHelper but holding a DBHelper, so getWritableDatabase calls reach
	 * DBHelper's override.
	 */
	protected SQLiteOpenHelper dbHelper;

	public DAO(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	public abstract void insertInfo(DLInfo info);

	public abstract DLInfo queryInfo(String url);

	public abstract void updateInfo(DLInfo info);

	public abstract void deleteInfo(String url);
}
