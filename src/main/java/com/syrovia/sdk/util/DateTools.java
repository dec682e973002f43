/*
 * Returns the current local time as a 14-digit yyyyMMddHHmmss stamp.
 */
package com.syrovia.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTools {
	public static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}
}
