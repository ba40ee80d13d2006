/*
 * Shows toasts from any thread by handing the work to FFSDK.runOnMain. The plain forms return
 * early on a null context. showTopToast inflates a custom layout, places it at top centre and
 * cancels it after the requested time.
 */
package com.ff.gamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ff.gamesdk.FFSDK;

/**
 * Toast提示，不在主线程调用时转到主线程显示
 */
public class ToastUtil {

	public static void showToast(final Context context, final int stringId) {
		if (context == null) {
			return;
		}
		FFSDK.runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(final Context context, final String text) {
		// 空白或 "null" 的文本不提示
		if (context == null || StringUtils.isNull(text)) {
			return;
		}
		FFSDK.runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 在屏幕顶部显示带图标的提示（布局 ff_toast_layout），显示 millis 毫秒
	 */
	public static void showTopToast(final Activity activity, final CharSequence text, final Drawable icon, final long millis) {
		if (activity == null) {
			return;
		}
		FFSDK.runOnMain(new Runnable() {
			@Override
			public void run() {
				View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "ff_toast_layout"), null);
				ImageView iconView = (ImageView) view.findViewById(ResourceUtil.getId(activity, "ff_toast_icon"));
				TextView textView = (TextView) view.findViewById(ResourceUtil.getId(activity, "ff_toast_text"));
				// Views missing from the layout are skipped; without an icon, the icon view is
				// removed from layout so it takes up no space beside the text.
				if (iconView != null) {
					if (icon != null) {
						iconView.setImageDrawable(icon);
					} else {
						iconView.setVisibility(View.GONE);
					}
				}
				if (textView != null) {
					textView.setText(text);
				}
				final Toast toast = new Toast(activity.getApplicationContext());
				toast.setView(view);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				// Toast accepts only two durations. For example, 3000 picks LENGTH_LONG and the
				// cancel below ends it at 3000 ms, while 1500 picks LENGTH_SHORT; the cancel can
				// only shorten the toast, never extend it.
				toast.setDuration(millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				toast.show();
				// 到时间后关闭
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						// Captured as final so the delayed task cancels this same toast.
						toast.cancel();
					}
				}, millis);
			}
		});
	}
}
