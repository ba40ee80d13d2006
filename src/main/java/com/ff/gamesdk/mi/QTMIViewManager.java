/*
 * Adds one floating button to an activity's content frame, on the left edge and centred
 * vertically. Tapping it opens FFWebActivity at conf3's c_url. The static floatView holds the one
 * attached button. initMI removes any earlier button through setMIDestroy before adding a new one,
 * and setMIDestroy detaches it and clears the field.
 */
package com.ff.gamesdk.mi;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.activity.FFWebActivity;
import com.ff.gamesdk.model.SdkConfigModel;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.ResourceUtil;

/**
 * 悬浮按钮（布局 ff_float_big）：盖在游戏画面上，点击打开账号中心（配置 conf3 的 c_url）
 */
public class QTMIViewManager {

	private static View floatView;

	public static void initMI(final Activity act) {
		// Returns at once when there is no activity, or when the button is already attached to
		// this same activity; a button on another activity, or one already detached, is replaced.
		if (act == null || (floatView != null && floatView.getContext() == act && floatView.getParent() != null)) {
			return;// 已添加
		}
		setMIDestroy();
		View view = LayoutInflater.from(act).inflate(ResourceUtil.getLayoutId(act, "ff_float_big"), null);
		view.findViewById(ResourceUtil.getId(act, "ff_float_item_img")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a config the page still opens, with an empty url.
				String url = "";
				SdkConfigModel sdkConfig = FFSDK.getSdkConfig(act);
				if (sdkConfig != null) {
					url = JsonUtils.getValue(sdkConfig.getConf3(), "c_url");
				}
				Intent intent = new Intent(act, FFWebActivity.class);
				intent.putExtra("url", url);
				act.startActivity(intent);
			}
		});
		// android.R.id.content is the frame that holds the activity's own layout, so the added
		// button is drawn above the game's views.
		ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
		content.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
		floatView = view;
	}

	public static void setMIDestroy() {
		if (floatView != null && floatView.getParent() != null) {
			((ViewGroup) floatView.getParent()).removeView(floatView);
		}
		floatView = null;
	}
}
