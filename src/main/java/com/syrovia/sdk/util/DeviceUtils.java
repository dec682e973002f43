/*
 * Keeps one random UUID per install in private preferences, so every launch reports the same
 * device id. The remaining methods read the screen's pixel size and density from the display
 * metrics.
 */
package com.syrovia.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id sent with every request, made once and kept in the app's preferences, and the
 * screen's size.
 */
public class DeviceUtils {
	private static String uuid;

	public static void init(Context context) {
		SharedPreferences share_pre = context.getSharedPreferences("device_share_pre_name", Context.MODE_PRIVATE);
		uuid = share_pre.getString("uuid", null);
		// Only the first launch finds no stored value. commit writes it synchronously before init
		// returns.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			share_pre.edit().putString("uuid", uuid).commit();
		}
	}

	/**
	 * Null until init has run.
	 */
	public static String getUUID() {
		return uuid;
	}

	public static int getScreenWidthForPix(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeightForPix(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
