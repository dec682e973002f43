/*
 * Sets up the SDK when the host process attaches its base context. It installs a crash handler,
 * then initialises the device, preferences and user-info helpers. Last, it reads app_id, app_key,
 * app_secret and channel_id from the manifest meta-data and hands them to Constants. Every later
 * SDK call relies on this work, and onConfigurationChanged, onLowMemory and onCreate only pass
 * through to Application.
 */
package com.syrovia.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.syrovia.sdk.controller.UserInfoController;
import com.syrovia.sdk.exception.SdkRtException;
import com.syrovia.sdk.handler.CrashHandler;
import com.syrovia.sdk.util.Constants;
import com.syrovia.sdk.util.DeviceUtils;
import com.syrovia.sdk.util.SharedPreferencesUtils;
import com.syrovia.sdk.util.StringTools;

/**
 * 
 * @ClassName: MeowSDKApplication
 * @Description: MeowSDK 全局Application
 */
public class MeowSDKApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		
		//全局错误处理
        CrashHandler crashHandler = new CrashHandler(base);
        // Installed before the init calls, so an exception escaping them reaches this handler as
        // the default uncaught-exception handler.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		// 初始化DEVICEUTILS
		DeviceUtils.init(base);
		// 初始化SHAREDPREFERENCESUTILS
		SharedPreferencesUtils.init(base);
		// 初始化USERINFOCONTROLLER
		UserInfoController.init();
		
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// Each key must be present in the manifest meta-data: get returns null for an absent
			// key, and calling toString on that null throws.
			String appId = appInfo.metaData.get("app_id").toString();
			String appKey = appInfo.metaData.get("app_key").toString();
			String appSecret = appInfo.metaData.get("app_secret").toString();
			String channelId = appInfo.metaData.get("channel_id").toString();
			
			if(StringTools.isEmpty(appId)){
				throw new SdkRtException("appId不能为空");
			}
			if(StringTools.isEmpty(appKey)){
				throw new SdkRtException("appKey不能为空");
			}
			if(StringTools.isEmpty(appSecret)){
				throw new SdkRtException("appSercet不能为空");
			}
			if(StringTools.isEmpty(channelId)){
				throw new SdkRtException("channelId不能为空");
			}
			
			// Reached only when all four values are non-empty, so Constants never holds a partial
			// set.
			Constants.init(appId, appKey, appSecret, channelId);
		} catch (PackageManager.NameNotFoundException e) {
			// attachBaseContext cannot declare checked exceptions, so the lookup failure is
			// wrapped in the unchecked SdkRtException.
			throw new SdkRtException(e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
