/*
 * Builds each server endpoint by appending a fixed path to getBase(). The base is read again on
 * every call, so setting the ffsdk.host system property changes every URL built after that. A
 * request built earlier keeps the URL it already has.
 */
package com.ff.gamesdk.network;

/**
 * SDK服务器接口地址。基础地址每次调用时读取：系统属性 ffsdk.host 给出时用它，否则用SDK自己的服务器
 */
public class RequestConstant {

	/**
	 * Used whenever the property is unset; like any base it ends in "/", so paths are joined
	 * without another separator.
	 */
	public static final String DEFAULT_BASE = "https://api.sdkpay.example/sdkv2/";

	/**
	 * 基础地址，以 / 结尾
	 */
	public static String getBase() {
		String host = System.getProperty("ffsdk.host");
		// Only a missing property falls back; an empty one yields the base "/sdkv2/".
		if (host != null) {
			return host + "/sdkv2/";
		}
		return DEFAULT_BASE;
	}

	/************************************ SDK ************************************/
	// SDK配置（同时上报设备密钥）
	public static String getSdkConfigsUrl() {
		// Paths here carry no leading slash because the base already ends with one.
		return getBase() + "sdk/config";
	}

	// 渠道号解码
	public static String getChannelUrl() {
		return getBase() + "sdk/channel";
	}

	/************************************ 账号 ************************************/
	// 一键注册（生成账号与密码）
	public static String getCreateAccountUrl() {
		return getBase() + "user/create";
	}

	public static String getRegisterUrl() {
		return getBase() + "user/register";
	}

	public static String getLoginUrl() {
		return getBase() + "user/login";
	}

	// 试玩
	public static String getTryPlayUrl() {
		return getBase() + "user/tryplay";
	}

	public static String getAutoLoginUrl() {
		return getBase() + "user/autologin";
	}

	// 登录历史
	public static String getLoginHistoryUrl() {
		return getBase() + "user/history";
	}

	public static String getDeleteHistoryUrl() {
		return getBase() + "user/history/delete";
	}

	// 发送短信验证码
	public static String getSendSmsUrl() {
		return getBase() + "sms/send";
	}

	// 验证码登录
	public static String getLoginCodeUrl() {
		return getBase() + "user/logincode";
	}

	public static String getPhoneRegisterUrl() {
		return getBase() + "user/phoneregister";
	}

	// 找回密码（验证手机）
	public static String getRetrievePasswordUrl() {
		return getBase() + "user/retrieve";
	}

	// 重置/设置密码
	public static String getResetPasswordUrl() {
		return getBase() + "user/resetpassword";
	}

	// 选择子账号
	public static String getBindUrl() {
		return getBase() + "user/bind";
	}

	public static String getBindPhoneUrl() {
		return getBase() + "user/bindphone";
	}

	// 实名认证
	public static String getAuthenticateUrl() {
		return getBase() + "user/authenticate";
	}

	// 玩家公告
	public static String getPlayerNoticeUrl() {
		return getBase() + "user/notice";
	}

	// 角色上报
	public static String getRoleReportUrl() {
		return getBase() + "role/report";
	}

	/************************************ 支付 ************************************/
	// 余额
	public static String getCoinUrl() {
		return getBase() + "pay/coin";
	}

	// 下单（alipay / weixin / qq）
	public static String getPayOrderUrl() {
		return getBase() + "pay/order";
	}

	// 自定义支付网页
	public static String getCustomPayUrl() {
		return getBase() + "webpay/custom";
	}

	// 扫码支付网页
	public static String getWebPayScanUrl() {
		return getBase() + "webpay/scan";
	}
}
