package com.syrovia.sdk.vo;

/**
 * An order for goods that the pay server knows by code.
 */
public class CodeOrderPay extends BaseOrderPay {

	private static final long serialVersionUID = 1L;

	private String goodsCode;

	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}
}
