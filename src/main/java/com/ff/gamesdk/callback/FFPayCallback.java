package com.ff.gamesdk.callback;

import android.app.Activity;
import android.content.Context;

/**
 * 支付回调
 */
public interface FFPayCallback {

	/**
	 * 开始支付
	 */
	void onPayStart(Activity activity, String orderId);

	/**
	 * 支付成功
	 */
	void onPaySuccess(Context context, String orderId, String msg, String money);

	/**
	 * 支付失败或取消
	 */
	void onPayFailed(Context context, String orderId, String msg, String money);
}
