/*
 * Shows a fixed customer-service password-recovery page with a title, a back button and an exit
 * button. Both buttons just finish without setting a result, so Android returns RESULT_CANCELED
 * and FindPwdCenterActivity stays open.
 */
package com.syrovia.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrovia.sdk.util.ResourceHelper;

/**
 * 客服找回密码
 */
public class FindPwdByServiceActivity extends MeowSDKActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getLayoutId(FindPwdByServiceActivity.this, "find_pwd_service_activity"));
		//标题
		TextView sdkTitleTV = (TextView)this.findViewById(ResourceHelper.getId(this, "fpwd_title"));
		sdkTitleTV.setText("客服找回密码");
		//返回按钮
		TextView backTV = (TextView)this.findViewById(ResourceHelper.getId(this, "back"));
		backTV.setVisibility(View.VISIBLE);
		backTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView exitTV = (TextView)this.findViewById(ResourceHelper.getId(this, "exit"));
		exitTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
