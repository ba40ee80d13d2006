/*
 * Receives the send-code result for the bind-phone dialog. Any non-empty server message is toasted
 * first. Code 0 posts MSG_UPDATE_GETCODE to start the countdown, and any other code or a failed
 * request resets getCodeTime to 0.
 */
package com.ff.gamesdk.dialog;

import com.ff.gamesdk.callback.FFRequestCallback;
import com.ff.gamesdk.util.ToastUtil;

import java.util.Map;

/**
 * 绑定手机发送验证码的结果：提示服务器消息；成功开始倒计时，失败或无应答停止倒计时
 */
class BindPhoneSmsCallback implements FFRequestCallback {
	final FFBindPhoneDialog dialog;

	BindPhoneSmsCallback(FFBindPhoneDialog d) {
		this.dialog = d;
	}

	@Override
	public void onReqStart(Object... params) {
	}

	@Override
	public void onReqSuccess(int code, String msg, Map<String, String> data) {
		ToastUtil.showToast(dialog.act, msg);
		if (code == 0) {
			dialog.sendMessage(FFBindPhoneDialog.MSG_UPDATE_GETCODE);
		} else {
			dialog.getCodeTime = 0;
		}
	}

	@Override
	public void onReqFailure(int code, String msg, Map<String, String> data) {
		dialog.getCodeTime = 0;
	}
}
