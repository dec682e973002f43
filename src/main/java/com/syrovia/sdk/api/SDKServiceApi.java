/*
 * Sends the SDK's account and payment requests as signed HTTP POSTs and reports each result to a
 * listener on the UI thread. Every public method starts from the common app and device fields,
 * adds its own fields, signs the list, then hands it to readResponse. readResponse runs the post
 * on a shared thread pool and turns the body, or any failure, into a ResponseVo. It posts that
 * back through the stored Activity, where ResponseRunnable picks the success or error callback by
 * response code.
 */
package com.syrovia.sdk.api;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.syrovia.sdk.GlobalCode;
import com.syrovia.sdk.controller.UserInfoController;
import com.syrovia.sdk.controller.UserPayController;
import com.syrovia.sdk.http.HttpUtils;
import com.syrovia.sdk.listener.UrlRequestProcessListener;
import com.syrovia.sdk.util.Constants;
import com.syrovia.sdk.util.DateTools;
import com.syrovia.sdk.util.DeviceUtils;
import com.syrovia.sdk.util.Md5Util;
import com.syrovia.sdk.vo.CodeOrderPay;
import com.syrovia.sdk.vo.MoneyOrderPay;
import com.syrovia.sdk.vo.ReqParamVo;
import com.syrovia.sdk.vo.ResponseVo;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.ClientProtocolException;

public class SDKServiceApi {
	private static final String ACCOUNT_URL = "https://user.sdk.example";
	private static final String PAY_URL = "https://pay.sdk.example/app";
	/**
	 * Set on the first getInstance call; later calls return that object and ignore the Activity
	 * they pass.
	 */
	private static SDKServiceApi instance;
	/**
	 * Cached pool shared by every request made through this object, so several requests can run at
	 * once.
	 */
	private ExecutorService executorService = Executors.newCachedThreadPool();
	/**
	 * Used only to get back onto the UI thread when a response is ready.
	 */
	private Activity activity;

	public static SDKServiceApi getInstance(Activity activity) {
		if (instance == null)
			instance = new SDKServiceApi(activity);
		return instance;
	}

	public SDKServiceApi(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Every request starts with these four fields, so they feed into each signature unless a value
	 * is empty.
	 */
	private List<ReqParamVo> initParams() {
		List<ReqParamVo> params = new ArrayList<ReqParamVo>();
		params.add(new ReqParamVo("appid", Constants.APP_ID));
		params.add(new ReqParamVo("appkey", Constants.APP_KEY));
		params.add(new ReqParamVo("deviceid", DeviceUtils.getUUID()));
		params.add(new ReqParamVo("channelid", Constants.CHANNEL_ID));
		return params;
	}

	/**
	 * 签名
	 * 
	 * @param params
	 */
	private void signParams(List<ReqParamVo> params) {
		// The signature ignores parameter names and order and pools every character of each
		// non-null, non-empty value; values "ab" and "c" give the characters a, b, c.
		List<Character> characters = new ArrayList<Character>();
		for (ReqParamVo reqParamVo : params) {
			if (reqParamVo.getValue() == null|| TextUtils.isEmpty(reqParamVo.getValue().toString()))
				continue;
			char[] c = reqParamVo.getValue().toString().toCharArray();
			for (char ch : c)
				characters.add(ch);
		}

		// Sorts in descending character order, so the example above becomes "cba"; the same values
		// listed in any order give the same string.
		Collections.sort(characters, new Comparator<Character>() {
			public int compare(Character o1, Character o2) {
				return o2.compareTo(o1);
			}
		});
		// The sorted characters become the string that is appended to the app secret and hashed
		// twice, and the result is added as the sign field at the end of the list. A field added
		// after signing is not covered, so each caller signs last.
		char[] cs = new char[characters.size()];
		for (int i = 0; i < cs.length; i++)
			cs[i] = characters.get(i);
		/**
		 * 排序后的串转字符串
		 */
		String signStr = new String(cs);

		/**
		 * appSecret+signStr 进行两次MD5加密
		 */
		params.add(new ReqParamVo("sign", Md5Util.getTwiceMD5(Constants.APP_SECRET + signStr)));
	}

	/**
	 * Each outcome reaches the listener as a ResponseVo: the parsed body, or one built from a
	 * GlobalCode when the body is empty or an exception is thrown.
	 */
	private void readResponse(final String url, final List<ReqParamVo> params,
			final UrlRequestProcessListener listener) {

		// onProcess runs on the calling thread before the request is queued, so it always comes
		// before finish or error.
		listener.onProcess();
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				ResponseVo responseVo;
				try {
					String responseText = HttpUtils.httpPost(url, params);
					responseVo = JSONObject.parseObject(responseText,ResponseVo.class);
					// An empty body parses to null
					if (responseVo == null)
						responseVo = new ResponseVo(GlobalCode.SysError);
				} catch (ClientProtocolException e) {
					// Protocol errors and other I/O or URI failures both map to NetError. This
					// catch must stay before the IOException one because ClientProtocolException
					// is a subclass of IOException.
					responseVo = new ResponseVo(GlobalCode.NetError);
				} catch (IOException | URISyntaxException e) {
					responseVo = new ResponseVo(GlobalCode.NetError);
				} catch (JSONException e) {
					// Parse failures and any other exception map to SysError, the same code used
					// for an empty body.
					responseVo = new ResponseVo(GlobalCode.SysError);
				} catch (Exception e) {
					responseVo = new ResponseVo(GlobalCode.SysError);
				}
				// The request ran on a pool thread, but finish and error are delivered on the UI
				// thread.
				activity.runOnUiThread(new ResponseRunnable(responseVo, listener));
			}
		});
	}

	/**
	 * 快速注册账号
	 */
	public void quickRegist(UrlRequestProcessListener urlRequestProcessListener) {
		// Quick registration sends only the four common fields and the sign.
		List<ReqParamVo> params = initParams();
		signParams(params);
		readResponse(ACCOUNT_URL + "/regist/quick/", params,urlRequestProcessListener);
	}

	/**
	 * 登录
	 * 
	 * @param account
	 * @param pwd
	 */
	public void login(String account, String pwd, UrlRequestProcessListener urlRequestProcessListener) {
		List<ReqParamVo> params = initParams();
		params.add(new ReqParamVo("account", account));
		params.add(new ReqParamVo("pwd", pwd));
		signParams(params);
		readResponse(ACCOUNT_URL + "/login/app/", params,urlRequestProcessListener);
	}

	/**
	 * 快速登录
	 */
	public void quickLogin(UrlRequestProcessListener urlRequestProcessListener) {
		List<ReqParamVo> params = initParams();
		// Needs a selected user, since its account, customer id and token are read from
		// UserInfoController at call time.
		params.add(new ReqParamVo("account", UserInfoController.getSelectedUser().getAccount()));
		params.add(new ReqParamVo("customerid",UserInfoController.getSelectedUser().getCustomerid()));
		params.add(new ReqParamVo("token", UserInfoController.getSelectedUser().getToken()));
		signParams(params);
		readResponse(ACCOUNT_URL + "/login/quick/", params, urlRequestProcessListener);
	}

	/**
	 * 手机注册
	 * 
	 * @param username 用户名
	 * @param phone   手机号
	 * @param pwd     密码
	 * @param smsCode 短信验证码
	 */
	public void regist(String username, String phone, String pwd, String smsCode,UrlRequestProcessListener urlRequestProcessListener) {
		List<ReqParamVo> params = initParams();
		params.add(new ReqParamVo("username", username));
		params.add(new ReqParamVo("phone", phone));
		params.add(new ReqParamVo("smscode", smsCode));
		params.add(new ReqParamVo("pwd", pwd));
		signParams(params);
		readResponse(ACCOUNT_URL + "/regist/app/", params,urlRequestProcessListener);
	}
	
	/**
	 * 绑定账号
	 */
	public void bind(String username,String phone, String smsCode, String pwd,UrlRequestProcessListener urlRequestProcessListener) {
		List<ReqParamVo> params = initParams();
		params.add(new ReqParamVo("username", username));
		params.add(new ReqParamVo("phone", phone));
		params.add(new ReqParamVo("smscode", smsCode));
		params.add(new ReqParamVo("pwd", pwd));
		// Unlike regist, this also sends the selected user's customer id, so a user must be
		// selected first.
		params.add(new ReqParamVo("customerid", UserInfoController.getSelectedUser().getCustomerid()));
		signParams(params);
		readResponse(ACCOUNT_URL + "/regist/bind/", params,urlRequestProcessListener);
	}

	/**
	 * 根据用户名和邮箱获取邮箱重置密码
	 * 
	 * @param username
	 *            用户名
	 * @param email
	 *            邮箱地址
	 */
	public void findPwdByEmail(String username, String email,UrlRequestProcessListener urlRequestProcessListener) {
		List<ReqParamVo> params = initParams();
		params.add(new ReqParamVo("username",username));
		params.add(new ReqParamVo("email", email));
		signParams(params);
		readResponse(ACCOUNT_URL + "/email/fpwd/", params, urlRequestProcessListener);
	}

	/**
	 * 发送手机找回密码短信
	 * 
	 * @param phone
	 */
	public void sendFindPwdSmsCode(String phone, UrlRequestProcessListener urlRequestProcessListener) {
		// The three SMS-code requests send the same fields and differ only in endpoint.
		List<ReqParamVo> params = initParams();
		params.add(new ReqParamVo("phone", phone));
		signParams(params);
		readResponse(ACCOUNT_URL + "/sms/fpwd/", params,
				urlRequestProcessListener);
	}

	/**
	 * 发送手机注册短信码
	 * 
	 * @param phone
	 */
	public void sendRegSmsCode(String phone, 
			UrlRequestProcessListener urlRequestProcessListener) {
		List<ReqParamVo> params = initParams();
		params.add(new ReqParamVo("phone", phone));
		signParams(params);
		readResponse(ACCOUNT_URL + "/sms/regist/", params,
				urlRequestProcessListener);
	}

	/**
	 * 发送手机绑定短信码
	 * 
	 * @param phone
	 */
	public void sendBindPhoneSmsCode(String phone,
			UrlRequestProcessListener urlRequestProcessListener) {
		List<ReqParamVo> params = initParams();
		params.add(new ReqParamVo("phone", phone));
		signParams(params);
		readResponse(ACCOUNT_URL + "/sms/phoneBind", params,
				urlRequestProcessListener);
	}

	/**
	 * 根据手机验证码重置密码
	 * 
	 * @param phone
	 * @param smsCode
	 * @param pwd
	 * @param pwd2
	 */
	public void findPwdByPhone(String phone, String smsCode, String pwd,
			String pwd2,String captchaCode,
			 UrlRequestProcessListener urlRequestProcessListener) {
		List<ReqParamVo> params = initParams();
		params.add(new ReqParamVo("phone", phone));
		params.add(new ReqParamVo("smscode", smsCode));
		params.add(new ReqParamVo("pwd", pwd));
		params.add(new ReqParamVo("pwd2", pwd2));
		signParams(params);
		readResponse(ACCOUNT_URL + "/pwd/reset/mobile/", params,
				urlRequestProcessListener);
	}

	/**
	 * 绑定手机号
	 * 
	 * @param phone
	 * @param smsCode
	 */
	public void accountBindPhone(String phone, String smsCode,UrlRequestProcessListener urlRequestProcessListener) {
		List<ReqParamVo> params = initParams();
		params.add(new ReqParamVo("phone", phone));
		params.add(new ReqParamVo("smscode", smsCode));
		// Binds to the selected user's customer id, so a user must be selected.
		params.add(new ReqParamVo("customerid", UserInfoController.getSelectedUser().getCustomerid()));
		signParams(params);
		readResponse(ACCOUNT_URL + "/bind/phone/", params, urlRequestProcessListener);
	}
	
	/**
	 * 创建订单
	 */
	public void getPayOrderInfo(CodeOrderPay payInfo, UrlRequestProcessListener urlRequestProcessListener) {
		// Creating an order needs a logged-in user and a selected pay channel. req_time is read
		// from DateTools.now() when the call is made.
		List<ReqParamVo> params = initParams();
		params.add(new ReqParamVo("sign_type", "MD5"));
		params.add(new ReqParamVo("cp_orderid", payInfo.getOrderId()));
		params.add(new ReqParamVo("cp_extend_info", payInfo.getExtendInfo()));
		params.add(new ReqParamVo("req_time", DateTools.now()));
		params.add(new ReqParamVo("customerid", UserInfoController.getCurrentLoginUser().getCustomerid()));
		params.add(new ReqParamVo("pay_channel_id", UserPayController.getSelectedPayChannel().getId()));
		
		params.add(new ReqParamVo("goods_name", payInfo.getGoodsName()));
		params.add(new ReqParamVo("goods_desc", payInfo.getGoodsDesc()));
		params.add(new ReqParamVo("goods_code", payInfo.getGoodsCode()));
		// Count and fee are kept as the getters return them; signParams uses their toString form.
		params.add(new ReqParamVo("goods_count", payInfo.getGoodsCount()));
		params.add(new ReqParamVo("pay_fee",  payInfo.getPayFee()));
		
		signParams(params);
		readResponse(PAY_URL + "/order/create", params,
				urlRequestProcessListener);
	}
	
	/**
	 * 充值接口
	 */
	public void getPayOrderInfo(MoneyOrderPay payInfo, UrlRequestProcessListener urlRequestProcessListener) {
		// Calls UserPayController.processPay() before the list is built. It then sends the same
		// base order fields as the other overload plus server and role fields, to the same create
		// endpoint.
		UserPayController.processPay();
		List<ReqParamVo> params = initParams();
		params.add(new ReqParamVo("sign_type", "MD5"));
		params.add(new ReqParamVo("cp_orderid", payInfo.getOrderId()));
		params.add(new ReqParamVo("cp_extend_info", payInfo.getExtendInfo()));
		params.add(new ReqParamVo("server_name", payInfo.getServerName()));
		params.add(new ReqParamVo("req_time", DateTools.now()));
		params.add(new ReqParamVo("customerid", UserInfoController.getCurrentLoginUser().getCustomerid()));
		params.add(new ReqParamVo("pay_channel_id", UserPayController.getSelectedPayChannel().getId()));

		// All role fields come from one PayOrderRole, so payInfo must carry a role.
		params.add(new ReqParamVo("role_name", payInfo.getPayOrderRole().getName()));
		params.add(new ReqParamVo("role_blance", payInfo.getPayOrderRole().getBalance()));
		params.add(new ReqParamVo("role_vip", payInfo.getPayOrderRole().getVip()));
		params.add(new ReqParamVo("role_level", payInfo.getPayOrderRole().getLevel()));
		params.add(new ReqParamVo("role_party_name", payInfo.getPayOrderRole().getParty()));
		params.add(new ReqParamVo("role_id", payInfo.getPayOrderRole().getId()));

		
		params.add(new ReqParamVo("goods_name", payInfo.getGoodsName()));
		params.add(new ReqParamVo("goods_desc", payInfo.getGoodsDesc()));
		params.add(new ReqParamVo("goods_count", payInfo.getGoodsCount()));
		params.add(new ReqParamVo("pay_fee", payInfo.getPayFee()));
		
		signParams(params);
		readResponse(PAY_URL + "/order/create", params, urlRequestProcessListener);
	}

	/**
	 * Runs on the UI thread with a response already built by readResponse.
	 */
	class ResponseRunnable implements Runnable {
		private UrlRequestProcessListener listener;
		private ResponseVo responseVo;

		public ResponseRunnable(ResponseVo responseVo,
				UrlRequestProcessListener listener) {
			this.responseVo = responseVo;
			this.listener = listener;
		}

		@Override
		public void run() {
			// Only code 0 calls finish; any other code calls error.
			if (responseVo.getCode() == 0)
				listener.finish(responseVo);
			else
				listener.error(responseVo);
		}
	}
}
