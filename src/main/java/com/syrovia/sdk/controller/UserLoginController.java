/*
 * Shows one popup window at a time for the login, registration and account-binding screens, each
 * identified by one of the int ids below. init stores the activity and the window size.
 * changeLoginWindow dismisses the window showing, builds or reuses the one for the new id, records
 * where it came from and shows it centred, and prevPUW follows that record back. Windows are
 * cached in popwindowMap per id until the next init, and current_popup_window_id tracks the one
 * showing, so init must run before any window is shown.
 */
package com.syrovia.sdk.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;

import com.syrovia.sdk.util.DeviceUtils;
import com.syrovia.sdk.window.BasePopupWindow;
import com.syrovia.sdk.window.BindAccByPhonePopupWindow;
import com.syrovia.sdk.window.BindAccByUsernamePopupWindow;
import com.syrovia.sdk.window.BindPhonePopupWindow;
import com.syrovia.sdk.window.LoginPopupWindow;
import com.syrovia.sdk.window.QuickPopupWindow;
import com.syrovia.sdk.window.RegByPhonePopupWindow;
import com.syrovia.sdk.window.RegByUsernamePopupWindow;
import com.syrovia.sdk.window.UserCenterPopupWindow;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class UserLoginController {
	public static final int POPUP_WINDOW_ID_USER_CENTER = 0;
	public static final int POPUP_WINDOW_ID_QUICK_LOGIN = 1;
	public static final int POPUP_WINDOW_ID_LOGIN = 2;
	public static final int POPUP_WINDOW_ID_REG_BY_PHONE = 3;
	public static final int POPUP_WINDOW_ID_REG_BY_USERNAME = 4;
	public static final int POPUP_WINDOW_ID_BIND_PHONE = 5;
	public static final int POPUP_WINDOW_ID_BIND_ACC_BY_PHONE = 6;
	public static final int POPUP_WINDOW_ID_BIND_ACC_BY_USERNAME = 7;
	
	/**
	 * -1 means no window has been shown yet; the map holds nothing under it, so the first change
	 * has nothing to dismiss.
	 */
	private static int current_popup_window_id = -1;

	private static Activity activity;
	private static int popup_window_width;
	private static int popup_window_height;
	private static Map<Integer, BasePopupWindow> popwindowMap = new HashMap<Integer, BasePopupWindow>();

	/**
	 * Call again after the activity changes. Cached windows hold the old activity, so the one
	 * showing is dismissed, the map is cleared and they are rebuilt on the next show.
	 */
	public static void init(Activity context) {
		activity = context;
		BasePopupWindow currPopupWindow = popwindowMap.get(current_popup_window_id);
		if (currPopupWindow != null) {
			currPopupWindow.dismiss();
		}
		popwindowMap.clear();
		// The size is a share of the screen. In landscape on a 1920 by 1080 screen, 1920 × 0.53 =
		// 1017.6 and 1080 × 0.97 = 1047.6, cast down to 1017 by 1047. Any other orientation value
		// keeps the sizes from the previous init.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			popup_window_width = (int) (DeviceUtils.getScreenWidthForPix(context) * 0.53);
			popup_window_height = (int) (DeviceUtils.getScreenHeightForPix(context) * 0.97);
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			popup_window_width = (int) (DeviceUtils.getScreenWidthForPix(context) * 0.97);
			popup_window_height = (int) (DeviceUtils.getScreenHeightForPix(context) * 0.58);
		}
	}

	public static void login() {
		// Depends on the account set loaded by UserInfoController.init: with saved accounts the
		// quick-login window opens, otherwise the user-center window.
		if (!UserInfoController.isUserListEmpty()) {
			changeLoginWindow(UserLoginController.POPUP_WINDOW_ID_QUICK_LOGIN);
		} else {
			changeLoginWindow(UserLoginController.POPUP_WINDOW_ID_USER_CENTER);
		}
	}

	public static void changeLoginWindow(int new_popup_window_id, boolean nav) {
		BasePopupWindow currPopupWindow = popwindowMap.get(current_popup_window_id);
		if (currPopupWindow != null) {
			currPopupWindow.dismiss();
		}
		
		BasePopupWindow newPopupWindow = popwindowMap.get(new_popup_window_id);
		if (newPopupWindow == null) {
			// Only ids 0 to 7 build a window. Any other id leaves newPopupWindow null, which is
			// stored and then fails at the init call below.
			switch (new_popup_window_id) {
				case POPUP_WINDOW_ID_USER_CENTER:
					newPopupWindow = new UserCenterPopupWindow(activity, popup_window_width, popup_window_height);
					break;
				case POPUP_WINDOW_ID_QUICK_LOGIN:
					newPopupWindow = new QuickPopupWindow(activity, popup_window_width, popup_window_height);
					break;
				case POPUP_WINDOW_ID_LOGIN:
					newPopupWindow = new LoginPopupWindow(activity, popup_window_width, popup_window_height);
					break;
				case POPUP_WINDOW_ID_REG_BY_PHONE:
					newPopupWindow = new RegByPhonePopupWindow(activity, popup_window_width, popup_window_height);
					break;
				case POPUP_WINDOW_ID_REG_BY_USERNAME:
					newPopupWindow = new RegByUsernamePopupWindow(activity, popup_window_width, popup_window_height);
					break;
				case POPUP_WINDOW_ID_BIND_PHONE:
					newPopupWindow = new BindPhonePopupWindow(activity, popup_window_width, popup_window_height);
					break;
				case POPUP_WINDOW_ID_BIND_ACC_BY_PHONE:
					newPopupWindow = new BindAccByPhonePopupWindow(activity, popup_window_width, popup_window_height);
					break;
				case POPUP_WINDOW_ID_BIND_ACC_BY_USERNAME:
					newPopupWindow = new BindAccByUsernamePopupWindow(activity, popup_window_width, popup_window_height);
					break;
			}
			
			popwindowMap.put(new_popup_window_id, newPopupWindow);
		}

		// Runs on every show, whether the window was cached or just built.
		newPopupWindow.init();
		// The previous id must be taken before current_popup_window_id is overwritten. Going back
		// passes nav false: after QUICK_LOGIN → LOGIN, LOGIN's previous id is 1. prevPUW then
		// shows 1 without setting its previous id to 2, so a second back does not bounce to LOGIN.
		if (nav) {
			newPopupWindow.setPrev_popup_window_id(current_popup_window_id);
		}
		current_popup_window_id = new_popup_window_id;
		newPopupWindow.showUp(Gravity.CENTER);
	}
	
	public static void changeLoginWindow(int new_popup_window_id) {
		changeLoginWindow(new_popup_window_id, true);
	}
	
	public static void dismissCurrentPUW() {
		// Needs a window shown since the last init, since -1 or an id never shown gives null here.
		// current_popup_window_id is kept, so the next change dismisses this window again.
		BasePopupWindow currPopupWindow = popwindowMap.get(current_popup_window_id);
		currPopupWindow.dismiss();
	}
	
	public static void prevPUW() {
		BasePopupWindow currPopupWindow = popwindowMap.get(current_popup_window_id);
		changeLoginWindow(currPopupWindow.getPrev_popup_window_id(), false);
	}
	
	public static void toggleCurrentPUWLoadStatus() {
		BasePopupWindow currPopupWindow = popwindowMap.get(current_popup_window_id);
		currPopupWindow.toggleLoadStatus();
	}
}
