/*
 * A compound input view: the constructor inflates ff_edit_widget_view into itself and looks up
 * each part by resource name through ResourceUtil. Callers reach the inner views through the
 * getters to set icons, text and listeners, and can change any part directly.
 */
package com.ff.gamesdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ff.gamesdk.util.ResourceUtil;

/**
 * 输入框组件（布局 ff_edit_widget_view）：左侧图标，输入框，右侧文字与下拉图标（默认隐藏）。
 * 布局里写的 android:hint 交给输入框。
 */
public class EditWidgetView extends FrameLayout {

	private EditText ff_edit_text_view;
	private ImageView ff_left_icon_img;
	private TextView ff_right_text_view;
	private ImageView ff_img_login_pop;
	private View ff_right_layout;

	public EditWidgetView(Context context) {
		// Passes null attrs, so the hint step is skipped and a view built in code gets no hint.
		this(context, null);
	}

	public EditWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true makes this FrameLayout the parent of the inflated layout, which is why
		// findViewById below finds the parts.
		LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ff_edit_widget_view"), this, true);
		ff_edit_text_view = (EditText) findViewById(ResourceUtil.getId(context, "ff_edit_text_view"));
		ff_left_icon_img = (ImageView) findViewById(ResourceUtil.getId(context, "ff_left_icon_img"));
		ff_right_text_view = (TextView) findViewById(ResourceUtil.getId(context, "ff_right_text_view"));
		ff_img_login_pop = (ImageView) findViewById(ResourceUtil.getId(context, "ff_img_login_pop"));
		ff_right_layout = findViewById(ResourceUtil.getId(context, "ff_right_layout"));
		if (attrs != null) {
			// Asks only for android:hint, so index 0 of the TypedArray is that attribute.
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.hint });
			CharSequence hint = a.getText(0);
			if (hint != null) {
				ff_edit_text_view.setHint(hint);
			}
			// The TypedArray must be recycled after use and must not be read again afterwards.
			a.recycle();
		}
	}

	public EditText getFf_edit_text_view() {
		return ff_edit_text_view;
	}

	public ImageView getFf_left_icon_img() {
		return ff_left_icon_img;
	}

	public TextView getFf_right_text_view() {
		return ff_right_text_view;
	}

	public ImageView getFf_img_login_pop() {
		return ff_img_login_pop;
	}

	public View getFf_right_layout() {
		return ff_right_layout;
	}
}
