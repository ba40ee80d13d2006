/*
 * Reads and writes whole text files as UTF-8. Neither method throws: failures are logged, a failed
 * write leaves nothing further done, and a failed read returns null.
 */
package com.ff.gamesdk.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文本文件读写（UTF-8）
 */
public class FileUtil {

	/**
	 * 写入文本（覆盖），需要时创建上级目录
	 */
	public static void writerFile(String path, String text) {
		OutputStream out = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			// The result of mkdirs is not checked; if the directory still does not exist, opening
			// the stream throws and the error is logged.
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			// A null text writes an empty file, and any earlier content is truncated in either
			// case.
			out.write((text == null ? "" : text).getBytes("UTF-8"));
			out.flush();
		} catch (Exception e) {
			LogDebugger.exception("writerFile " + path + " : " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					// Errors on close are ignored because the write has already succeeded or been
					// logged.
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 读取文本，文件不存在或读取失败时返回 null
	 */
	public static String readFile(String path) {
		InputStream in = null;
		try {
			File file = new File(path);
			// A directory or a missing path returns null without logging.
			if (!file.isFile()) {
				return null;
			}
			in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Reads in 4 KB chunks into memory and decodes only once the loop is done, so a
			// multi-byte character split across two chunks still decodes correctly; the whole file
			// is held in memory at once.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			return new String(bytes.toByteArray(), "UTF-8");
		} catch (Exception e) {
			LogDebugger.exception("readFile " + path + " : " + e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
