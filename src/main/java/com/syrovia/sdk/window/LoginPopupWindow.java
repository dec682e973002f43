/*
 * Shows the login popup for an account and password. Unlike the other popup windows here, it finds
 * its views in initLogic and leaves initViews empty. initListener attaches handlers to those
 * fields, so the base class must call initLogic before initListener. The login button checks that
 * both fields have text and then sends one login request through SDKServiceApi, and a
 * LoginListener built once in the constructor handles the reply. The back link returns to the
 * previous popup and the forgotten-password link opens FindPwdCenterActivity.
 */
package com.syrovia.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrovia.sdk.activity.FindPwdCenterActivity;
import com.syrovia.sdk.api.SDKServiceApi;
import com.syrovia.sdk.controller.UserLoginController;
import com.syrovia.sdk.listener.UrlRequestProcessListener;
import com.syrovia.sdk.listener.impl.LoginListener;
import com.syrovia.sdk.util.MessageUtils;
import com.syrovia.sdk.util.ResourceHelper;
import com.syrovia.sdk.util.StringTools;

public class LoginPopupWindow extends BasePopupWindow {
	private TextView login,
					 back,
					 fpwdTV;
	private EditText accountET,
					 pwdET;
	private ProgressBar loadingPB;
	
	/**
	 * Created once with the host Activity and reused for every login tap.
	 */
	private UrlRequestProcessListener loginListener;
	
	public LoginPopupWindow(Activity context, int width, int height) {
		super(context, width, height);
		loginListener = new LoginListener(context);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initContent() {
		contentView = context.getLayoutInflater().inflate(ResourceHelper.getLayoutId(context, "login_window"), null);
		super.setContentView(contentView);
	}

	@Override
	protected void initConfig() {
		super.setOutsideTouchable(false);
		super.setFocusable(true);
		super.setAnimationStyle(ResourceHelper.getStyleId(context, "popup_animation"));
	}

	@Override
	protected void initLogic() {
		accountET = (EditText) findViewById(ResourceHelper.getId(context, "account"));
		pwdET = (EditText) findViewById(ResourceHelper.getId(context, "password"));
		login = (TextView) findViewById(ResourceHelper.getId(context, "login"));
		back = (TextView) findViewById(ResourceHelper.getId(context, "back"));
		back.setVisibility(View.VISIBLE);
		fpwdTV = (TextView) findViewById(ResourceHelper.getId(context, "fpwd"));
		// Adds the underline flag on top of the paint's current flags instead of replacing them.
		fpwdTV.getPaint().setFlags(fpwdTV.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		loadingPB = (ProgressBar) findViewById(ResourceHelper.getId(context, "loading"));
	}

	@Override
	protected void initViews() {
	}

	@Override
	public void toggleLoadStatus() {
		// Flips between VISIBLE and INVISIBLE; a GONE spinner becomes INVISIBLE on the first call.
		if (loadingPB.getVisibility() == View.INVISIBLE) {
			loadingPB.setVisibility(View.VISIBLE);
		} else {
			loadingPB.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void initListener() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLoginController.prevPUW();
			}
		});
		
		fpwdTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FindPwdCenterActivity.class);
				context.startActivity(intent);
			}
		});
		
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are looked up again before their text is read, replacing the
				// references set in initLogic.
				accountET = (EditText) findViewById(ResourceHelper.getId(context, "account"));
				pwdET = (EditText) findViewById(ResourceHelper.getId(context, "password"));
				
				String account = accountET.getText().toString();
				String pwd = pwdET.getText().toString();
				// The account is checked first, so with both fields blank only the account message
				// appears.
				if (StringTools.isEmpty(account)) {
					MessageUtils.showMsg(v.getContext(), "请输入您的账号");
					return ;
				}
				
				if (StringTools.isEmpty(pwd)) {
					MessageUtils.showMsg(v.getContext(), "请输入您的密码");
					return ;
				}
				
				// The account and password are passed on exactly as typed, with no trimming in
				// this method.
				SDKServiceApi.getInstance(context).login(account, pwd, loginListener);
			}
			
		});
	}
	
	@Override
	public void onShowup() {
		super.backgroundMask(0.5f);
	}
	
	@Override
	public void onDismiss() {
		super.backgroundMask(1f);
	}
}
