/*
 * Tests the small helpers of the util package one at a time: colour strings, path crossing, the
 * time stamp, the shared toast, float preferences and the logger's set-up. ToastUtils and
 * FloatPrefs keep static state that outlives each test's application, so that state is cleared
 * before and after use.
 */
package com.ha.whiteboardlib.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Environment;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Path rect(float l, float t, float r, float b) {
        Path p = new Path();
        p.addRect(l, t, r, b, Path.Direction.CW);
        return p;
    }

    @Test
    public void colorUtilsParseAndPrintWithoutAlpha() {
        // toColor keeps the alpha but toHexString drops it, so the round trip holds only for
        // opaque colours such as Color.BLUE.
        assertEquals(0x80FF0000, ColorUtils.toColor("#80FF0000"));
        assertEquals("#FF0000", ColorUtils.toHexString(0x80FF0000));
        assertEquals("#0000FF", ColorUtils.toHexString(Color.BLUE));
        assertEquals(Color.BLUE, ColorUtils.toColor(ColorUtils.toHexString(Color.BLUE)));
    }

    @Test
    public void pathIntersectorTellsCrossingFromApart() {
        Path square = rect(0, 0, 100, 100);
        assertTrue(PathIntersector.intersects(square, rect(50, 50, 150, 150)));   // cross
        assertFalse(PathIntersector.intersects(square, rect(200, 200, 300, 300))); // apart
        assertTrue(PathIntersector.intersects(square, rect(10, 10, 20, 20)));      // inside (bounds)
        assertTrue(PathIntersector.intersects(rect(10, 10, 20, 20), square));      // around (op)
        // A null path gives false rather than an exception.
        assertFalse(PathIntersector.intersects(null, square));
    }

    @Test
    public void formatNowStampsTodayOnA24HourClock() {
        TimeZone saved = TimeZone.getDefault();
        try {
            // a zone in which it is now 15:xx, past noon
            int offset = (int) ((15 + 24 - System.currentTimeMillis() / 3600000 % 24) % 24);
            TimeZone.setDefault(new SimpleTimeZone((offset > 12 ? offset - 24 : offset) * 3600000, "pm"));
            String now = TimeUtils.formatNow();
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            // 16 is allowed in case the hour turns between choosing the zone and formatting.
            assertTrue(now, now.matches(today + "_1[56]:\\d\\d:\\d\\d"));
        } finally {
            // The default zone is JVM-wide, so it is restored even when the assert fails.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void toastUtilsReusesOneToast() {
        // Cleared so that the first show must create a Toast; later shows, by text or by resource
        // id, must reuse it.
        ToastUtils.toast = null;
        ToastUtils.show(app, "first");
        Toast first = ToastUtils.toast;
        ToastUtils.show(app, android.R.string.ok);
        assertSame(first, ToastUtils.toast);
        assertEquals(app.getString(android.R.string.ok), ShadowToast.getTextOfLatestToast());
        ToastUtils.show(app, "third");
        assertEquals("third", ShadowToast.getTextOfLatestToast());
        // Cleared again so that a later test does not inherit a Toast made for this test's
        // application.
        ToastUtils.toast = null;
    }

    @Test
    public void floatPrefsStoreInConfig() {
        ReflectionHelpers.setStaticField(FloatPrefs.class, "prefs", null); // cached from an earlier app
        assertEquals(1.5f, FloatPrefs.getFloat(app, "width", 1.5f), 0f);
        FloatPrefs.putFloat(app, "width", 7.25f);
        assertEquals(7.25f, FloatPrefs.getFloat(app, "width", 1.5f), 0f);
        // The value must land in the SharedPreferences file named config.
        assertEquals(7.25f, app.getSharedPreferences("config", Context.MODE_PRIVATE).getFloat("width", 0f), 0f);
        ReflectionHelpers.setStaticField(FloatPrefs.class, "prefs", null);
    }

    @Test
    public void fileLoggerInitPointsUnderExternalStorage() {
        FileLogger.init(app);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/log";
        assertEquals(path, ReflectionHelpers.getStaticField(FileLogger.class, "logPath"));
        // Robolectric clears ShadowLog between tests, so the first LogToFile entry here is the one
        // that init wrote.
        assertEquals("init: logPath----" + path, ShadowLog.getLogsForTag("LogToFile").get(0).msg);
    }
}
