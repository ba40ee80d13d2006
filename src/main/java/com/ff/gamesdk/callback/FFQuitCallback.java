/*
 * Single-method callback the SDK invokes through onQuit when quitting the game.
 */
package com.ff.gamesdk.callback;

/**
 * 退出游戏回调
 */
public interface FFQuitCallback {

	void onQuit();
}
