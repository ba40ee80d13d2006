/*
 * Downloads an update APK through the system DownloadManager and opens the installer when that
 * download completes. download() builds the request from an UpdaterConfig, deletes any older file
 * of the same name and registers the completion receiver. It then records the download id and the
 * file in the shared singleton. The receiver ignores broadcasts for other ids, checks the status
 * through getBytesAndStatus and then calls install(). Only the most recent download is tracked, so
 * an earlier one that finishes later is ignored.
 */
package com.fensavio.autoapkupdater;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * 用系统的DownloadManager下载新的安装包，下载完成后打开安装界面
 */
public class Updater {

	private static final String TAG = "Updater";
	private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
	private static final String DEFAULT_FILE_NAME = "update.apk";

	private static Updater sInstance;

	/**
	 * Logging stays off until showLog(true) is called.
	 */
	private boolean showLog;
	// 当前下载的id，-1表示还没有下载
	private long downloadId = -1;
	// 当前下载保存的文件
	private File downloadFile;
	private BroadcastReceiver completeReceiver;
	// 注册监听所用的Application
	private Context receiverContext;

	private Updater() {
	}

	public static synchronized Updater get() {
		if (sInstance == null) {
			sInstance = new Updater();
		}
		return sInstance;
	}

	/** 是否输出日志 */
	public Updater showLog(boolean showLog) {
		this.showLog = showLog;
		return this;
	}

	/** 加入系统下载队列 */
	public void download(UpdaterConfig config) {
		// Passing the application context on lets registerReceiver see the same context on every
		// call and register only once.
		Context context = config.getContext().getApplicationContext();
		String fileName = getFileName(config.getFileUrl());

		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(config.getFileUrl()));
		request.setTitle(config.getTitle());
		request.setDescription(config.getDescription());
		request.setAllowedNetworkTypes(config.getAllowedNetworkTypes());
		if (config.isCanMediaScanner()) {
			request.allowScanningByMediaScanner();
		}
		request.setNotificationVisibility(
				DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setMimeType(APK_MIME_TYPE);
		// This destination and the file built below resolve to the same path in the app's external
		// Downloads directory, so downloadFile is the file DownloadManager writes.
		request.setDestinationInExternalFilesDir(context,
				Environment.DIRECTORY_DOWNLOADS, fileName);

		File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
				fileName);
		// 旧的同名安装包先删掉，保证安装的是这次下载的文件
		if (file.exists()) {
			file.delete();
		}

		registerReceiver(context);

		DownloadManager dm = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// downloadFile and downloadId are replaced together by each call, so the receiver then
		// acts only on this download.
		downloadFile = file;
		downloadId = dm.enqueue(request);
		log("download id " + downloadId + ": " + config.getFileUrl() + " -> "
				+ file.getAbsolutePath());
	}

	/**
	 * 当前下载的进度
	 * 
	 * @return {已下载的字节数, 总字节数, DownloadManager的状态}，还没有下载时为{-1, -1, 0}
	 */
	public int[] getBytesAndStatus(Context context) {
		int[] bytesAndStatus = new int[] { -1, -1, 0 };
		// Before any download there is no id to query, so the defaults are returned without asking
		// DownloadManager.
		if (downloadId == -1) {
			return bytesAndStatus;
		}
		DownloadManager dm = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = dm.query(new DownloadManager.Query()
				.setFilterById(downloadId));
		if (cursor != null) {
			try {
				// If DownloadManager no longer knows the id, the cursor is empty and the defaults
				// stay.
				if (cursor.moveToFirst()) {
					bytesAndStatus[0] = (int) cursor.getLong(cursor
							.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					bytesAndStatus[1] = (int) cursor.getLong(cursor
							.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					bytesAndStatus[2] = cursor.getInt(cursor
							.getColumnIndex(DownloadManager.COLUMN_STATUS));
				}
			} finally {
				cursor.close();
			}
		}
		log("bytes and status: " + bytesAndStatus[0] + "/" + bytesAndStatus[1]
				+ " status " + bytesAndStatus[2]);
		return bytesAndStatus;
	}

	/** 下载地址最后一段作为文件名 */
	private String getFileName(String fileUrl) {
		// For a URL such as .../files/app-2.apk this gives "app-2.apk". A URL with no path gives
		// null, so update.apk is used.
		String name = Uri.parse(fileUrl).getLastPathSegment();
		if (TextUtils.isEmpty(name)) {
			return DEFAULT_FILE_NAME;
		}
		return name;
	}

	/** 监听下载完成（同一个Application只注册一次） */
	private synchronized void registerReceiver(Context context) {
		// A repeated call with the same context keeps the existing receiver, so one completion
		// broadcast does not start two installs.
		if (completeReceiver != null && receiverContext == context) {
			return;
		}
		receiverContext = context;
		completeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// -1 is the fallback for a broadcast that carries no id, and it never matches.
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				log("download complete: " + id);
				if (id == -1 || id != downloadId) {
					return;
				}
				// The completion broadcast is also sent for failed downloads, so the status is
				// checked before installing.
				if (getBytesAndStatus(context)[2] == DownloadManager.STATUS_SUCCESSFUL) {
					install(context, downloadFile);
				}
			}
		};
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		if (Build.VERSION.SDK_INT >= 33) {
			// 下载完成的广播由系统的下载服务发出
			context.registerReceiver(completeReceiver, filter,
					Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(completeReceiver, filter);
		}
	}

	/** 打开安装界面 */
	private void install(Context context, File file) {
		// The authority must match a FileProvider declared as the package name plus
		// ".fileprovider" whose paths cover this file; otherwise getUriForFile throws.
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName()
				+ ".fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, APK_MIME_TYPE);
		// The read grant lets the installer open the content URI. NEW_TASK is needed because the
		// context here is not an activity.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		log("install " + file.getAbsolutePath() + " (" + uri + ")");
		context.startActivity(intent);
	}

	private void log(String msg) {
		if (showLog) {
			Log.d(TAG, msg);
		}
	}
}
