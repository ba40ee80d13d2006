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

	public void setPay_config(String pay_config) {
		this.pay_config = pay_config;
	}

	public String getConf1() {
		return conf1 == null ? "" : conf1;
	}

	public void setConf1(String conf1) {
		this.conf1 = conf1;
	}

	public String getConf3() {
		return conf3 == null ? "" : conf3;
	}

	public void setConf3(String conf3) {
		this.conf3 = conf3;
	}

	public String getCustomer() {
		return customer == null ? "" : customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getAgreement() {
		return agreement == null ? "" : agreement;
	}

	public void setAgreement(String agreement) {
		this.agreement = agreement;
	}

	public String getSuspend() {
		return suspend == null ? "" : suspend;
	}

	public void setSuspend(String suspend) {
		this.suspend = suspend;
	}
}
