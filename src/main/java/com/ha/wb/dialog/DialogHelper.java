/*
 * Shows a cancelable information dialog built with WaitDialog and keeps the last one shown in a
 * static field, so dismissDialog can close it from any caller.
 */
package com.ha.wb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.ha.wb.R;

public class DialogHelper {

    /**
     * Holds one reference only; each showMessageDialog call replaces it.
     */
    private static Dialog currentDialog;

    public static void dismissDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    public static void showMessageDialog(Context context, String message) {
        WaitDialog.Builder builder = new WaitDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(R.string.str_information).setMessage(message);
        currentDialog = builder.create();
        // Set before show(), so the window is added as a system alert window and is not tied to an
        // activity.
        currentDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // Overrides the builder's setCancelable(false), so the back key can close this dialog.
        currentDialog.setCancelable(true);
        currentDialog.show();
    }

}
