package com.ff.gamesdk.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ff.gamesdk.util.LogDebugger;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

class FFPayDialog$MyWebViewClient extends WebViewClient {
  final FFPayDialog dialog;

  FFPayDialog$MyWebViewClient(FFPayDialog dialog) {
    super();
    this.dialog=dialog;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);

    if (dialog.mWebView != null && dialog.mWebView.canGoBack()) {
      if (dialog.ff_top_bar_view != null) {
        dialog.ff_top_bar_view.getFf_back_layout().setVisibility(View.VISIBLE);
        dialog.ff_top_bar_view.getFf_back_layout().setOnClickListener(dialog);
        dialog.ff_top_bar_view.getFf_back_layout().setEnabled(true);
      }
    } else {
      if (dialog.ff_top_bar_view != null) {
        dialog.ff_top_bar_view.getFf_back_layout().setVisibility(View.INVISIBLE);
        dialog.ff_top_bar_view.getFf_back_layout().setEnabled(false);
      }
    }
  }

  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    LogDebugger.info("FFPayDialog ","onPageStarted "+url);
  }

  @Override
  public void onLoadResource(WebView view, String url) {
    super.onLoadResource(view, url);
  }

  @Override
  public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
    dialog.sendMessage(1);
    dialog.mWebView.loadData("<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /></head><body style='text-align:center;line-height:300px;'>网络连接超时，请检查网络或稍候再试！</body></html>", "text/html; charset=UTF-8", "UTF-8");
  }

  @Override
  public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
    sslErrorHandler.cancel(); // 证书无效时中止加载
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView webView, String url) {//防止加载网页时调起系统浏览器
    Uri uri = Uri.parse(url);
    String scheme = uri.getScheme();
    if(!url.startsWith("http:") && !url.startsWith("https:")){
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        String[] spiltSms = url.split("\\?body=");
        if(scheme.equalsIgnoreCase("sms") && spiltSms.length>1){
          uri = Uri.parse(spiltSms[0]);
          intent = new Intent(Intent.ACTION_SENDTO, uri);
          intent.putExtra("sms_body", URLDecoder.decode(spiltSms[1]));
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        webView.getContext().startActivity(intent);
      }catch (Exception e){

      }
    } else {
      Map<String,String> extraHeaders = new HashMap<String,String>();
      extraHeaders.put("Referer", dialog.mReferer);
      webView.loadUrl(url, extraHeaders);
      dialog.mReferer = url;
    }
    return true;
  }
}
