package com.syrovia.sdk.listener.impl;

import android.app.Activity;

/**
 * Quick registration as a guest: the guest is logged in as a registered user is.
 */
public class QuickRegUserListener extends RegistUserListener {

	public QuickRegUserListener(Activity context) {
		super(context);
	}
}
