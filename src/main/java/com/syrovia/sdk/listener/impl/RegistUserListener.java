package com.syrovia.sdk.listener.impl;

import android.app.Activity;

import com.syrovia.sdk.controller.UserLoginController;
import com.syrovia.sdk.util.MessageUtils;
import com.syrovia.sdk.vo.ResponseVo;

/**
 * Registration by phone or by username: the new account is logged in as with LoginListener. A
 * refused registration only shows why, and the window stays for another try.
 */
public class RegistUserListener extends LoginListener {

	public RegistUserListener(Activity context) {
		super(context);
	}

	@Override
	public void error(ResponseVo responseVo) {
		UserLoginController.toggleCurrentPUWLoadStatus();
		MessageUtils.showMsg(context, responseVo);
	}
}
