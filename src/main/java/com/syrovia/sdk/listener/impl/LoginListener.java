/*
 * Turns account server answers into a logged-in user for the game. onProcess toggles the current
 * popup's load status, and finish and error each toggle it back. Subclasses that override finish
 * or error must keep that second toggle, or the popup stays in its loading state.
 */
package com.syrovia.sdk.listener.impl;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.syrovia.sdk.MeowSDKCommonOpt;
import com.syrovia.sdk.controller.UserInfoController;
import com.syrovia.sdk.controller.UserLoginController;
import com.syrovia.sdk.listener.UrlRequestProcessListener;
import com.syrovia.sdk.util.MessageUtils;
import com.syrovia.sdk.vo.ResponseVo;
import com.syrovia.sdk.vo.User;

/**
 * Account login and quick login: the answer's result holds the user, who is stored as logged in
 * and handed to the game.
 */
public class LoginListener implements UrlRequestProcessListener {
	/**
	 * The activity used for the error toast; subclasses use it too.
	 */
	protected Activity context;

	public LoginListener(Activity context) {
		this.context = context;
	}

	@Override
	public void onProcess() {
		UserLoginController.toggleCurrentPUWLoadStatus();
	}

	@Override
	public void finish(ResponseVo responseVo) {
		UserLoginController.toggleCurrentPUWLoadStatus();
		// The result text is parsed as JSON into User. The user is stored before the popup closes
		// and the game is called.
		User user = JSONObject.parseObject(responseVo.getResult(), User.class);
		UserInfoController.addOrUpdateUser(user);
		UserLoginController.dismissCurrentPUW();
		MeowSDKCommonOpt.getOnLoginProcessListener().onLoginSucc(user.getToken(), user.getCustomerid());
	}

	@Override
	public void error(ResponseVo responseVo) {
		UserLoginController.toggleCurrentPUWLoadStatus();
		MessageUtils.showMsg(context, responseVo);
		// Unlike RegistUserListener, a failed login is also reported to the game's login listener.
		MeowSDKCommonOpt.getOnLoginProcessListener().onLoginFail(responseVo.getCode(), responseVo.getMsg());
	}
}
