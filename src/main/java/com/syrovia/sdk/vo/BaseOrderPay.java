/*
 * Serializable order that is passed to the pay screen as an intent extra. PayCenterActivity shows
 * goodsName, goodsCount and payFee from it, and subclasses add the fields a pay request needs. All
 * fields are plain, with no checks.
 */
package com.syrovia.sdk.vo;

import java.io.Serializable;

/**
 * The order the game hands to the pay screen. payFee is in fen.
 */
public class BaseOrderPay implements Serializable {

	/**
	 * A fixed UID lets an order serialized into an intent be read back by this same class;
	 * CodeOrderPay declares its own.
	 */
	private static final long serialVersionUID = 1L;

	private String orderId;
	/**
	 * Integer fen, so 1999 is shown as 19.99元 and no rounding happens while stored.
	 */
	private int payFee;
	private String goodsName;
	private String goodsDesc;
	private int goodsCount;
	private String extendInfo;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getPayFee() {
		return payFee;
	}

	public void setPayFee(int payFee) {
		this.payFee = payFee;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsDesc() {
		return goodsDesc;
	}

	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}

	public int getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}

	public String getExtendInfo() {
		return extendInfo;
	}

	public void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
	}
}
