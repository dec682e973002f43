// Stand-in for the ReYun analytics SDK, which no registry serves: each call is logged (tag
// "ReYun") with its values instead of being reported. isAppOnForeground answers from the app's
// started activities.
package com.reyun.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

public class ReYun {
	public enum Gender { M, F, O, UNKNOWN }

	public enum QuestStatus { a, c, f }

	private static int startedActivities;

	private static void log(String call, Object... values) {
		Log.i("ReYun", call + Arrays.toString(values));
	}

	public static void initWithKeyAndChannelId(Context context, String channelId) {
		log("initWithKeyAndChannelId", channelId);
		startedActivities = 0;
		((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityStarted(Activity activity) {
				startedActivities++;
			}

			public void onActivityStopped(Activity activity) {
				startedActivities--;
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public static void startHeartBeat(Context context) {
		log("startHeartBeat");
	}

	public static boolean isAppOnForeground() {
		return startedActivities > 0;
	}

	public static void setRegisterWithAccountID(String accountId, String accountType, Gender gender, int age, String serverId) {
		log("setRegisterWithAccountID", accountId, accountType, gender, age, serverId);
	}

	public static void setEvent(String eventName, Map<String, Object> extra) {
		log("setEvent", eventName, extra);
	}

	public static void setLoginWithAccountID(String accountId, int level, String serverId) {
		log("setLoginWithAccountID", accountId, level, serverId);
	}

	public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount,
			float virtualCoinAmount, String iapName, long iapAmount, int level) {
		log("setPayment", transactionId, paymentType, currencyType, currencyAmount, virtualCoinAmount, iapName, iapAmount, level);
	}

	public static void setEconomy(String itemName, long itemAmount, float itemTotalPrice, int virtualCoinBalance) {
		log("setEconomy", itemName, itemAmount, itemTotalPrice, virtualCoinBalance);
	}

	public static void setQuest(String questId, QuestStatus questStatus, String questType, int taskId) {
		log("setQuest", questId, questStatus, questType, taskId);
	}
}
