package com.ff.gamesdk;

/**
 * SDK 常量
 */
public class SDKConfig {

	/**
	 * SDK编号，随请求头 SDK 与支付页参数 sdkId 发给服务器
	 */
	public static final String SDK_ID = "1";

}
