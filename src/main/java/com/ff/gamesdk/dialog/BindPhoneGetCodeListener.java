/*
 * Send-code button handler; every click asks the owning dialog to send an SMS of type "4", the
 * bind type.
 */
package com.ff.gamesdk.dialog;

import android.view.View;

/**
 * 绑定手机弹窗的发送验证码按钮，短信类型 "4"（绑定）
 */
class BindPhoneGetCodeListener implements View.OnClickListener {
	final FFBindPhoneDialog dialog;

	BindPhoneGetCodeListener(FFBindPhoneDialog d) {
		this.dialog = d;
	}

	@Override
	public void onClick(View v) {
		dialog.doSendSMS("4");
	}
}
