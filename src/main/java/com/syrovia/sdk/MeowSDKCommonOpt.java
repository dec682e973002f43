/*
 * Static entry point that a host game calls around its own activity lifecycle. init must come
 * first: it stores the activity, prepares the login controller, registers a connectivity receiver,
 * and clears the SMS resend countdowns of the bind, find-password and register flows. login and
 * pay store their listener in a static field, which other SDK code reads back through the getters.
 * login starts the login flow and pay opens PayCenterActivity, but only when the user's login
 * state allows it. onDestroy clears the same countdown keys and unregisters the receiver, which
 * needs the activity and receiver kept by init.
 */
package com.syrovia.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.syrovia.sdk.activity.PayCenterActivity;
import com.syrovia.sdk.controller.UserInfoController;
import com.syrovia.sdk.controller.UserLoginController;
import com.syrovia.sdk.listener.OnLoginProcessListener;
import com.syrovia.sdk.listener.OnPayProcessListener;
import com.syrovia.sdk.receiver.NetWorkStatusReceiver;
import com.syrovia.sdk.util.SharedPreferencesUtils;
import com.syrovia.sdk.vo.CodeOrderPay;
import com.syrovia.sdk.vo.MoneyOrderPay;

/**
 * Meow SDK对外接口实现
 */
public class MeowSDKCommonOpt{
	
	/**
	 * Kept from init and used for registering and unregistering the receiver; the activity
	 * arguments of login, logout and onDestroy are not used for that.
	 */
	private static Activity activity;
	public void setLogEnabled(boolean enabled){
	}

	//网络监听
	private static BroadcastReceiver broadcastReceiver;
	/**
	 * Each call makes a new receiver and overwrites the field, so only the most recent one can be
	 * unregistered later.
	 */
	private static void registerReceiver(){
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		broadcastReceiver = new NetWorkStatusReceiver();
		activity.registerReceiver(broadcastReceiver, intentFilter);
	}
	/**
	 * Needs a prior init; Android throws IllegalArgumentException when asked to unregister a
	 * receiver that is not registered.
	 */
	private static void unregisterReceiver(){
		activity.unregisterReceiver(broadcastReceiver);
	}	
	public static void init(Activity activity){
		MeowSDKCommonOpt.activity = activity;
		UserLoginController.init(activity);
		registerReceiver();
		
		// The screens treat a stored countdown above zero as a lock on the get-code button, so
		// stale values are cleared at start-up.
		SharedPreferencesUtils.delete("bind_by_phone", "resend_smscode_lefttime");
		SharedPreferencesUtils.delete("fpwd_by_phone", "resend_smscode_lefttime");
		SharedPreferencesUtils.delete("reg_by_phone", "resend_smscode_lefttime");
	}
	public static boolean isInLogin(){
		return UserInfoController.isInLogin();
	}
	private static OnLoginProcessListener onLoginProcessListener;
	/**
	 * When already logged in this returns at once: the stored listener is not replaced and the new
	 * one gets no callback.
	 */
	public static void login(Activity activity,OnLoginProcessListener onLoginProcessListener){
		if(isInLogin()){
			return;
		}
		MeowSDKCommonOpt.onLoginProcessListener = onLoginProcessListener;
		// The login flow starts 500 ms later on the main thread, whatever thread called login.
		Handler stateHandler = new Handler(Looper.getMainLooper());
		stateHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				UserLoginController.login();
			}
		}, 500);
	}
	public static void logout(Activity activity){
		if(isInLogin()){
			UserInfoController.logout();
		}
	}
	
	public static OnPayProcessListener getOnPayProcessListener() {
		return onPayProcessListener;
	}
	public static OnLoginProcessListener getOnLoginProcessListener() {
		return onLoginProcessListener;
	}
	private static OnPayProcessListener onPayProcessListener;
	/**
	 * The listener is stored even when not logged in, but then no pay screen opens and nothing is
	 * reported back.
	 */
	public static void pay(Activity activity,MoneyOrderPay moneyPay,OnPayProcessListener onPayProcessListener){
		MeowSDKCommonOpt.onPayProcessListener = onPayProcessListener;
		if(isInLogin()){
			Intent intent = new Intent(activity, PayCenterActivity.class);
			// The extra key tells PayCenterActivity which order type it got: "moneypay" here,
			// "codepay" in the overload below.
			intent.putExtra("moneypay", moneyPay);
			activity.startActivity(intent);
		}
	}
	public static void pay(Activity activity,CodeOrderPay codePay,OnPayProcessListener onPayProcessListener){
		MeowSDKCommonOpt.onPayProcessListener = onPayProcessListener;
		if(isInLogin()){
			Intent intent = new Intent(activity, PayCenterActivity.class);
			intent.putExtra("codepay", codePay);
			activity.startActivity(intent);
		}
	}
	public static void onResume(Activity activity){
	}
	public static void onPause(Activity activity){
	}
	public static void onDestroy(Activity activity){
		SharedPreferencesUtils.delete("bind_by_phone", "resend_smscode_lefttime");
		SharedPreferencesUtils.delete("fpwd_by_phone", "resend_smscode_lefttime");
		SharedPreferencesUtils.delete("reg_by_phone", "resend_smscode_lefttime");
		unregisterReceiver();
	}
}
