/*
 * Inflates the dialog top bar into itself and exposes the title plus the back, close and
 * customer-service views. Each dialog sets its own title, visibility and click handlers on them.
 */
package com.ff.gamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ff.gamesdk.util.ResourceUtil;

/**
 * 弹窗顶部栏（布局 ff_top_bar_view）：标题，返回、关闭、客服（默认隐藏，由弹窗按需显示）
 */
public class TopBarView extends FrameLayout {

	private TextView ff_topbar_txt_title;
	private View ff_back_layout;
	private View ff_close_layout;
	private View ff_customer_view;

	public TopBarView(Context context) {
		// A bar built in code has the same parts as one from XML, because this view reads no
		// attributes of its own.
		this(context, null);
	}

	public TopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with attachToRoot true, so the bar's views become children of this FrameLayout
		// and the lookups below find them.
		LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ff_top_bar_view"), this, true);
		ff_topbar_txt_title = (TextView) findViewById(ResourceUtil.getId(context, "ff_topbar_txt_title"));
		ff_back_layout = findViewById(ResourceUtil.getId(context, "ff_back_layout"));
		ff_close_layout = findViewById(ResourceUtil.getId(context, "ff_close_layout"));
		ff_customer_view = findViewById(ResourceUtil.getId(context, "ff_customer_view"));
	}

	public TextView getFf_topbar_txt_title() {
		return ff_topbar_txt_title;
	}

	public View getFf_back_layout() {
		return ff_back_layout;
	}

	public View getFf_close_layout() {
		return ff_close_layout;
	}

	public View getFf_customer_view() {
		return ff_customer_view;
	}
}
