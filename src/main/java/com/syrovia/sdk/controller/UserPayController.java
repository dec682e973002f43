/*
 * Holds the payment channel choice as static state: a fixed list of three channels, the selected
 * one, which defaults to UIONPAY, and the channel a payment is in progress with. processPay copies
 * the selection into the in-progress slot, and clearPayStatus empties that slot and restores the
 * default.
 */
package com.syrovia.sdk.controller;

import com.syrovia.sdk.vo.PayChannel;

import java.util.ArrayList;
import java.util.List;

public class UserPayController {
	private static List<PayChannel> payChannels = new ArrayList<PayChannel>();
	private static PayChannel selectedPayChannel;
	private static PayChannel inProcessPayChannel;
	
	static {
		selectedPayChannel = PayChannel.UIONPAY;
		inProcessPayChannel = null;
		payChannels.add(PayChannel.ALIPAY);
		payChannels.add(PayChannel.UIONPAY);
		payChannels.add(PayChannel.XQTPAY);
	}
	
	public static List<PayChannel> getPayChannels() {
		// Returns a copy, so callers cannot change the offered channels.
		return new ArrayList<PayChannel>(payChannels);
	}
	
	public static PayChannel getSelectedPayChannel() {
		return selectedPayChannel;
	}
	
	public static boolean isPayInProcess() {
		return inProcessPayChannel != null;
	}
	
	public static void processPay() {
		inProcessPayChannel = selectedPayChannel;
	}
	
	public static void clearPayStatus() {
		inProcessPayChannel = null;
		selectedPayChannel = PayChannel.UIONPAY;
	}
	
	public static void changePayChannel(PayChannel payChannel) {
		selectedPayChannel = payChannel;
	}
}
