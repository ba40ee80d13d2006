package com.ff.gamesdk.callback;

import java.util.Map;

/**
 * 账号类请求的回调（在主线程回调）
 */
public interface FFRequestCallback {

	void onReqStart(Object... params);

	/**
	 * 服务器有应答：code 0 成功，data 为解密后数据对象的各个键；其它 code 为服务器的错误码，msg 为其提示
	 */
	void onReqSuccess(int code, String msg, Map<String, String> data);

	/**
	 * 服务器无应答
	 */
	void onReqFailure(int code, String msg, Map<String, String> data);
}
