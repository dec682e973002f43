package com.syrovia.sdk.listener;

/**
 * The game's pay callback.
 */
public interface OnPayProcessListener {
	void onPaySucc();

	void onPayFail(int code, String msg);
}
