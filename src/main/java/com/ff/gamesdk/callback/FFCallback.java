package com.ff.gamesdk.callback;

import java.util.Map;

public interface FFCallback {

	/**
	 * @param code 0 成功，其它失败
	 * @param msg 提示信息
	 * @param data 返回数据
	 */
	void callback(int code, String msg, Map<String, String> data);
}
