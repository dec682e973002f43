/*
 * Resolves Android resource identifiers at runtime from a type string and a resource name, looked
 * up in the calling context's own package. Each typed getter passes a fixed type such as "layout"
 * or "id" to getIdByName, which logs an error and returns 0 when nothing matches.
 */
package com.syrovia.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

public class ResourceHelper {

	public static int getIdByName(Context context, String className, String name) {
		Resources resources = context.getResources();
		int id = resources.getIdentifier(name, className, context.getPackageName());

		// 0 is what getIdentifier gives when there is no match; it is logged and returned
		// unchanged, never turned into an exception.
		if (id == 0) {
			Log.e("BaiduPlatformSDK", "resource " + name + ", type " + className + ", undefined.");
		}
		return id;
	}

	public static int getLayoutId(Context context, String name) {
		return getIdByName(context, "layout", name);
	}
	
	public static int getStyleId(Context context, String name) {
		return getIdByName(context, "style", name);
	}
	
	public static int getId(Context context, String name) {
		return getIdByName(context, "id", name);
	}

	public static int getDrawableId(Context context, String name) {
		return getIdByName(context, "drawable", name);
	}

	public static int getColorId(Context context, String name) {
		return getIdByName(context, "color", name);
	}

	public static int getStrId(Context context, String name) {
		return getIdByName(context, "string", name);
	}

	public static int getAnimId(Context context, String name) {
		return getIdByName(context, "anim", name);
	}

	public static int getRawId(Context context, String name) {
		return getIdByName(context, "raw", name);
	}

	public static int getDimenId(Context context, String name) {
		return getIdByName(context, "dimen", name);
	}
}
