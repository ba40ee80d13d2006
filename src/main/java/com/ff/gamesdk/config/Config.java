/*
 * Mutable statics hold state that the whole SDK shares, so readers see the last assigned value;
 * FILE_SHARE_ACCOUNT is resolved once, when the class loads.
 */
package com.ff.gamesdk.config;

import android.os.Environment;

import java.io.File;

/**
 * SDK运行时配置：会话token、设备号、设备密钥、游戏appId，以及共享账号文件
 */
public class Config {

	/**
	 * 登录后服务器返回的会话token，注销时清空
	 */
	public static String TOKEN = "";

	/**
	 * 设备号：ANDROID_ID，取不到时为保存在SP中的UUID
	 */
	public static String DEVICE_ID = "";

	/**
	 * 匿名设备标识（未接入，空）
	 */
	public static String OAID = "";

	/**
	 * 本设备的3DES密钥（24位），注册游戏时生成并交给服务器
	 */
	public static String RANDOM_KEY = "";

	/**
	 * 游戏appId，ff_registerGame 时设置
	 */
	public static String APP_ID = "";

	/**
	 * 默认appId，未设置appId时使用
	 */
	public static final String APP_ID_1 = "1001";

	/**
	 * 外部存储上共享最后登录账号JSON的文件，SDK的缓存也放在它的目录下
	 */
	public static File FILE_SHARE_ACCOUNT = new File(Environment.getExternalStorageDirectory(), "ffsdk/account.json");

	/**
	 * Returns APP_ID as set, even when empty; APP_ID_1 is not substituted here.
	 */
	public static String getAPPID() {
		return APP_ID;
	}
}
