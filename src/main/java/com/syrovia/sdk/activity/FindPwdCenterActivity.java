/*
 * Menu screen for password recovery that opens either the phone flow or the customer-service page
 * with startActivityForResult. When a child screen returns FIND_PWD_OK, this menu finishes too, so
 * a successful reset goes straight back to the screen that opened it. Any other result leaves the
 * menu open. Exit closes it directly.
 */
package com.syrovia.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.sdk.util.ResourceHelper;

/**
 * 找回密码
 */
public class FindPwdCenterActivity extends MeowSDKActivity {
	/**
	 * One request code serves both child screens, since onActivityResult looks only at resultCode.
	 */
	public static final int REQUEST = 1;
	/**
	 * Value 2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so only
	 * FindPwdByPhoneActivity's success sets it.
	 */
	public static final int FIND_PWD_OK = 2;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked; any child that returns FIND_PWD_OK closes this screen.
		switch (resultCode) {
		case FIND_PWD_OK:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getLayoutId(FindPwdCenterActivity.this, "find_pwd_center_activity"));
		
		TextView sdkTitleTV = (TextView)this.findViewById(ResourceHelper.getId(this, "fpwd_title"));
		sdkTitleTV.setText("忘记密码");
		
		TextView exitTV = (TextView)this.findViewById(ResourceHelper.getId(this, "exit"));
		exitTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		LinearLayout fpwd_by_phone = (LinearLayout)this.findViewById(ResourceHelper.getId(this, "fpwd_by_phone"));
		fpwd_by_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindPwdCenterActivity.this, FindPwdByPhoneActivity.class);
				FindPwdCenterActivity.this.startActivityForResult(intent, REQUEST);
			}
		});
		
		LinearLayout fpwd_by_service = (LinearLayout)this.findViewById(ResourceHelper.getId(this, "fpwd_by_service"));
		fpwd_by_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindPwdCenterActivity.this, FindPwdByServiceActivity.class);
				FindPwdCenterActivity.this.startActivityForResult(intent, REQUEST);
			}
		});
	}

	
	
}
