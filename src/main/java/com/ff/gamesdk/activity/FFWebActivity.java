/*
 * Loads the "url" extra in a WebView. Back walks the page history first, while the top-bar button
 * finishes at once. initWebView is shared with FFPayWebActivity, so both screens enable JavaScript
 * and DOM storage, keep http(s) links inside the WebView and hand other schemes to the system.
 */
package com.ff.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.StringUtils;
import com.ff.gamesdk.widget.TopBarView;

/**
 * 显示网页（客服中心、用户协议、账号中心等），地址为 extra "url"
 */
public class FFWebActivity extends Activity {

	private WebView ff_web_show;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "ffweb"));
		TopBarView ff_top_bar_view = (TopBarView) findViewById(ResourceUtil.getId(this, "ff_top_bar_view"));
		ff_top_bar_view.getFf_close_layout().setVisibility(View.VISIBLE);
		ff_top_bar_view.getFf_close_layout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ff_web_show = (WebView) findViewById(ResourceUtil.getId(this, "ff_web_show"));
		initWebView(ff_web_show);
		String url = getIntent().getStringExtra("url");
		if (!StringUtils.isNull(url)) {
			ff_web_show.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through visited pages before leaving; the close button skips the history.
		if (ff_web_show != null && ff_web_show.canGoBack()) {
			ff_web_show.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Called before loadUrl so that scripts and the link client apply from the first page.
	 */
	static void initWebView(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new FFWebViewClient());
	}

	/**
	 * http(s) 在本页面内打开，其它协议（如 QQ、支付应用）交给系统
	 */
	static class FFWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load http and https pages itself; a "tel:" link
			// goes to ACTION_VIEW instead.
			if (url.startsWith("http:") || url.startsWith("https:")) {
				return false;
			}
			// If no app handles the scheme, startActivity throws and nothing opens; true is still
			// returned so the WebView does not try to load it.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Needed because the view's context is not guaranteed to be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.getContext().startActivity(intent);
			} catch (Exception e) {
			}
			return true;
		}
	}
}
