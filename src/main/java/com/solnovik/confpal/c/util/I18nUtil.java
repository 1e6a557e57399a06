/*
 * Returns the text of a string resource in the context's current locale.
 */
package com.solnovik.confpal.c.util;

import android.content.Context;

public class I18nUtil {

	public static String getStr(Context context, int resId) {
		return context.getString(resId);
	}
}
