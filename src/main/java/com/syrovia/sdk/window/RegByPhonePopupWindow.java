/*
 * A phone registration popup. It checks the phone number and asks for an SMS code, runs a resend
 * countdown, checks the form, and submits the registration. The countdown is kept in shared
 * preferences under "reg_by_phone"/"resend_smscode_lefttime", not in a field.
 * RegSmsUrlRequestProcessor raises smsSending while a send is pending. On success it stores the
 * server's result as the countdown seconds and starts SmsCodeDelayThread, which counts down once a
 * second on the main looper. Leaving through back or normal registration deletes the stored
 * countdown.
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
import com.syrovia.sdk.listener.impl.RegistUserListener;
import com.syrovia.sdk.util.MessageUtils;
import com.syrovia.sdk.util.ResourceHelper;
import com.syrovia.sdk.util.SharedPreferencesUtils;
import com.syrovia.sdk.util.StringTools;
import com.syrovia.sdk.vo.ResponseVo;

public class RegByPhonePopupWindow extends BasePopupWindow{
	
    private EditText phoneET;
    private EditText smsET;
    private EditText pwdET;
    private EditText pwd2ET;
    
    private TextView getSmsTV;
    private TextView backTV;
    private TextView submitTV;
    private TextView normalRegistTV;
    
    private ProgressBar loadingPB;
    
    private UrlRequestProcessListener registUserListener;
    private UrlRequestProcessListener regSmsUrlListener;
    /**
     * Set in onProcess and cleared in both finish and error, so a failed send does not leave the
     * button blocked.
     */
    private boolean smsSending;
	public RegByPhonePopupWindow(Activity context,int width,int height) {
		super(context,width, height);
		registUserListener = new RegistUserListener(context);
		regSmsUrlListener = new RegSmsUrlRequestProcessor();
	}
	
	@Override
	public void onShowup() {
		backgroundMask(0.5f);
	}

	@Override
	public void onDismiss() {
		backgroundMask(1.0f);
	}

	@SuppressLint("InflateParams") @Override
	protected void initContent() {
		this.contentView=this.context.getLayoutInflater().inflate(ResourceHelper.getLayoutId(this.context, "reg_by_phone_window"), null);
		this.setContentView(contentView);
	}

	@Override
	protected void initConfig() {
		super.setOutsideTouchable(false);
		super.setFocusable(true);
		super.setAnimationStyle(ResourceHelper.getStyleId(this.context, "popup_animation"));
	}

	@Override
	protected void initViews() {
        phoneET = (EditText)this.findViewById(ResourceHelper.getId(context, "input_phone"));
        smsET = (EditText)this.findViewById(ResourceHelper.getId(context, "sms"));
        pwdET = (EditText)this.findViewById(ResourceHelper.getId(context, "password"));
        pwd2ET = (EditText)this.findViewById(ResourceHelper.getId(context, "password2"));
        getSmsTV = (TextView) this.findViewById(ResourceHelper.getId(context, "get_sms"));
        backTV = (TextView) this.findViewById(ResourceHelper.getId(context, "back"));
        // The back control is made visible here, not left to the layout.
        backTV.setVisibility(View.VISIBLE);
        submitTV = (TextView) this.findViewById(ResourceHelper.getId(context, "submit"));
        normalRegistTV = (TextView) this.findViewById(ResourceHelper.getId(context, "normal_regist"));
        normalRegistTV.getPaint().setFlags(normalRegistTV.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		loadingPB = (ProgressBar) this.findViewById(ResourceHelper.getId(context, "loading"));
	}

	@Override
	public void toggleLoadStatus() {
		// Only INVISIBLE turns into VISIBLE; GONE becomes INVISIBLE.
		if(loadingPB.getVisibility()==View.INVISIBLE){
			loadingPB.setVisibility(View.VISIBLE);
		}else{
			loadingPB.setVisibility(View.INVISIBLE);
		}		
	}

	@Override
	protected void initListener() {
		getSmsTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The countdown lives in shared preferences, not a field. While it is above 0,
				// taps are ignored, even after the popup is rebuilt; so are taps while a send is pending.
				int lefttime = SharedPreferencesUtils.getInt("reg_by_phone", "resend_smscode_lefttime");
				if(lefttime<=0 && !smsSending){
					String phone = phoneET.getText().toString();
					if(TextUtils.isEmpty(phone)){
						MessageUtils.showMsg(context, "请输入手机号");
					}else if(!StringTools.validatePhone(phone)){
						MessageUtils.showMsg(context, "输入手机号有误");
					}else{
						SDKServiceApi.getInstance(context).sendRegSmsCode(phone,regSmsUrlListener);
					}					
				}
			}
		});
		
		backTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored countdown is removed before going back, so it does not outlive this
				// window.
				SharedPreferencesUtils.delete("reg_by_phone", "resend_smscode_lefttime");
				//返回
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
				// Checks run in a fixed order: phone, password, confirmation, match, then SMS
				// code. Only the first failure is shown.
				if(!StringTools.validatePhone(phone)){
					MessageUtils.showMsg(context, "输入手机号有误");
				}else if(StringTools.isEmpty(pwd)){
					MessageUtils.showMsg(context, "密码不能为空");
				}else if(StringTools.isEmpty(pwd2)){
					MessageUtils.showMsg(context, "密码不能为空");
				}else if(!pwd.equals(pwd2)){
					MessageUtils.showMsg(context, "两次密码输入不一致");
				}else if(TextUtils.isEmpty(smsCode)){
					MessageUtils.showMsg(context, "请输入验证码");
				}else{
					// pwd2 is sent, and it equals pwd once the match check above has passed.
					SDKServiceApi.getInstance(context).regist(null, phone, pwd2, smsCode,registUserListener);
				}
			}
		});
		normalRegistTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferencesUtils.delete("reg_by_phone", "resend_smscode_lefttime");
				//普通注册
				UserLoginController.changeLoginWindow(UserLoginController.POPUP_WINDOW_ID_REG_BY_USERNAME);
			}
		});
	}
	@Override
	protected void initLogic() {
		
	}
	
	
	/**
	 * The flag is cleared in both outcomes before anything else runs.
	 */
	class RegSmsUrlRequestProcessor implements UrlRequestProcessListener{
        @Override
        public void onProcess() {
        	smsSending = true;
        }

        @Override
        public void finish(ResponseVo responseVo) {
        	smsSending = false;
        	MessageUtils.showMsg(context, "验证码发送成功");
            TextView getSmsVT = (TextView) findViewById(ResourceHelper.getId(context, "get_sms"));
            getSmsVT.setBackgroundResource(ResourceHelper.getColorId(context, "get_sms_gray"));
            // The result must be a decimal integer string. For example, "60" starts a 60 second
            // countdown.
            SharedPreferencesUtils.setInt("reg_by_phone", "resend_smscode_lefttime", Integer.valueOf(responseVo.getResult()));
            Handler handler = new Handler(context.getMainLooper());
            // The first tick runs one second after success.
            handler.postDelayed(new SmsCodeDelayThread(), 1000);
        }

        @Override
        public void error(ResponseVo responseVo) {
            smsSending = false;
            TextView getSmsVT = (TextView) findViewById(ResourceHelper.getId(context, "get_sms"));
            getSmsVT.setBackgroundResource(ResourceHelper.getColorId(context, "get_sms_green_blue"));
            // An error puts the button back to its ready colour and resource text.
            getSmsVT.setText(ResourceHelper.getStrId(context, "get_sms"));
            MessageUtils.showMsg(context,responseVo);
        }
	}
	
	
	/**
	 * Each run reads the stored seconds, subtracts one, and then either finishes or reschedules
	 * itself. For example, a stored 60 shows "59s" and stores 59. A stored 1 becomes 0, so the key
	 * is deleted and the button is reset, about 60 seconds after the send.
	 */
	class SmsCodeDelayThread implements Runnable{
        @Override
        public void run() {
            try{
                int leftseconds = SharedPreferencesUtils.getInt("reg_by_phone", "resend_smscode_lefttime");
                leftseconds--;
                TextView getSmsVT = (TextView) findViewById(ResourceHelper.getId(context, "get_sms"));
                if(leftseconds<=0){
                	SharedPreferencesUtils.delete("reg_by_phone", "resend_smscode_lefttime");
                	getSmsVT.setText("获取验证码");
                    getSmsVT.setBackgroundResource(ResourceHelper.getColorId(context, "get_sms_green_blue"));
                }else{
                	Handler handler = new Handler(context.getMainLooper());
                    // A fresh Handler on the main looper is made each tick; the next tick is
                    // queued before the text and stored value are updated.
                    handler.postDelayed(this, 1000);
                    getSmsVT.setText(leftseconds+"s");
                	SharedPreferencesUtils.setInt("reg_by_phone", "resend_smscode_lefttime",leftseconds);
                }
            }catch(Exception e){
            	// Any exception deletes the key, so a stale countdown cannot keep blocking the
            	// get-code button.
            	SharedPreferencesUtils.delete("reg_by_phone", "resend_smscode_lefttime");
            }
        }
    }
}
