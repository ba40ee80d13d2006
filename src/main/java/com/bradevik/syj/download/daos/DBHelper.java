/*
 * Opens the single SQLite database behind the download DAOs and creates four tables on first use.
 * On a version change it drops all four tables and recreates them. getInstance hands out one
 * shared helper per application context, and getWritableDatabase is paired with the close() that
 * the DAOs make after each statement.
 */
package com.bradevik.syj.download.daos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载库的数据库：task_info、thread_info、task_finish_info、down_listener_info
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "bradevik_dl.db";
	private static final int DB_VERSION = 1;

	private static DBHelper sHelper;

	private final Context appContext;

	/**
	 * The context stored here is the one getInstance compares against, normally the application
	 * context.
	 */
	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		appContext = context;
	}

	public static synchronized DBHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// When getApplicationContext returns null, the given context is stored and compared
		// instead.
		if (app == null) {
			app = context;
		}
		if (sHelper == null || sHelper.appContext != app) {
			sHelper = new DBHelper(app);
		}
		return sHelper;
	}

	/**
	 * 各DAO在每次操作后都会close()数据库，而多个下载线程同时使用同一个数据库，
	 * 所以每次取得数据库时多加一个引用，close()只释放这一个引用，不会关掉别的线程正在用的连接
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		// After the first call, super.getWritableDatabase returns the same open connection.
		// Synchronized keeps opening the database and adding the extra reference together when
		// several threads call at once.
		SQLiteDatabase db = super.getWritableDatabase();
		db.acquireReference();
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// In thread_info, the id column is the thread key that ThreadDAO queries, updates and
		// deletes by; it is separate from the _id row key.
		db.execSQL("CREATE TABLE task_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "base_url TEXT, real_url TEXT, file_path TEXT, onThreadProgress INTEGER, "
				+ "file_length INTEGER, icon_url TEXT, app_name TEXT, is_stop INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE thread_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "base_url TEXT, real_url TEXT, file_path TEXT, thread_start INTEGER, "
				+ "thread_end INTEGER, id TEXT, progress INTEGER, is_stop INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE task_finish_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "base_url TEXT, real_url TEXT, file_path TEXT, icon_url TEXT, app_name TEXT, "
				+ "finish_time INTEGER, app_type TEXT, package_name TEXT, version_code INTEGER)");
		db.execSQL("CREATE TABLE down_listener_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "down_listener_url TEXT, down_listener_object BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table is dropped before onCreate runs, so all tasks, thread progress, finished
		// records and stored listeners are discarded, whatever oldVersion was.
		db.execSQL("DROP TABLE IF EXISTS task_info");
		db.execSQL("DROP TABLE IF EXISTS thread_info");
		db.execSQL("DROP TABLE IF EXISTS task_finish_info");
		db.execSQL("DROP TABLE IF EXISTS down_listener_info");
		onCreate(db);
	}
}
