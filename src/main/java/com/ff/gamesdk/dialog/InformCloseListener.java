/*
 * Close-button handler for the real-name reminder dialog; the closing logic itself is in the
 * dialog's doClose.
 */
package com.ff.gamesdk.dialog;

import android.view.View;

/**
 * 实名认证提醒弹窗的关闭按钮
 */
class InformCloseListener implements View.OnClickListener {
	final FFInformNotcieDialog dialog;

	InformCloseListener(FFInformNotcieDialog d) {
		this.dialog = d;
	}

	@Override
	public void onClick(View v) {
		dialog.doClose();
	}
}
