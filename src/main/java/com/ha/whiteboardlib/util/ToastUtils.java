package com.ha.whiteboardlib.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static Toast toast;  // 只用一个toast

    /**
     * 单一toast
     *
     * @param context
     * @param id
     */
    public static void show(Context context, int id) {
        // The toast is created once with the application context and kept in a static. Later
        // calls replace its text instead of stacking new toasts.
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), id, Toast.LENGTH_SHORT);
        } else {
            toast.setText(id);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * 单一toast
     *
     * @param context
     * @param text
     */
    public static void show(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
