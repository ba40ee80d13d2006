/*
 * Scans files for APK archives, reads each archive's package name, version and icon through
 * PackageManager, and classifies it against what is installed on the device. findAPKFile turns one
 * regular file into a MyFile, and the three find methods feed their results into the shared
 * myFiles map, keyed by absolute path or by package name. The map builds up across calls until it
 * is replaced through setMyFiles. getMyFiles hands out the live map.
 */
package com.bradevik.syj.download.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.bradevik.syj.download.entities.MyFile;
import com.bradevik.syj.download.entities.TaskFinishInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApkSearchUtils {
	private final String TAG = ApkSearchUtils.class.getName();
	/**
	 * Status codes returned by doType and stored through setInstalled; findAPKFile uses -1 for
	 * files that are not APKs.
	 */
	public static final int INSTALLED = 0;
	public static final int UNINSTALLED = 1;
	public static final int INSTALLED_UPDATE = 2;
	private Context context;
	/**
	 * Shared store filled by the find methods; a later entry with the same key overwrites an
	 * earlier one.
	 */
	private Map<String, MyFile> myFiles = new HashMap<String, MyFile>();

	public ApkSearchUtils(Context context) {
		this.context = context;
	}

	/**
	 * 判断APK安装类型
	 * @param pm
	 * @param packageName
	 */
	public int doType(PackageManager pm, String packageName) {
		// Only checks presence, with no version comparison; a NameNotFoundException falls through
		// to UNINSTALLED.
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				return INSTALLED;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return UNINSTALLED;
	}

	/**
	 * 判断APK安装类型
	 *
	 * @param packageManager
	 * @param packageName
	 * @param versionCode
	 */
	public int doType(PackageManager packageManager, String packageName, int versionCode) {
		PackageInfo packageInfo = null;
		try {
			// A null or empty package name skips the lookup and yields UNINSTALLED.
			if (!TextUtils.isEmpty(packageName)) {
				packageInfo = packageManager.getPackageInfo(packageName, 0);
				if (packageInfo != null) {
					// For example, installed versionCode 5 against archive versionCode 7 gives
					// INSTALLED_UPDATE, while an installed 7 or 8 gives INSTALLED.
					if (packageInfo.versionCode < versionCode) {
						return INSTALLED_UPDATE;
					}
					return INSTALLED;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, packageName);
		}

		return UNINSTALLED;
	}

	public MyFile findAPKFile(File file) {
		MyFile myFile = null;
		// Directories and missing paths give null; every regular file gets a MyFile, whether or
		// not it is an APK.
		if (file.isFile()) {
			String fileName = file.getName();
			myFile = new MyFile();
			if (fileName.toLowerCase().endsWith(".apk")) {
				String fileAbsolutePath = file.getAbsolutePath();
				if (TextUtils.isEmpty(fileAbsolutePath)) {
					return null;
				}
				PackageManager pm = context.getPackageManager();
				// An archive that cannot be parsed gives null here, so the file is dropped rather
				// than recorded.
				PackageInfo packageInfo = pm.getPackageArchiveInfo(fileAbsolutePath, PackageManager.GET_ACTIVITIES);
				if (packageInfo == null) {
					return null;
				}

				ApplicationInfo appInfo = packageInfo.applicationInfo;
				// Both source paths must point at the archive so that loadIcon can read resources
				// from a package that is not installed.
				appInfo.sourceDir = fileAbsolutePath;
				appInfo.publicSourceDir = fileAbsolutePath;
				Drawable icon = appInfo.loadIcon(pm); // 得到应用程序的图标
				myFile.setApk_icon(icon);

				String apk_name = packageInfo.packageName;
				myFile.setPackageName(apk_name);

				myFile.setFilePath(file.getAbsolutePath());
				myFile.setVersionName(packageInfo.versionName);
				myFile.setVersionCode(packageInfo.versionCode);
				myFile.setInstalled(doType(pm, apk_name, packageInfo.versionCode));
			} else {
				myFile.setFilePath(file.getAbsolutePath());
				// Marks non-APK files with a value outside the three doType codes.
				myFile.setInstalled(-1);
			}
		}
		return myFile;
	}

	public void findAllapkFile(File file) {
		File[] list = file.listFiles();
		// Recreates the map if setMyFiles(null) was called.
		if (myFiles == null) {
			myFiles = new HashMap<String, MyFile>();
		}
		if (list != null && list.length > 0) {
			// Looks only at direct children; subdirectories give null and are skipped, with no
			// recursion.
			for (File sfile : list) {
				MyFile myFile = findAPKFile(sfile);
				if (myFile != null) {
					myFiles.put(myFile.getFilePath(), myFile);
				}
			}
		}
	}

	public void findAllapkFileSavePackage(File file) {
		File[] list = file.listFiles();
		if (myFiles == null) {
			myFiles = new HashMap<String, MyFile>();
		}
		if (list != null && list.length > 0) {
			for (File sfile : list) {
				MyFile myFile = findAPKFile(sfile);
				if (myFile != null) {
					// Keyed by package name, so when two archives share a package, only the one
					// listed last is kept.
					myFiles.put(myFile.getPackageName(), myFile);
				}
			}
		}
	}

	public void findDownloadFinishFile(List<TaskFinishInfo> fileInfos) {

		if (fileInfos == null || fileInfos.size() <= 0) {
			return;
		}
		if (myFiles == null) {
			myFiles = new HashMap<String, MyFile>();
		}
		int size = fileInfos.size();
		for (int i = 0; i < size; i++) {
			// Each finished download's local file is classified the same way and keyed by its
			// path.
			MyFile myFile = findAPKFile(fileInfos.get(i).dlLocalFile);
			if (myFile != null) {
				myFiles.put(myFile.getFilePath(), myFile);
			}
		}
	}

	/**
	 * Returns the live map, so changes made by the caller affect later scans.
	 */
	public Map<String, MyFile> getMyFiles() {
		return myFiles;
	}

	public void setMyFiles(Map<String, MyFile> myFiles) {
		this.myFiles = myFiles;
	}
}
