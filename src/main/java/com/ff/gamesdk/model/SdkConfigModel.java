/*
 * Keeps the SDK configuration answer as raw strings. The JSON-valued fields stay text and are
 * parsed where they are used, as the float button does with conf3's c_url, and every getter
 * replaces null with "".
 */
package com.ff.gamesdk.model;

/**
 * SDK配置（sdk/config 的应答）：pay_config、conf1、conf3、suspend 为JSON对象文本，customer、agreement 为网页地址
 */
public class SdkConfigModel {

	String pay_config = "";
	String conf1 = "";
	String conf3 = "";
	String customer = "";
	String agreement = "";
	String suspend = "";

	public String getPay_config() {
		return pay_config == null ? "" : pay_config;
	}

	public String getConf1() {
		return conf1 == null ? "" : conf1;
	}

	public String getConf3() {
		return conf3 == null ? "" : conf3;
	}

	public String getCustomer() {
		return customer == null ? "" : customer;
	}

	public String getAgreement() {
		return agreement == null ? "" : agreement;
	}

	public String getSuspend() {
		return suspend == null ? "" : suspend;
	}

}
