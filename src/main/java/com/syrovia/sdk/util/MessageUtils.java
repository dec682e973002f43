/*
 * Shows short toasts; the ResponseVo form shows the answer's msg.
 */
package com.syrovia.sdk.util;

import android.content.Context;
import android.widget.Toast;

import com.syrovia.sdk.vo.ResponseVo;

public class MessageUtils {
	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showMsg(Context context, ResponseVo responseVo) {
		showMsg(context, responseVo.getMsg());
	}
}
