/*
 * Drives the whole SDK login flow inside one dialog by swapping inflated layouts as pages:
 * auto-login, account/password login, phone-code login, registration, password retrieval and
 * reset, sub-account choice, agreement and customer-service web pages. Each page is shown through
 * goContentView, which pushes it on a back stack (backLayouts/backViewTags), records
 * currentViewTag and lets init wire that page's widgets. Network calls go through FFSDK with
 * callbacks that clear processingFlag and post message codes. onHandleMessage turns those codes
 * into page changes or loginSuccess. The static hasShowDialog gate keeps one dialog showing and
 * decides which messages are acted on.
 */
package com.ff.gamesdk.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.activity.FFWebActivity;
import com.ff.gamesdk.base.FFBaseDialog;
import com.ff.gamesdk.callback.FFLoginCallback;
import com.ff.gamesdk.callback.FFRequestCallback;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.mi.QTMIViewManager;
import com.ff.gamesdk.model.FFAccountModel;
import com.ff.gamesdk.model.FFSubAccountModel;
import com.ff.gamesdk.model.HistoryModel;
import com.ff.gamesdk.model.SdkConfigModel;
import com.ff.gamesdk.network.BaseRequest;
import com.ff.gamesdk.network.FFRequestExecutor;
import com.ff.gamesdk.network.RequestConstant;
import com.ff.gamesdk.util.FileUtil;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ManifestUtil;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.SPUtil;
import com.ff.gamesdk.util.StringUtils;
import com.ff.gamesdk.util.ToastUtil;
import com.ff.gamesdk.widget.EditWidgetView;
import com.ff.gamesdk.widget.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFLoginDialog extends FFBaseDialog implements View.OnClickListener {
	/**
	 * Shared by every instance: show() sets it and refuses a second dialog while it is true,
	 * doClose and MSG_LOGIN_SUCCESS reset it, and onHandleMessage uses it to pick between the
	 * in-dialog switch and the after-close switch (only MSG_PLAYER_NOTICE).
	 */
	public static boolean hasShowDialog = false;

	private static final String TAG = "FFLoginDialog ";

	/**
	 * Message codes posted through sendMessage and dispatched by onHandleMessage. Only their
	 * identity matters; the numeric values just have to stay distinct.
	 */
	public static final int MSG_GET_HISTORY_FAILURE = 1011;
	public static final int MSG_GET_HISTORY_SUCCESS = 1012;
	public static final int MSG_AUTO_LOGIN = 1005;
	public static final int MSG_AUTO_LOGIN_FAILURE = 1006;
	public static final int MSG_DEL_ITEM_SUCCESS = 1007;
	public static final int MSG_SET_CODE = 1008;

	public static final int MSG_TRY_SUCCESS = 1017;
	public static final int MSG_CREATE_ACCOUNT = 1019;
	public static final int MSG_UPDATE_GETCODE = 1003;
	public static final int MSG_LOGIN_ACCOUNT = 1002;
	public static final int MSG_SELECT_SUB = 1018;
	public static final int MSG_TEXT_CHANGED = 1015;
	public static final int MSG_LOGIN_SUCCESS = 1004;
	public static final int MSG_PHONE_REGISTER = 1020;
	public static final int MSG_PASSWORD_BACK = 1021;
	public static final int MSG_RESET_PASSWORD = 1022;
	public static final int MSG_USER_AREEMENT = 1023;
	public static final int MSG_CUSTOMER_SERVICE_CENTER = 1024;
	public static final int MSG_PLAYER_NOTICE = 1025;
	public static final int MSG_CLIP_ACCONT_LOGIN = 1026;

	protected int initLayoutId = 0;
	/**
	 * Whether a stored autokey may be used; the constructor sets it, but onAttachedToWindow
	 * overwrites it from the KEY_IS_AUTO_LOGIN preference before it is read.
	 */
	protected boolean autoLoginFlag = true;
	/**
	 * Set when the user taps logout on the auto-login page; doAutoLogin and the MSG_AUTO_LOGIN
	 * case both skip the request while it is true, so a pending delayed auto-login is cancelled.
	 */
	protected boolean autoLoginOut = false;

	Activity act;
	private FFLoginCallback mLoginCallback;
	/**
	 * Parallel back stack: index i of backLayouts is the page view and index i of backViewTags its
	 * tag; goContentView pushes both together and goBackView pops both together, so the two lists
	 * must always have equal length.
	 */
	private ArrayList<View> backLayouts = new ArrayList<View>();
	private ArrayList<String> backViewTags = new ArrayList<String>();
	private String currentViewTag;// 当前view的tag

	/**
	 * Page identifiers stored in currentViewTag and backViewTags; init chooses the wiring method
	 * by comparing against them, so a new page needs both a tag here and a branch in init.
	 */
	private final String VIEW_TAG_AUTO_LOGIN = "VIEW_TAG_INPUT_AUTO_LOGIN";
	private final String VIEW_TAG_INPUT_PHONE = "VIEW_TAG_INPUT_PHONE";
	private final String VIEW_TAG_INPUT_ACCOUNT = "VIEW_TAG_INPUT_ACCOUNT";
	private final String VIEW_TAG_REGISTER = "VIEW_TAG_REGISTER";
	private final String VIEW_TAG_RESULT = "VIEW_TAG_RESULT";
	private final String VIEW_TAG_REGISTER_RESULT = "VIEW_TAG_REGISTER_RESULT";
	private final String VIEW_TAG_REGISTER_PHONE = "VIEW_TAG_REGISTER_PHONE";
	private final String VIEW_TAG_SUB_ACCOUNT = "VIEW_TAG_SUB_ACCOUNT";
	private final String VIEW_TAG_LOAT_PASSWORD = "VIEW_TAG_LOAT_PASSWORD";
	private final String VIEW_TAG_RESET_PASSWORD = "VIEW_TAG_RESET_PASSWORD";
	private final String VIEW_TAG_USER_AGREEMENT = "VIEW_TAG_USER_AGREEMENT";
	private final String VIEW_TAG_CUSTOMER_CENTER = "VIEW_TAG_CUSTOMER_CENTER";
	private final String VIEW_TAG_CLIP_INPUT_ACCOUNT = "VIEW_TAG_CLIP_INPUT_ACCOUNT";
	// 自动登录
	private LinearLayout ff_plate_phone_enter;
	private TextView ff_txt_auto_account;
	private Button ff_plate_logout_btn;
	// 手机号码注册
	private LinearLayout ff_plate_phone_click_register;
	private Button ff_btn_enter_register_phone;
	// 输入账号与密码
	private TopBarView ff_top_bar_view;
	private EditWidgetView ff_account_widget_view;
	private EditWidgetView ff_ps_widget_view;
	private Button ff_btn_enter;// 登录
	private Button ff_btn_fast_enter_success;// 立刻进入
	private Button ff_btn_fast_enter;// 一键注册
	private TextView ff_channel_view;// 渠道号与版本号
	private TextView ff_exist_account_view;// 本机已有账号
	FFAccountModel mAccount;
	// 快速注册
	private Button ff_btn_enter_click_register;
	private LinearLayout ff_plate_fast_protocol;
	// 选择子账号
	private TextView ff_txt_sub_account;
	private LinearLayout ff_plate_sub_accounts, ff_plate_sub_accounts_play;
	WebView ff_web_show;
	private boolean mReceiverTag = false; // 广播接受者标识
	// 手机号码登录页面
	private EditWidgetView ff_msg_widget_view;
	private Button ff_btn_enter_phone;

	/**
	 * Stored password hash of the selected history entry, put into the password field so doEnter
	 * can recognise an unchanged field and send the hash instead of a typed password.
	 */
	private String showPwMd5 = "";
	/**
	 * Password parsed from the clipboard by pasteClipData and shown by initClipAccountView.
	 */
	private String clipPw = "";
	/**
	 * Account shown in the account field; login, register and phone-code paths update it, and
	 * loginSuccess saves it under KEY_USER_LAST_ACCOUNT for the next open.
	 */
	private String lastAccount = "";
	/**
	 * View the history and phone popups drop below and whose width sizes them; set by
	 * initAccountView and initPhoneView.
	 */
	private View ff_plate_pop_anchor;

	private int CODE_TIME_MAX = 60;// 用户验证码最长等待时间秒
	/**
	 * Seconds left before another SMS code may be requested; 0 means idle, doSendSMS sets it to
	 * CODE_TIME_MAX and each MSG_UPDATE_GETCODE decrements it.
	 */
	private int getCodeTime = 0;

	private Button ff_btn_enter_retrieve_ps;// 找回密码
	private Button ff_btn_enter_reset_save;// 重置密码
	private String retrievePhone = "";// 找回密码时验证过的手机号
	private Button ff_btn_agree_btn;// 用户协议

	/**
	 * Web pages opened by onClick in FFWebActivity; onCreate fills them from the l_url and a_url
	 * keys of the SDK config's conf1 JSON.
	 */
	private String lostUrl = "";
	private String agreementUrl = "";
	/**
	 * Registered on the SMS content URI in onCreate and unregistered in onStop; creation is
	 * wrapped in try so a failure leaves it null, which onStop checks before unregistering.
	 */
	private SmsContentObserver mSmsContentObserver;

	/**
	 * Convenience constructor: mode 0 and autoLogin true.
	 */
	public FFLoginDialog(Activity act, int theme, FFLoginCallback callback) {
		this(act, theme, 0, true, callback);
	}

	/**
	 * Binds the dialog to its activity (also as owner, which onCreate and onStop need for receiver
	 * registration), keeps the login callback and blocks closing by tapping outside.
	 */
	public FFLoginDialog(Activity act, int theme, int mode, boolean autoLogin, FFLoginCallback callback) {
		super(act, theme);
		this.act = act;
		setOwnerActivity(act);
		mLoginCallback = callback;
		this.autoLoginFlag = autoLogin;
		this.setCanceledOnTouchOutside(false);
		// 短信变化监听
		try {
			mSmsContentObserver = new SmsContentObserver(act, new Handler());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 删除选项
	private void delItemView(String digital) {
		// Both popups are dismissed and nulled so the next toggle rebuilds them from the trimmed
		// lists rather than reusing rows for the deleted entry.
		if (historysWindow != null) {
			historysWindow.dismiss();
			historysWindow = null;
		}
		if (phonesWindow != null) {
			phonesWindow.dismiss();
			phonesWindow = null;
		}

		// Removes only the first entry whose digital matches; the break also prevents indexing
		// past the shrunken list.
		if (historys != null) {
			int len = historys.size();
			for (int i = 0; i < len; i++) {
				HistoryModel model = historys.get(i);
				if (digital.equals(model.getDigital())) {
					historys.remove(i);
					break;
				}
			}
		}

		if (phones != null) {
			int len = phones.size();
			for (int i = 0; i < len; i++) {
				HistoryModel model = phones.get(i);
				if (digital.equals(model.getDigital())) {
					phones.remove(i);
					break;
				}
			}
		}

		// The cached row views belonged to the discarded popups, so they are dropped;
		// initHistorysWindow and initPhoneWindow refill them.
		if (hViews != null) {
			hViews.clear();
		}

		if (pViews != null) {
			pViews.clear();
		}

	}

	/**
	 * Sends a delete for the entry's digital key; only on server code 0 is MSG_DEL_ITEM_SUCCESS
	 * posted, which runs delItemView on the handler. A null model or an in-flight request makes
	 * this a no-op.
	 */
	final void deletePopItem(final HistoryModel model) {
		if (model != null) {
			final String digital = model.getDigital();
			if (!processingFlag) {
				processingFlag = true;
				FFRequestCallback callback = new FFRequestCallback() {
					@Override
					public void onReqStart(Object... params) {
					}

					@Override
					public void onReqSuccess(int code, String message, Map<String, String> data) {
						processingFlag = false;
						if (code == 0) {
							sendMessage(MSG_DEL_ITEM_SUCCESS, digital);
						} else {
							doToastAndCallback(code, message, data);
						}
					}

					@Override
					public void onReqFailure(int code, String message, Map<String, String> data) {
						processingFlag = false;
					}
				};
				sendMessage(0);
				FFSDK.ff_deleteHis(getContext(), digital, callback);
			}
		}
	}

	/**
	 * Copies the entry's display account and stored password hash into both fields and into
	 * lastAccount/showPwMd5, so doEnter will take the hash-login branch unless the user edits
	 * either field.
	 */
	final void selectHistory(HistoryModel model) {
		if (model != null) {
			lastAccount = model.getShowAcount();
			showPwMd5 = model.getPasswdmd5();
			if (ff_account_widget_view != null) {
				ff_account_widget_view.getFf_edit_text_view().setText(lastAccount);
			}
			if (ff_ps_widget_view != null) {
				ff_ps_widget_view.getFf_edit_text_view().setText(showPwMd5);
			}
		}
	}

	/**
	 * Fills the phone-login field with the entry's phone number; the code field is left for the
	 * user or the SMS receiver.
	 */
	final void selectPhone(HistoryModel model) {
		if (model != null) {
			String phone = model.getPhone();
			if (ff_account_widget_view != null) {
				ff_account_widget_view.getFf_edit_text_view().setText(phone);
			}
		}
	}

	/**
	 * Logs in with a saved autokey unless a request is running or the user chose logout. Success
	 * with code 0 posts MSG_LOGIN_SUCCESS even when the returned JSON does not bind; any other
	 * outcome posts MSG_AUTO_LOGIN_FAILURE, which clears the saved account and falls back to the
	 * history/account page.
	 */
	private void doAutoLogin(final String autokey, final String userGameId) {

		if (!processingFlag && !autoLoginOut) {
			processingFlag = true;
			FFRequestCallback callback = new FFRequestCallback() {
				@Override
				public void onReqStart(Object... params) {
				}

				@Override
				public void onReqSuccess(int code, String message, Map<String, String> data) {
					processingFlag = false;
					if (code == 0 && data != null) {
						String content = data.get("user__login");
						FFAccountModel accountModel = JsonUtils.bindData(content, FFAccountModel.class);
						if (accountModel != null) {
							// Keeps the previously selected sub-account id when the response omits
							// one, so the login callback still receives a userid.
							if (StringUtils.isNull(accountModel.getUser_game_id())) {
								accountModel.setUser_game_id(userGameId);
							}
							mAccount = accountModel;
						}
						sendMessage(MSG_LOGIN_SUCCESS);
					} else {
						sendMessage(MSG_AUTO_LOGIN_FAILURE);
					}
				}

				@Override
				public void onReqFailure(int code, String message, Map<String, String> data) {
					processingFlag = false;
					sendMessage(MSG_AUTO_LOGIN_FAILURE);
				}
			};
			FFSDK.ff_autoLogin(getContext(), callback, autokey, userGameId);
		}
	}

	/**
	 * Fetches the login history; both success and failure end in a history message whose handler
	 * shows the account page, so the user always gets a login form. The raw user__list JSON
	 * travels in msg.obj and is parsed on the handler.
	 */
	private void doCheck() {
		if (!processingFlag) {
			processingFlag = true;
			FFRequestCallback callback = new FFRequestCallback() {
				@Override
				public void onReqStart(Object... params) {
				}

				@Override
				public void onReqSuccess(int code, String message, Map<String, String> data) {
					processingFlag = false;
					if (code == 0) {
						if (data != null) {
							String content = data.get("user__list");
							sendMessage(MSG_GET_HISTORY_SUCCESS, content);
						} else {
							sendMessage(MSG_GET_HISTORY_FAILURE);
						}
					} else {
						// A non-zero code shows the server message and still posts the failure
						// message so the account page appears.
						doToastAndCallback(code, message, data);
						sendMessage(MSG_GET_HISTORY_FAILURE);
					}
				}

				@Override
				public void onReqFailure(int code, String message, Map<String, String> data) {
					processingFlag = false;
					sendMessage(MSG_GET_HISTORY_FAILURE);
				}
			};
			sendMessage(0);
			FFSDK.ff_getLoginhistory(getContext(), callback);
		}
	}

	/**
	 * Hides the soft keyboard for the window holding v; does nothing without a view, an activity
	 * or an active input method.
	 */
	private void hideKeyboard(View v) {
		if (v == null || act == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive()) {
			IBinder iBinder = v.getWindowToken();
			imm.hideSoftInputFromWindow(iBinder, 0);
		}
	}

	/**
	 * Wires the page just set by goContentView according to currentViewTag; it must run after the
	 * tag is set, which goContentView guarantees.
	 */
	private void init(View view) {
		if (VIEW_TAG_INPUT_ACCOUNT.equals(currentViewTag)) {
			// 输入账号
			initAccountView(view);
		} else if (VIEW_TAG_CLIP_INPUT_ACCOUNT.equals(currentViewTag)) {
			initClipAccountView(view);
		} else if (VIEW_TAG_INPUT_PHONE.equals(currentViewTag)) {
			// 手机号码登录
			initPhoneView(view);
		} else if (VIEW_TAG_REGISTER_RESULT.equals(currentViewTag)) {
			// 快速登录后
			initOneClickRegisterView(view);
		} else if (VIEW_TAG_REGISTER_PHONE.equals(currentViewTag)) {
			// 手机号码注册
			initPhoneRegister(view);
		} else if (VIEW_TAG_LOAT_PASSWORD.equals(currentViewTag)) {
			initRetrievePassword(view);
		} else if (VIEW_TAG_RESET_PASSWORD.equals(currentViewTag)) {
			initResetPassword(view);
		} else if (VIEW_TAG_SUB_ACCOUNT.equals(currentViewTag)) {
			initSelectSubAccount(view);
		} else if (VIEW_TAG_USER_AGREEMENT.equals(currentViewTag)) {
			initUserAgreement(view);
		} else if (VIEW_TAG_CUSTOMER_CENTER.equals(currentViewTag)) {
			initCustomerCenter(view);
		} else if (VIEW_TAG_AUTO_LOGIN.equals(currentViewTag)) {
			// Auto-login page: shows the saved account in the tip, lets the user log out, and
			// schedules MSG_AUTO_LOGIN one second later, giving that window to tap logout.
			ff_top_bar_view = (TopBarView) view.findViewById(getRId("ff_top_bar_view"));
			ff_txt_auto_account = (TextView) view.findViewById(getRId("ff_txt_auto_account"));
			ff_plate_logout_btn = (Button) view.findViewById(getRId("ff_plate_logout_btn"));
			if (ff_top_bar_view != null) {
				ff_top_bar_view.getFf_topbar_txt_title().setText(getStringId("ff_string_77l_game"));
			}
			if (ff_txt_auto_account != null && mAccount != null) {
				String autoAccount = mAccount.getShowAcount();
				String format = act.getString(getStringId("ff_string_auto_login_tip"));
				// The tip resource is a format string with one %s; the account is inserted and
				// then rendered as HTML, so the resource may carry markup.
				String msg = String.format(format, autoAccount + "");
				ff_txt_auto_account.setText(Html.fromHtml(msg));
			}
			if (ff_plate_logout_btn != null) {
				ff_plate_logout_btn.setOnClickListener(this);
			}
			sendMessageDelayed(MSG_AUTO_LOGIN, 1000);
		}
	}

	/**
	 * Account/password page: fills the fields from lastAccount and showPwMd5, attaches the history
	 * popup only when there are saved entries, and hooks login, phone-login and one-click-register
	 * buttons to onClick. Any exception leaves the page partly wired without surfacing.
	 */
	private void initAccountView(View view) {
		try {
			ff_top_bar_view = (TopBarView) view.findViewById(getRId("ff_top_bar_view"));
			ff_account_widget_view = (EditWidgetView) view.findViewById(getRId("ff_account_widget_view"));
			ff_ps_widget_view = (EditWidgetView) view.findViewById(getRId("ff_ps_widget_view"));
			ff_btn_enter = (Button) view.findViewById(getRId("ff_btn_enter"));
			ff_plate_phone_enter = (LinearLayout) view.findViewById(getRId("ff_plate_phone_enter"));
			ff_exist_account_view = (TextView) view.findViewById(getRId("ff_exist_account_view"));
			ff_btn_fast_enter = (Button) view.findViewById(getRId("ff_btn_fast_enter"));
			ff_channel_view = (TextView) view.findViewById(getRId("ff_channel_view"));

			if (ff_top_bar_view != null) {
				ff_top_bar_view.getFf_topbar_txt_title().setText(getStringId("ff_string_login_title_account"));
				ff_top_bar_view.getFf_customer_view().setVisibility(View.VISIBLE);
				ff_top_bar_view.getFf_customer_view().setOnClickListener(this);
			}
			// Normalises empty-like values to "" so setText never receives null.
			if (StringUtils.isNull(lastAccount)) {
				lastAccount = "";
			}

			if (StringUtils.isNull(showPwMd5)) {
				showPwMd5 = "";
			}

			// Same view as ff_account_widget_view, looked up again as the popup anchor.
			ff_plate_pop_anchor = view.findViewById(getRId("ff_account_widget_view"));
			if (ff_account_widget_view != null) {
				ff_account_widget_view.getFf_edit_text_view().setText(lastAccount);
				if (historys != null && historys.size() > 0) {
					ff_account_widget_view.getFf_img_login_pop().setVisibility(View.VISIBLE);
					ff_account_widget_view.getFf_right_layout().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							troggleHistorysPop();
						}
					});
					ff_account_widget_view.getFf_img_login_pop().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							troggleHistorysPop();
						}
					});
				}
			}

			if (ff_ps_widget_view != null) {
				ff_ps_widget_view.getFf_left_icon_img().setImageResource(getDrawableId("ff_icon_lock"));
				ff_ps_widget_view.getFf_edit_text_view().setHint(getStringId("ff_string_ps_input_pw"));
				ff_ps_widget_view.getFf_right_text_view().setVisibility(View.VISIBLE);
				// Starts masked; the right-hand text toggles between masked and visible by
				// flipping its selected state, e.g. first tap selects it and switches to
				// TYPE_TEXT_VARIATION_NORMAL.
				ff_ps_widget_view.getFf_edit_text_view()
						.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
				ff_ps_widget_view.getFf_right_text_view().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(ff_ps_widget_view.getFf_right_text_view().isSelected()){
							ff_ps_widget_view.getFf_right_text_view().setSelected(false);
							ff_ps_widget_view.getFf_edit_text_view().setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
						}else{
							ff_ps_widget_view.getFf_right_text_view().setSelected(true);
							ff_ps_widget_view.getFf_edit_text_view().setInputType(EditorInfo.TYPE_TEXT_VARIATION_NORMAL | EditorInfo.TYPE_CLASS_TEXT);
						}

					}
				});
				// Tapping the right area of the password row opens the same history popup as the
				// account row.
				ff_ps_widget_view.getFf_right_layout().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						troggleHistorysPop();
					}
				});
				ff_ps_widget_view.getFf_edit_text_view().setText(showPwMd5);
			}

			if (ff_channel_view != null) {
				// Shows market code and SDK version, e.g. a market code of 12 gives "12_V2.2.1".
				String marketCode = String.valueOf(ManifestUtil.getMarketCode());
				String showMarket = marketCode + "_V" + "2.2.1";
				ff_channel_view.setText(showMarket);
			}
			if (ff_btn_enter != null) {
				ff_btn_enter.setOnClickListener(this);
			}
			if (ff_plate_phone_enter != null) {
				ff_plate_phone_enter.setOnClickListener(this);
			}
			if (ff_btn_fast_enter != null) {
				ff_btn_fast_enter.setOnClickListener(this);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Variant of the account page used after a clipboard account was parsed: fills lastAccount and
	 * clipPw, shows the existing-account hint, hides one-click register and attaches no history
	 * popup.
	 */
	private void initClipAccountView(View view) {
		try {
			ff_top_bar_view = (TopBarView) view.findViewById(getRId("ff_top_bar_view"));
			ff_account_widget_view = (EditWidgetView) view.findViewById(getRId("ff_account_widget_view"));
			ff_ps_widget_view = (EditWidgetView) view.findViewById(getRId("ff_ps_widget_view"));
			ff_btn_enter = (Button) view.findViewById(getRId("ff_btn_enter"));
			ff_plate_phone_enter = (LinearLayout) view.findViewById(getRId("ff_plate_phone_enter"));
			ff_exist_account_view = (TextView) view.findViewById(getRId("ff_exist_account_view"));
			ff_btn_fast_enter = (Button) view.findViewById(getRId("ff_btn_fast_enter"));
			ff_channel_view = (TextView) view.findViewById(getRId("ff_channel_view"));

			if (ff_top_bar_view != null) {
				ff_top_bar_view.getFf_topbar_txt_title().setText(getStringId("ff_string_account_login"));
				ff_top_bar_view.getFf_customer_view().setVisibility(View.VISIBLE);
				ff_top_bar_view.getFf_customer_view().setOnClickListener(this);
			}
			if (StringUtils.isNull(lastAccount)) {
				lastAccount = "";
			}

			if (StringUtils.isNull(clipPw)) {
				clipPw = "";
			}
			if (ff_account_widget_view != null) {
				ff_account_widget_view.getFf_edit_text_view().setText(lastAccount);
			}

			if (ff_ps_widget_view != null) {
				ff_ps_widget_view.getFf_left_icon_img().setImageResource(getDrawableId("ff_icon_lock"));
				ff_ps_widget_view.getFf_edit_text_view().setHint(getStringId("ff_string_ps_input_pw"));
				ff_ps_widget_view.getFf_right_text_view().setVisibility(View.VISIBLE);
				ff_ps_widget_view.getFf_edit_text_view()
						.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
				ff_ps_widget_view.getFf_right_text_view().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(ff_ps_widget_view.getFf_right_text_view().isSelected()){
							ff_ps_widget_view.getFf_right_text_view().setSelected(false);
							ff_ps_widget_view.getFf_edit_text_view().setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
						}else{
							ff_ps_widget_view.getFf_right_text_view().setSelected(true);
							ff_ps_widget_view.getFf_edit_text_view().setInputType(EditorInfo.TYPE_TEXT_VARIATION_NORMAL | EditorInfo.TYPE_CLASS_TEXT);
						}
					}
				});
				ff_ps_widget_view.getFf_edit_text_view().setText(clipPw);
			}
			if (ff_exist_account_view != null) {
				ff_exist_account_view.setVisibility(View.VISIBLE);
			}
			if (ff_channel_view != null) {
				String marketCode = String.valueOf(ManifestUtil.getMarketCode());
				String showMarket = marketCode + "_V" + "2.2.1";
				ff_channel_view.setText(showMarket);
			}
			if (ff_btn_enter != null) {
				ff_btn_enter.setOnClickListener(this);
			}
			if (ff_plate_phone_enter != null) {
				ff_plate_phone_enter.setOnClickListener(this);
			}
			if (ff_btn_fast_enter != null) {
				ff_btn_fast_enter.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	// 客服中心页面
	private void initCustomerCenter(View view) {
		// Customer-service page: loads the config's customer URL into a JavaScript-enabled WebView
		// and exposes this dialog to the page as "ffsdk", which is how the page reaches ff_openQQ
		// and ff_openQQGroup.
		try {
			ff_top_bar_view = (TopBarView) view.findViewById(getRId("ff_top_bar_view"));
			ff_web_show = (WebView) view.findViewById(getRId("ff_web_show"));
			if (ff_top_bar_view != null) {
				ff_top_bar_view.getFf_back_layout().setVisibility(View.VISIBLE);
				ff_top_bar_view.getFf_back_layout().setOnClickListener(this);
				ff_top_bar_view.getFf_topbar_txt_title().setText(getStringId("ff_string_customer_center"));
			}
			if (ff_web_show != null) {
				WebSettings settings = ff_web_show.getSettings();
				settings.setSavePassword(false);
				settings.setSaveFormData(false);
				settings.setSupportZoom(false);
				settings.setJavaScriptEnabled(true);
				settings.setCacheMode(WebSettings.LOAD_DEFAULT);
				settings.setDomStorageEnabled(true);
				ff_web_show.addJavascriptInterface(this, "ffsdk");
				ff_web_show.setWebViewClient(new MyWebViewClient());
				ff_web_show.setWebChromeClient(new MyWebChromeClient());
			}
			// When the config is missing or has no URL the WebView stays blank; the page is still
			// shown.
			SdkConfigModel sdkConfig = FFSDK.getSdkConfig(act);
			if (sdkConfig != null) {
				String customerUrl = sdkConfig.getCustomer();
				if (!StringUtils.isNull(customerUrl)) {
					ff_web_show.loadUrl(customerUrl);
				}
			}
		} catch (Exception e) {
		}
	}

	// 初始化注册完成页面
	private void initOneClickRegisterView(View view) {
		// Result page after one-click registration: shows the generated account and password from
		// mAccount and sets lastAccount so loginSuccess stores it. The enter button runs
		// doRegister with these fields; the phone and protocol links open other pages.
		try {
			ff_top_bar_view = (TopBarView) view.findViewById(getRId("ff_top_bar_view"));
			ff_account_widget_view = (EditWidgetView) view.findViewById(getRId("ff_account_widget_view"));
			ff_ps_widget_view = (EditWidgetView) view.findViewById(getRId("ff_ps_widget_view"));
			ff_btn_enter_click_register = (Button) view.findViewById(getRId("ff_btn_enter_click_register"));
			ff_plate_phone_click_register = (LinearLayout) view.findViewById(getRId("ff_plate_phone_click_register"));
			ff_exist_account_view = (TextView) view.findViewById(getRId("ff_exist_account_view"));
			ff_plate_fast_protocol = (LinearLayout) view.findViewById(getRId("ff_plate_fast_protocol"));

			if (ff_top_bar_view != null) {
				ff_top_bar_view.getFf_back_layout().setVisibility(View.VISIBLE);
				ff_top_bar_view.getFf_topbar_txt_title().setText(getStringId("ff_string_fast_enter"));
				ff_top_bar_view.getFf_customer_view().setVisibility(View.VISIBLE);
				ff_top_bar_view.getFf_back_layout().setOnClickListener(this);
				ff_top_bar_view.getFf_customer_view().setOnClickListener(this);
			}

			if (ff_ps_widget_view != null) {
				ff_ps_widget_view.getFf_edit_text_view().setHint(getStringId("ff_string_ps_input_pw"));
				ff_ps_widget_view.getFf_left_icon_img().setImageResource(getDrawableId("ff_icon_lock"));
			}

			if (ff_exist_account_view != null) {
				ff_exist_account_view.setVisibility(View.VISIBLE);
			}
			if (mAccount != null) {
				if (ff_account_widget_view != null) {
					ff_account_widget_view.getFf_edit_text_view().setText(mAccount.getAccount());
				}
				lastAccount = mAccount.getAccount();
				if (ff_ps_widget_view != null) {
					ff_ps_widget_view.getFf_edit_text_view().setText(mAccount.getPasswd());
				}
			}
			if (ff_btn_enter_click_register != null) {
				ff_btn_enter_click_register.setOnClickListener(this);
			}
			if (ff_plate_phone_click_register != null) {
				ff_plate_phone_click_register.setOnClickListener(this);
			}
			if (ff_plate_fast_protocol != null) {
				ff_plate_fast_protocol.setOnClickListener(this);
			}
		} catch (Exception e) {
		}
	}

	// 初始化手机号码注册页面
	private void initPhoneRegister(View view) {
		// Phone-registration page: phone keypad on the account field, numeric code field whose
		// right text requests an SMS of type "2", masked password field, and the register button
		// bound to doPhoneRegister.
		try {
			ff_top_bar_view = (TopBarView) view.findViewById(getRId("ff_top_bar_view"));
			ff_account_widget_view = (EditWidgetView) view.findViewById(getRId("ff_account_widget_view"));
			ff_msg_widget_view = (EditWidgetView) view.findViewById(getRId("ff_msg_widget_view"));
			ff_ps_widget_view = (EditWidgetView) view.findViewById(getRId("ff_ps_widget_view"));
			ff_btn_enter_register_phone = (Button) view.findViewById(getRId("ff_btn_enter_register_phone"));
			ff_plate_fast_protocol = (LinearLayout) view.findViewById(getRId("ff_plate_fast_protocol"));

			if (ff_top_bar_view != null) {
				ff_top_bar_view.getFf_topbar_txt_title().setText(getStringId("ff_string_phone_register"));
				ff_top_bar_view.getFf_customer_view().setVisibility(View.VISIBLE);
				ff_top_bar_view.getFf_back_layout().setVisibility(View.VISIBLE);
				ff_top_bar_view.getFf_back_layout().setOnClickListener(this);
				ff_top_bar_view.getFf_customer_view().setOnClickListener(this);
			}
			if (ff_account_widget_view != null) {
				ff_account_widget_view.getFf_edit_text_view().setInputType(InputType.TYPE_CLASS_PHONE);
				ff_account_widget_view.getFf_edit_text_view().setHint(getStringId("ff_string_hint_phone"));
			}
			if (ff_msg_widget_view != null) {
				ff_msg_widget_view.getFf_edit_text_view().setInputType(InputType.TYPE_CLASS_NUMBER);
				ff_msg_widget_view.getFf_edit_text_view().setHint(getStringId("ff_string_msg_verification"));
				ff_msg_widget_view.getFf_left_icon_img().setImageResource(getDrawableId("ff_icon_verification"));
				ff_msg_widget_view.getFf_right_text_view().setVisibility(View.VISIBLE);
				ff_msg_widget_view.getFf_right_text_view().setText(getStringId("ff_string_send_msg_code"));
				ff_msg_widget_view.getFf_right_text_view()
						.setTextColor(act.getResources().getColor(getColorId("ff_color_white")));
				ff_msg_widget_view.getFf_right_text_view().setBackgroundResource(getDrawableId("ff_msg_bg_c"));
				ff_msg_widget_view.getFf_right_text_view().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doSendSMS("2");
					}
				});
			}
			if (ff_ps_widget_view != null) {
				ff_ps_widget_view.getFf_edit_text_view()
						.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
				ff_ps_widget_view.getFf_edit_text_view().setHint(getStringId("ff_string_ps_input_pw"));
				ff_ps_widget_view.getFf_left_icon_img().setImageResource(getDrawableId("ff_icon_lock"));
			}
			if (ff_btn_enter_register_phone != null) {
				ff_btn_enter_register_phone.setOnClickListener(this);
			}
			if (ff_plate_fast_protocol != null) {
				ff_plate_fast_protocol.setOnClickListener(this);
			}
		} catch (Exception e) {
		}
	}

	// 初始化手机号码登录页面
	private void initPhoneView(View view) {
		// Phone-code login page: a phone field with an optional saved-phones popup, a code field
		// whose right text requests an SMS of type "1", plus login and retrieve-password actions.
		try {
			ff_top_bar_view = (TopBarView) view.findViewById(getRId("ff_top_bar_view"));
			ff_account_widget_view = (EditWidgetView) view.findViewById(getRId("ff_account_widget_view"));
			ff_msg_widget_view = (EditWidgetView) view.findViewById(getRId("ff_msg_widget_view"));
			ff_btn_enter_phone = (Button) view.findViewById(getRId("ff_btn_enter_phone"));
			if (ff_btn_enter_phone != null) {
				ff_btn_enter_phone.setOnClickListener(this);
			}
			View ff_plate_fast_retrieve_ps = view.findViewById(getRId("ff_plate_fast_retrieve_ps"));// 找回密码
			if (ff_plate_fast_retrieve_ps != null) {
				ff_plate_fast_retrieve_ps.setOnClickListener(this);
			}
			if (ff_top_bar_view != null) {
				ff_top_bar_view.getFf_back_layout().setVisibility(View.VISIBLE);
				ff_top_bar_view.getFf_topbar_txt_title().setText(getStringId("ff_string_phone_enter"));
				ff_top_bar_view.getFf_customer_view().setVisibility(View.VISIBLE);
				ff_top_bar_view.getFf_back_layout().setOnClickListener(this);
				ff_top_bar_view.getFf_customer_view().setOnClickListener(this);
			}
			ff_plate_pop_anchor = view.findViewById(getRId("ff_account_widget_view"));
			if (ff_account_widget_view != null) {
				ff_account_widget_view.getFf_left_icon_img().setImageResource(getDrawableId("ff_icon_telephone_gray"));
				ff_account_widget_view.getFf_edit_text_view().setHint(getStringId("ff_string_hint_phone"));
				// The popup arrow is shown only when some history entry carried a phone number, as
				// collected in the MSG_GET_HISTORY handler.
				if (phones != null && phones.size() > 0) {
					ff_account_widget_view.getFf_img_login_pop().setVisibility(View.VISIBLE);
					ff_account_widget_view.getFf_img_login_pop().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							trogglePhonesPop();
						}
					});
				}
			}

			if (ff_msg_widget_view != null) {
				ff_msg_widget_view.getFf_edit_text_view().setInputType(InputType.TYPE_CLASS_NUMBER);
				ff_msg_widget_view.getFf_left_icon_img().setImageResource(getDrawableId("ff_icon_verification"));
				ff_msg_widget_view.getFf_edit_text_view().setHint(getStringId("ff_string_ps_input_code"));
				ff_msg_widget_view.getFf_right_text_view().setVisibility(View.VISIBLE);
				ff_msg_widget_view.getFf_right_text_view().setBackgroundResource(getDrawableId("ff_msg_bg_c"));
				ff_msg_widget_view.getFf_right_text_view()
						.setTextColor(act.getResources().getColor(getColorId("ff_color_white")));
				ff_msg_widget_view.getFf_right_text_view().setText(getStringId("ff_string_send_msg_code"));
				ff_msg_widget_view.getFf_right_text_view().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doSendSMS("1");
					}
				});

			}
		} catch (Exception e) {
		}
	}

	// 初始化重置密码页面
	private void initResetPassword(View view) {
		// Reset-password page: the account widget is reused as the new-password field and the
		// password widget as its confirmation; doResetPsSave reads them in that order.
		try {
			ff_top_bar_view = (TopBarView) view.findViewById(getRId("ff_top_bar_view"));
			ff_account_widget_view = (EditWidgetView) view.findViewById(getRId("ff_account_widget_view"));
			ff_ps_widget_view = (EditWidgetView) view.findViewById(getRId("ff_ps_widget_view"));
			ff_btn_enter_reset_save = (Button) view.findViewById(getRId("ff_btn_enter_reset_save"));
			if (ff_top_bar_view != null) {
				ff_top_bar_view.getFf_topbar_txt_title().setText(getStringId("ff_string_reset_password"));
				ff_top_bar_view.getFf_customer_view().setVisibility(View.VISIBLE);
				ff_top_bar_view.getFf_back_layout().setVisibility(View.VISIBLE);
				ff_top_bar_view.getFf_back_layout().setOnClickListener(this);
				ff_top_bar_view.getFf_customer_view().setOnClickListener(this);
			}
			if (ff_account_widget_view != null) {
				ff_account_widget_view.getFf_left_icon_img().setImageResource(getDrawableId("ff_icon_lock"));
				ff_account_widget_view.getFf_edit_text_view().setHint(getStringId("ff_string_input_new_ps"));
				ff_account_widget_view.getFf_edit_text_view()
						.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
			}
			if (ff_ps_widget_view != null) {
				ff_ps_widget_view.getFf_left_icon_img().setImageResource(getDrawableId("ff_icon_lock"));
				ff_ps_widget_view.getFf_edit_text_view().setHint(getStringId("ff_string_confirm_new_ps"));
				ff_ps_widget_view.getFf_edit_text_view()
						.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
			}
			if (ff_btn_enter_reset_save != null) {
				ff_btn_enter_reset_save.setOnClickListener(this);
			}
		} catch (Exception e) {
		}
	}

	// 初始化找回密码页面
	private void initRetrievePassword(View view) {
		// Retrieve-password page: phone and SMS code (type "3"), then doRetrieveNext verifies them
		// before the reset page is shown.
		try {
			ff_top_bar_view = (TopBarView) view.findViewById(getRId("ff_top_bar_view"));
			ff_account_widget_view = (EditWidgetView) view.findViewById(getRId("ff_account_widget_view"));
			ff_msg_widget_view = (EditWidgetView) view.findViewById(getRId("ff_msg_widget_view"));
			ff_btn_enter_retrieve_ps = (Button) view.findViewById(getRId("ff_btn_enter_retrieve_ps"));
			if (ff_top_bar_view != null) {
				ff_top_bar_view.getFf_topbar_txt_title().setText(getStringId("ff_string_retrieve_password"));
				ff_top_bar_view.getFf_customer_view().setVisibility(View.VISIBLE);
				ff_top_bar_view.getFf_back_layout().setVisibility(View.VISIBLE);
				ff_top_bar_view.getFf_back_layout().setOnClickListener(this);
				ff_top_bar_view.getFf_customer_view().setOnClickListener(this);
			}
			if (ff_account_widget_view != null) {
				ff_account_widget_view.getFf_edit_text_view().setInputType(InputType.TYPE_CLASS_NUMBER);
				ff_account_widget_view.getFf_left_icon_img().setImageResource(getDrawableId("ff_icon_telephone_gray"));
				ff_account_widget_view.getFf_edit_text_view().setHint(getStringId("ff_string_hint_phone"));
			}
			if (ff_msg_widget_view != null) {
				ff_msg_widget_view.getFf_edit_text_view().setInputType(InputType.TYPE_CLASS_NUMBER);
				ff_msg_widget_view.getFf_edit_text_view().setHint(getStringId("ff_string_msg_verification"));
				ff_msg_widget_view.getFf_left_icon_img().setImageResource(getDrawableId("ff_icon_verification"));
				ff_msg_widget_view.getFf_right_text_view().setVisibility(View.VISIBLE);
				ff_msg_widget_view.getFf_right_text_view().setText(getStringId("ff_string_send_msg_code"));
				ff_msg_widget_view.getFf_right_text_view()
						.setTextColor(act.getResources().getColor(getColorId("ff_color_white")));
				ff_msg_widget_view.getFf_right_text_view().setBackgroundResource(getDrawableId("ff_msg_bg_c"));
				ff_msg_widget_view.getFf_right_text_view().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doSendSMS("3");
					}
				});
			}
			if (ff_btn_enter_retrieve_ps != null) {
				ff_btn_enter_retrieve_ps.setOnClickListener(this);
			}
		} catch (Exception e) {
			LogDebugger.debug("", e.getMessage());
		}
	}

	// 初始化选择子账号页面
	private void initSelectSubAccount(View view) {
		// Sub-account selection page shown when an account has more than one sub-account. The
		// account row is read-only; the close button ends the dialog through doClose, and
		// goBackView also closes while this page is current.
		try {
			ff_top_bar_view = (TopBarView) view.findViewById(getRId("ff_top_bar_view"));
			ff_account_widget_view = (EditWidgetView) view.findViewById(getRId("ff_account_widget_view"));
			ff_plate_sub_accounts = (LinearLayout) view.findViewById(getRId("ff_plate_sub_accounts"));
			if (ff_top_bar_view != null) {
				ff_top_bar_view.getFf_topbar_txt_title().setText(getStringId("ff_string_game_select_sub_account"));
				ff_top_bar_view.getFf_close_layout().setVisibility(View.VISIBLE);
				ff_top_bar_view.getFf_close_layout().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doClose();
					}
				});
			}
			if (ff_account_widget_view != null) {
				ff_account_widget_view.getFf_left_icon_img().setImageResource(getDrawableId("ff_icon_user"));
				ff_account_widget_view.getFf_edit_text_view().setFocusable(false);
				ff_account_widget_view.getFf_edit_text_view().setEnabled(false);
				if (lastAccount != null) {
					ff_account_widget_view.getFf_edit_text_view().setText(lastAccount);
				}
			}
			// Rows are built from the user_game_info JSON; after the rows are added the method
			// returns, and when no sub-accounts parse nothing beyond the account row is set.
			if (ff_account_widget_view != null && ff_plate_sub_accounts != null && mAccount != null) {
				ArrayList<FFSubAccountModel> subModels = (ArrayList<FFSubAccountModel>) JsonUtils
						.bindDataList(mAccount.getUser_game_info(), FFSubAccountModel.class);
				if (subModels != null && subModels.size() > 0) {
					int len = subModels.size();
					if (ff_account_widget_view != null) {
						ff_account_widget_view.getFf_right_text_view().setVisibility(View.VISIBLE);
						ff_account_widget_view.getFf_right_text_view()
								.setTextColor(act.getResources().getColor(getColorId("ff_color_1FC7C5")));
						// Right text shows the count between two resource strings, e.g. 3
						// sub-accounts gives prefix + "3" + suffix.
						String countText = act.getResources().getString(getStringId("ff_string_game_under")) + len
								+ act.getResources().getString(getStringId("ff_string_trumpet"));
						ff_account_widget_view.getFf_right_text_view().setText(countText);
					}
					// 第一个没有标题的子账号放在账号栏，其余逐条列出
					boolean hasMainAccount = false;
					for (int i = 0; i < len; i++) {
						FFSubAccountModel model = subModels.get(i);
						// The first sub-account with no title is treated as the main one and
						// becomes the clickable account row; every other entry, including later
						// untitled ones, gets its own list row. Each click posts MSG_SELECT_SUB
						// with the id stored as the view tag.
						if (!hasMainAccount && StringUtils.isNull(model.getTitle())) {
							ff_account_widget_view.getFf_edit_text_view().setText(lastAccount);
							ff_account_widget_view.setTag("" + model.getId());
							ff_account_widget_view.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									selectSubAccount((String) v.getTag());
								}
							});
							hasMainAccount = true;
						} else {
							View itemView = factory.inflate(getLayoutId("ff_item_sub_account"), null, false);
							((TextView) itemView.findViewById(getRId("ff_txt_item_title"))).setText(model.getTitle());
							TextView ff_txt_item_sub_title = (TextView) itemView
									.findViewById(getRId("ff_txt_item_sub_title"));
							View ff_frame_item_divider = itemView.findViewById(getRId("ff_frame_item_divider"));
							// Hides the divider of the last loop index; if the main account is
							// last, the previous row keeps its divider.
							if (i == len - 1) {
								ff_frame_item_divider.setVisibility(View.INVISIBLE);
							}
							// Subtitle is the id followed by the non-empty area, level, job and
							// role in brackets, e.g. id 1001, area "5", level "30", job empty,
							// role "Mage" gives "1001 [5 30 Mage]".
							StringBuffer subTitle = new StringBuffer();
							subTitle.append(model.getId());
							subTitle.append(" [");
							if (!StringUtils.isNull(model.getArea())) {
								subTitle.append(model.getArea());
								subTitle.append(" ");
							}
							if (!StringUtils.isNull(model.getLevel())) {
								subTitle.append(model.getLevel());
								subTitle.append(" ");
							}
							if (!StringUtils.isNull(model.getJob())) {
								subTitle.append(model.getJob());
								subTitle.append(" ");
							}
							if (!StringUtils.isNull(model.getRole())) {
								subTitle.append(model.getRole());
							}
							ff_txt_item_sub_title.setText(subTitle.append("]").toString());
							itemView.setTag("" + model.getId());
							itemView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									selectSubAccount((String) v.getTag());
								}
							});
							ff_plate_sub_accounts.addView(itemView);
						}
					}
					return;
				}
			}
		} catch (Exception e) {
		}
	}

	// 初始化用户协议页面
	private void initUserAgreement(View view) {
		// User-agreement page: loads the config's agreement URL in a JavaScript-enabled WebView
		// (without the "ffsdk" bridge); the agree button returns to the previous page through
		// goBackView.
		try {
			ff_top_bar_view = (TopBarView) view.findViewById(getRId("ff_top_bar_view"));
			ff_web_show = (WebView) view.findViewById(getRId("ff_web_show"));
			ff_btn_agree_btn = (Button) view.findViewById(getRId("ff_btn_agree_btn"));
			if (ff_top_bar_view != null) {
				ff_top_bar_view.getFf_back_layout().setVisibility(View.VISIBLE);
				ff_top_bar_view.getFf_back_layout().setOnClickListener(this);
				ff_top_bar_view.getFf_topbar_txt_title().setText(getStringId("ff_string_user_agreement"));
				ff_top_bar_view.getFf_customer_view().setVisibility(View.VISIBLE);
				ff_top_bar_view.getFf_customer_view().setOnClickListener(this);
			}
			if (ff_web_show != null) {
				WebSettings settings = ff_web_show.getSettings();
				settings.setSavePassword(false);
				settings.setSaveFormData(false);
				settings.setSupportZoom(false);
				settings.setJavaScriptEnabled(true);
				settings.setCacheMode(WebSettings.LOAD_DEFAULT);
				settings.setDomStorageEnabled(true);
				ff_web_show.setWebViewClient(new MyWebViewClient());
				ff_web_show.setWebChromeClient(new MyWebChromeClient());
			}
			SdkConfigModel sdkConfig = FFSDK.getSdkConfig(act);
			if (sdkConfig != null) {
				String agreement = sdkConfig.getAgreement();
				if (!StringUtils.isNull(agreement)) {
					ff_web_show.loadUrl(agreement);
				}
			}
			if (ff_btn_agree_btn != null) {
				ff_btn_agree_btn.setOnClickListener(this);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Login history from the server, replaced in the MSG_GET_HISTORY handler; hViews holds the
	 * popup rows built for it, in the same order.
	 */
	ArrayList<HistoryModel> historys = new ArrayList<HistoryModel>(1);
	ArrayList<View> hViews = new ArrayList<View>(1);

	/**
	 * Builds the history popup: one row per entry, tagged with its model so clicks and deletes
	 * know the entry, then styles rows for the current account text. A null list leaves the window
	 * null.
	 */
	private void initHistorysWindow(ArrayList<HistoryModel> historys) {
		if (historys != null) {
			if (historysWindow != null) {
				historysWindow.dismiss();
			}
			View popView = factory.inflate(ResourceUtil.getLayoutId(act, "ff_popup_layout"), null, false);
			LinearLayout plate_pop = (LinearLayout) popView.findViewById(ResourceUtil.getId(act, "ff_plate_pop"));
			plate_pop.removeAllViews();
			hViews.clear();
			int len = historys.size();
			for (int i = 0; i < len; i++) {
				HistoryModel model = historys.get(i);
				int layoutId = getLayoutId("ff_popup_item");
				View itemView = factory.inflate(layoutId, null, false);
				itemView.setTag(model);
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HistoryModel tag = (HistoryModel) v.getTag();
						selectHistory(tag);
						if (historysWindow != null) {
							historysWindow.dismiss();
						}
					}
				});
				plate_pop.addView(itemView);
				hViews.add(itemView);
			}

			// The popup is 4 pixels wider than the anchor and later shown 2 pixels to its left, so
			// it overhangs 2 pixels on each side; before the anchor is laid out its width is 0 and
			// the popup wraps its content.
			int width = 0;
			if (ff_plate_pop_anchor != null) {
				width = ff_plate_pop_anchor.getWidth() + 4;
			}
			if (width > 0) {
				historysWindow = new PopupWindow(popView, width, LayoutParams.WRAP_CONTENT, true);
			} else {
				historysWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			}
			historysWindow.setOutsideTouchable(true);
			// A background drawable is set so outside touches dismiss the popup.
			historysWindow.setBackgroundDrawable(new BitmapDrawable());

			// Wrapped because ff_account_widget_view may be null when the page failed to wire.
			try {
				String account = ff_account_widget_view.getFf_edit_text_view().getText().toString();
				updatePopItem(hViews, account);
			} catch (Exception e) {
			}
		} else {
			historysWindow = null;
		}
	}

	ArrayList<HistoryModel> phones = new ArrayList<HistoryModel>(1);
	ArrayList<View> pViews = new ArrayList<View>(1);

	/**
	 * Same construction as initHistorysWindow for the phone-bearing entries; selecting a row fills
	 * only the phone field.
	 */
	private void initPhoneWindow(ArrayList<HistoryModel> phones) {
		if (phones != null) {
			if (phonesWindow != null) {
				phonesWindow.dismiss();
			}
			View popView = factory.inflate(ResourceUtil.getLayoutId(act, "ff_popup_layout"), null, false);
			LinearLayout plate_pop = (LinearLayout) popView.findViewById(ResourceUtil.getId(act, "ff_plate_pop"));
			plate_pop.removeAllViews();
			pViews.clear();
			int len = phones.size();
			for (int i = 0; i < len; i++) {
				HistoryModel model = phones.get(i);
				int layoutId = getLayoutId("ff_popup_item");
				View itemView = factory.inflate(layoutId, null, false);
				itemView.setTag(model);
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HistoryModel tag = (HistoryModel) v.getTag();
						selectPhone(tag);
						if (phonesWindow != null) {
							phonesWindow.dismiss();
						}
					}
				});
				plate_pop.addView(itemView);
				pViews.add(itemView);
			}

			int width = 0;
			if (ff_plate_pop_anchor != null) {
				width = ff_plate_pop_anchor.getWidth() + 4;
			}
			if (width > 0) {
				phonesWindow = new PopupWindow(popView, width, LayoutParams.WRAP_CONTENT, true);
			} else {
				phonesWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			}
			phonesWindow.setOutsideTouchable(true);
			phonesWindow.setBackgroundDrawable(new BitmapDrawable());

			String account = ff_account_widget_view.getFf_edit_text_view().getText().toString();
			updatePopItem(pViews, account);
		} else {
			phonesWindow = null;
		}
	}

	PopupWindow historysWindow = null;
	PopupWindow phonesWindow = null;

	/**
	 * Builds the popup lazily, then toggles it; rows are restyled each time before showing so the
	 * check mark follows the account currently typed.
	 */
	final void troggleHistorysPop() {
		if (historysWindow == null) {
			initHistorysWindow(historys);
		}
		if (historysWindow != null && ff_plate_pop_anchor != null) {
			if (historysWindow.isShowing()) {
				historysWindow.dismiss();
			} else {
				String account = ff_account_widget_view.getFf_edit_text_view().getText().toString();
				updatePopItem(hViews, account);
				historysWindow.showAsDropDown(ff_plate_pop_anchor, -2, 0);
			}
		}

	}

	/**
	 * Phone counterpart of troggleHistorysPop, using phonesWindow and pViews.
	 */
	final void trogglePhonesPop() {
		if (phonesWindow == null) {
			initPhoneWindow(phones);
		}
		if (phonesWindow != null && ff_plate_pop_anchor != null) {
			if (phonesWindow.isShowing()) {
				phonesWindow.dismiss();
			} else {
				String account = ff_account_widget_view.getFf_edit_text_view().getText().toString();
				updatePopItem(pViews, account);
				phonesWindow.showAsDropDown(ff_plate_pop_anchor, -2, 0);
			}
		}

	}

	/**
	 * Restyles each cached row from its tagged model: account text, game name, divider, phone
	 * marker and selection mark, and binds the delete icon. Rows must carry a HistoryModel tag, as
	 * set in the init*Window methods.
	 */
	private void updatePopItem(ArrayList<View> views, String account) {
		if (views != null && views.size() > 0) {
			int len = views.size();
			for (int i = 0; i < len; i++) {
				View itemView = views.get(i);
				HistoryModel model = (HistoryModel) itemView.getTag();
				ImageView ff_img_item_tag = (ImageView) itemView.findViewById(getRId("ff_img_item_tag"));
				TextView ff_txt_item_account = (TextView) itemView.findViewById(getRId("ff_txt_item_account"));
				ImageView ff_img_item_ptag = (ImageView) itemView.findViewById(getRId("ff_img_item_ptag"));
				TextView ff_txt_item_game = (TextView) itemView.findViewById(getRId("ff_txt_item_game"));
				FrameLayout ff_frame_item_divider = (FrameLayout) itemView.findViewById(getRId("ff_frame_item_divider"));
				ff_txt_item_account.setText(model.getShowAcount());
				if (StringUtils.isNull(model.getArea())) {
					ff_txt_item_game.setText(model.getGname());
				} else {
					// With an area the game label reads name plus the area in parentheses, e.g.
					// gname "Alpha" and area "3" give "Alpha(3区)".
					ff_txt_item_game.setText(model.getGname() + "(" + model.getArea() + "区)");
				}
				// Only the last row hides its divider, e.g. of 3 rows, indices 0 and 1 show it and
				// index 2 does not.
				if (i < len - 1) {
					ff_frame_item_divider.setVisibility(View.VISIBLE);
				} else {
					ff_frame_item_divider.setVisibility(View.INVISIBLE);
				}

				// Phone marker is on only when phone_flag is exactly "1".
				if ("1".equals(model.getPhone_flag())) {
					ff_img_item_ptag.setImageResource(getDrawableId("ff_icon_ptag_c"));
				} else {
					ff_img_item_ptag.setImageResource(getDrawableId("ff_icon_ptag_n"));
				}

				// Marks the row whose display account equals the typed text; an empty field marks
				// none.
				if (!StringUtils.isNull(account) && account.equals(model.getShowAcount())) {
					ff_img_item_tag.setImageResource(getDrawableId("ff_icon_tag_c"));
				} else {
					ff_img_item_tag.setImageResource(getDrawableId("ff_icon_tag_n"));
				}
				// del
				ImageView ff_img_item_close = (ImageView) itemView.findViewById(getRId("ff_img_item_close"));
				ff_img_item_close.setTag(model);
				ff_img_item_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HistoryModel tag = (HistoryModel) v.getTag();
						deletePopItem(tag);
					}
				});
			}
		}
	}

	/**
	 * 关闭
	 */
	public void doClose() {
		// Resets the static gate first so a later show() is allowed.
		hasShowDialog = false;
		dismiss();
	}

	// 点击试玩
	protected void doTryEnter() {
		// Requests a trial account; on success the bound account goes through MSG_LOGIN_ACCOUNT,
		// the same path as a normal login. Other server codes only show the message.
		if (!processingFlag) {
			processingFlag = true;

			FFRequestCallback callback = new FFRequestCallback() {
				@Override
				public void onReqStart(Object... params) {
				}

				@Override
				public void onReqSuccess(int code, String message, Map<String, String> data) {
					processingFlag = false;
					if (code == 0) {
						if (data != null) {
							String content = data.get("user__login");
							FFAccountModel accountModel = JsonUtils.bindData(content, FFAccountModel.class);
							if (accountModel != null) {
								mAccount = accountModel;
								sendMessage(MSG_LOGIN_ACCOUNT);
							}
						}
					} else {
						doToastAndCallback(code, message, data);
					}
				}

				@Override
				public void onReqFailure(int code, String message, Map<String, String> data) {
					processingFlag = false;
				}
			};

			sendMessage(0);
			FFSDK.ff_tryplay(getContext(), callback);
		}
	}

	// 一键注册
	protected void doCreateAccount() {
		// One-click registration: on success mAccount holds the generated credentials and
		// MSG_CREATE_ACCOUNT shows the result page that displays them.
		if (!processingFlag) {
			processingFlag = true;

			FFRequestCallback callback = new FFRequestCallback() {
				@Override
				public void onReqStart(Object... params) {
				}

				@Override
				public void onReqSuccess(int code, String message, Map<String, String> data) {
					processingFlag = false;
					if (code == 0) {
						if (data != null) {
							String content = data.get("user__login");
							FFAccountModel accountModel = JsonUtils.bindData(content, FFAccountModel.class);
							if (accountModel != null) {
								mAccount = accountModel;
								sendMessage(MSG_CREATE_ACCOUNT);
							}
						}
					} else {
						doToastAndCallback(code, message, data);
					}
				}

				@Override
				public void onReqFailure(int code, String message, Map<String, String> data) {
					processingFlag = false;
				}
			};
			sendMessage(0);
			FFSDK.ff_create_account(getContext(), callback);
		}
	}

	// 输入完成后点击进入
	protected void doEnter() {
		// Validates both fields, then logs in. While a request runs a second tap is ignored,
		// although the empty-field toasts still appear.
		String account = ff_account_widget_view.getFf_edit_text_view().getText().toString();
		if (StringUtils.isNull(account)) {
			ToastUtil.showToast(act, getStringId("ff_string_ps_input_account"));
			return;
		}
		String ps = ff_ps_widget_view.getFf_edit_text_view().getText().toString();

		if (StringUtils.isNull(ps)) {
			ToastUtil.showToast(act, getStringId("ff_string_ps_input_pw"));
		} else {
			if (!processingFlag) {
				processingFlag = true;
				FFRequestCallback callback = new FFRequestCallback() {
					@Override
					public void onReqStart(Object... params) {
					}

					@Override
					public void onReqSuccess(int code, String message, Map<String, String> data) {
						processingFlag = false;
						if (code == 0) {
							if (data != null) {
								String content = data.get("user__login");
								FFAccountModel accountModel = JsonUtils.bindData(content, FFAccountModel.class);
								if (accountModel != null) {
									mAccount = accountModel;
									sendMessage(MSG_LOGIN_ACCOUNT);
								}
							}
						} else {
							doToastAndCallback(code, message, data);
						}
					}

					@Override
					public void onReqFailure(int code, String message, Map<String, String> data) {
						processingFlag = false;
					}
				};
				sendMessage(0);
				// When the fields still hold exactly the history selection (account equals
				// lastAccount, password equals showPwMd5), the stored hash is sent with an empty
				// plain password; otherwise the typed password goes as plain text and lastAccount
				// takes the typed account.
				if (!StringUtils.isNull(showPwMd5) && account.equals(lastAccount) && ps.equals(showPwMd5)) {
					FFSDK.ff_login(getContext(), lastAccount, "", showPwMd5, callback);
				} else {
					lastAccount = account;
					FFSDK.ff_login(getContext(), account, ps + "", "", callback);
				}
			}
		}
	}

	/**
	 * Posted through the handler so the bind request starts on the handler's thread; also
	 * reachable from outside the dialog.
	 */
	public void selectSubAccount(String subAccountId) {
		sendMessage(MSG_SELECT_SUB, subAccountId);
	}

	/**
	 * Binds the chosen sub-account; on success its id is stored in mAccount before
	 * MSG_LOGIN_SUCCESS, so the login callback reports that sub-account as userid.
	 */
	protected void doSelectSubAccount(final String subAccountId) {
		if (!processingFlag) {
			processingFlag = true;
			FFRequestCallback callback = new FFRequestCallback() {
				@Override
				public void onReqStart(Object... params) {
				}

				@Override
				public void onReqSuccess(int code, String message, Map<String, String> data) {
					processingFlag = false;
					if (code == 0) {
						if (mAccount != null) {
							mAccount.setUser_game_id(subAccountId);
						}
						sendMessage(MSG_LOGIN_SUCCESS);
					} else {
						doToastAndCallback(code, message, data);
					}
				}

				@Override
				public void onReqFailure(int code, String message, Map<String, String> data) {
					processingFlag = false;
				}
			};
			sendMessage(0);
			FFSDK.ff_bind(getContext(), subAccountId, callback);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// While the dialog is active every page message is handled; once it is closed only
		// MSG_PLAYER_NOTICE is, which is how the notice posted after loginSuccess still runs.
		if (hasShowDialog) {
			switch (msg.what) {
			// Decides what a freshly logged-in account needs: a preset user_game_id finishes at
			// once; otherwise the user_game_info list decides. Exactly one entry is selected
			// automatically, several open the selection page, none shows an error toast and leaves
			// the current page.
			case MSG_LOGIN_ACCOUNT:
				if (mAccount != null) {

					if (!StringUtils.isNull(mAccount.getUser_game_id())) {
						sendMessage(MSG_LOGIN_SUCCESS);
					} else {

						ArrayList<FFSubAccountModel> subModels = (ArrayList<FFSubAccountModel>) JsonUtils
								.bindDataList(mAccount.getUser_game_info(), FFSubAccountModel.class);

						if (subModels != null && subModels.size() == 1) {
							FFSubAccountModel subAccountModel = subModels.get(0);
							mAccount.setUser_game_id(subAccountModel.getId());
							sendMessage(MSG_LOGIN_SUCCESS);
						} else if (subModels != null && subModels.size() > 1) {
							View layout = factory.inflate(ResourceUtil.getLayoutId(act, "ff_login_select_subaccount"),
									null);
							goContentView(layout, true, VIEW_TAG_SUB_ACCOUNT);
						} else {
							ToastUtil.showToast(act, getStringId("ff_string_request_error"));// 数据错误
						}
					}
				}
				break;
			// One countdown tick: each message lowers getCodeTime by one and, while above 0, shows
			// the seconds, keeps the button unclickable and reschedules itself a second later.
			// E.g. from 60 the first tick shows 59; the tick that reaches 0 restores the clickable
			// "get code" label.
			case MSG_UPDATE_GETCODE:
				getCodeTime--;
				if (getCodeTime > 0) {
					if (ff_msg_widget_view != null) {
						ff_msg_widget_view.getFf_right_text_view().setClickable(false);
						String getcode = "    " + getCodeTime + "    ";
						ff_msg_widget_view.getFf_right_text_view().setText(getcode);
					}
					sendMessageDelayed(MSG_UPDATE_GETCODE, 1000);
				} else {
					getCodeTime = 0;
					if (ff_msg_widget_view != null) {
						ff_msg_widget_view.getFf_right_text_view().setClickable(true);
						ff_msg_widget_view.getFf_right_text_view()
								.setText(ResourceUtil.getStringId(act, "ff_string_get_code"));
					}
				}

				break;
			case MSG_LOGIN_SUCCESS:
				// Before finishing, a suspend JSON in the config with judge "1" triggers
				// QTMIViewManager.initMI; any parse error is swallowed so login still completes.
				try {
					if (act != null) {
						SdkConfigModel sdkConfig = FFSDK.getSdkConfig(act);
						if (sdkConfig != null) {
							String suspend = sdkConfig.getSuspend();
							String judge = JsonUtils.getValue(suspend, "judge");
							if (!TextUtils.isEmpty(judge) && "1".equals(judge)) {
								QTMIViewManager.initMI(act);
							}
						}
					}
				} catch (Exception e) {
				}
				// loginSuccess runs while hasShowDialog is still true; the gate is cleared only
				// afterwards, then the dialog is dismissed.
				loginSuccess();
				hasShowDialog = false;
				dismiss();
				break;
			// Fires one second after the auto-login page appears; with no stored account it goes
			// straight to the failure path.
			case MSG_AUTO_LOGIN:
				if (mAccount != null) {
					if (!autoLoginOut) {
						doAutoLogin(mAccount.getAutokey(), mAccount.getUser_game_id());
					}
				} else {
					sendMessage(MSG_AUTO_LOGIN_FAILURE);
				}
				break;
			// Clears the in-memory token, the stored account and the shared account file, so the
			// next open does not auto-login again, then loads the history to show the account
			// page.
			case MSG_AUTO_LOGIN_FAILURE:
				Config.TOKEN = "";
				FFSDK.setAccount(act, null);
				FileUtil.writerFile(Config.FILE_SHARE_ACCOUNT.getAbsolutePath(), "");
				doCheck();
				break;
			// Fills the code field from an SMS or setCode; on the phone-login page it also submits
			// the login at once.
			case MSG_SET_CODE:
				if (msg.obj != null) {
					String code = (String) msg.obj;
					if (ff_msg_widget_view != null) {
						ff_msg_widget_view.getFf_edit_text_view().setText(code);
						if (VIEW_TAG_INPUT_PHONE.equals(currentViewTag)) {
							doEnterPhone();
						}
					}
				}
				break;
			case MSG_DEL_ITEM_SUCCESS:
				String digital = (String) msg.obj;
				delItemView(digital);
				break;
			case MSG_GET_HISTORY_FAILURE:
			case MSG_GET_HISTORY_SUCCESS: {
				String result = (String) msg.obj;
				// A result shorter than two characters is treated as no history and the account
				// page opens with the current fields. A longer one replaces historys and
				// preselects its first entry, e.g. "[]" parses to an empty list and changes
				// neither lastAccount nor showPwMd5.
				if (!StringUtils.isNull(result) && result.length() >= 2) {
					historys = (ArrayList<HistoryModel>) JsonUtils.bindDataList(result, HistoryModel.class);
					if (historys != null) {
						if (historys.size() > 0) {
							lastAccount = historys.get(0).getShowAcount();
							showPwMd5 = historys.get(0).getPasswdmd5();
						}
						// Rebuilds phones as the subset of history entries with a non-empty phone,
						// keeping their order.
						if (historys.size() > 0) {
							if (phones == null) {
								phones = new ArrayList<HistoryModel>(1);
							}
							if (phones != null) {
								phones.clear();
							}
							int len = historys.size();
							for (int i = 0; i < len; i++) {
								if (!StringUtils.isNull(historys.get(i).getPhone())) {
									phones.add(historys.get(i));
								}
							}
						}
					}

					View layout = factory.inflate(ResourceUtil.getLayoutId(act, "ff_login_input_account"), null);
					goContentView(layout, true, VIEW_TAG_INPUT_ACCOUNT);
				} else {
					View layout = factory.inflate(ResourceUtil.getLayoutId(act, "ff_login_input_account"), null);
					goContentView(layout, true, VIEW_TAG_INPUT_ACCOUNT);
				}

			}
				break;
			// Trial-play and one-click-register results share one layout; only the tag differs,
			// and only the register tag has wiring in init.
			case MSG_TRY_SUCCESS:
				View layout = factory.inflate(ResourceUtil.getLayoutId(act, "ff_login_input_result"), null);
				goContentView(layout, true, VIEW_TAG_RESULT);
				break;
			case MSG_SELECT_SUB:
				if (msg.obj != null) {
					doSelectSubAccount((String) msg.obj);
				}
				break;
			case MSG_CREATE_ACCOUNT:
				View createaccounView = factory.inflate(ResourceUtil.getLayoutId(act, "ff_login_input_result"), null);
				goContentView(createaccounView, true, VIEW_TAG_REGISTER_RESULT);
				break;
			case MSG_USER_AREEMENT:
				View viewLayout = factory.inflate(ResourceUtil.getLayoutId(act, "ff_dialog_user_agreement"), null);
				goContentView(viewLayout, true, VIEW_TAG_USER_AGREEMENT);
				break;
			case MSG_CUSTOMER_SERVICE_CENTER:
				View vCustomerCen = factory.inflate(ResourceUtil.getLayoutId(act, "ff_dialog_customer_service_center"),
						null);
				goContentView(vCustomerCen, true, VIEW_TAG_CUSTOMER_CENTER);
				break;
			// 手机号码登录页面点各按钮的请求
			case MSG_PHONE_REGISTER:
				View phoneRegisterView = factory.inflate(ResourceUtil.getLayoutId(act, "ff_login_register_phone"),
						null);
				goContentView(phoneRegisterView, true, VIEW_TAG_REGISTER_PHONE);
				break;
			case MSG_PASSWORD_BACK:
				View retrievePassword = factory.inflate(ResourceUtil.getLayoutId(act, "ff_login_retrieve_password"),
						null);
				goContentView(retrievePassword, true, VIEW_TAG_LOAT_PASSWORD);
				break;
			case MSG_RESET_PASSWORD:
				View resetPassword = factory.inflate(ResourceUtil.getLayoutId(act, "ff_login_reset_password"), null);
				goContentView(resetPassword, true, VIEW_TAG_RESET_PASSWORD);
				break;
			case MSG_CLIP_ACCONT_LOGIN:
				View vlayout = factory.inflate(ResourceUtil.getLayoutId(act, "ff_login_input_account"), null);
				goContentView(vlayout, true, VIEW_TAG_CLIP_INPUT_ACCOUNT);
				break;
			default:
				break;
			}
		} else {
			switch (msg.what) {
			case MSG_PLAYER_NOTICE:
				boolean canRequest = mAccount != null && !StringUtils.isNull(mAccount.getJudge())
						&& "1".equals(mAccount.getJudge());
				if (canRequest) {
					FFSDK.ff_showNoticeDialog(act, mAccount, null);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Called from the customer-service page through the "ffsdk" bridge; builds a chat URI from the
	 * given number and starts a view intent. A missing handler app throws, which is caught and
	 * logged.
	 */
	@JavascriptInterface
	public void ff_openQQ(String qq) {
		try {
			String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
			act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also called from the page: appends the key to a fixed URI and starts it in a new task;
	 * failures are ignored.
	 */
	@JavascriptInterface
	public void ff_openQQGroup(String key) {
		try {
			Intent intent = new Intent();
			intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
					+ key));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			act.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Resource lookups by name against the activity; concatenating with "" turns a null name into
	 * the literal "null" instead of passing null.
	 */
	protected int getColorId(String resource) {
		return ResourceUtil.getColorId(act, resource + "");
	}

	protected int getDrawableId(String resource) {
		return ResourceUtil.getDrawableId(act, resource + "");
	}

	protected int getLayoutId(String resource) {
		return ResourceUtil.getLayoutId(act, resource + "");
	}

	protected int getRId(String resource) {
		return ResourceUtil.getId(act, resource + "");
	}

	protected int getStringId(String resource) {
		return ResourceUtil.getStringId(act, resource + "");
	}

	protected int getStyleId(String resource) {
		return ResourceUtil.getStyleId(act, resource + "");
	}

	/**
	 * 返回上一页
	 * 
	 * @return
	 */
	public boolean goBackView() {
		// Pops the current page (when it is the top of the stack) and redisplays the one below
		// with canBack false so it is not pushed twice; an empty stack, an empty list or the
		// sub-account page closes the dialog. E.g. stack [INPUT_ACCOUNT, INPUT_PHONE] on the phone
		// page shows the account page; a second back closes. Returns true only when the stack was
		// used.
		boolean result = false;
		if (backLayouts != null && backLayouts.size() >= 1 && backViewTags != null && backViewTags.size() >= 1
				&& !VIEW_TAG_SUB_ACCOUNT.equals(currentViewTag)) {
			int last = backLayouts.size() - 1;
			if (currentViewTag.equals(backViewTags.get(last))) {
				backViewTags.remove(last);
				backLayouts.remove(last);
				last--;
			}
			if (last < 0) {// 默认的第一个页面
				doClose();
			} else {
				View backLayout = backLayouts.get(last);
				String backTags = backViewTags.get(last);
				goContentView(backLayout, false, backTags);
			}
			result = true;
		} else {
			doClose();
		}
		return result;
	}

	/**
	 * Every page change goes through here: the view becomes the dialog content, sizes are
	 * reapplied, back-stack entries are added only for canBack with a view and a tag, and init
	 * wires the page after currentViewTag is set.
	 */
	public void goContentView(View view, boolean canBack, String viewTag) {
		super.setContentView(view);
		this.initWH(act);
		if (canBack && view != null && !StringUtils.isNull(viewTag)) {
			backLayouts.add(view);
			backViewTags.add(viewTag);
		}
		this.currentViewTag = viewTag;
		init(view);
	}

	/**
	 * Chooses the first page each time the dialog is attached: clipboard credentials win, then
	 * auto-login with a saved autokey and user_game_id, otherwise the history fetch leading to the
	 * account page. It also reloads lastAccount from preferences and clears any selected hash.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAccount = FFSDK.getAccount(act);

		autoLoginOut = false;
		lastAccount = SPUtil.getSP(act, "KEY_USER_LAST_ACCOUNT", "");
		showPwMd5 = "";

		// Expects FFSDK.getAccount to return a non-null model.
		String autokey = mAccount.getAutokey();
		String user_game_id = mAccount.getUser_game_id();

		autoLoginFlag = SPUtil.getSP(act, "KEY_IS_AUTO_LOGIN", true);
		// With auto-login on but no saved key, the account written to the shared file by
		// loginSuccess is used instead, if the file has content.
		if (autoLoginFlag && StringUtils.isNull(autokey) && StringUtils.isNull(user_game_id)) {
			String accountJsonFile = FileUtil.readFile(Config.FILE_SHARE_ACCOUNT.getAbsolutePath());
			if (!StringUtils.isNull(accountJsonFile)) {
				mAccount = JsonUtils.bindData(accountJsonFile, FFAccountModel.class);
			}
		}
		autokey = mAccount.getAutokey();
		user_game_id = mAccount.getUser_game_id();
		// 剪切板判断显示
		boolean hasPaste = pasteClipData();
		if (hasPaste) {
			return;
		}
		if (autoLoginFlag && !StringUtils.isNull(autokey)
				&& !StringUtils.isNull(user_game_id)) {

			View layout = factory.inflate(ResourceUtil.getLayoutId(act, "ff_login_auto_login"), null);
			goContentView(layout, true, VIEW_TAG_AUTO_LOGIN);
		} else {
			doCheck();
		}
	}

	/**
	 * Routes clicks by view id; ids are looked up by resource name on each click, so the order of
	 * the checks matters only when two names resolve to the same id.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == getRId("ff_plate_logout_btn")) {

			// Logout on the auto-login page: blocks the pending auto-login, clears the token and
			// goes through the failure path, which wipes the saved account and shows the account
			// page.
			autoLoginOut = true;
			Config.TOKEN = "";
			sendMessage(MSG_AUTO_LOGIN_FAILURE);
		} else if (id == getRId("ff_img_login_pop")) {
			troggleHistorysPop();
		} else if (id == getRId("ff_img_login_pop_phone")) {
			trogglePhonesPop();
		} else if (id == getRId("ff_btn_login_lost_pw")) {
			Intent intent = new Intent(act, FFWebActivity.class);
			intent.putExtra("url", lostUrl);
			act.startActivity(intent);
		} else if (id == getRId("ff_text_agreement")) {
			Intent intent = new Intent(act, FFWebActivity.class);
			intent.putExtra("url", agreementUrl);
			act.startActivity(intent);
		} else if (id == getRId("ff_btn_enter")) {
			doEnter();
		} else if (id == getRId("ff_btn_fast_enter")) {
			doCreateAccount();
		} else if (id == getRId("ff_btn_fast_enter_success")) {
			sendMessage(MSG_LOGIN_ACCOUNT);
		} else if (id == getRId("ff_plate_phone_enter")) {
			View layout = factory.inflate(ResourceUtil.getLayoutId(act, "ff_login_input_phone"), null);
			goContentView(layout, true, VIEW_TAG_INPUT_PHONE);
		} else if ((id == getRId("ff_back_layout")) || (id == getRId("ff_btn_agree_btn"))) {
			goBackView();
		} else if (id == getRId("ff_btn_enter_phone")) {
			doEnterPhone();
		} else if (id == getRId("ff_tbtn_show_pw")) {
			// 不处理
		} else if (id == getRId("ff_btn_register")) {
			doRegister();
		} else if (id == getRId("ff_btn_enter_click_register")) {
			doRegister();
		} else if (id == getRId("ff_plate_phone_click_register")) {
			sendMessage(MSG_PHONE_REGISTER);
		} else if (id == getRId("ff_plate_fast_retrieve_ps")) {
			sendMessage(MSG_PASSWORD_BACK);
		} else if (id == getRId("ff_btn_enter_register_phone")) {
			doPhoneRegister();
		} else if (id == getRId("ff_btn_enter_retrieve_ps")) {
			doRetrieveNext();
		} else if (id == getRId("ff_btn_enter_reset_save")) {
			doResetPsSave();
		} else if (id == getRId("ff_plate_fast_protocol")) {
			sendMessage(MSG_USER_AREEMENT);
		} else if (id == getRId("ff_customer_view")) {
			sendMessage(MSG_CUSTOMER_SERVICE_CENTER);
		}
	}

	/**
	 * Resets the back stack, registers the SMS broadcast receiver and the SMS content observer
	 * once (tracked by mReceiverTag, undone in onStop), and reads the lost-password and agreement
	 * URLs from the config's conf1 JSON.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backLayouts = new ArrayList<View>();
		backViewTags = new ArrayList<String>();

		Activity activity = getOwnerActivity();
		if (activity != null && !mReceiverTag) {
			try {
				mReceiverTag = true;
				IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
				// Maximum priority lets this receiver see SMS_RECEIVED before lower-priority
				// receivers for the same ordered broadcast.
				filter.setPriority(Integer.MAX_VALUE);
				activity.registerReceiver(mHandleSMSReceiver, filter);

				activity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
						mSmsContentObserver);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (FFSDK.getSdkConfig(activity) != null) {
			String value = FFSDK.getSdkConfig(activity).getConf1();
			if (!StringUtils.isNull(value)) {
				lostUrl = JsonUtils.getValue(value, "l_url");
				agreementUrl = JsonUtils.getValue(value, "a_url");
			}
		}
	}

	/**
	 * Back always goes to the previous page or closes the dialog and is reported as handled; other
	 * keys use the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackView();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Undoes the registrations made in onCreate; mReceiverTag ensures only a registered receiver
	 * is removed.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Activity activity = getOwnerActivity();
		if (activity != null && mReceiverTag) {
			try {
				mReceiverTag = false;
				if (mHandleSMSReceiver != null) {
					activity.unregisterReceiver(mHandleSMSReceiver);
				}
				if (mSmsContentObserver != null) {
					activity.getContentResolver().unregisterContentObserver(mSmsContentObserver);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Empty codes are ignored; the rest are posted to the handler so the text field is touched on
	 * the handler's thread even when called from a receiver.
	 */
	public void setCode(String code) {
		if (!StringUtils.isNull(code)) {
			sendMessage(MSG_SET_CODE, code);
		}
	}

	/**
	 * Lets outside code clear or set the in-flight flag that guards every request in this dialog.
	 */
	public void setProcessingFlag(boolean flag) {
		this.processingFlag = flag;
	}

	/**
	 * The static flag makes a second dialog dismiss itself instead of appearing while one is
	 * already showing.
	 */
	@Override
	public void show() {
		LogDebugger.println(TAG + " hasShowDialog=" + hasShowDialog);
		if (!hasShowDialog) {
			hasShowDialog = true;
			super.show();
		} else {
			dismiss();
		}
	}

	/**
	 * Reads the first clipboard item in the form account#PWD#password#CHA#channel. E.g.
	 * "abc#PWD#123#CHA#x9" sets lastAccount "abc", clipPw "123" and saves "x9" under CHANNEL_KEY;
	 * "#PWD#" and "#CHA#" are 5 characters, hence the +5 offsets. Returns true only when both
	 * markers were found and the clip-login page was posted; any exception, including an item with
	 * no text, gives false.
	 */
	public boolean pasteClipData() {
		try {
			ClipboardManager cmb = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
			if (null != cmb) {
				ClipData clipData = cmb.getPrimaryClip();
				if (null != clipData) {
					ClipData.Item item = clipData.getItemAt(0);
					if (null != item) {
						// 格式: 账号#PWD#密码#CHA#渠道
						String clipContent = item.getText().toString();
						if (StringUtils.isNull(clipContent)) {
							return false;
						}
						// Both markers are required; text with only one is left on the clipboard
						// and ignored.
						if (clipContent.indexOf("#PWD#") != -1) {
							if (clipContent.indexOf("#CHA#") != -1) {
								lastAccount = clipContent.substring(0, clipContent.indexOf("#PWD#"));
								clipPw = clipContent.substring(clipContent.indexOf("#PWD#") + 5,
										clipContent.indexOf("#CHA#"));
								String pastChannel = clipContent.substring(clipContent.indexOf("#CHA#") + 5,
										clipContent.length());
								if (!TextUtils.isEmpty(pastChannel)) {
									SPUtil.setSP(act, "CHANNEL_KEY", pastChannel);
								}
								// The clipboard is cleared after use so the same credentials are
								// not applied on the next open.
								cmb.setPrimaryClip(ClipData.newPlainText(null, ""));// 只用一次
								sendMessage(MSG_CLIP_ACCONT_LOGIN);
								return true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LogDebugger.debug("", e.getMessage());
		}
		return false;
	}

	// 找回密码下一步
	protected void doRetrieveNext() {
		// Verifies phone and code with the server; on success the phone is kept in retrievePhone
		// because the reset request needs it, and the reset page opens only when the response has
		// data.
		try {

			String phone = ff_account_widget_view.getFf_edit_text_view().getText().toString();
			if (StringUtils.isNull(phone)) {
				ToastUtil.showToast(act, getStringId("ff_string_hint_phone"));
				return;
			}
			String code = ff_msg_widget_view.getFf_edit_text_view().getText().toString();
			if (StringUtils.isNull(code)) {
				ToastUtil.showToast(act, getStringId("ff_string_ps_input_code"));
				return;
			}
			if (!processingFlag) {
				processingFlag = true;

				FFRequestCallback callback = new FFRequestCallback() {
					@Override
					public void onReqStart(Object... params) {
					}

					@Override
					public void onReqSuccess(int code, String message, Map<String, String> data) {
						processingFlag = false;
						if (code == 0) {
							retrievePhone = phone;
							if (data != null) {
								sendMessage(MSG_RESET_PASSWORD, data);
							}
						} else {
							doToastAndCallback(code, message, data);
						}
					}

					@Override
					public void onReqFailure(int code, String message, Map<String, String> data) {
						processingFlag = false;
					}
				};
				sendMessage(0);
				FFSDK.ff_retrievePassword(getContext(), phone, code, callback);
			}
		} catch (Exception e) {
		}
	}

	// 重置密码保存
	protected void doResetPsSave() {
		// Sends the new password and its confirmation for the phone verified in doRetrieveNext;
		// equality is left to the server. On success the message is shown and back returns to the
		// retrieve page.
		try {

			String newPassword = ff_account_widget_view.getFf_edit_text_view().getText().toString();
			if (StringUtils.isNull(newPassword)) {
				ToastUtil.showToast(act, getStringId("ff_string_input_new_ps"));
				return;
			}
			String confirmPassword = ff_ps_widget_view.getFf_edit_text_view().getText().toString();
			if (StringUtils.isNull(confirmPassword)) {
				ToastUtil.showToast(act, getStringId("ff_string_input_new_ps"));
				return;
			}
			if (!processingFlag) {
				processingFlag = true;

				FFRequestCallback callback = new FFRequestCallback() {
					@Override
					public void onReqStart(Object... params) {
					}

					@Override
					public void onReqSuccess(int code, String message, Map<String, String> data) {
						processingFlag = false;
						if (code == 0) {
							doToastAndCallback(code, message, data);
							goBackView();
						} else {
							doToastAndCallback(code, message, data);
						}
					}

					@Override
					public void onReqFailure(int code, String message, Map<String, String> data) {
						processingFlag = false;
					}
				};
				sendMessage(0);
				FFSDK.ff_resetSavePassword(getContext(), retrievePhone, newPassword, confirmPassword, callback);
			}
		} catch (Exception e) {
		}
	}

	// 手机号码注册
	protected void doPhoneRegister() {
		// Registers with phone, SMS code and password, all required; the phone becomes lastAccount
		// and a successful registration continues through MSG_LOGIN_ACCOUNT like a login.
		try {

			String account = ff_account_widget_view.getFf_edit_text_view().getText().toString();
			if (StringUtils.isNull(account)) {
				ToastUtil.showToast(act, getStringId("ff_string_ps_input_account"));
				return;
			}
			String code = ff_msg_widget_view.getFf_edit_text_view().getText().toString();
			if (StringUtils.isNull(code)) {
				ToastUtil.showToast(act, getStringId("ff_string_ps_input_code"));
				return;
			}
			String ps = ff_ps_widget_view.getFf_edit_text_view().getText().toString();
			if (StringUtils.isNull(ps)) {
				ToastUtil.showToast(act, getStringId("ff_string_ps_input_pw"));
				return;
			}
			if (!processingFlag) {
				processingFlag = true;

				FFRequestCallback callback = new FFRequestCallback() {
					@Override
					public void onReqStart(Object... params) {
					}

					@Override
					public void onReqSuccess(int code, String message, Map<String, String> data) {
						processingFlag = false;
						if (code == 0) {
							if (data != null) {
								String content = data.get("user__login");
								FFAccountModel accountModel = JsonUtils.bindData(content, FFAccountModel.class);
								if (accountModel != null) {
									mAccount = accountModel;
									sendMessage(MSG_LOGIN_ACCOUNT);
								}
							}
						} else {
							doToastAndCallback(code, message, data);
						}
					}

					@Override
					public void onReqFailure(int code, String message, Map<String, String> data) {
						processingFlag = false;
					}
				};
				sendMessage(0);
				lastAccount = account;
				FFSDK.ff_phoneRegister(getContext(), account, ps + "", code, callback);
			}
		} catch (Exception e) {
		}
	}

	// 注册
	protected void doRegister() {

		// Registers with the account and password fields; used by the one-click result page and a
		// register button. Success continues through MSG_LOGIN_ACCOUNT.
		String account = ff_account_widget_view.getFf_edit_text_view().getText().toString();
		if (StringUtils.isNull(account)) {
			ToastUtil.showToast(act, getStringId("ff_string_ps_input_account"));
			return;
		}
		String ps = ff_ps_widget_view.getFf_edit_text_view().getText().toString();
		if (StringUtils.isNull(ps)) {
			ToastUtil.showToast(act, getStringId("ff_string_ps_input_pw"));
		} else {
			if (!processingFlag) {
				processingFlag = true;

				FFRequestCallback callback = new FFRequestCallback() {
					@Override
					public void onReqStart(Object... params) {
					}

					@Override
					public void onReqSuccess(int code, String message, Map<String, String> data) {
						processingFlag = false;
						if (code == 0) {
							if (data != null) {
								String content = data.get("user__login");
								FFAccountModel accountModel = JsonUtils.bindData(content, FFAccountModel.class);
								if (accountModel != null) {
									mAccount = accountModel;
									sendMessage(MSG_LOGIN_ACCOUNT);
								}
							}
						} else {
							doToastAndCallback(code, message, data);
						}
					}

					@Override
					public void onReqFailure(int code, String message, Map<String, String> data) {
						processingFlag = false;
					}
				};
				sendMessage(0);
				lastAccount = account;
				FFSDK.ff_register(getContext(), account, ps + "", callback);
			}
		}
	}

	// 验证码登陆
	protected void doEnterPhone() {
		// Phone-code login. The in-flight flag is set before validation and cleared again on each
		// rejection, so a failed check does not block the next attempt.
		if (!processingFlag && ff_account_widget_view != null) {
			processingFlag = true;
			String phone = ff_account_widget_view.getFf_edit_text_view().getText().toString();
			// Only an exact length of 11 characters is accepted; content is not otherwise checked.
			if (StringUtils.isNull(phone) || phone.length() != 11) {
				ToastUtil.showToast(act, getStringId("ff_string_ps_input_phone"));
				processingFlag = false;
				return;
			}
			String code = ff_msg_widget_view.getFf_edit_text_view().getText().toString();
			if (StringUtils.isNull(code)) {
				ToastUtil.showToast(act, getStringId("ff_string_ps_input_code"));
				processingFlag = false;
				return;
			}
			FFRequestCallback callback = new FFRequestCallback() {
				@Override
				public void onReqStart(Object... params) {
				}

				@Override
				public void onReqSuccess(int code, String message, Map<String, String> data) {
					processingFlag = false;
					if (code == 0) {
						if (data != null) {
							String content = data.get("user__login");
							FFAccountModel accountModel = JsonUtils.bindData(content, FFAccountModel.class);
							if (accountModel != null) {
								mAccount = accountModel;
								sendMessage(MSG_LOGIN_ACCOUNT);
							}
						}
					} else {
						doToastAndCallback(code, message, data);
					}
				}

				@Override
				public void onReqFailure(int code, String message, Map<String, String> data) {
					processingFlag = false;
				}
			};
			sendMessage(0);
			lastAccount = phone;
			FFSDK.ff_loginCode(getContext(), callback, phone, code);
		}
	}

	// 发送短信
	protected void doSendSMS(String type) {
		// While a countdown runs, pressing again only restarts the tick chain: pending ticks are
		// removed and one is run now, so no second SMS is sent and exactly one chain stays active.
		if (getCodeTime > 0) {
			removeMessages(MSG_UPDATE_GETCODE);
			sendMessage(MSG_UPDATE_GETCODE);
		} else {
			String phone = ff_account_widget_view.getFf_edit_text_view().getText().toString();
			if (StringUtils.isNull(phone) || phone.length() != 11) {
				ToastUtil.showToast(act, getStringId("ff_string_ps_input_phone"));
				return;
			}
			// The countdown starts before the request returns; a network failure resets
			// getCodeTime to 0, so the next tick restores the button.
			getCodeTime = CODE_TIME_MAX;
			FFRequestCallback callback = new FFRequestCallback() {
				@Override
				public void onReqStart(Object... params) {
				}

				@Override
				public void onReqSuccess(int code, String message, Map<String, String> data) {
					doToastAndCallback(code, message, data);
				}

				@Override
				public void onReqFailure(int code, String message, Map<String, String> data) {
					getCodeTime = 0;
				}
			};
			sendMessage(MSG_UPDATE_GETCODE);
			FFSDK.ff_sendSms(getContext(), callback, phone, type);
		}
	}

	/**
	 * Asks the server for a player notice for the given sub-account; on success MSG_PLAYER_NOTICE
	 * is posted, which runs after the dialog is closed and shows the notice only when the
	 * account's judge is "1". An empty id returns at once.
	 */
	protected void doPlayerNotice(String user_game_id) {
		try {

			if (StringUtils.isNull(user_game_id)) {
				return;
			}
			if (!processingFlag) {
				processingFlag = true;
				FFRequestCallback callback = new FFRequestCallback() {
					@Override
					public void onReqStart(Object... params) {
					}

					@Override
					public void onReqSuccess(int code, String message, Map<String, String> data) {
						processingFlag = false;
						if (code == 0) {
							sendMessage(MSG_PLAYER_NOTICE);
						} else {
							doToastAndCallback(code, message, data);
						}
					}

					@Override
					public void onReqFailure(int code, String message, Map<String, String> data) {
						processingFlag = false;
					}
				};
				FFSDK.ff_playerNotice(getContext(), user_game_id, callback);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 登陆成功后的逻辑
	 */
	private void loginSuccess() {

		// Finishes a login: refreshes a missing SDK config in the background, stores the account
		// and last account name, writes the account JSON to the shared file, reports userid and
		// identity fields to the login callback, shows a welcome toast, then opens at most one
		// follow-up dialog and finally steps the back stack.
		try {
			// 如果没拿到渠道配置信息,登录成功后在尝试拿一下
			SdkConfigModel sdkConfig = FFSDK.getSdkConfig(act);
			if (sdkConfig == null) {
				BaseRequest baseRequest = new BaseRequest(RequestConstant.getSdkConfigsUrl(), "");
				FFRequestExecutor.doAsync(baseRequest);
			}
			if (mAccount != null) {
				// Stored only when an account exists; lastAccount is saved only when non-empty, so
				// the next open keeps the previous name otherwise.
				FFSDK.setAccount(act, mAccount);
				if (!StringUtils.isNull(lastAccount)) {
					SPUtil.setSP(act, "KEY_USER_LAST_ACCOUNT", lastAccount + "");
				}
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
				LogDebugger.debug(TAG, e2.getMessage());
				return;
			}
		}

		try {
			try {
				if (mAccount != null) {
					String userinfo = mAccount.getJsonStr();
					// onAttachedToWindow reads this file back when auto-login is on and no autokey
					// is held.
					FileUtil.writerFile(Config.FILE_SHARE_ACCOUNT.getAbsolutePath(), userinfo + "");
					String user_game_id = mAccount.getUser_game_id();
					// The callback map always has the same seven keys; values may be null when the
					// account lacks them.
					Map<String, String> data = new HashMap<String, String>();
					data.put("userid", user_game_id);
					data.put("enableAuthentication", mAccount.getEnableAuthentication());
					data.put("birthday", mAccount.getBirthday());
					data.put("isAuthenticated", mAccount.getIsAuthenticated());
					data.put("age", mAccount.getAge());
					data.put("idcard", mAccount.getIdcard());
					data.put("realname", mAccount.getRealname());
					LogDebugger.info("userid", user_game_id + "");
					if (mLoginCallback != null) {
						mLoginCallback.callback(0, "", data);
					}
					String format = act.getString(getStringId("ff_string_comeback"));
					String msg = String.format(format, mAccount.getShowAcount());
					Drawable icon = act.getResources().getDrawable(getDrawableId("ff_logo_77l_circle"));
					ToastUtil.showTopToast(act, Html.fromHtml(msg), icon, 2000L);
				}
			} catch (Exception e2) {
			}
			// Follow-ups in priority order: bind phone, then set password, then ID card (dialog
			// when the remind action is "yes", else a timer for a positive remind_time), otherwise
			// the player notice; only the first matching branch runs.
			if (mAccount != null) {
				if ("1".equals(mAccount.getBindphone())) {
					FFSDK.ff_showBindPhoneDialog(act, mAccount);
				} else if ("1".equals(mAccount.getSet_passwd())) {
					FFSDK.ff_showSetPasswordDialog(act, mAccount);
				} else if ("1".equals(mAccount.getBindidcard())) {
					String remind_action_bindcard = mAccount.getRemind_action_bindcard();
					if (!StringUtils.isNULL(remind_action_bindcard) && remind_action_bindcard.equals("yes")) {
						FFSDK.ff_showAuthenticateDialog(act);
					} else {
						int remindTime = StringUtils.str2Int(mAccount.getRemind_time(), 0);
						if (remindTime > 0) {
							FFSDK.ff_startTimer(act, remindTime);
						}
					}

				} else if (!StringUtils.isNull(mAccount.getUser_game_id())) {
					doPlayerNotice(mAccount.getUser_game_id());// 调用玩家公告接口
				}
			}
			// Called while the dialog is still active; onHandleMessage dismisses it right after.
			goBackView();
		} catch (Exception e) {
			LogDebugger.debug(TAG, e.getMessage());
		}

	}

	public Activity getAct() {
		return act;
	}

	/**
	 * Scans each PDU of an incoming SMS for a verification code and forwards it through setCode;
	 * failures are ignored.
	 */
	private final BroadcastReceiver mHandleSMSReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 从收到的短信中提取验证码
			try {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					Object[] pdus = (Object[]) bundle.get("pdus");
					if (pdus == null) {
						return;
					}
					for (Object pdu : pdus) {
						SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
						String body = smsMessage.getMessageBody();
						if (body == null) {
							continue;
						}
						// The first run of 4 to 8 digits in each message part is taken, e.g. "Your
						// code is 482913, valid 5 min" gives "482913". A longer digit run yields
						// only its first 8 digits.
						Matcher matcher = Pattern.compile("[0-9]{4,8}").matcher(body);
						if (matcher.find()) {
							setCode(matcher.group());
						}
					}
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Shows the server message as a toast; code and data are not used here.
	 */
	public void doToastAndCallback(int code, String message, Map<String, String> data) {
		ToastUtil.showToast(act, message);
	}

	/**
	 * Content observer registered on the SMS provider in onCreate; it keeps ContentObserver's
	 * inherited behaviour.
	 */
	private class SmsContentObserver extends ContentObserver {

		public SmsContentObserver(Context context, Handler handler) {
			super(handler);
		}
	}

	/**
	 * Setting a WebViewClient keeps link navigation inside the dialog's WebView instead of handing
	 * it to an external browser.
	 */
	private class MyWebViewClient extends WebViewClient {
	}

	private class MyWebChromeClient extends WebChromeClient {
	}
}
