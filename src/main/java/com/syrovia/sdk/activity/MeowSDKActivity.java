package com.syrovia.sdk.activity;

import android.app.Activity;
import android.os.Handler;

/**
 * The base of the SDK's screens; handler runs their delayed work on the main thread.
 */
public class MeowSDKActivity extends Activity {
	protected Handler handler = new Handler();
}
