/*
 * Reads the order from the intent and fills the screen with goods, price and the logged-in
 * account. It shows the channel chosen in UserPayController and lets a list click change it.
 * Submit passes the order to SDKServiceApi with a PayListener. The request's outcome clears the
 * pay status and is passed on to the game's OnPayProcessListener.
 */
package com.syrovia.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovia.sdk.MeowSDKCommonOpt;
import com.syrovia.sdk.adapter.PayAdapter;
import com.syrovia.sdk.api.SDKServiceApi;
import com.syrovia.sdk.controller.UserInfoController;
import com.syrovia.sdk.controller.UserPayController;
import com.syrovia.sdk.listener.UrlRequestProcessListener;
import com.syrovia.sdk.util.MessageUtils;
import com.syrovia.sdk.util.ResourceHelper;
import com.syrovia.sdk.vo.BaseOrderPay;
import com.syrovia.sdk.vo.CodeOrderPay;
import com.syrovia.sdk.vo.MoneyOrderPay;
import com.syrovia.sdk.vo.PayChannel;
import com.syrovia.sdk.vo.ResponseVo;

import java.util.Locale;

/**
 * 支付中心: shows the order ("moneypay" or "codepay" extra) and the logged-in account, lets the
 * user choose a channel and submits the order; the outcome goes to the game's pay listener.
 */
public class PayCenterActivity extends MeowSDKActivity {
	/**
	 * The screen expects one of these two extras; when both are present, moneyPay wins, both for
	 * the display and for submit.
	 */
	private MoneyOrderPay moneyPay;
	private CodeOrderPay codePay;
	private TextView channelTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getLayoutId(this, "pay_center_activity"));
		moneyPay = (MoneyOrderPay) getIntent().getSerializableExtra("moneypay");
		codePay = (CodeOrderPay) getIntent().getSerializableExtra("codepay");
		BaseOrderPay order = moneyPay != null ? moneyPay : codePay;

		((TextView) findViewById(ResourceHelper.getId(this, "pay_center_title"))).setText("支付中心");
		((TextView) findViewById(ResourceHelper.getId(this, "union_name"))).setText(getApplicationInfo().loadLabel(getPackageManager()));
		((TextView) findViewById(ResourceHelper.getId(this, "pay_content"))).setText(getString(ResourceHelper.getStrId(this, "pay_goods")) + order.getGoodsName() + " x" + order.getGoodsCount());
		((TextView) findViewById(ResourceHelper.getId(this, "pay_detail"))).setText(String.format(Locale.US, "%.2f元", order.getPayFee() / 100.0));
		((TextView) findViewById(ResourceHelper.getId(this, "pay_account"))).setText(getString(ResourceHelper.getStrId(this, "pay_account")) + UserInfoController.getCurrentLoginUser().getAccount());
		// Kept as a field so the item click listener can update it each time another channel is
		// picked.
		channelTV = (TextView) findViewById(ResourceHelper.getId(this, "pay_channel_seleted"));
		channelTV.setText(UserPayController.getSelectedPayChannel().getName());

		ListView channelsLV = (ListView) findViewById(ResourceHelper.getId(this, "pay_channels"));
		channelsLV.setAdapter(new PayAdapter(this));
		channelsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row view's tag is read as its PayChannel; the choice is stored in the
				// controller first, then shown.
				PayChannel payChannel = (PayChannel) view.getTag();
				UserPayController.changePayChannel(payChannel);
				channelTV.setText(payChannel.getName());
			}
		});

		findViewById(ResourceHelper.getId(this, "exit")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(ResourceHelper.getId(this, "submit")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click sends a new request with a new listener, for whichever order the
				// screen opened with.
				if (moneyPay != null) {
					SDKServiceApi.getInstance(PayCenterActivity.this).getPayOrderInfo(moneyPay, new PayListener());
				} else {
					SDKServiceApi.getInstance(PayCenterActivity.this).getPayOrderInfo(codePay, new PayListener());
				}
			}
		});
	}

	/**
	 * onProcess does nothing here. Both outcomes clear the pay status before they tell the game.
	 */
	class PayListener implements UrlRequestProcessListener {
		@Override
		public void onProcess() {
		}

		@Override
		public void finish(ResponseVo responseVo) {
			UserPayController.clearPayStatus();
			MeowSDKCommonOpt.getOnPayProcessListener().onPaySucc();
			// On success the screen closes itself; on error it stays open, so the user can submit
			// again or exit.
			PayCenterActivity.this.finish();
		}

		@Override
		public void error(ResponseVo responseVo) {
			UserPayController.clearPayStatus();
			// The answer's msg is shown as a toast, and the same code and msg go to the game.
			MessageUtils.showMsg(PayCenterActivity.this, responseVo);
			MeowSDKCommonOpt.getOnPayProcessListener().onPayFail(responseVo.getCode(), responseVo.getMsg());
		}
	}
}
