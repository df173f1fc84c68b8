/*
 * Reads the default display's size through the window manager system service and returns it in a
 * newly made Point, width in x and height in y.
 */
package com.ha.whiteboardlib.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * The display's size in pixels, x the width and y the height.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size;
    }
}
