/*
 * Builds and creates the download directory under the storage root, and offers static helpers for
 * making directories and files and for deriving APK file names from URLs. The constructor writes
 * the static SDPATH and APPPATH, which every instance shares. As a result, qqlSdkDownloadPath
 * gives a real path only after a constructor has run; before that, string concatenation puts the
 * text "null" in place of those fields.
 */
package com.bradevik.syj.download.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ff.gamesdk.universalimageloader.utils.L;

import java.io.File;
import java.io.IOException;

public final class FileUtil {
	private static String SDPATH;
	private static String APPPATH;
	private final static String DOWNLOAD_PATH = "QQL_SDK_DOWN";// 下载目录
	private static final String TAG = FileUtil.class.getName();

	public FileUtil(Context context) {
		// Starts from the system root and switches to external storage only when it is mounted.
		SDPATH = Environment.getRootDirectory() + File.separator;// 获取系统的根目录
		if (hasExistSDCard()) {
			SDPATH = Environment.getExternalStorageDirectory() + File.separator;// 获取外部存储根目录

		}
		APPPATH = "Android/data/" + context.getPackageName() + File.separator;
		File appPath = new File(SDPATH + APPPATH);
		// mkdir creates a single level, so the parent directories must already exist; its result
		// is only logged.
		if (!appPath.exists()) {
			boolean b = appPath.mkdir();
			Log.i(TAG, String.valueOf(b) + ";Path1:" + appPath.getPath());
		}
		File downloadFile = new File(SDPATH + APPPATH + DOWNLOAD_PATH);
		if (!downloadFile.exists()) {
			// Also needs the application directory above it to exist.
			boolean b = downloadFile.mkdir();
			Log.i(TAG, String.valueOf(b) + ";Path2:" + downloadFile.getPath());
		}
	}

	public String qqlSdkDownloadPath() {
		// For example, an external root of /sdcard gives
		// /sdcard/Android/data/<package>/QQL_SDK_DOWN.
		return SDPATH + APPPATH + DOWNLOAD_PATH;
	}

	/**
	 * 检查本地是否已存在该目录，如不存在,生成文件夹,如dirName已存在，则不会生成新文件夹
	 */
	public static File makeDir(String dirPath) {
		File path = new File(dirPath);
		// mkdirs also creates missing parents; its result is ignored, so the returned File may not
		// exist.
		if (!isExist(path)) {
			path.mkdirs();
		}
		return path;
	}

	/**
	 * 检查文件夹及文件是否存在，如果不存在，则创建文件夹和文件
	 * 
	 * @param dirPath
	 *            配置文件夹路径
	 * @param fileName
	 * @return java.io.File
	 */
	public static File createFile(String dirPath, String fileName) {
		File path = makeDir(dirPath);
		File file = new File(path, fileName);
		if (!isExist(file)) {
			try {
				// An IOException is only printed, and the File is returned either way.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 判断该文件夹是否存在
	 * 
	 * @return boolean
	 */
	public static boolean isExist(File file) {
		return file.exists();
	}

	/**
	 * 检查手机是否存在sdcard
	 * 
	 * @return boolean true 存在 false 不存在
	 */
	public static boolean hasExistSDCard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a storage state that is mounted read-only returns false.
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取Android外部存储设备上的缓存文件目录
	 * 
	 * @param context
	 */
	@SuppressWarnings("unused")
	private static File getExternalCacheDir(Context context) {
		final String cacheDir = File.separator + "Android" + File.separator
				+ "data" + File.separator;
		final File externalCacheDir = new File(new File(
				Environment.getExternalStorageDirectory(), cacheDir),
				context.getPackageName()
						+ File.separator
						+ DOWNLOAD_PATH);
		// The .nomedia marker is written only when the directory is newly created; if creation
		// fails, the method returns null.
		if (!externalCacheDir.exists()) {
			if (!externalCacheDir.mkdirs()) {
				L.w("Unable to create external cache directory");
				return null;
			}

			try {
				new File(externalCacheDir, ".nomedia").createNewFile();
			} catch (IOException e) {
				L.i("Can't create \".nomedia\" file in application external cache directory");
			}
		}
		return externalCacheDir;
	}

	public static String getFileNameFromUrl(String urlString, String tag) {
		String fileName = null;
		try {
			fileName = "qqlsyj.apk";
			// For example, "get?x=1&appid=42&v=3" is cut at the last "appid" to "appid=42&v=3",
			// which becomes "appid_42_v_3.apk"; with tag "t" it becomes "t_appid_42_v_3.apk".
			if (urlString.contains("appid")) {
				String url = urlString.substring(urlString.lastIndexOf("appid"));
				fileName = url.replace("=", "_").replace("&", "_") + ".apk";
			}
			if (!TextUtils.isEmpty(tag)) {
				fileName =  tag + "_" + fileName;
			}
			
		} catch (Exception e) {
			// Any exception, such as a null urlString, gives the default name without the tag.
			fileName = "qqlsyj.apk";
		}
		return fileName;
	}

}
