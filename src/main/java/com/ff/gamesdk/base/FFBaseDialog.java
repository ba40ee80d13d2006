/*
 * Base for SDK dialogs that runs work on the main thread: code on any thread calls sendMessage,
 * and the Handler passes each message to onHandleMessage. Message 0 adds a centered spinner over
 * the content, and message 1 removes it and clears processingFlag. Other codes fall to the default
 * case, so an override of onHandleMessage must call super to keep 0 and 1 working. initWH sizes
 * the window from FFSDK's shared layout width and height.
 */
package com.ff.gamesdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ff.gamesdk.FFSDK;

/**
 * SDK弹窗的基类：主线程Handler收发消息，0 显示等待圈，1 隐藏等待圈并清除 processingFlag
 */
public class FFBaseDialog extends Dialog {

	protected LayoutInflater factory;
	/** 请求进行中，防止重复点击 */
	protected boolean processingFlag = false;

	private ProgressBar waitView;

	/**
	 * Bound to the main looper, so messages sent from any thread are handled on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onHandleMessage(msg);
		}
	};

	public FFBaseDialog(Context context, int theme) {
		super(context, theme);
		// 用弹窗自己的主题来加载布局
		factory = LayoutInflater.from(getContext());
	}

	public void sendMessage(int what) {
		mHandler.sendEmptyMessage(what);
	}

	public void sendMessage(int what, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, obj));
	}

	/**
	 * A delayed post can be cancelled with removeMessages using the same what.
	 */
	public void sendMessageDelayed(int what, long delayMillis) {
		mHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	public void removeMessages(int what) {
		mHandler.removeMessages(what);
	}

	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case 0:// 显示等待
			// Removes the spinner first, because adding a view that already has a parent throws;
			// repeated 0 messages then stay harmless.
			hideWait();
			if (waitView == null) {
				// Created once and reused for every show and hide.
				waitView = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleInverse);// 白底上用深色
			}
			addContentView(waitView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			break;
		case 1:// 隐藏等待
			// Clearing the flag lets the next click through once the request ends.
			processingFlag = false;
			hideWait();
			break;
		default:
			break;
		}
	}

	private void hideWait() {
		// 换页(setContentView)时等待圈可能已被移除
		if (waitView != null && waitView.getParent() != null) {
			((ViewGroup) waitView.getParent()).removeView(waitView);
		}
	}

	/**
	 * 按 FFSDK.layoutW / layoutH 设置窗口大小，居中
	 */
	protected void initWH(Context context) {
		// Falls back to the owner activity; if there is neither, ensureLayoutWH is skipped and the
		// current layoutW and layoutH are used.
		Activity activity = context instanceof Activity ? (Activity) context : getOwnerActivity();
		if (activity != null) {
			FFSDK.ensureLayoutWH(activity);
		}
		FFSDK.setDialogSize(this, FFSDK.layoutW, FFSDK.layoutH);
	}
}
