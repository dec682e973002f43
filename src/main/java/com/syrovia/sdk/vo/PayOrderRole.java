/*
 * Serializable data about the game role that pays: balance, level, vip, id, name and party. It has
 * plain getters and setters and no checks.
 */
package com.syrovia.sdk.vo;

import java.io.Serializable;

/**
 * The game role that pays.
 */
public class PayOrderRole implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Unset numbers stay 0 and unset strings stay null.
	 */
	private int balance;
	private int level;
	private int vip;
	private String id;
	private String name;
	private String party;

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParty() {
		return party;
	}

	public void setParty(String party) {
		this.party = party;
	}
}
