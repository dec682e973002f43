package com.syrovia.sdk.vo;

/**
 * The pay channels; the id is sent to the pay server as pay_channel_id.
 */
public enum PayChannel {
	ALIPAY(1, "支付宝"),
	UIONPAY(2, "银联支付"),
	XQTPAY(3, "XQT支付");

	private int id;
	private String name;

	private PayChannel(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
