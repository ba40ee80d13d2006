/*
 * Shows a payment dialog in one of two modes, chosen in onCreate from the SDK pay config: a list
 * of payment methods with the balance and order details, or an embedded payment web page.
 * goContentView swaps the content, pushes it onto a back stack of views and tags, and runs init to
 * bind whichever layout the current tag names. Back and close actions walk web history first, then
 * that stack, and close the dialog once nothing is left. The static hasShowDialog flag is set by
 * show and cleared by dismiss and doClose. Closing without a success reported by the page sends a
 * user-cancel failure to the FFPayCallback.
 */
package com.ff.gamesdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.SDKConfig;
import com.ff.gamesdk.activity.FFPayWebActivity;
import com.ff.gamesdk.activity.FFWebActivity;
import com.ff.gamesdk.base.FFBaseDialog;
import com.ff.gamesdk.callback.FFPayCallback;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.model.FFAccountModel;
import com.ff.gamesdk.model.SdkConfigModel;
import com.ff.gamesdk.network.FFRequestExecutor;
import com.ff.gamesdk.network.RequestConstant;
import com.ff.gamesdk.network.RequestTask;
import com.ff.gamesdk.util.EncoderUtil;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ManifestUtil;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.StringUtils;
import com.ff.gamesdk.widget.TopBarView;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FFPayDialog extends FFBaseDialog implements View.OnClickListener {

  private static final String TAG = "FFPayDialog ";

  /**
   * Static, so it is shared by every instance: while it is true, show on another instance
   * dismisses that instance instead of showing it.
   */
  public static boolean hasShowDialog = false;

  private LinearLayout ff_plate_pay;
  private RelativeLayout ff_plate_pay_1;
  private RelativeLayout ff_plate_pay_2;
  private RelativeLayout ff_plate_pay_3;
  private TextView ff_txt_balance;
  private TextView ff_txt_balance2;
  private TextView ff_txt_order_money;
  private TextView ff_txt_order_name;

  private ImageView ff_img_pay_2;
  private ImageView ff_img_pay_1;
  private ImageView ff_img_pay_3;

  private ScrollView ff_scroll_plate;

  WebView mWebView;

  TopBarView ff_top_bar_view;

  private String orderId = "";
  private String pName = "";
  private String money = "";
  private String extInfo = "";

  private String currentViewTag;

  private SdkConfigModel mSdkConfigModel;

  private FFPayCallback mFFPayCallback;
  private boolean paySucceeded = false;// 网页已回调支付成功，关闭时不再按用户取消回调

  /**
   * Message codes read by onHandleMessage; MESSAGE_UPDATE_COIN is posted once the balance request
   * succeeds.
   */
  final int MESSAGE_DISMISS = 1002;
  final int MESSAGE_LOAD_URL = 1003;
  final int MESSAGE_UPDATE_COIN = 1004;

  /**
   * Parallel stacks kept in step: the view at an index was shown under the tag at the same index,
   * and goBackView pops both together.
   */
  private ArrayList<View> backLayouts = new ArrayList<>();
  private ArrayList<String> backViewTags = new ArrayList<>();

  /**
   * init branches on these tags to decide which widgets to look up and bind.
   */
  private final String VIEW_TAG_PAY_FIRST = "VIEW_TAG_PAY_FIRST";
  private final String VIEW_TAG_PAY_WEB = "VIEW_TAG_PAY_WEB";

  Activity act;

  /**
   * Balance texts from the coin request; they stay empty until it answers, so labels built before
   * then show only their prefix.
   */
  String balance1 = "";
  String balance2 = "";

  /**
   * Referer header for the next page load; shouldOverrideUrlLoading replaces it with each http(s)
   * URL it loads, so every page is requested with the previous page as its referer.
   */
  String mReferer = "";

  /**
   * Only stores the order data and callback; the SDK config is read later, in onCreate.
   */
  public FFPayDialog(Activity act, int themeResId, String orderId, String pName, String money, String extInfo, FFPayCallback mFFPayCallback) {
    super(act, themeResId);
    this.act = act;
    this.orderId = orderId;
    this.pName = pName;
    this.money = money;
    this.extInfo = extInfo;
    this.setOwnerActivity(act);
    this.mFFPayCallback = mFFPayCallback;
  }

  /**
   * Hides the soft keyboard for the window that holds the given view, only when the input method
   * manager reports it is active.
   */
  private void hideKeyboard(View v) {
    if(v != null) {
      if(act != null) {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
          if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
          }
        }
      }
    }
  }

  /**
   * Binds the widgets of the layout named by currentViewTag, so goContentView must set the tag
   * before calling this; any exception ends binding silently, leaving the later widgets unbound.
   */
  private void init(View view) {
    try {

      ff_top_bar_view = (TopBarView) view.findViewById(getRId("ff_top_bar_view"));

      String payConfig = "";
      if(mSdkConfigModel != null){
        payConfig = mSdkConfigModel.getPay_config();
      }

      if(ff_top_bar_view != null) {
        ff_top_bar_view.getFf_topbar_txt_title().setText(getStringId("ff_string_pay_title"));
        ff_top_bar_view.getFf_close_layout().setVisibility(View.VISIBLE);
        ff_top_bar_view.getFf_close_layout().setOnClickListener(this);
      }

      if (VIEW_TAG_PAY_FIRST.equals(currentViewTag)) {

        // In list mode pay_way is matched by substring against each method keyword; for example
        // "alipay,weixin" shows rows 1 and 2 and hides the custom and scan rows.
        String judge = JsonUtils.getValue(payConfig, "pay_way");

        ff_txt_order_money = (TextView) view.findViewById(getRId("ff_txt_order_money"));
        ff_txt_order_name = (TextView) view.findViewById(getRId("ff_txt_order_name"));

        ff_plate_pay =  (LinearLayout) view.findViewById(getRId("ff_plate_pay"));

        ff_txt_balance =  (TextView) view.findViewById(getRId("ff_txt_balance"));

        ff_txt_balance2 =  (TextView) view.findViewById(getRId("ff_txt_balance2"));

        ff_plate_pay_1 =  (RelativeLayout) view.findViewById(getRId("ff_plate_pay_1"));
        ff_plate_pay_2 =  (RelativeLayout) view.findViewById(getRId("ff_plate_pay_2"));
        ff_plate_pay_3 =  (RelativeLayout) view.findViewById(getRId("ff_plate_pay_3"));

        ff_img_pay_1 =  (ImageView) view.findViewById(getRId("ff_img_pay_1"));

        ff_img_pay_2 =  (ImageView) view.findViewById(getRId("ff_img_pay_2"));
        ff_img_pay_3 =  (ImageView) view.findViewById(getRId("ff_img_pay_3"));

        // Label text is a localized prefix plus the balance string; onHandleMessage rebuilds the
        // same text when the balance arrives later.
        if(ff_txt_balance!=null){
          String strBalance = act.getString(getStringId("ff_string_balance"));
          strBalance += balance1;
          ff_txt_balance.setText(strBalance);
        }

        if(ff_txt_balance2!=null){
          String strBalance = act.getString(getStringId("ff_string_balance2"));
          strBalance += balance2;
          ff_txt_balance2.setText(strBalance);
        }

        if(ff_plate_pay!=null){
          if(judge.indexOf("custom")<0) {
            ff_plate_pay.setVisibility(View.GONE);
          }else{
            ff_plate_pay.setVisibility(View.VISIBLE);
            ff_plate_pay.setOnClickListener(this);
          }
        }

        // money is taken as cents: "650" gives 650 / 100.0 and shows "6.5", and a non-numeric
        // value falls back to 0 and shows "0.0".
        if(ff_txt_order_money != null){
          String orderPrice = money;
          try{
            orderPrice = StringUtils.str2Int(money, 0) / 100.0 +"";
          }catch (Exception e){

          }
          ff_txt_order_money.setText(orderPrice);
        }

        if(ff_txt_order_name != null){
          ff_txt_order_name.setText(pName);
        }

        if(ff_plate_pay_1!=null){
          if(judge.indexOf("alipay")<0) {
            ff_plate_pay_1.setVisibility(View.GONE);
          }else{
            ff_plate_pay_1.setVisibility(View.VISIBLE);
            ff_plate_pay_1.setOnClickListener(this);
          }
        }

        if(ff_plate_pay_2!=null){
          if(judge.indexOf("weixin")<0) {
            ff_plate_pay_2.setVisibility(View.GONE);
          }else{
            ff_plate_pay_2.setVisibility(View.VISIBLE);
            ff_plate_pay_2.setOnClickListener(this);
          }
        }

        if(ff_plate_pay_3!=null){
          if(judge.indexOf("scan")<0) {
            ff_plate_pay_3.setVisibility(View.GONE);
          }else{
            ff_plate_pay_3.setVisibility(View.VISIBLE);
            ff_plate_pay_3.setOnClickListener(this);
          }
        }

      } else if (VIEW_TAG_PAY_WEB.equals(currentViewTag)) {

        mWebView = (WebView) view.findViewById(getRId("ff_web_show_url"));

        ff_scroll_plate = (ScrollView) view.findViewById(getRId("ff_scroll_plate"));

        // In web mode the same pay_way value is not a keyword list but the base URL the query
        // string is appended to.
        String judge = JsonUtils.getValue(payConfig, "pay_way");

        if (mWebView != null) {

          WebSettings webSettings = mWebView.getSettings();
          // JavaScript is enabled and the dialog itself is exposed to the page as "ffsdk", which
          // is how the page reaches the @JavascriptInterface methods below.
          webSettings.setSavePassword(false);
          webSettings.setSaveFormData(false);
          webSettings.setSupportZoom(false);
          webSettings.setJavaScriptEnabled(true);

          webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
          webSettings.setLoadWithOverviewMode(true);//自适应屏幕
          webSettings.setUseWideViewPort(true);//自适应屏幕

          mWebView.addJavascriptInterface(this, "ffsdk");

          // The client keeps a reference to this dialog so it can toggle the back button and
          // update mReferer after loads.
          mMyWebViewClient = new MyWebViewClient(this);
          mWebView.setWebViewClient(mMyWebViewClient);
          mMyWebChromeClient = new MyWebChromeClient();
          mWebView.setWebChromeClient(mMyWebChromeClient);

          //设置滚动条
          mWebView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
          mWebView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
          mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
          mWebView.setScrollbarFadingEnabled(false);

          FFAccountModel account = FFSDK.getAccount(act);

          String user_game_id = "";
          if(account!=null){
            user_game_id = account.getUser_game_id();
          }

          // Query carries the token, SDK id, a fixed sdkVer, the app id under gid twice (from
          // getAPPID() and APP_ID), the channel and the order fields; only pName and extInfo are
          // encoded, while orderId and money are appended as given.
          final String showUrl = judge+"?token=" + Config.TOKEN + "&sdkId=" + SDKConfig.SDK_ID + "&sdkVer=2.2.1&gid=" +
                  Config.getAPPID() + "&channel=" + ManifestUtil.getMarketCode() + "&orderId=" + orderId + "&money=" + money +
                  "&gid=" + Config.APP_ID + "&ugid=" + user_game_id + "&pName=" + EncoderUtil.encode(pName) + "&extInfo=" + EncoderUtil.encode(extInfo);
          mReferer = "https://api.sdkpay.example/sdkv2/webpay/pay";
          // On releases 4.4.3 and 4.4.4 a small document with mReferer as its base URL redirects
          // to showUrl by script; on other releases the Referer goes as an explicit header on
          // loadUrl.
          if("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)){
            mWebView.loadDataWithBaseURL(mReferer, "<script>window.location.href=\""+showUrl+"\";</script>", "text/html", "utf-8", null);
          }else{
            Map<String,String> map = new HashMap<String,String>();
            map.put("Referer", mReferer);
            mWebView.loadUrl(showUrl,map);
          }
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Web history takes priority: both scroll positions reset to the top before going back a page,
   * and only when the WebView has no history does the view stack unwind.
   */
  public void  doBackAction(){
    if (mWebView != null && mWebView.canGoBack()) {
      mWebView.scrollTo(0, 0);
      if (ff_scroll_plate != null) {
        ff_scroll_plate.scrollTo(0, 0);
      }
      mWebView.goBack();
    } else {
      goBackView();
    }
  }

  /**
   * Common close path for the back key, the cancel listener, the page's ff_closeWeb and an emptied
   * back stack; it reports the cancel as status "-1" unless a success was already reported.
   */
  public void  doClose(){
    try {
      hasShowDialog = false;
      if(mFFPayCallback!=null && !paySucceeded){
        mFFPayCallback.onPayFailed(act,"-1","用户取消","");
      }
      dismiss();
    } catch (Exception e) {}
  }

  /**
   * Page-side close; it goes through doClose, so a close without prior success reports a cancel.
   */
  @JavascriptInterface
  public void ff_closeWeb() {
    try {
      doClose();
    }catch (Exception e){

    }
  }

  /**
   * Passes the page's values to the callback unchanged and leaves paySucceeded alone, so a later
   * close still reports a cancel as well.
   */
  @JavascriptInterface
  public void ff_onPayFailed(String order, String status, String binMoney) {
    try {
      if (mFFPayCallback != null) {
        mFFPayCallback.onPayFailed(act, order, status, binMoney);
      }
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * paySucceeded is set before the callback runs, so a close after this skips the cancel report;
   * the dialog itself stays open.
   */
  @JavascriptInterface
  public void ff_onPaySuccess(String order, String status, String binMoney) {
    try {
      paySucceeded = true;
      if (mFFPayCallback != null) {
        mFFPayCallback.onPaySuccess(act, order, status, binMoney);
      }
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Resource helpers resolve ids by name through ResourceUtil against the activity; the "" + turns
   * a null name into the text "null" rather than passing null.
   */
  protected int getColorId(String strColor) {
    return ResourceUtil.getColorId(act, "" + strColor);
  }

  protected int getDrawableId(String strDrawableName) {
    return ResourceUtil.getDrawableId(act, "" + strDrawableName);
  }

  protected int getLayoutId(String strLayoutName) {
    return ResourceUtil.getLayoutId(act, "" + strLayoutName);
  }

  protected int getRId(String strIdName) {
    return ResourceUtil.getId(act, "" + strIdName);
  }

  protected int getStringId(String strStringName) {
    return ResourceUtil.getStringId(act, "" + strStringName);
  }

  protected int getStyleId(String strStyleName) {
    return ResourceUtil.getStyleId(act, "" + strStyleName);
  }

  /**
   * If the top entry is the current view it is popped and the one below is shown without being
   * pushed again. With only the first view on the stack, index drops to -1 and the dialog closes.
   * Returns false only when the stacks were already empty.
   */
  public boolean goBackView(){
    try{
      if (backLayouts == null || backLayouts.size() < 1 || backViewTags == null || backViewTags.size() < 1){
        doClose();
        return false;
      }
      int index = backLayouts.size()-1;
      if(currentViewTag.equals(backViewTags.get(index)))
      {
        backViewTags.remove(index);
        backLayouts.remove(index);
        index -= 1;
      }
      if (index < 0){
        doClose();
      } else {
        goContentView(backLayouts.get(index), false,backViewTags.get(index));
      }
    } catch (Exception e){}
    return true;
  }

  /**
   * Order matters: content and window size are set first, the tag is recorded before init reads
   * it, and only a non-null view with a non-empty tag is pushed, so back navigation passes false
   * to avoid pushing twice.
   */
  public void goContentView(View parent,boolean flagAddInBackStack,String viewTag) {
    super.setContentView(parent);
    initWH(act);
    if(flagAddInBackStack && parent != null && !StringUtils.isNull(viewTag)){
      backLayouts.add(parent);
      backViewTags.add(viewTag);
    }
    currentViewTag = viewTag;
    init(parent);
    hideKeyboard(parent);
  }

  /**
   * Starts the balance request each time the dialog is attached and routes a cancel, such as the
   * system back cancel, to doClose; touches outside are not allowed to cancel.
   */
  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    try {
      FFRequestExecutor.doAsync(new RequestTask(RequestConstant.getCoinUrl(),"") {
        @Override
        public void onFinally(JSONObject response) {
          try {
            if (response != null) {
              // Only code 0 counts: data.money becomes balance1 and data.free becomes balance2,
              // and the labels are refreshed through a message rather than here.
              int code = response.getInt("code");
              if(code == 0){
                balance1 = response.getJSONObject("data").getString("money");
                balance2 = response.getJSONObject("data").getString("free");
                sendMessage(MESSAGE_UPDATE_COIN);
              }
            }
          } catch (Exception e) {
          }
        }
      });
      setCanceledOnTouchOutside(false);
      setOnCancelListener(new OnCancelListener(){
        @Override
        public void onCancel(DialogInterface dialog) {
          doClose();
        }});
    }catch (Exception e){

    }
  }

  @Override
  public void onClick(View view) {


    // Ids are looked up by name at runtime, so they cannot be switch cases and are compared one by
    // one.
    int viewId = view.getId();

    if (viewId == getRId("ff_plate_pay")) {
      // processingFlag stops a second tap from opening the web payment twice; nothing in this
      // dialog resets it.
      if(processingFlag){
        return;
      }
      processingFlag = true;
      Intent intent = new Intent(act, FFPayWebActivity.class);
      // The callback reaches the activity through a static setter before it starts, since the
      // intent carries only the order strings and the URL.
      FFPayWebActivity.setFFPayCallback(mFFPayCallback);
      intent.putExtra("orderId", orderId);
      intent.putExtra("pName", pName);
      intent.putExtra("money", money);
      intent.putExtra("extInfo", extInfo);
      intent.putExtra("url", RequestConstant.getCustomPayUrl());
      act.startActivity(intent);

      sendMessage(1);
      dismiss();
    } else if (viewId == getRId("ff_plate_pay_1")) {
      // Native methods hand the same order and callback to FFSDK; dismiss does not go through
      // doClose, so no cancel is reported for them.
      FFSDK.ff_payByAli(act, orderId, pName, money, extInfo, mFFPayCallback);
      dismiss();
    } else if (viewId == getRId("ff_plate_pay_2")) {
      FFSDK.ff_payByWX(act, orderId, pName, money, extInfo, mFFPayCallback);
      dismiss();
    } else if (viewId == getRId("ff_plate_pay_3")) {
      if(processingFlag){
        return;
      }
      processingFlag = true;
      Intent intent = new Intent(act, FFPayWebActivity.class);
      FFPayWebActivity.setFFPayCallback(mFFPayCallback);
      intent.putExtra("orderId", orderId);
      intent.putExtra("pName", pName);
      intent.putExtra("money", money);
      intent.putExtra("extInfo", extInfo);
      intent.putExtra("url", RequestConstant.getWebPayScanUrl());
      act.startActivity(intent);

      sendMessage(1);
      dismiss();
    } else if (viewId == getRId("ff_plate_pay_4")) {
      FFSDK.ff_payByQQ(act, orderId, pName, money, extInfo, mFFPayCallback);
      dismiss();
    } else if (viewId == getRId("ff_btn_manage")) {
      try {
        String conf3 = "";
        if(mSdkConfigModel != null){
          conf3 = mSdkConfigModel.getConf3();
        }
        // Account management URL comes from conf3's c_url; an empty config leaves conf3 as an
        // empty string.
        String accountUrl = JsonUtils.getValue(conf3,"c_url");
        LogDebugger.info(TAG, "ff_btn_manage "+accountUrl);
        Intent intent = new Intent(act, FFWebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", accountUrl);
        act.startActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
        LogDebugger.info(TAG, "ff_btn_manage Exception:"+e.getMessage());
      }
    } else if (viewId == getRId("ff_img_pay_close") || viewId == getRId("ff_close_layout")) {
      // Close buttons step back one view rather than closing outright; from the first view this
      // pops it and closes with a cancel.
      goBackView();
    } else if (viewId == getRId("ff_img_pay_back") || viewId == getRId("ff_back_layout")) {
      doBackAction();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    backLayouts = new ArrayList<>();
    backViewTags = new ArrayList<>();

    // The config read here drives both the layout choice below and the pay_way values init reads.
    mSdkConfigModel = FFSDK.getSdkConfig(act);

    String payConfig = "";
    if(mSdkConfigModel != null){
      payConfig = mSdkConfigModel.getPay_config();
    }
    // A judge value of "2" selects the web layout; anything else, including a missing config,
    // selects the method list, and either becomes the first entry on the back stack.
    if(!StringUtils.isNull(payConfig) && "2".equals(JsonUtils.getValue(payConfig, "judge"))){
      final View viewWeb = factory.inflate(ResourceUtil.getLayoutId(act, "ff_pay_web_layout"), null);
      goContentView(viewWeb, true, VIEW_TAG_PAY_WEB);
    }else{
      final View view = factory.inflate(ResourceUtil.getLayoutId(act, "ff_pay_layout"), null);
      goContentView(view, true, VIEW_TAG_PAY_FIRST);
    }
  }

  @Override
  protected void onHandleMessage(Message msg){
    // Messages that arrive after the dialog stopped being marked as shown, such as a late balance
    // reply, are dropped.
    if(!hasShowDialog){
      return;
    }
    switch (msg.what) {
      case MESSAGE_DISMISS:
        sendMessage(1);
        dismiss();
        break;
      // In web mode the balance labels were never bound, so this case changes nothing there.
      case MESSAGE_UPDATE_COIN:{
        if(ff_txt_balance!=null){
          String strBalance = act.getString(getStringId("ff_string_balance"));
          strBalance += balance1;
          ff_txt_balance.setText(strBalance);
        }
        if(ff_txt_balance2!=null){
          String strBalance = act.getString(getStringId("ff_string_balance2"));
          strBalance += balance2;
          ff_txt_balance2.setText(strBalance);
        }
      }
      break;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is always consumed: in web mode it walks history and then the stack, while in list mode
    // it closes at once with a cancel report.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      if(VIEW_TAG_PAY_WEB.equals(currentViewTag)){
        doBackAction();
      }else{
        doClose();
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @android.webkit.JavascriptInterface
  public void openBrowser(String url) { //使用浏览器打开网页
    try {
      Uri uri = Uri.parse(url);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      act.startActivity(intent);
      dismiss();
    } catch (Exception e){
      e.printStackTrace();
    }
  }

  @JavascriptInterface
  public void openFFWeb(String url) {
    try {
      Intent intent = new Intent(act, FFWebActivity.class);
      intent.putExtra("url", url);
      act.startActivity(intent);
    } catch (Exception e){
      e.printStackTrace();
    }
  }

  @Override
  public void dismiss() {
    // 选择支付方式后对话框也会关闭，此时同样清除显示标记，下一次支付才能再显示
    if (isShowing()) {
      // The isShowing check means dismissing an instance that never showed, as show does for a
      // duplicate, leaves the flag of the visible dialog set.
      hasShowDialog = false;
    }
    super.dismiss();
  }

  @Override
  public void setOnCancelListener(OnCancelListener listener) {
    super.setOnCancelListener(listener);
  }

  @Override
  public void show() {
    LogDebugger.println(TAG + " hasShowDialog="+hasShowDialog);
    if(!hasShowDialog) {
      hasShowDialog = true;
      super.show();
    }else{
      dismiss();
    }
  }

  MyWebViewClient mMyWebViewClient;
  MyWebChromeClient mMyWebChromeClient;

  //WebView的进度条设置
  private class MyWebChromeClient extends WebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int progress) {
      super.onProgressChanged(view, progress);
    }
  }

  /**
   * Static nested class holding the dialog explicitly, since it reads and writes the dialog's
   * WebView, top bar and referer.
   */
  static class MyWebViewClient extends WebViewClient {
    final FFPayDialog dialog;

    MyWebViewClient(FFPayDialog dialog) {
      super();
      this.dialog=dialog;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);

      // Rechecked after every page: the top-bar back button is visible and clickable only while
      // the WebView has history to go back to.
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
      // Any load error replaces the page with an inline timeout message.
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

}
