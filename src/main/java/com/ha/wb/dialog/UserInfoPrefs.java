/*
 * Reads and writes boolean user settings in the private shared preferences file user_info, caching
 * the SharedPreferences object in a static field on first use.
 */
package com.ha.wb.dialog;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoPrefs {
    /**
     * Obtained from whichever context is passed first; later calls ignore their own context.
     */
    private static SharedPreferences prefs;
    public static String uploadPadInfoKey = "is_upload_padinfo";
    
    public static boolean getUserBoolean(Context context, String key, boolean defaultValue) {
        if (prefs == null)
            prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }
    
    public static void putUserBoolean(Context context, String key, boolean value) {
    	 if (prefs == null)
             prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = prefs.edit();
    	edit.putBoolean(key, value);
    	// commit() writes synchronously on the calling thread, and its success result is
    	// discarded.
    	edit.commit();
    }
}
