/*
 * Builds a wait dialog from the alert_waitdlg layout, styled with R.style.ATSDialog. The Builder
 * collects the title, message and cancel options, and create() inflates the layout, fills its
 * views and returns the dialog. Those fields are read only inside create(), so every setter must
 * be called before it; later calls don't change a dialog that is already built.
 */
package com.ha.wb.dialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ha.wb.R;

public class WaitDialog extends Dialog {

    public WaitDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Each create() call builds a new dialog and overwrites progressBar, cancelButton and
     * messageView, so those fields refer to the views of the most recently created dialog.
     */
    public static class Builder {
        private Context context;
        private String message;
        private String title;
        private String cancelText;
        private ProgressBar progressBar;
        private boolean cancelable;
        private View customView;
        private TextView messageView;
        private Button cancelButton;

        public Builder(Context context) {
            this.context = context;
        }


        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            // The resource is resolved at once through the builder's context, so the title is
            // fixed by this call.
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The cancel button's label; the button shows only on a cancelable dialog.
         */
        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public WaitDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final WaitDialog dialog = new WaitDialog(context, R.style.ATSDialog);
            View layout = inflater.inflate(R.layout.alert_waitdlg, null);
            dialog.addContentView(layout, new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the title of the Dialog
            ((TextView) layout.findViewById(R.id.lab_title)).setText(title);
            progressBar = (ProgressBar)layout.findViewById(R.id.wait_pb);
            cancelButton = (Button)layout.findViewById(R.id.btn_cancel);
            // All three conditions are needed. If cancelable is false, or the label is null or
            // empty, the button and the divider keep the visibility the layout gives them.
            if (cancelable && cancelText != null && !cancelText.isEmpty()) {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText(cancelText);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This calls dismiss() rather than cancel(), so an OnCancelListener on the
                        // dialog isn't triggered by this button.
                        dialog.dismiss();
                    }
                });
                layout.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
            // With no message set, lab_message keeps the text from the layout.
            if (message != null) {
                messageView = ((TextView) layout.findViewById(R.id.lab_message));
                messageView.setText(message);
            } else if (customView != null) {
            }

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Only decides whether create() shows the cancel button; the value isn't passed to the
         * Dialog's own setCancelable. It returns void, so unlike the other setters it can't be
         * chained.
         */
        public void setCancelable(boolean cancelable){
            this.cancelable = cancelable;
        }
    }
}
