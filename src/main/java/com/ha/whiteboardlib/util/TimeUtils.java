/*
 * Exposes the system clock as epoch milliseconds or as text formatted in the default time zone,
 * with a new formatter per call.
 */
package com.ha.whiteboardlib.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static String formatNow() {
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
        return s.format(new Date());
    }
}
