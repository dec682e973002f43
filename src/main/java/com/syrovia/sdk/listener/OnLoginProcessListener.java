package com.syrovia.sdk.listener;

/**
 * The game's login callback: the session token and the customer id on success.
 */
public interface OnLoginProcessListener {
	void onLoginSucc(String token, String customerid);

	void onLoginFail(int code, String msg);
}
