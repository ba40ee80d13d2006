/*
 * One login-history entry. Each getter maps null to "", and getShowAcount picks the label shown
 * for the entry.
 */
package com.ff.gamesdk.model;

import com.ff.gamesdk.util.StringUtils;

/**
 * 登录历史（user/history 的 user__list 一项）
 */
public class HistoryModel {

	String digital = "";
	String account = "";
	String phone = "";
	String passwdmd5 = "";
	String gname = "";
	String area = "";
	String phone_flag = "";

	public String getDigital() {
		return digital == null ? "" : digital;
	}

	public String getAccount() {
		return account == null ? "" : account;
	}

	public String getPhone() {
		return phone == null ? "" : phone;
	}

	public String getPasswdmd5() {
		return passwdmd5 == null ? "" : passwdmd5;
	}

	public String getGname() {
		return gname == null ? "" : gname;
	}

	public String getArea() {
		return area == null ? "" : area;
	}

	public String getPhone_flag() {
		return phone_flag == null ? "" : phone_flag;
	}

	/**
	 * 显示的账号：优先手机号，其次账号名，最后数字账号
	 */
	public String getShowAcount() {
		// isNull also treats blank text and the literal "null" as empty, so phone "null" with
		// account "abc" shows "abc"; when both are empty the digital account is returned, even if
		// it is empty too.
		if (!StringUtils.isNull(getPhone())) {
			return getPhone();
		}
		if (!StringUtils.isNull(getAccount())) {
			return getAccount();
		}
		return getDigital();
	}
}
