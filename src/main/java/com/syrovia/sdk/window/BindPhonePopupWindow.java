/*
 * Runs a popup that binds a phone number to the selected user with an SMS code. The get-code
 * button asks the server to send a code. On success the server's result becomes a resend countdown
 * kept in SharedPreferences under bind_by_phone/resend_smscode_lefttime, and SmsCodeDelayThread
 * lowers it once a second on the main looper while showing the seconds left. That stored value,
 * together with the smsSending flag, blocks new sends. Submit sends the phone and the code; on
 * success the selected user is marked phone-bound, its account is set to the phone, it is saved,
 * and the quick-login window is shown.
 */
package com.syrovia.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrovia.sdk.api.SDKServiceApi;
import com.syrovia.sdk.controller.UserInfoController;
import com.syrovia.sdk.controller.UserLoginController;
import com.syrovia.sdk.listener.UrlRequestProcessListener;
import com.syrovia.sdk.util.MessageUtils;
import com.syrovia.sdk.util.ResourceHelper;
import com.syrovia.sdk.util.SharedPreferencesUtils;
import com.syrovia.sdk.util.StringTools;
import com.syrovia.sdk.vo.ResponseVo;
import com.syrovia.sdk.vo.User;

public class BindPhonePopupWindow extends BasePopupWindow {
	private TextView backTV,
					 submitTV;
	private EditText phoneET;
	private TextView getSmsTV;
	private EditText smsET;
	private ProgressBar loadingPB;
	/**
	 * True from the send request's onProcess until its finish or error, so a second tap cannot
	 * start another send while one is in flight.
	 */
	private boolean smsSending;
	
	
	public BindPhonePopupWindow(Activity context, int width, int height) {
		super(context, width, height);
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected void initContent() {
		contentView = context.getLayoutInflater().inflate(ResourceHelper.getLayoutId(context, "bind_phone_window"), null);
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

	}

	@Override
	protected void initViews() {
		phoneET = (EditText) findViewById(ResourceHelper.getId(context, "input_phone"));
		getSmsTV = (TextView) findViewById(ResourceHelper.getId(context, "get_sms"));
		smsET = (EditText) findViewById(ResourceHelper.getId(context, "sms"));
		backTV = (TextView) findViewById(ResourceHelper.getId(context, "back"));
		backTV.setVisibility(View.VISIBLE);
		submitTV = (TextView) findViewById(ResourceHelper.getId(context, "submit"));
		
		loadingPB = (ProgressBar) findViewById(ResourceHelper.getId(context, "loading"));
	}

	@Override
	public void toggleLoadStatus() {
		if (loadingPB.getVisibility() == View.INVISIBLE) {
			loadingPB.setVisibility(View.VISIBLE);
		} else {
			loadingPB.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void initListener() {
		getSmsTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the stored countdown is above 0, or a send is pending, taps are ignored with
				// no message.
				int lefttime = SharedPreferencesUtils.getInt("bind_by_phone", "resend_smscode_lefttime");
				if (lefttime > 0 || smsSending) return ;
				
				String phone = phoneET.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					MessageUtils.showMsg(v.getContext(), "请输入手机号");
					return ;
				}
				if (!StringTools.validatePhone(phone)) {
					MessageUtils.showMsg(v.getContext(), "输入手机号有误");
					return ;
				}
				// Sending the code never shows the spinner, because
				// RegSmsUrlRequestProcessor.onProcess only marks the send as pending.
				SDKServiceApi.getInstance(context).sendBindPhoneSmsCode(phone, new RegSmsUrlRequestProcessor());
			}
		});
		
		backTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the stored countdown before returning to the previous popup.
				SharedPreferencesUtils.delete("bind_by_phone", "resend_smscode_lefttime");
				UserLoginController.prevPUW();
			}
		});
		
		submitTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneET.getText().toString();
				String smsCode = smsET.getText().toString();
				
				// Submit does not require a code to have been requested in this session; it checks
				// only the phone format and that some code was typed.
				if (!StringTools.validatePhone(phone)) {
					MessageUtils.showMsg(v.getContext(), "输入手机号有误");
					return ;
				}
				
				if (TextUtils.isEmpty(smsCode)) {
					MessageUtils.showMsg(v.getContext(), "请输入验证码");
					return ;
				}
				
				// A new processor is made for each tap and keeps the phone that was submitted, so
				// the saved account matches the number sent even if the field changes afterwards.
				SDKServiceApi.getInstance(context).accountBindPhone(phone, smsCode, new BindPhoneUrlRequestProcessor(phone));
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
	
	/**
	 * finish and error both clear smsSending. finish greys the button and starts the countdown,
	 * while error restores the normal colour and label and shows the server's message.
	 */
	class RegSmsUrlRequestProcessor implements UrlRequestProcessListener {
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
			
			// The server result is stored as the starting count. For example, a result of "60"
			// stores 60, and the first tick a second later shows 59s.
			SharedPreferencesUtils.setInt("bind_by_phone", "resend_smscode_lefttime", Integer.valueOf(responseVo.getResult()));
			// The handler is bound to the main looper, so each tick runs on the UI thread and may
			// change the button.
			Handler handler = new Handler(context.getMainLooper());
			handler.postDelayed(new SmsCodeDelayThread(), 1000L);
		}

		@Override
		public void error(ResponseVo responseVo) {
			smsSending = false;
			TextView getSmsVT = (TextView) findViewById(ResourceHelper.getId(context, "get_sms"));
			getSmsVT.setBackgroundResource(ResourceHelper.getColorId(context, "get_sms_green_blue"));
			getSmsVT.setText(ResourceHelper.getStrId(context, "get_sms"));
			MessageUtils.showMsg(context, responseVo);
		}
	}
	
	/**
	 * Runs once a second: it reads the stored count, lowers it by one, and then either stops or
	 * posts itself again. Traced from 3, it shows 2s, then 1s, and then it reads 1, reaches 0,
	 * stores 0 and gives the button back its normal label and colour.
	 */
	class SmsCodeDelayThread implements Runnable {
		@Override
		public void run() {
			try {
				int leftseconds = SharedPreferencesUtils.getInt("bind_by_phone", "resend_smscode_lefttime");
				--leftseconds;
				TextView getSmsVT = (TextView) findViewById(ResourceHelper.getId(context, "get_sms"));
				// Using <= 0 also catches a stored value already at 0 or below, which would go
				// negative after the decrement; the stored count is pinned to 0.
				if (leftseconds <= 0) {
					SharedPreferencesUtils.setInt("bind_by_phone", "resend_smscode_lefttime", 0);
					getSmsVT.setText("获取验证码");
					getSmsVT.setBackgroundResource(ResourceHelper.getColorId(context, "get_sms_green_blue"));
				} else {
					Handler handler = new Handler(context.getMainLooper());
					// Reposting this same runnable keeps one chain of ticks going; a new chain
					// starts only from a later finish.
					handler.postDelayed(this, 1000L);
					getSmsVT.setText(leftseconds + "s");
					SharedPreferencesUtils.setInt("bind_by_phone", "resend_smscode_lefttime", leftseconds);
				}
			} catch (Exception e) {
			}
		}
	}
	
	class BindPhoneUrlRequestProcessor implements UrlRequestProcessListener {
		private String phone;
		public BindPhoneUrlRequestProcessor(String phone) {
			this.phone = phone;
		}
		
		@Override
		public void error(ResponseVo responseVo) {
			MessageUtils.showMsg(context, responseVo);
			
			// Loading is shown by toggling, so this relies on onProcess having toggled it on
			// exactly once before the reply; error and finish each toggle it back off.
			UserLoginController.toggleCurrentPUWLoadStatus();
		}

		@Override
		public void onProcess() {
			UserLoginController.toggleCurrentPUWLoadStatus();
		}

		@Override
		public void finish(ResponseVo responseVo) {
			try {
				UserLoginController.toggleCurrentPUWLoadStatus();
				// Clears the stored countdown once the bind succeeds, as the back link does.
				SharedPreferencesUtils.delete("bind_by_phone", "resend_smscode_lefttime");
				MessageUtils.showMsg(context, "绑定手机号成功");
				
				// Updates the cached selected user in place: bindPhone is set and the account
				// becomes the bound number, then addOrUpdateUser saves it with false as its second
				// argument.
				User user = UserInfoController.getSelectedUser();
				user.setBindPhone(true);
				user.setAccount(phone);
				UserInfoController.addOrUpdateUser(user, false);
				
				// Any throw in these steps is caught and printed; if it comes before this call,
				// the user stays on this popup.
				UserLoginController.changeLoginWindow(UserLoginController.POPUP_WINDOW_ID_QUICK_LOGIN);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
