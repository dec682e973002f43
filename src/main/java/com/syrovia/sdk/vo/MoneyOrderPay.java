/*
 * Order data that adds a goods unit name, the paying role and a server name to what BaseOrderPay
 * carries, through plain getters and setters with no checks.
 */
package com.syrovia.sdk.vo;

public class MoneyOrderPay extends BaseOrderPay{

	private static final long serialVersionUID = 372406555487167369L;

	private String goodsUnitName;
	
	private PayOrderRole payOrderRole;
	
	private String serverName;

	public String getGoodsUnitName() {
		return goodsUnitName;
	}

	public void setGoodsUnitName(String goodsUnitName) {
		this.goodsUnitName = goodsUnitName;
	}

	public PayOrderRole getPayOrderRole() {
		return payOrderRole;
	}

	public void setPayOrderRole(PayOrderRole payOrderRole) {
		this.payOrderRole = payOrderRole;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
	
}
