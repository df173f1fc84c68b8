/*
 * Records a log directory path under the external storage root once init runs; until then logPath
 * stays null.
 */
package com.ha.whiteboardlib.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLogger {
    private static String TAG = "LogToFile";
    private static String logPath = null;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    private static Date date = new Date();

    public static void init(Context context) {
        logPath = getExternalRoot(context) + "/log";
        Log.e(TAG, "init: logPath----" + logPath);
    }

    /**
     * The context argument is not used; the root comes from Environment alone.
     */
    private static String getExternalRoot(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

}
