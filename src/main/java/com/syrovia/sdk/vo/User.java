package com.syrovia.sdk.vo;

import java.io.Serializable;

/**
 * An account as the account server answers it. Two users are the same account when their
 * customerids are equal.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String customerid;
	private String account;
	private String token;
	// 1 a formal account, 2 a guest
	private int type;
	private boolean bindPhone;

	public String getCustomerid() {
		return customerid;
	}

	public void setCustomerid(String customerid) {
		this.customerid = customerid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isBindPhone() {
		return bindPhone;
	}

	public void setBindPhone(boolean bindPhone) {
		this.bindPhone = bindPhone;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof User && String.valueOf(customerid).equals(String.valueOf(((User) o).customerid));
	}

	@Override
	public int hashCode() {
		return String.valueOf(customerid).hashCode();
	}
}
