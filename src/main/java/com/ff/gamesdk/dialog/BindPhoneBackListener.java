/*
 * Click handler for the bind-phone dialog's back button; it only asks the owning dialog to step
 * back one page through goBackView.
 */
package com.ff.gamesdk.dialog;

import android.view.View;

/**
 * 绑定手机弹窗的返回按钮：回到上一页
 */
class BindPhoneBackListener implements View.OnClickListener {
	final FFBindPhoneDialog dialog;

	BindPhoneBackListener(FFBindPhoneDialog d) {
		this.dialog = d;
	}

	@Override
	public void onClick(View v) {
		dialog.goBackView();
	}
}
