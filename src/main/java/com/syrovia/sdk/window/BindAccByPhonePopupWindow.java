/*
 * Popup for binding an account with a phone number, where the user requests an SMS code and then
 * submits the phone, the code and a password typed twice. The resend countdown lives in the
 * "reg_by_phone" preferences under resend_smscode_lefttime. The send callback writes it, and a
 * Runnable posted to the main looper decrements it once a second and updates the get-code button.
 * The smsSending flag and that stored count together gate further code requests, and leaving
 * through back or normal registration clears the count.
 */
package com.syrovia.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrovia.sdk.api.SDKServiceApi;
import com.syrovia.sdk.controller.UserLoginController;
import com.syrovia.sdk.listener.UrlRequestProcessListener;
import com.syrovia.sdk.listener.impl.BindUserListener;
import com.syrovia.sdk.util.MessageUtils;
import com.syrovia.sdk.util.ResourceHelper;
import com.syrovia.sdk.util.SharedPreferencesUtils;
import com.syrovia.sdk.util.StringTools;
import com.syrovia.sdk.vo.ResponseVo;

public class BindAccByPhonePopupWindow extends BasePopupWindow{
	
	private EditText phoneET;
	
	private EditText smsET;
	
	private EditText pwdET;
	
	private EditText pwd2ET;
	
	private TextView getSmsTV;
	
	private TextView backTV;
	
	private TextView submitTV;
	
	private TextView normalRegistTV;
	
	private ProgressBar loadingPB;
	
	private UrlRequestProcessListener bindListener;
	
	private UrlRequestProcessListener smsCodeListener;
	
	/**
	 * True between the send request's onProcess and its finish or error callback, so a second tap
	 * cannot start another send.
	 */
	private boolean smsSending;
	

	/**
	 * Listeners are built here, before init, so the click handlers set up in initListener can pass
	 * them straight to SDKServiceApi.
	 */
	public BindAccByPhonePopupWindow(Activity context, int w, int h) {
		super(context, w, h);
		bindListener = new BindUserListener(context);
		smsCodeListener = new RegSmsUrlRequestProcessor();
	}

	@Override
	public void onShowup() {
		backgroundMask(0.5f);
	}

	@Override
	public void onDismiss() {
		backgroundMask(1f);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initContent() {
		// Inflated with no parent, so layout params on the root element are not applied; the popup
		// size comes from the w and h given to the constructor.
		contentView = context.getLayoutInflater().inflate(ResourceHelper.getLayoutId(context, "reg_by_phone_window"), null);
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
		phoneET = (EditText)findViewById(ResourceHelper.getId(context, "input_phone"));
		smsET = (EditText)findViewById(ResourceHelper.getId(context, "sms"));
		pwdET = (EditText)findViewById(ResourceHelper.getId(context, "password"));
		pwd2ET = (EditText)findViewById(ResourceHelper.getId(context, "password2"));
		getSmsTV = (TextView)findViewById(ResourceHelper.getId(context, "get_sms"));
		backTV = (TextView)findViewById(ResourceHelper.getId(context, "back"));
		backTV.setVisibility(View.VISIBLE);
		submitTV = (TextView)findViewById(ResourceHelper.getId(context, "submit"));
		normalRegistTV = (TextView)findViewById(ResourceHelper.getId(context, "normal_regist"));
		normalRegistTV.getPaint().setFlags(normalRegistTV.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		loadingPB = (ProgressBar)findViewById(ResourceHelper.getId(context, "loading"));
	}

	@Override
	protected void initLogic() {
	}

	@Override
	protected void initListener() {
		getSmsTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A positive stored value means a code was sent recently, so clicks are ignored
				// until the countdown reaches 0, as they are while a send is pending.
				int lefttime = SharedPreferencesUtils.getInt("reg_by_phone", "resend_smscode_lefttime");
				if(lefttime <= 0 && !smsSending) {
					String phone = phoneET.getText().toString();
					if(TextUtils.isEmpty(phone)) {
						MessageUtils.showMsg(context, "请输入手机号");
					}else if(!StringTools.validatePhone(phone)) {
						MessageUtils.showMsg(context, "输入手机号有误");
					}else {
						SDKServiceApi.getInstance(context).sendRegSmsCode(phone, smsCodeListener);
					}
				}
			}
		});
		
		backTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the count frees the button for the next visit; a countdown tick that is
				// still posted then reads 0, computes -1, and resets the label and color instead
				// of reposting.
				SharedPreferencesUtils.delete("reg_by_phone", "resend_smscode_lefttime");
				UserLoginController.prevPUW();
			}
		});
		
		submitTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone = phoneET.getText().toString();
				String smsCode = smsET.getText().toString();
				String pwd = pwdET.getText().toString();
				String pwd2 = pwd2ET.getText().toString();
				
				// Checks run in a fixed order and only the first failure is shown; the code is
				// checked last, so a bad phone is reported even when the code is blank.
				if(!StringTools.validatePhone(phone)) {
					MessageUtils.showMsg(context, "输入手机号有误");
				}else if(StringTools.isEmpty(pwd)) {
					MessageUtils.showMsg(context, "密码不能为空");
				}else if(StringTools.isEmpty(pwd2)) {
					MessageUtils.showMsg(context, "密码不能为空");
				}else if(!pwd.equals(pwd2)) {
					MessageUtils.showMsg(context, "两次密码输入不一致");
				}else if(TextUtils.isEmpty(smsCode)) {
					MessageUtils.showMsg(context, "请输入验证码");
				}else {
					// The first argument is passed as null; progress and the result go to the
					// BindUserListener created in the constructor.
					SDKServiceApi.getInstance(context).bind(null, phone, smsCode, pwd, bindListener);
				}
			}
		});
		
		normalRegistTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferencesUtils.delete("reg_by_phone", "resend_smscode_lefttime");
				UserLoginController.changeLoginWindow(UserLoginController.POPUP_WINDOW_ID_BIND_ACC_BY_USERNAME);
			}
		});
	}

	@Override
	public void toggleLoadStatus() {
		// Flips the spinner between VISIBLE and INVISIBLE; a spinner in GONE is switched to
		// INVISIBLE and stays hidden.
		if(loadingPB.getVisibility() == View.INVISIBLE) {
			loadingPB.setVisibility(View.VISIBLE);
		}else {
			loadingPB.setVisibility(View.INVISIBLE);
		}
	}
	
	class RegSmsUrlRequestProcessor implements UrlRequestProcessListener{

		@Override
		public void onProcess() {
			smsSending = true;
		}

		@Override
		public void finish(ResponseVo responseVo) {
			smsSending = false;
			MessageUtils.showMsg(context, "验证码发送成功");
			
			TextView getSmsVT = (TextView)findViewById(ResourceHelper.getId(context, "get_sms"));
			getSmsVT.setBackgroundResource(ResourceHelper.getColorId(context, "get_sms_gray"));
			
			// The response result is parsed as the wait in whole seconds: "60" stores 60, and the
			// first tick one second later shows "59s".
			SharedPreferencesUtils.setInt("reg_by_phone", "resend_smscode_lefttime", Integer.valueOf(responseVo.getResult())); 
			Handler handler = new Handler(context.getMainLooper());
			handler.postDelayed(new SmsCodeDelayThread(), 1000);
		}

		@Override
		public void error(ResponseVo responseVo) {
			smsSending = false;
			TextView getSmsVT = (TextView)findViewById(ResourceHelper.getId(context, "get_sms"));
			getSmsVT.setBackgroundResource(ResourceHelper.getColorId(context, "get_sms_green_blue"));
			// Restores the green-blue color and the string-resource label that the countdown may
			// have overwritten.
			getSmsVT.setText(ResourceHelper.getStrId(context, "get_sms"));
			MessageUtils.showMsg(context, responseVo);
		}
		
	}
	
	/**
	 * Runs on the main thread, not on a thread of its own: each run reads the stored count,
	 * subtracts one, and either reposts itself for a second later or, at zero or below, stores 0
	 * and resets the button. With 2 stored, the first run shows "1s" and stores 1, and the next
	 * stores 0 and restores the label. Any exception ends the countdown silently.
	 */
	class SmsCodeDelayThread implements Runnable{
		
		@Override
		public void run() {
			try {
				int leftseconds = SharedPreferencesUtils.getInt("reg_by_phone", "resend_smscode_lefttime");
				leftseconds = leftseconds - 1;
				TextView getSmsVT = (TextView)findViewById(ResourceHelper.getId(context, "get_sms"));
				if(leftseconds <= 0) {
					SharedPreferencesUtils.setInt("reg_by_phone", "resend_smscode_lefttime", 0);
					getSmsVT.setText("获取验证码");
					getSmsVT.setBackgroundResource(ResourceHelper.getColorId(context, "get_sms_green_blue"));
				}else {
					Handler handler = new Handler(context.getMainLooper());
					handler.postDelayed(this, 1000);
					getSmsVT.setText(leftseconds + "s");
					SharedPreferencesUtils.setInt("reg_by_phone", "resend_smscode_lefttime", leftseconds); 
				}
			}catch(Exception e) {
				
			}
		}
	}
}
