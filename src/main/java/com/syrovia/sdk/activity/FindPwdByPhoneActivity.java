/*
 * Lets a user reset a password with a phone number and an SMS code. Tapping get-code validates the
 * number and asks the server for a code. On success the server's result is stored as a countdown
 * under fpwd_by_phone/resend_smscode_lefttime, and PhoneCodeDelayThread counts it down once a
 * second. While the count is above zero, or a send is pending, the button does nothing. Submit
 * checks the phone number, the code and both passwords, then calls findPwdByPhone. On success it
 * returns FIND_PWD_OK, so FindPwdCenterActivity closes as well. MeowSDKCommonOpt clears the same
 * countdown key on init and on destroy.
 */
package com.syrovia.sdk.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrovia.sdk.api.SDKServiceApi;
import com.syrovia.sdk.listener.UrlRequestProcessListener;
import com.syrovia.sdk.util.MessageUtils;
import com.syrovia.sdk.util.ResourceHelper;
import com.syrovia.sdk.util.SharedPreferencesUtils;
import com.syrovia.sdk.util.StringTools;
import com.syrovia.sdk.vo.ResponseVo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通过手机找回密码
 */
public class FindPwdByPhoneActivity extends MeowSDKActivity {
	
	/**
	 * Spinner shown and hidden only through toggleLoadStatus while a reset request runs.
	 */
	private ProgressBar loadingPB;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the countdown so a count left mid-run cannot lock the button the next time this
		// screen opens.
		SharedPreferencesUtils.setInt("fpwd_by_phone", "resend_smscode_lefttime", 0);
	}
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A countdown stored by a killed process, as when Android brings this screen back, has no
		// ticker left, so the screen starts free as after onDestroy.
		SharedPreferencesUtils.setInt("fpwd_by_phone", "resend_smscode_lefttime", 0);
		setContentView(ResourceHelper.getLayoutId(FindPwdByPhoneActivity.this, "find_pwd_phone_activity"));
		
		TextView sdkTitleTV = (TextView)this.findViewById(ResourceHelper.getId(this, "fpwd_title"));
		sdkTitleTV.setText("通过手机找回");
		
		TextView exitTV = (TextView)this.findViewById(ResourceHelper.getId(this, "exit"));
		exitTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView backTV = (TextView)this.findViewById(ResourceHelper.getId(this, "back"));
		backTV.setVisibility(View.VISIBLE);
		backTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
		
		// loading
		loadingPB = (ProgressBar)this.findViewById(ResourceHelper.getId(this, "loading"));
		// 手机号与验证码
		final TextView phoneTV = (TextView)this.findViewById(ResourceHelper.getId(this, "phone"));
		final TextView phoneCodeTV = (TextView)this.findViewById(ResourceHelper.getId(this, "phone_code"));
		// Kept in a field because PhoneCodeDelayThread rewrites its label on each tick.
		this.getPhoneCodeTV = (TextView)this.findViewById(ResourceHelper.getId(this, "get_phone_code"));
		
		this.getPhoneCodeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored countdown acts as a lock: while it is above zero, or a send is
				// pending, taps are ignored without any message.
				int lefttime = SharedPreferencesUtils.getInt("fpwd_by_phone", "resend_smscode_lefttime");
				if(lefttime <= 0 && !smsSending){
					String phone = phoneTV.getText().toString();
					if(StringTools.isEmpty(phone)){
						MessageUtils.showMsg(FindPwdByPhoneActivity.this.getApplicationContext(), "请输入手机号码");
						return;
					}
					
					boolean result = doValiPhone(phone);
					if(!result){
						MessageUtils.showMsg(getApplicationContext(), "手机号码输入有误");
						return;
					}
					// PhoneCodeListener.onProcess sets smsSending, which blocks further taps until
					// finish or error clears it.
					SDKServiceApi.getInstance(FindPwdByPhoneActivity.this).sendFindPwdSmsCode(phone, new PhoneCodeListener());				
				}
			}
		});
		// 新密码
		final TextView newPwdOneTV = (TextView)this.findViewById(ResourceHelper.getId(this, "new_pwd_1"));
		// 重复新密码
		final TextView newPwdTwoTV = (TextView)this.findViewById(ResourceHelper.getId(this, "new_pwd_2"));
		// 提交
		TextView submitTV = (TextView)this.findViewById(ResourceHelper.getId(this, "submit"));
		submitTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 验证
				String phone = phoneTV.getText().toString();
				String phoneCode = phoneCodeTV.getText().toString();
				String newPwd1 = newPwdOneTV.getText().toString();
				String newPwd2 = newPwdTwoTV.getText().toString();
				if(StringTools.isEmpty(phone)){
					MessageUtils.showMsg(FindPwdByPhoneActivity.this.getApplicationContext(), "请输入手机号码");
					return;
				}
				if(StringTools.isEmpty(phoneCode)){
					MessageUtils.showMsg(FindPwdByPhoneActivity.this.getApplicationContext(), "请输入手机验证码");
					return;
				}
				// Only the first password is format-checked; the second must then equal it
				// exactly.
				boolean result = doValiPwd(newPwd1);
				if(!result){
					MessageUtils.showMsg(getApplicationContext(), "6-30位英文字母、数字，密码区分大小写,不能包含空格等其他字符");
					return;
				}
				// An all-digit password passes the format check, so a password equal to the phone
				// number, such as 13812345678, is refused here with the same message.
				if(phone.equals(newPwd1)){
					MessageUtils.showMsg(getApplicationContext(), "6-30位英文字母、数字，密码区分大小写,不能包含空格等其他字符");
					return;
				}
				if(!newPwd1.equals(newPwd2)){
					MessageUtils.showMsg(getApplicationContext(), "两次密码输入不一致");
					return;
				}
		
				SDKServiceApi.getInstance(FindPwdByPhoneActivity.this).findPwdByPhone(phone, phoneCode, newPwd1, newPwd2, null, new FpwdListener());				
			}
		});
	}
	private TextView getPhoneCodeTV;
	private boolean smsSending;
	/**
	 * Flips between VISIBLE and INVISIBLE, so onProcess and finish/error must come in pairs; any
	 * state other than INVISIBLE, GONE included, becomes INVISIBLE.
	 */
	public void toggleLoadStatus(){
		if(loadingPB.getVisibility() == View.INVISIBLE){
			loadingPB.setVisibility(View.VISIBLE);
		}else{
			loadingPB.setVisibility(View.INVISIBLE);
		}		
	}
	/**
	 * Callbacks for the reset request: onProcess shows the spinner, and finish or error hides it.
	 */
	class FpwdListener implements UrlRequestProcessListener{

		@Override
		public void onProcess() {
			toggleLoadStatus();
		}
		@Override
		public void finish(ResponseVo responseVo) {
			toggleLoadStatus();
			MessageUtils.showMsg(FindPwdByPhoneActivity.this.getApplicationContext(), "密码重置成功,请重新登录");
			// FindPwdCenterActivity finishes itself when it gets this result code.
			setResult(FindPwdCenterActivity.FIND_PWD_OK);
			FindPwdByPhoneActivity.this.finish();
		}
		@Override
		public void error(ResponseVo responseVo) {
			// On error the spinner is hidden and the user stays on the screen to try again.
			MessageUtils.showMsg(FindPwdByPhoneActivity.this.getApplicationContext(), responseVo);
			toggleLoadStatus();
		}
	}	
	/**
	 * 短信验证码
	 */
	class PhoneCodeListener implements UrlRequestProcessListener{
		@Override
		public void onProcess() {
			// Set while the send is pending so get-code taps are ignored.
			smsSending = true;
		}
		@Override
		public void finish(ResponseVo responseVo) {
			smsSending = false;
			TextView phoneTV = (TextView)FindPwdByPhoneActivity.this.findViewById(ResourceHelper.getId(FindPwdByPhoneActivity.this, "phone"));
			String phone = phoneTV.getText().toString();
			MessageUtils.showMsg(getApplicationContext(), "短信验证码已经发送至"+phone+",请注意查收");
			// The response's result is parsed as the countdown in seconds, e.g. "60" stores 60; a
			// non-numeric result throws NumberFormatException.
			SharedPreferencesUtils.setInt("fpwd_by_phone", "resend_smscode_lefttime", Integer.valueOf(responseVo.getResult()));
			// The first tick runs one second later, so the label first shows 59s for a stored 60.
			handler.postDelayed(new PhoneCodeDelayThread(), 1*1000);
		}
		@Override
		public void error(ResponseVo responseVo) {
			smsSending = false;
			MessageUtils.showMsg(FindPwdByPhoneActivity.this.getApplicationContext(), responseVo);
		}
	}
	/**
	 * 重新获取验证码倒计时
	 */
	class PhoneCodeDelayThread implements Runnable{
		@Override
		public void run() {
			// Each tick reads the stored value, decrements it and writes it back. For example, 60
			// becomes 59 and the label shows "重新获取(59s)"; a stored 1 becomes 0, which resets the
			// label and stops the ticks. If onDestroy has already stored 0, the next tick reads -1
			// and stops.
			int leftseconds = SharedPreferencesUtils.getInt("fpwd_by_phone", "resend_smscode_lefttime");
			leftseconds--;
			if(leftseconds <= 0){
				SharedPreferencesUtils.setInt("fpwd_by_phone", "resend_smscode_lefttime", 0);
				getPhoneCodeTV.setText("获取验证码");
			}else{
				// The next tick is posted before the label and the stored value change.
				handler.postDelayed(this, 1*1000);
				getPhoneCodeTV.setText("重新获取("+leftseconds+"s)");
				SharedPreferencesUtils.setInt("fpwd_by_phone", "resend_smscode_lefttime", leftseconds);
			}
		}
	}	
	/**
	 * Accepts eleven digits whose first two or three digits match the listed mobile prefixes. For
	 * example, 13812345678 passes and 12812345678 fails; with both anchors, find must match the
	 * whole string.
	 */
	private boolean doValiPhone(String phone){
		if(StringTools.isEmpty(phone)){
			return false;
		}else{
			String regex = "^(13[0-9]|14[5|7]|15[0|1|2|3|5|6|7|8|9]|18[0|1|2|3|5|6|7|8|9])\\d{8}$";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher =pattern.matcher(phone);
			return matcher.find();	
		}
	}
	/**
	 * Accepts 6 to 30 ASCII letters or digits: "abc12" (five characters) and "abc 123" (contains a
	 * space) both fail.
	 */
	private boolean doValiPwd(String pwd){
		if(StringTools.isEmpty(pwd)){
			return false;
		}else{
			String regex = "^[0-9a-zA-Z]{6,30}$";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher =pattern.matcher(pwd);
			return matcher.find();	
		}
	}

}
