/*
 * Close-button handler that clears the dialog's static shown flag before dismissing, so that a
 * later call can show the bind-phone dialog again.
 */
package com.ff.gamesdk.dialog;

import android.view.View;

/**
 * 绑定手机弹窗的关闭按钮：清除 hasShowDialog 后关闭，下次可再显示
 */
class BindPhoneCloseListener implements View.OnClickListener {
	final FFBindPhoneDialog dialog;

	BindPhoneCloseListener(FFBindPhoneDialog d) {
		this.dialog = d;
	}

	@Override
	public void onClick(View v) {
		FFBindPhoneDialog.setHasShowDialog(false);
		dialog.dismiss();
	}
}
