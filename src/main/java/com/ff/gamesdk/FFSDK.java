/*
 * Game SDK entry point that keeps static state for registration, screen and dialog sizes, the SDK
 * configuration and the saved account. Registration stores the app id and orientation, computes
 * the sizes and sets the device id and a fresh device key. It then asks the server for the
 * configuration, sending that key. Account, pay and channel calls build URL-encoded form bodies
 * with buildParams and run request subclasses on FFRequestExecutor; their handlers post to the
 * main looper before calling back. Account replies are decrypted with the device key, the token is
 * stored in Config.TOKEN, and a key-invalid code makes a new key.
 */
package com.ff.gamesdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ff.gamesdk.callback.FFCallback;
import com.ff.gamesdk.callback.FFInitCallback;
import com.ff.gamesdk.callback.FFLoginCallback;
import com.ff.gamesdk.callback.FFPayCallback;
import com.ff.gamesdk.callback.FFQuitCallback;
import com.ff.gamesdk.callback.FFRequestCallback;
import com.ff.gamesdk.callback.FF_RequestCallback;
import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.dialog.FFAuthenticateDialog;
import com.ff.gamesdk.dialog.FFBindPhoneDialog;
import com.ff.gamesdk.dialog.FFInformNotcieDialog;
import com.ff.gamesdk.dialog.FFLoginDialog;
import com.ff.gamesdk.dialog.FFPayDialog;
import com.ff.gamesdk.model.FFAccountModel;
import com.ff.gamesdk.model.SdkConfigModel;
import com.ff.gamesdk.network.BaseRequest;
import com.ff.gamesdk.network.FFPostRequest;
import com.ff.gamesdk.network.FFRequestExecutor;
import com.ff.gamesdk.network.RequestConstant;
import com.ff.gamesdk.util.DESUtil;
import com.ff.gamesdk.util.EncoderUtil;
import com.ff.gamesdk.util.FileUtil;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.LogDebugger;
import com.ff.gamesdk.util.ManifestUtil;
import com.ff.gamesdk.util.ObjectMapper;
import com.ff.gamesdk.util.RandomUtil;
import com.ff.gamesdk.util.ResourceUtil;
import com.ff.gamesdk.util.SPUtil;
import com.ff.gamesdk.util.StringUtils;
import com.ff.gamesdk.util.ToastUtil;
import com.ff.gamesdk.widget.EditWidgetView;
import com.ff.gamesdk.widget.TopBarView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * SDK入口：注册游戏、账号接口、支付与各个界面。
 * 请求在 FFRequestExecutor 的线程池中执行，给游戏和界面的回调都在主线程（主Looper）上调用。
 */
public class FFSDK {

	/**
	 * The trailing space separates the tag from the message in the concatenated log lines.
	 */
	private static final String TAG = "FFSDK ";

	/**
	 * 账号类接口的原始应答回调（渠道号解码用）
	 */
	public interface PayCallback {
		/**
		 * @param state 服务器的 code，无应答时为 "-1"
		 * @param json 成功时为 data 的文本，失败时为服务器的提示（无应答时为 ""）
		 */
		void onResponse(String state, String json);
	}

	// 服务器应答：设备密钥失效
	public static final String CODE_KEY_INVALID = "1001";

	// SharedPreferences 的键
	private static final String KEY_USER_ACCOUNT = "KEY_USER_ACCOUNT";
	/**
	 * The user game id and the four remind keys are written by setAccount together with the
	 * account JSON and are cleared together with it.
	 */
	private static final String KEY_USER_USER_GAME_ID = "KEY_USER_USER_GAME_ID";
	private static final String KEY_REMIND_CLOSE = "KEY_REMIND_CLOSE";
	private static final String KEY_REMIND_BIND_CARD = "KEY_REMIND_BIND_CARD";
	private static final String KEY_REMIND_MEMO = "KEY_REMIND_MEMO";
	private static final String KEY_REMIND_ACTION_BINDCARD = "KEY_REMIND_ACTION_BINDCARD";
	/**
	 * Holds the generated device id that is used when ANDROID_ID is empty.
	 */
	private static final String KEY_DEVICE_UUID = "KEY_DEVICE_UUID";

	/**
	 * 屏幕宽高
	 */
	public static int screenW = 0;
	public static int screenH = 0;

	/**
	 * 对话框宽高，都为200时表示尚未计算
	 */
	public static int layoutW = 200;
	public static int layoutH = 200;

	private static Activity mActivity;
	/**
	 * The orientation string from ff_registerGame; while it is null, initLayoutWH decides from the
	 * screen's aspect.
	 */
	private static String mOrientation;
	/**
	 * The cached SDK configuration, filled by requestSdkConfig or from the cache file by
	 * getSdkConfig.
	 */
	private static SdkConfigModel mSdkConfig;
	/**
	 * Called by ff_switchAccount after the account has been cleared.
	 */
	private static FFCallback mSwitchAccountCallback;
	/**
	 * The last area passed to ff_setGameArea; empty until then.
	 */
	private static String mGameArea = "";

	/*************************************** 线程 ***************************************/

	/**
	 * 在主线程上执行（已在主线程时直接执行）
	 */
	public static void runOnMain(Runnable runnable) {
		// On the main thread the runnable runs inline, so the call stays synchronous there; other
		// threads have it posted to the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			postToMain(runnable);
		}
	}

	private static void postToMain(Runnable runnable) {
		// This always posts, even from the main thread, so the runnable runs after the current
		// message. In doRequest, onReqStart is posted before the request starts, so it is handled
		// before any result the worker posts later to the same looper.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static String getTimeoutText(Context context) {
		try {
			// A missing resource or a lookup error gives "" instead of throwing, so the failure
			// callbacks still run.
			return context.getString(ResourceUtil.getStringId(context, "ff_string_timeout"));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 拼接表单参数：k=v&k=v，值做URL编码
	 */
	public static String buildParams(String... keyValues) {
		StringBuilder builder = new StringBuilder();
		// Steps through key/value pairs. With an odd count the last key has no value and is
		// dropped; for example ("a","1","b") gives "a=1". Keys are appended as they are, and only
		// values go through EncoderUtil.encode.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (builder.length() > 0) {
				builder.append("&");
			}
			builder.append(keyValues[i]).append("=").append(EncoderUtil.encode(keyValues[i + 1]));
		}
		return builder.toString();
	}

	/*************************************** 请求 ***************************************/

	/**
	 * 账号类请求：成功时解密 data 并把数据对象的各个键交给 onReqSuccess(0,...)；服务器的错误码交给
	 * onReqSuccess(code,...)（1001 时重置设备密钥）；无应答时 onReqFailure(-1, 超时提示)
	 */
	private static void doRequest(final Context context, String url, String postStr, final FFRequestCallback callback) {
		// callback may be null, as in ff_setGameArea. The request still runs and the token and key
		// handling still apply, but nothing is reported.
		if (callback != null) {
			postToMain(new Runnable() {
				@Override
				public void run() {
					callback.onReqStart();
				}
			});
		}
		FFPostRequest request = new FFPostRequest(url, postStr) {
			@Override
			protected void onSuccess(Map<?, ?> result) {
				// A missing msg becomes the text "null" through the string concatenation.
				final String msg = "" + result.get("msg");
				// data is null when decryption or JSON parsing fails, and onReqSuccess still
				// receives code 0 with that null map.
				final Map<String, String> data = decryptData((String) result.get("data"));
				if (data != null && data.containsKey("token")) {
					// The token is stored on the request thread before the callback is posted, so
					// it is already in place when onReqSuccess runs.
					Config.TOKEN = data.get("token");
				}
				if (callback != null) {
					postToMain(new Runnable() {
						@Override
						public void run() {
							callback.onReqSuccess(0, msg, data);
						}
					});
				}
			}

			@Override
			protected void onFailure(Map<?, ?> result) {
				// A present code means the server answered with an error. It is reported through
				// onReqSuccess, not onReqFailure, with the code converted by str2Int using -1 as
				// the fallback.
				final String code = result == null ? null : (String) result.get("code");
				if (!StringUtils.isNull(code)) {
					if (CODE_KEY_INVALID.equals(code)) {
						// On 1001 a new device key is generated and sent to the server before the
						// error reaches the caller.
						resetSecureKey();
					}
					final String msg = "" + result.get("msg");
					if (callback != null) {
						postToMain(new Runnable() {
							@Override
							public void run() {
								callback.onReqSuccess(StringUtils.str2Int(code, -1), msg, null);
							}
						});
					}
				} else {
					// No code means no usable response, so the caller gets -1 and the localized
					// timeout text.
					final String msg = getTimeoutText(context);
					if (callback != null) {
						postToMain(new Runnable() {
							@Override
							public void run() {
								callback.onReqFailure(-1, msg, null);
							}
						});
					}
				}
			}
		};
		FFRequestExecutor.doAsync(request);
	}

	/**
	 * 原始应答请求：把 FFPostRequest 的 map（code、msg、data）交给回调，无应答时为 null
	 */
	private static void doRawRequest(String url, String postStr, final FF_RequestCallback callback) {
		// Nothing is decrypted here and the token and key are left alone; the map goes to the
		// callback as received, on the main thread.
		FFPostRequest request = new FFPostRequest(url, postStr) {
			@Override
			protected void onSuccess(Map<?, ?> result) {
				deliver(result);
			}

			@Override
			protected void onFailure(Map<?, ?> result) {
				deliver(result);
			}

			private void deliver(final Map<?, ?> result) {
				if (callback != null) {
					postToMain(new Runnable() {
						@Override
						public void run() {
							callback.callback(result);
						}
					});
				}
			}
		};
		FFRequestExecutor.doAsync(request);
	}

	/**
	 * 用设备密钥解密 data，把JSON对象的各个键转成文本（嵌套的对象、数组为其JSON文本）
	 */
	private static Map<String, String> decryptData(String data) {
		try {
			// Any exception from decryption or JSON parsing lands in the catch below and yields
			// null.
			String json = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
			JSONObject obj = new JSONObject(json);
			Map<String, String> map = new HashMap<String, String>();
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// toString turns numbers into text and nested objects or arrays into their JSON.
				// For example, {"uid":5,"ext":{"a":1}} gives uid "5" and ext "{"a":1}", and a JSON
				// null becomes "null".
				map.put(key, obj.get(key).toString());
			}
			return map;
		} catch (Exception e) {
			LogDebugger.exception(TAG + "decrypt data failed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * 请求SDK配置并把设备密钥交给服务器（应答会缓存）
	 */
	private static void requestSdkConfig(final FFInitCallback callback) {
		// The body carries the current device key, so ff_registerGame and resetSecureKey set
		// Config.RANDOM_KEY before calling this.
		BaseRequest request = new BaseRequest(RequestConstant.getSdkConfigsUrl(), "key=" + EncoderUtil.encode(Config.RANDOM_KEY)) {
			@Override
			protected void onSuccess(Map<?, ?> result) {
				SdkConfigModel model = JsonUtils.bindData(result.get("data"), SdkConfigModel.class);
				// If data does not bind to a model, the previous configuration is kept and
				// onSuccess is still called.
				if (model != null) {
					mSdkConfig = model;
				}
				if (callback != null) {
					postToMain(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess();
						}
					});
				}
			}

			@Override
			protected void onFailure(Map<?, ?> result) {
				LogDebugger.println(TAG + "sdk config failed " + (result == null ? "" : result.get("msg")));
				if (callback != null) {
					postToMain(new Runnable() {
						@Override
						public void run() {
							callback.onFailed();
						}
					});
				}
			}
		};
		FFRequestExecutor.doAsync(request);
	}

	/**
	 * 服务器没有本设备的密钥（1001）：生成新密钥交给服务器
	 */
	public static void resetSecureKey() {
		// The configuration request is sent without a callback, so callers are not told whether
		// the new key reached the server.
		Config.RANDOM_KEY = RandomUtil.getRandomKey();
		requestSdkConfig(null);
	}

	/*************************************** 初始化 ***************************************/

	/**
	 * 注册游戏：保存appId，初始化渠道与版本、对话框尺寸、设备号与设备密钥，然后获取SDK配置
	 *
	 * @param orientation "landscape" 横屏，其它为竖屏
	 */
	public static void ff_registerGame(Activity activity, String appId, String orientation, FFInitCallback callback) {
		// mOrientation must be set before initLayoutWH, which reads it to choose the landscape or
		// portrait formula.
		mActivity = activity;
		mOrientation = orientation;
		Config.APP_ID = appId;
		ManifestUtil.init(activity);
		initLayoutWH(activity);
		Config.DEVICE_ID = getDeviceId(activity);
		// A new device key is made on every registration, before requestSdkConfig sends it.
		Config.RANDOM_KEY = RandomUtil.getRandomKey();
		requestSdkConfig(callback);
	}

	/**
	 * ANDROID_ID，取不到时为保存在SP中的UUID
	 */
	private static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			// An exception here is logged and treated like an empty id, which falls through to the
			// stored UUID.
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
		}
		if (StringUtils.isNull(deviceId)) {
			deviceId = SPUtil.getSP(context, KEY_DEVICE_UUID, "");
			if (StringUtils.isNull(deviceId)) {
				// The UUID without dashes is 32 hex characters, and saving it keeps the same id on
				// later launches.
				deviceId = UUID.randomUUID().toString().replace("-", "");
				SPUtil.setSP(context, KEY_DEVICE_UUID, deviceId);
			}
		}
		return deviceId;
	}

	/**
	 * 屏幕宽高取自显示区域；对话框尺寸按短边与注册时的方向计算：
	 * 横屏 高=短边85%，宽=高*4/3（不超过屏宽90%）；竖屏 宽=屏宽90%，高=宽*3/4
	 */
	public static void initLayoutWH(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
		} catch (Exception e) {
			// If the WindowManager lookup throws, the resource display metrics are used instead.
			dm = context.getResources().getDisplayMetrics();
		}
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		int shorter = Math.min(screenW, screenH);
		boolean landscape;
		// Before ff_registerGame sets an orientation, the current screen aspect decides.
		if (mOrientation != null) {
			landscape = "landscape".equalsIgnoreCase(mOrientation);
		} else {
			landscape = screenW > screenH;
		}
		if (landscape) {
			// For a 2340x1080 landscape screen: shorter is 1080, layoutH is 918, and layoutW is
			// min(918*4/3 = 1224, 2106) = 1224.
			layoutH = (int) (shorter * 0.85f);
			layoutW = Math.min(layoutH * 4 / 3, (int) (screenW * 0.9f));
		} else {
			// For a 1080x2340 portrait screen: layoutW is 972 and layoutH is 972*3/4 = 729.
			layoutW = (int) (screenW * 0.9f);
			layoutH = layoutW * 3 / 4;
		}
		LogDebugger.println(TAG + "screen " + screenW + "*" + screenH + " layout " + layoutW + "*" + layoutH);
	}

	/**
	 * 取到的SDK配置，没有时读缓存，都没有时为 null
	 */
	public static SdkConfigModel getSdkConfig(Context context) {
		// The in-memory value wins; the cache file is read only while nothing has been fetched or
		// loaded yet.
		if (mSdkConfig != null) {
			return mSdkConfig;
		}
		String cache = FileUtil.readFile(BaseRequest.getCachePath(RequestConstant.getSdkConfigsUrl()));
		if (!StringUtils.isNull(cache)) {
			Map<?, ?> result = JsonUtils.bindDataToModel(cache);
			// Only a cached response whose code is the string "0" is used; otherwise null is
			// returned and mSdkConfig stays unset.
			if (result != null && "0".equals(result.get("code"))) {
				SdkConfigModel model = JsonUtils.bindData(result.get("data"), SdkConfigModel.class);
				if (model != null) {
					mSdkConfig = model;
				}
			}
		}
		return mSdkConfig;
	}

	/*************************************** 账号保存 ***************************************/

	/**
	 * 保存的账号，没有时为空账号（不为 null）
	 */
	public static FFAccountModel getAccount(Context context) {
		FFAccountModel account = null;
		String json = SPUtil.getSP(context, KEY_USER_ACCOUNT, "");
		if (!StringUtils.isNull(json)) {
			// JSON that does not bind to a model also leads to the empty account below.
			account = JsonUtils.bindData(json, FFAccountModel.class);
		}
		if (account == null) {
			account = new FFAccountModel();
		}
		return account;
	}

	/**
	 * 保存账号与它的提醒设置、子账号id；null 时清除
	 */
	public static void setAccount(Context context, FFAccountModel account) {
		// All six keys are overwritten with "" rather than removed.
		if (account == null) {
			SPUtil.setSP(context, KEY_USER_ACCOUNT, "");
			SPUtil.setSP(context, KEY_USER_USER_GAME_ID, "");
			SPUtil.setSP(context, KEY_REMIND_CLOSE, "");
			SPUtil.setSP(context, KEY_REMIND_BIND_CARD, "");
			SPUtil.setSP(context, KEY_REMIND_MEMO, "");
			SPUtil.setSP(context, KEY_REMIND_ACTION_BINDCARD, "");
		} else {
			String json = ObjectMapper.bindJson(account);
			SPUtil.setSP(context, KEY_USER_ACCOUNT, json == null ? "" : json);
			// notNull keeps null out of every stored value.
			SPUtil.setSP(context, KEY_USER_USER_GAME_ID, notNull(account.getUser_game_id()));
			SPUtil.setSP(context, KEY_REMIND_CLOSE, notNull(account.getRemind_close()));
			SPUtil.setSP(context, KEY_REMIND_BIND_CARD, notNull(account.getRemind_bind_card()));
			SPUtil.setSP(context, KEY_REMIND_MEMO, notNull(account.getRemind_memo()));
			SPUtil.setSP(context, KEY_REMIND_ACTION_BINDCARD, notNull(account.getRemind_action_bindcard()));
		}
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}

	/*************************************** 账号接口 ***************************************/

	/**
	 * 账号密码登录（passwd 与 passwdMd5 给一个）
	 */
	public static void ff_login(Context context, String account, String passwd, String passwdMd5, FFRequestCallback callback) {
		// Both the passwd and passwdmd5 keys always appear in the body, because buildParams
		// appends every key whatever its value.
		doRequest(context, RequestConstant.getLoginUrl(),
				buildParams("account", account, "passwd", passwd, "passwdmd5", passwdMd5), callback);
	}

	/**
	 * 账号注册
	 */
	public static void ff_register(Context context, String account, String passwd, FFRequestCallback callback) {
		doRequest(context, RequestConstant.getRegisterUrl(), buildParams("account", account, "passwd", passwd), callback);
	}

	/**
	 * 一键注册：服务器生成账号与密码（user__login 中）
	 */
	public static void ff_create_account(Context context, FFRequestCallback callback) {
		doRequest(context, RequestConstant.getCreateAccountUrl(), "", callback);
	}

	/**
	 * 试玩
	 */
	public static void ff_tryplay(Context context, FFRequestCallback callback) {
		doRequest(context, RequestConstant.getTryPlayUrl(), "", callback);
	}

	/**
	 * 自动登录
	 */
	public static void ff_autoLogin(Context context, FFRequestCallback callback, String autokey, String userGameId) {
		doRequest(context, RequestConstant.getAutoLoginUrl(),
				buildParams("autokey", autokey, "user_game_id", userGameId), callback);
	}

	/**
	 * 本设备的登录历史（user__list）
	 */
	public static void ff_getLoginhistory(Context context, FFRequestCallback callback) {
		doRequest(context, RequestConstant.getLoginHistoryUrl(), "", callback);
	}

	/**
	 * 删除一条登录历史
	 */
	public static void ff_deleteHis(Context context, String digital, FFRequestCallback callback) {
		doRequest(context, RequestConstant.getDeleteHistoryUrl(), buildParams("digital", digital), callback);
	}

	/**
	 * 发送短信验证码
	 *
	 * @param type 1 登录，2 注册，3 找回密码，4 绑定手机
	 */
	public static void ff_sendSms(Context context, FFRequestCallback callback, String phone, String type) {
		doRequest(context, RequestConstant.getSendSmsUrl(), buildParams("phone", phone, "type", type), callback);
	}

	/**
	 * 验证码登录
	 */
	public static void ff_loginCode(Context context, FFRequestCallback callback, String phone, String code) {
		doRequest(context, RequestConstant.getLoginCodeUrl(), buildParams("phone", phone, "code", code), callback);
	}

	/**
	 * 手机号注册
	 */
	public static void ff_phoneRegister(Context context, String phone, String passwd, String code, FFRequestCallback callback) {
		doRequest(context, RequestConstant.getPhoneRegisterUrl(),
				buildParams("phone", phone, "passwd", passwd, "code", code), callback);
	}

	/**
	 * 找回密码：验证手机号与验证码
	 */
	public static void ff_retrievePassword(Context context, String phone, String code, FFRequestCallback callback) {
		doRequest(context, RequestConstant.getRetrievePasswordUrl(), buildParams("phone", phone, "code", code), callback);
	}

	/**
	 * 重置密码；phone 为空时为本设备最近验证的手机号（否则为当前登录的账号）
	 */
	public static void ff_resetSavePassword(Context context, String phone, String newPasswd, String confirmPasswd, FFRequestCallback callback) {
		doRequest(context, RequestConstant.getResetPasswordUrl(),
				buildParams("phone", phone, "passwd", newPasswd, "repasswd", confirmPasswd), callback);
	}

	/**
	 * 选择子账号
	 */
	public static void ff_bind(Context context, String userGameId, FFRequestCallback callback) {
		doRequest(context, RequestConstant.getBindUrl(), buildParams("user_game_id", userGameId), callback);
	}

	/**
	 * 绑定手机（原始应答）
	 */
	public static void ff_bindPhone(Context context, FF_RequestCallback callback, String phone, String code) {
		// Unlike the account calls, this reply is not decrypted and does not update the token.
		doRawRequest(RequestConstant.getBindPhoneUrl(), buildParams("phone", phone, "code", code), callback);
	}

	/**
	 * 实名认证（原始应答）
	 */
	public static void ff_authenticate(Context context, String realname, String idcard, FF_RequestCallback callback) {
		doRawRequest(RequestConstant.getAuthenticateUrl(), buildParams("realname", realname, "idcard", idcard), callback);
	}

	/**
	 * 玩家公告
	 */
	public static void ff_playerNotice(Context context, String userGameId, FFRequestCallback callback) {
		doRequest(context, RequestConstant.getPlayerNoticeUrl(), buildParams("user_game_id", userGameId), callback);
	}

	/**
	 * 渠道号解码
	 */
	public static void ff_channelDencode(Context context, String encoded, final PayCallback callback) {
		// This bypasses doRequest, so data is not decrypted and the token is not updated. The
		// reply is reduced to a state string and a text for PayCallback.
		FFPostRequest request = new FFPostRequest(RequestConstant.getChannelUrl(), buildParams("channel", encoded)) {
			@Override
			protected void onSuccess(Map<?, ?> result) {
				// data is turned into text as is, so a missing field gives "null".
				deliver("0", "" + result.get("data"));
			}

			@Override
			protected void onFailure(Map<?, ?> result) {
				String code = result == null ? null : (String) result.get("code");
				// No code means no usable response, which is reported as state "-1" with empty
				// text.
				if (StringUtils.isNull(code)) {
					deliver("-1", "");
				} else {
					deliver(code, "" + result.get("msg"));
				}
			}

			private void deliver(final String state, final String json) {
				if (callback != null) {
					postToMain(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(state, json);
						}
					});
				}
			}
		};
		FFRequestExecutor.doAsync(request);
	}

	/**
	 * 上报角色信息，并记下区服
	 */
	public static void ff_setGameArea(Activity activity, String areaid, String area, String role, String roleid, String level,
			String job, String power, String money, String ext, String device) {
		// The area is remembered before the request is sent, whatever the server answers.
		mGameArea = area;
		// With a null callback the game hears nothing about how the report went.
		doRequest(activity, RequestConstant.getRoleReportUrl(),
				buildParams("areaid", areaid, "area", area, "role", role, "roleid", roleid, "level", level, "job", job,
						"power", power, "money", money, "ext", ext, "device", device), null);
	}

	/**
	 * 最近上报的区服
	 */
	public static String ff_getGameArea() {
		return mGameArea;
	}

	/**
	 * 切换账号回调
	 */
	public static void ff_setSwitchAccountCallback(FFCallback callback) {
		mSwitchAccountCallback = callback;
	}

	/**
	 * 注销当前账号：清除token、保存的账号与共享账号文件，然后回调切换账号回调 code 0
	 */
	public static void ff_switchAccount(Activity activity) {
		// The token, the saved account and the shared account file are all cleared before the
		// callback runs, so the game sees a logged-out state inside it.
		Config.TOKEN = "";
		setAccount(activity, null);
		FileUtil.writerFile(Config.FILE_SHARE_ACCOUNT.getAbsolutePath(), "");
		// runOnMain makes the callback synchronous when this is called on the main thread.
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (mSwitchAccountCallback != null) {
					mSwitchAccountCallback.callback(0, "", new HashMap<String, String>());
				}
			}
		});
	}

	/*************************************** 支付 ***************************************/

	/**
	 * 把支付回调转到主线程
	 */
	private static FFPayCallback mainPayCallback(final FFPayCallback callback) {
		// A null callback stays null, so callers can test it before using it.
		if (callback == null) {
			return null;
		}
		// runOnMain runs inline when already on the main thread, so the wrapper adds no delay for
		// calls made there.
		return new FFPayCallback() {
			@Override
			public void onPayStart(final Activity activity, final String orderId) {
				runOnMain(new Runnable() {
					@Override
					public void run() {
						callback.onPayStart(activity, orderId);
					}
				});
			}

			@Override
			public void onPaySuccess(final Context context, final String orderId, final String msg, final String money) {
				runOnMain(new Runnable() {
					@Override
					public void run() {
						callback.onPaySuccess(context, orderId, msg, money);
					}
				});
			}

			@Override
			public void onPayFailed(final Context context, final String orderId, final String msg, final String money) {
				runOnMain(new Runnable() {
					@Override
					public void run() {
						callback.onPayFailed(context, orderId, msg, money);
					}
				});
			}
		};
	}

	/**
	 * 支付界面：先回调 onPayStart，再显示支付对话框
	 */
	public static void ff_payView(final Activity activity, final String orderId, final String productName, final String money,
			final String extInfo, FFPayCallback callback) {
		final FFPayCallback payCallback = mainPayCallback(callback);
		// onPayStart fires on the UI thread before the dialog is created.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (payCallback != null) {
					payCallback.onPayStart(activity, orderId);
				}
				// The dialog receives the main-thread wrapper, so the pay results it reports reach
				// the game on the main thread as well.
				new FFPayDialog(activity, ResourceUtil.getStyleId(activity, "ff_style_dialog_normal"), orderId,
						productName, money, extInfo, payCallback).show();
			}
		});
	}

	/**
	 * The three shortcuts differ only in the channel string they pass to doPayOrder.
	 */
	public static void ff_payByAli(Activity activity, String orderId, String pName, String money, String extInfo, FFPayCallback callback) {
		doPayOrder(activity, "alipay", orderId, pName, money, extInfo, callback);
	}

	public static void ff_payByWX(Activity activity, String orderId, String pName, String money, String extInfo, FFPayCallback callback) {
		doPayOrder(activity, "weixin", orderId, pName, money, extInfo, callback);
	}

	public static void ff_payByQQ(Activity activity, String orderId, String pName, String money, String extInfo, FFPayCallback callback) {
		doPayOrder(activity, "qq", orderId, pName, money, extInfo, callback);
	}

	/**
	 * 向支付服务器下单：code 0 时 onPaySuccess，其它应答或无应答时 onPayFailed（服务器的提示或超时提示）
	 */
	private static void doPayOrder(final Activity activity, String channel, final String orderId, String pName, final String money,
			String extInfo, final FFPayCallback callback) {
		// The callback is used unwrapped because each handler below already posts to the main
		// looper.
		FFPostRequest request = new FFPostRequest(RequestConstant.getPayOrderUrl(),
				buildParams("channel", channel, "orderId", orderId, "pName", pName, "money", money, "extInfo", extInfo)) {
			@Override
			protected void onSuccess(final Map<?, ?> result) {
				// Any response that reaches onSuccess counts as a successful order, with the
				// server's msg (or "null") as the message.
				if (callback != null) {
					postToMain(new Runnable() {
						@Override
						public void run() {
							callback.onPaySuccess(activity, orderId, "" + result.get("msg"), money);
						}
					});
				}
			}

			@Override
			protected void onFailure(Map<?, ?> result) {
				final String msg;
				// A present code means the server sent an error message; without one, the timeout
				// text is used instead.
				if (result != null && !StringUtils.isNull((String) result.get("code"))) {
					msg = "" + result.get("msg");
				} else {
					msg = getTimeoutText(activity);
				}
				if (callback != null) {
					postToMain(new Runnable() {
						@Override
						public void run() {
							callback.onPayFailed(activity, orderId, msg, money);
						}
					});
				}
			}
		};
		FFRequestExecutor.doAsync(request);
	}

	/*************************************** 界面 ***************************************/

	/**
	 * 登录界面
	 */
	public static void ff_loginView(final Activity activity, final FFLoginCallback callback) {
		// Dialogs must be created and shown on the UI thread, so construction happens inside
		// runOnUiThread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FFLoginDialog dialog = new FFLoginDialog(activity, ResourceUtil.getStyleId(activity, "ff_style_dialog_login"), callback);
				dialog.show();
			}
		});
	}

	/**
	 * 绑定手机对话框
	 */
	public static void ff_showBindPhoneDialog(final Activity activity, FFAccountModel account) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FFBindPhoneDialog dialog = new FFBindPhoneDialog(activity, ResourceUtil.getStyleId(activity, "ff_style_dialog_normal"));
				dialog.show();
			}
		});
	}

	/**
	 * 实名认证对话框
	 */
	public static void ff_showAuthenticateDialog(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FFAuthenticateDialog dialog = new FFAuthenticateDialog(activity, ResourceUtil.getStyleId(activity, "ff_style_dialog_normal"));
				dialog.show();
			}
		});
	}

	/**
	 * minutes 分钟后显示实名认证提醒
	 */
	public static void ff_startTimer(final Activity activity, int minutes) {
		// minutes * 60000L is computed in long; for example, 30 minutes is 1,800,000 ms. In int
		// arithmetic the product would overflow beyond 35,791 minutes.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// A finishing activity cannot show a dialog, so the reminder is dropped.
				if (activity.isFinishing()) {
					return;
				}
				FFInformNotcieDialog dialog = new FFInformNotcieDialog(activity, ResourceUtil.getStyleId(activity, "ff_style_dialog_normal"));
				dialog.show();
			}
		}, minutes * 60000L);
	}

	/**
	 * 对话框窗口尺寸，居中
	 */
	public static void setDialogSize(Dialog dialog, int width, int height) {
		Window window = dialog.getWindow();
		// Without a window nothing is changed.
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = width;
			params.height = height;
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}
	}

	public static void ensureLayoutWH(Activity activity) {
		// 200x200 is the initial value, so the sizes are computed on first use if ff_registerGame
		// has not done it.
		if (layoutW == 200 && layoutH == 200) {
			initLayoutWH(activity);
		}
	}

	/**
	 * 普通样式的对话框：布局 layout，点外部不关闭，宽为 layoutW、高为 height，居中
	 */
	private static Dialog newDialog(Activity activity, String layout, int height) {
		// Must run on the UI thread; every caller here calls it inside runOnUiThread.
		Dialog dialog = new Dialog(activity, ResourceUtil.getStyleId(activity, "ff_style_dialog_normal"));
		dialog.setContentView(ResourceUtil.getLayoutId(activity, layout));
		dialog.setCanceledOnTouchOutside(false);
		ensureLayoutWH(activity);
		// The width is always layoutW; the height is WRAP_CONTENT or layoutH, depending on the
		// caller.
		setDialogSize(dialog, layoutW, height);
		return dialog;
	}

	/**
	 * 退出游戏对话框（ff_out_layout）：继续游戏关闭对话框，退出游戏回调 onQuit
	 */
	public static void ff_outView(final Activity activity, final FFQuitCallback callback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = newDialog(activity, "ff_out_layout", WindowManager.LayoutParams.WRAP_CONTENT);
				View playBtn = dialog.findViewById(ResourceUtil.getId(activity, "ff_btn_while_play_btn"));
				View outBtn = dialog.findViewById(ResourceUtil.getId(activity, "ff_btn_out_game_btn"));
				// A button missing from the layout simply gets no listener.
				if (playBtn != null) {
					playBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
				if (outBtn != null) {
					outBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog is dismissed first, so it is gone before the game handles
							// the quit.
							dialog.dismiss();
							if (callback != null) {
								callback.onQuit();
							}
						}
					});
				}
				dialog.show();
			}
		});
	}

	/**
	 * 玩家公告对话框（ff_dialog_notice）：标题为账号的 title，网页为账号的 url；关闭时回调 callback(0)
	 */
	public static void ff_showNoticeDialog(final Activity activity, final FFAccountModel account, final FFCallback callback) {
		// A null account returns without showing anything or calling back.
		if (account == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = newDialog(activity, "ff_dialog_notice", layoutH);
				// The listener fires on every dismiss, whether from the close button or the back
				// key, so callback(0) is the single closing signal.
				dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(android.content.DialogInterface d) {
						if (callback != null) {
							callback.callback(0, "", new HashMap<String, String>());
						}
					}
				});
				TopBarView topBar = (TopBarView) dialog.findViewById(ResourceUtil.getId(activity, "ff_top_bar_view"));
				if (topBar != null) {
					topBar.getFf_topbar_txt_title().setText(notNull(account.getTitle()));
					topBar.getFf_close_layout().setVisibility(View.VISIBLE);
					topBar.getFf_close_layout().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
				WebView webView = (WebView) dialog.findViewById(ResourceUtil.getId(activity, "ff_web_show"));
				if (webView != null) {
					WebSettings settings = webView.getSettings();
					settings.setJavaScriptEnabled(true);
					settings.setDomStorageEnabled(true);
					settings.setSupportZoom(false);
					// A plain WebViewClient keeps link navigation inside this WebView instead of
					// handing it to another app.
					webView.setWebViewClient(new WebViewClient());
					// Without a URL the page stays blank, but the dialog is still shown.
					if (!StringUtils.isNull(account.getUrl())) {
						webView.loadUrl(account.getUrl());
					}
				}
				dialog.show();
			}
		});
	}

	/**
	 * 设置密码对话框（ff_login_reset_password）：保存时通过重置密码接口设置账号的密码
	 */
	public static void ff_showSetPasswordDialog(final Activity activity, final FFAccountModel account) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = newDialog(activity, "ff_login_reset_password", layoutH);
				TopBarView topBar = (TopBarView) dialog.findViewById(ResourceUtil.getId(activity, "ff_top_bar_view"));
				final EditWidgetView psView = (EditWidgetView) dialog.findViewById(ResourceUtil.getId(activity, "ff_account_widget_view"));
				final EditWidgetView confirmView = (EditWidgetView) dialog.findViewById(ResourceUtil.getId(activity, "ff_ps_widget_view"));
				Button saveBtn = (Button) dialog.findViewById(ResourceUtil.getId(activity, "ff_btn_enter_reset_save"));
				if (topBar != null) {
					topBar.getFf_topbar_txt_title().setText(ResourceUtil.getStringId(activity, "ff_string_set_password"));
					topBar.getFf_close_layout().setVisibility(View.VISIBLE);
					topBar.getFf_close_layout().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
				if (psView != null) {
					psView.getFf_left_icon_img().setImageResource(ResourceUtil.getDrawableId(activity, "ff_icon_lock"));
					psView.getFf_edit_text_view().setHint(ResourceUtil.getStringId(activity, "ff_string_input_new_ps"));
					psView.getFf_edit_text_view().setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
				}
				if (confirmView != null) {
					confirmView.getFf_left_icon_img().setImageResource(ResourceUtil.getDrawableId(activity, "ff_icon_lock"));
					confirmView.getFf_edit_text_view().setHint(ResourceUtil.getStringId(activity, "ff_string_confirm_new_ps"));
					confirmView.getFf_edit_text_view().setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
				}
				if (saveBtn != null) {
					saveBtn.setOnClickListener(new View.OnClickListener() {
						// processing blocks further taps while a request is in flight and is
						// cleared on either reply, so one tap sends at most one request.
						boolean processing = false;

						@Override
						public void onClick(View v) {
							if (processing || psView == null || confirmView == null) {
								return;
							}
							String passwd = psView.getFf_edit_text_view().getText().toString();
							String confirm = confirmView.getFf_edit_text_view().getText().toString();
							// Only emptiness is checked here; the two entries are not compared,
							// and both are sent.
							if (StringUtils.isNull(passwd) || StringUtils.isNull(confirm)) {
								ToastUtil.showToast(activity, ResourceUtil.getStringId(activity, "ff_string_input_new_ps"));
								return;
							}
							processing = true;
							// A null account or a null phone becomes "" before the call.
							ff_resetSavePassword(activity, notNull(account == null ? "" : account.getPhone()), passwd, confirm,
									new FFRequestCallback() {
										@Override
										public void onReqStart(Object... params) {
										}

										@Override
										public void onReqSuccess(int code, String msg, Map<String, String> data) {
											processing = false;
											// Code 0 means success. Server error codes also arrive
											// here through doRequest; they leave the dialog open
											// and show the server's message.
											if (code == 0) {
												if (!StringUtils.isNull(msg)) {
													ToastUtil.showToast(activity, msg);
												} else {
													ToastUtil.showToast(activity, ResourceUtil.getStringId(activity, "ff_string_set_password_success"));
												}
												dialog.dismiss();
											} else {
												ToastUtil.showToast(activity, msg);
											}
										}

										@Override
										public void onReqFailure(int code, String msg, Map<String, String> data) {
											// With no response the timeout text is shown and the
											// dialog stays open for another try.
											processing = false;
											ToastUtil.showToast(activity, msg);
										}
									});
						}
					});
				}
				dialog.show();
			}
		});
	}
}
