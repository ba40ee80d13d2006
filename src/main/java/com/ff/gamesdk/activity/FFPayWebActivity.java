/*
 * Shows a payment page in a WebView and reports its result to the game through a static callback
 * that must be set with setFFPayCallback before the activity starts. The "url" extra gets the
 * session token, the order extras and the account's user_game_id appended as query parameters. The
 * activity registers itself as the JavaScript object "ffsdk", so the page calls ff_onPaySuccess or
 * ff_onPayFailed to report a result and ff_closeWeb to leave. Any way of closing reports a cancel
 * unless success was reported first.
 */
package com.ff.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.callback.FFPayCallback;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.model.FFAccountModel;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.StringUtils;
import com.ff.gamesdk.widget.TopBarView;

/**
 * 网页支付（平台币、扫码）：打开 extra "url" 并带上订单参数，网页通过 ffsdk 接口回调支付结果
 */
public class FFPayWebActivity extends Activity {

	/**
	 * Static, so one callback serves every instance and stays set after the activity finishes;
	 * when it is null, results are dropped.
	 */
	private static FFPayCallback mFFPayCallback;
	/**
	 * Set by the page's success report so that doClose does not also report a cancel.
	 */
	private boolean paySucceeded = false;

	public static void setFFPayCallback(FFPayCallback callback) {
		mFFPayCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "ffpayweb"));
		TopBarView ff_top_bar_view = (TopBarView) findViewById(ResourceUtil.getId(this, "ff_top_bar_view"));
		ff_top_bar_view.getFf_topbar_txt_title().setText(ResourceUtil.getStringId(this, "ff_string_pay_title"));
		ff_top_bar_view.getFf_close_layout().setVisibility(View.VISIBLE);
		ff_top_bar_view.getFf_close_layout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClose();
			}
		});
		WebView webView = (WebView) findViewById(ResourceUtil.getId(this, "ff_web_show_url"));
		FFWebActivity.initWebView(webView);
		// Exposes ff_closeWeb, ff_onPayFailed and ff_onPaySuccess to page scripts under the name
		// "ffsdk".
		webView.addJavascriptInterface(this, "ffsdk");

		String url = getIntent().getStringExtra("url");
		// With no url nothing loads, but the close button still reports a cancel.
		if (StringUtils.isNull(url)) {
			return;
		}
		FFAccountModel account = FFSDK.getAccount(this);
		String ugid = account != null ? account.getUser_game_id() : "";
		// Uses "&" when the url already has a query and "?" otherwise; ugid is empty when no
		// account is stored.
		url += (url.indexOf('?') < 0 ? "?" : "&") + FFSDK.buildParams("token", Config.TOKEN,
				"orderId", getIntent().getStringExtra("orderId"), "pName", getIntent().getStringExtra("pName"),
				"money", getIntent().getStringExtra("money"), "extInfo", getIntent().getStringExtra("extInfo"), "ugid", ugid);
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		doClose();
	}

	/**
	 * 关闭：未回调支付成功时按用户取消回调，与 FFPayDialog.doClose 相同
	 */
	private void doClose() {
		if (mFFPayCallback != null && !paySucceeded) {
			mFFPayCallback.onPayFailed(this, "-1", "用户取消", "");
		}
		finish();
	}

	@JavascriptInterface
	public void ff_closeWeb() {
		// JavaScript interface calls arrive on a WebView background thread, so finishing is posted
		// to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doClose();
			}
		});
	}

	@JavascriptInterface
	public void ff_onPayFailed(String order, String status, String binMoney) {
		if (mFFPayCallback != null) {
			// A failure is forwarded and the page stays open, so it can retry or call ff_closeWeb.
			mFFPayCallback.onPayFailed(this, order, status, binMoney);
		}
	}

	@JavascriptInterface
	public void ff_onPaySuccess(String order, String status, String binMoney) {
		paySucceeded = true;
		if (mFFPayCallback != null) {
			mFFPayCallback.onPaySuccess(this, order, status, binMoney);
		}
	}
}
