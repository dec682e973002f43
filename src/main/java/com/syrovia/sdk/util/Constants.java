package com.syrovia.sdk.util;

/**
 * The app's SDK credentials, from the manifest's meta-data (MeowSDKApplication fills them).
 */
public class Constants {
	public static String APP_ID;
	public static String APP_KEY;
	public static String APP_SECRET;
	public static String CHANNEL_ID;

	public static void init(String appId, String appKey, String appSecret, String channelId) {
		APP_ID = appId;
		APP_KEY = appKey;
		APP_SECRET = appSecret;
		CHANNEL_ID = channelId;
	}
}
