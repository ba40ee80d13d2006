/*
 * Lets the game learn whether SDK initialization succeeded or failed.
 */
package com.ff.gamesdk.callback;

/**
 * SDK初始化回调
 */
public interface FFInitCallback {

	void onSuccess();

	void onFailed();
}
