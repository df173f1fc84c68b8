/*
 * Reads and writes string settings in the app-private shared preferences file named config.
 */
package com.ha.wb.dialog;

import android.app.Activity;
import android.content.Context;

public class PreferenceUtil {
	
	public static void saveConfigString(Context context,String key, String value) {
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// following getConfigString already sees the new value.
		context.getSharedPreferences("config", Activity.MODE_PRIVATE).edit().putString(key, value).apply();
	}
	
	public static String getConfigString(Context context,String key, String defaultValue) {
    	return context.getSharedPreferences("config", Activity.MODE_PRIVATE).getString(key, defaultValue);
	}
}
