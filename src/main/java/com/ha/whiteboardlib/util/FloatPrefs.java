/*
 * Reads and writes floats in the private "config" preferences file, opening it on the first call
 * of either method and caching it statically for all later calls.
 */
package com.ha.whiteboardlib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class FloatPrefs {

    private static SharedPreferences prefs = null;

    public static float getFloat(Context context, String item, float defaultValue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        return prefs.getFloat(item, defaultValue);
    }

    public static void putFloat(Context context, String item, float value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(item, value);
        // commit writes synchronously before returning.
        editor.commit();
    }

}
