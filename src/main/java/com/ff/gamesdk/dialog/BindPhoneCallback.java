/*
 * Handles the bind-phone result for FFBindPhoneDialog. A null response or one without "code" shows
 * a timeout toast. A code other than "0" shows the server's msg. For "0", the "data" field is
 * decrypted with Config.RANDOM_KEY, and MSG_BIND_COMPLATE is posted when that yields non-empty
 * text.
 */
package com.ff.gamesdk.dialog;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.callback.FF_RequestCallback;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.util.DESUtil;
import com.ff.gamesdk.util.StringUtils;
import com.ff.gamesdk.util.ToastUtil;

import java.util.Map;

class BindPhoneCallback implements FF_RequestCallback {
	final FFBindPhoneDialog dialog;
	

	BindPhoneCallback(FFBindPhoneDialog d) {
		this.dialog = d;
	}


	@Override
	public void callback(final Map<?, ?> map) {
		dialog.sendMessage(1);
		if(map==null || map.get("code")==null){
			ToastUtil.showToast(dialog.act, ""+dialog.act.getString(dialog.getStringId("ff_string_timeout")));
		}else{
			// Codes are compared as String values, so a non-String code such as an Integer 0 falls
			// into the error branch.
			if(!"0".equals(map.get("code"))){
				if(FFSDK.CODE_KEY_INVALID.equals(map.get("code"))){
					// For "1001" the secure key is reset before the server message is shown.
					FFSDK.resetSecureKey();
				}
				ToastUtil.showToast(dialog.act, ""+map.get("msg"));
			}else{
				String data = (String) map.get("data");
				String jsonStr = "";
				try {
					jsonStr = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The decrypted text is not parsed; only whether it is empty decides success. A
				// decryption exception leaves "", which shows the request-error toast.
				if(StringUtils.isNull(jsonStr)){
					ToastUtil.showToast(dialog.act, ""+dialog.act.getString(dialog.getStringId("ff_string_request_error")));
				}else{
					dialog.sendMessage(FFBindPhoneDialog.MSG_BIND_COMPLATE);
				}
			}
		}
	}
}
