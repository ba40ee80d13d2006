/*
 * Listens for SMS_RECEIVED broadcasts for FFBindPhoneDialog. It rebuilds each message from its
 * PDUs and passes the six characters after the keyword "验证码" to dialog.setCode, using the same
 * rule as the dialog's content observer.
 */
package com.ff.gamesdk.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.StringUtils;

class BindPhoneSmsReceiver extends BroadcastReceiver {
	final FFBindPhoneDialog dialog;
	

	BindPhoneSmsReceiver(FFBindPhoneDialog d) {
		this.dialog = d;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Each element of the "pdus" extra is the byte[] PDU of one message part.
				Object[] messages = (Object[]) bundle.get("pdus");
				SmsMessage[] smsMessages = new SmsMessage[messages.length];
				for (int n = 0; n < messages.length; n++) {
					smsMessages[n] = SmsMessage
							.createFromPdu((byte[]) messages[n]);
				}
				for (SmsMessage message : smsMessages) {
					String messagetext = message.getDisplayMessageBody();
					if (!StringUtils.isNull(messagetext)
							&& messagetext.indexOf("验证码") > -1) {
						int index = messagetext.indexOf("验证码")
								+ "验证码".length();
						// 关键字后不足6位时不提取
						if (index + 6 <= messagetext.length()) {
							String code = messagetext.substring(index, index + 6);
							// A broadcast holding several matching messages calls setCode once for
							// each.
							dialog.setCode(code);
						}
					}
					// The sender is logged for every message, whether or not it matched.
					LogDebugger.println("来信号码："
							+ message.getDisplayOriginatingAddress());
				}
			}
		}
	}
}
