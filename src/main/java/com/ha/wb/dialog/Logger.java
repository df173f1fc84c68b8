/*
 * Forwards tagged messages to android.util.Log at one of five levels, but only while
 * StorageConfig.logEnabled is true, so one static flag switches all output off.
 */
package com.ha.wb.dialog;

import android.util.Log;

public class Logger {

    /** Verbose log level. */
    public static final int LOG_VERBOSE = 1;
    /** Debug log level. */
    public static final int LOG_DEBUG = 2;
    /** Info log level. */
    public static final int LOG_INFO = 3;
    /** Warn log level. */
    public static final int LOG_WARN = 4;
    /** Error log level. */
    public static final int LOG_ERROR = 5;

    public static void logDebug(String tag, String msg) {
        logWithLevel(tag, msg, LOG_DEBUG);
    }

    public static void logError(String tag, String msg) {
        logWithLevel(tag, msg, LOG_ERROR);
    }

    /**
     * The level picks the Log method: 2, for example, calls Log.d. A level outside 1 to 5 matches
     * no case, and nothing is logged. The flag is read on every call, so changing it takes effect
     * at once.
     */
    public static void logWithLevel(String tag, String msg, int level) {
        if (StorageConfig.logEnabled) {
            switch (level) {
                case LOG_VERBOSE:
                    Log.v(tag, msg);
                    break;

                case LOG_DEBUG:
                    Log.d(tag, msg);
                    break;

                case LOG_INFO:
                    Log.i(tag, msg);
                    break;

                case LOG_WARN:
                    Log.w(tag, msg);
                    break;

                case LOG_ERROR:
                    Log.e(tag, msg);
                    break;
            }
        }
    }

}
