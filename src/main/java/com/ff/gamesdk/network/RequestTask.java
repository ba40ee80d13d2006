/*
 * A Runnable whose run posts once through HttpConnecter and then always calls onFinally, exactly
 * once. A subclass therefore handles success, network failure and non-JSON bodies in one place,
 * with null standing for every failure.
 */
package com.ff.gamesdk.network;

import com.ff.gamesdk.util.LogDebugger;

import org.json.JSONObject;

/**
 * 发送一次POST，把应答的JSON对象交给 onFinally（失败或不是JSON时为 null），在请求线程上调用
 */
public abstract class RequestTask implements Runnable {

	private String uri;
	private String postStr;

	public RequestTask(String uri, String postStr) {
		this.uri = uri;
		this.postStr = postStr;
	}

	@Override
	public void run() {
		JSONObject response = null;
		try {
			String result = HttpConnecter.post(uri, postStr);
			// A null body skips parsing, so response stays null just as it does after an
			// exception.
			if (result != null) {
				response = new JSONObject(result);
			}
		} catch (Exception e) {
			LogDebugger.exception("RequestTask " + uri + " : " + e.getMessage());
			response = null;
		}
		onFinally(response);
	}

	public abstract void onFinally(JSONObject response);
}
