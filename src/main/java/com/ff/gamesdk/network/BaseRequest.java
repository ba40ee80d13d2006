/*
 * Builds a cached POST whose cache file name comes from the uri alone, so every request to the
 * same uri shares one file whatever its body.
 */
package com.ff.gamesdk.network;

import com.ff.gamesdk.config.Config;

import java.io.File;

/**
 * 带缓存的请求：成功的应答写入以接口地址命名的缓存文件（SDK目录下），之后请求失败时重放它
 */
public class BaseRequest extends FFPostRequest {

	public BaseRequest(String uri, String postStr) {
		super(uri, postStr, true, getCachePath(uri));
	}

	/**
	 * 接口地址对应的缓存文件路径
	 */
	public static String getCachePath(String uri) {
		File dir = Config.FILE_SHARE_ACCOUNT.getParentFile();
		// The file sits beside the shared account file. For example, a uri whose hashCode is 255
		// maps to cache_ff, and a null uri is hashed as the text "null".
		return new File(dir, "cache_" + Integer.toHexString(String.valueOf(uri).hashCode())).getAbsolutePath();
	}
}
