/*
 * Shows a popup form that binds an account by username and a password typed twice. initContent
 * inflates the layout, initViews finds the views, and initListener wires the back link, the
 * forgotten-password link and the submit button. Submit checks the fields in a fixed order and,
 * when all pass, sends one bind request through SDKServiceApi. A BindUserListener built once in
 * the constructor handles the reply. toggleLoadStatus lets outside code flip the loading spinner
 * on and off.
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
import com.syrovia.sdk.listener.impl.BindUserListener;
import com.syrovia.sdk.util.MessageUtils;
import com.syrovia.sdk.util.ResourceHelper;
import com.syrovia.sdk.util.StringTools;

public class BindAccByUsernamePopupWindow extends BasePopupWindow {
	private TextView back,
					 submitTV,
					 fpwdTV;
	private ProgressBar loadingPB;
	
	private EditText accountET,
					 pwdET,
					 pwd2ET;
	
	/**
	 * Made once per window in the constructor and reused for every submit, so all bind requests
	 * from this popup share one listener instance.
	 */
	private UrlRequestProcessListener bindUserListener;
	
	public BindAccByUsernamePopupWindow(Activity context, int width, int height) {
		super(context, width, height);
		bindUserListener = new BindUserListener(context);
	}

	@Override
	public void onShowup() {
		// Dims what is behind the popup to half brightness while it shows; onDismiss puts it back
		// to full brightness with 1f.
		super.backgroundMask(0.5f);
	}
	
	@Override
	public void onDismiss() {
		super.backgroundMask(1f);
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected void initContent() {
		contentView = context.getLayoutInflater().inflate(ResourceHelper.getLayoutId(context, "reg_by_username_window"), null);
		super.setContentView(contentView);
	}

	@Override
	protected void initConfig() {
		super.setOutsideTouchable(false);
		super.setFocusable(true);
		super.setAnimationStyle(ResourceHelper.getStyleId(context, "popup_animation"));
		
	}

	@Override
	protected void initViews() {
		back = (TextView) findViewById(ResourceHelper.getId(context, "back"));
		back.setVisibility(View.VISIBLE);
		submitTV = (TextView) findViewById(ResourceHelper.getId(context, "submit"));
		fpwdTV = (TextView) findViewById(ResourceHelper.getId(context, "fpwd"));
		// ORs the underline bit into the current paint flags, so flags already set on the text
		// stay as they are.
		fpwdTV.getPaint().setFlags(fpwdTV.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		accountET = (EditText) findViewById(ResourceHelper.getId(context, "account"));
		pwdET = (EditText) findViewById(ResourceHelper.getId(context, "password"));
		pwd2ET = (EditText) findViewById(ResourceHelper.getId(context, "password2"));
		loadingPB = (ProgressBar) findViewById(ResourceHelper.getId(context, "loading"));
	}

	@Override
	protected void initListener() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the previous popup through the login controller instead of only
				// dismissing this one.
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
		
		submitTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three fields are looked up again from the content view before their text is
				// read, replacing the references set in initViews.
				accountET = (EditText) findViewById(ResourceHelper.getId(context, "account"));
				pwdET = (EditText) findViewById(ResourceHelper.getId(context, "password"));
				pwd2ET = (EditText) findViewById(ResourceHelper.getId(context, "password2"));
				
				String account = accountET.getText().toString();
				String pwd = pwdET.getText().toString();
				String pwd2 = pwd2ET.getText().toString();
				
				// Checks stop at the first failure, so only one message shows per tap. A field of
				// spaces alone counts as empty.
				if (StringTools.isEmpty(account)) {
					MessageUtils.showMsg(context, "账号不能为空");
					return ;
				}
				
				if (StringTools.isEmpty(pwd)) {
					MessageUtils.showMsg(context, "密码不能为空");
					return ;
				}
				
				if (StringTools.isEmpty(pwd2)) {
					MessageUtils.showMsg(context, "密码不能为空");
					return ;
				}
				
				// Compared only after both fields are known to be non-empty; equals is exact, so
				// "abc" and "abc " count as different passwords.
				if (!pwd.equals(pwd2)) {
					MessageUtils.showMsg(context, "两次密码输入不一致");
					return ;
				}
				
				// Only pwd is sent, since pwd2 has just been proved equal to it; the two middle
				// arguments are passed as null.
				SDKServiceApi.getInstance(context).bind(account, null, null, pwd, bindUserListener);
			}
		});
	}

	@Override
	protected void initLogic() {
		
	}

	@Override
	public void toggleLoadStatus() {
		// Any state other than INVISIBLE, including GONE, ends as INVISIBLE, so a GONE spinner
		// needs two calls before it shows.
		if (loadingPB.getVisibility() == View.INVISIBLE) {
			loadingPB.setVisibility(View.VISIBLE);
		} else {
			loadingPB.setVisibility(View.INVISIBLE);
		}
	}

}
