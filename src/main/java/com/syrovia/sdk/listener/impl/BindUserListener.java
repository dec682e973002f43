package com.syrovia.sdk.listener.impl;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.syrovia.sdk.controller.UserInfoController;
import com.syrovia.sdk.controller.UserLoginController;
import com.syrovia.sdk.util.MessageUtils;
import com.syrovia.sdk.vo.ResponseVo;
import com.syrovia.sdk.vo.User;

/**
 * A guest bound to a username or a phone: the stored account is updated without logging in, and
 * the quick login window shows it.
 */
public class BindUserListener extends RegistUserListener {

	public BindUserListener(Activity context) {
		super(context);
	}

	@Override
	public void finish(ResponseVo responseVo) {
		UserLoginController.toggleCurrentPUWLoadStatus();
		MessageUtils.showMsg(context, "绑定成功");
		User user = JSONObject.parseObject(responseVo.getResult(), User.class);
		UserInfoController.addOrUpdateUser(user, false);
		UserInfoController.setSelectedUser(user);
		UserLoginController.changeLoginWindow(UserLoginController.POPUP_WINDOW_ID_QUICK_LOGIN);
	}
}
