/*
 * One throttle is shared by every caller, and a refused click leaves lastClickTime alone, so with
 * ms 500, clicks at 1000, 1300 and 1600 give true, false, true.
 */
package com.ha.wb.annotation;

import android.os.SystemClock;

/**
 * 防止连续点击：距上一次被放行的点击不足 ms 毫秒时不放行。
 */
public class ClickThrottle {
    private static long lastClickTime = -1;

    public static synchronized boolean isClickAllowed(long ms) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < ms) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
