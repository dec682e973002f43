/*
 * For each broadcast it receives, checks the active network and shows the SDK's network-error
 * toast when there is no connected one.
 */
package com.syrovia.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syrovia.sdk.GlobalCode;
import com.syrovia.sdk.util.MessageUtils;

/**
 * Tells the user when no network is left.
 */
public class NetWorkStatusReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network at all counts as lost, the same as a network that is present but not
		// connected.
		if (info == null || !info.isConnected()) {
			MessageUtils.showMsg(context, GlobalCode.NetError.getMsg());
		}
	}
}
