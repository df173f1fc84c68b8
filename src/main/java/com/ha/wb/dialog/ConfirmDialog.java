/*
 * Builds a themed yes/no dialog from one fixed layout. Callers chain the Builder setters to record
 * the title, the message and each button's text and listener, then call create(). create()
 * inflates the layout, fills the views from those fields and wires each button's click to its
 * listener with the matching DialogInterface button constant. A button whose text was never set is
 * hidden, so a one-button dialog is made by setting only one side.
 */
package com.ha.wb.dialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ha.wb.R;

import java.io.File;

/**
 * Plain Dialog subclass; all of its content is set up by Builder.create(), which passes the
 * ATSDialog style as the theme.
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context, int theme) {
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
     * Holds texts and listeners until create(); the view fields are assigned inside create() and
     * overwritten by each later call.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private String imagePath;
        private TextView titleView;
        private View contentView;
        private Button negativeButton;
        private Button positiveButton;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private View dividerView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            // The resource id is resolved at once with the builder's context, so the stored title
            // is the string for that context's current configuration.
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the positive button text and its listener
         */
        public Builder setPositiveButton(String positiveButtonText,
                OnClickListener listener) {
            // A null text hides the positive button in create(); a null listener leaves the button
            // shown but with no click handler.
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the negative button text and its listener
         */
        public Builder setNegativeButton(String negativeButtonText,
                OnClickListener listener) {
            // Same rules as the positive side: null text hides the button, and a null listener
            // leaves it without a handler.
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        public ConfirmDialog create() {
            // instantiate the dialog with the custom Theme
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dialog is made first so the click handlers below can pass it to the listeners as
            // the DialogInterface.
            final ConfirmDialog dialog = new ConfirmDialog(context,
                    R.style.ATSDialog);
            // Inflated without a parent, so the layout params given to addContentView decide its
            // size: full width, with the height fitted to the content.
            View layout = inflater.inflate(R.layout.alert_questiondlg, null);
            dialog.addContentView(layout, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT));
            titleView = (TextView) layout.findViewById(R.id.lab_title);
            titleView.setText(title);
            dividerView = layout.findViewById(R.id.under_tv_view);
            ImageView iv_image = (ImageView) layout
                    .findViewById(R.id.lab_image);

            // The image view keeps its layout visibility unless a path is set and that file
            // exists; decodeFile runs on the calling thread.
            if (imagePath != null && new File(imagePath).exists()) {
                iv_image.setVisibility(View.VISIBLE);

                iv_image.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            }
            // set the negative button
            if (negativeText != null) {
                negativeButton = ((Button) layout.findViewById(R.id.btn_no));
                negativeButton.setText(negativeText);
                // This handler does not dismiss the dialog, so a listener that wants it closed
                // must call dismiss on the dialog it receives.
                if (negativeListener != null) {
                    negativeButton
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no negative button is supplied,
                // hide it
                negativeButton = ((Button) layout.findViewById(R.id.btn_no));
                // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
                negativeButton.setVisibility(View.GONE);
            }
            if (positiveText != null) {
                // set the positive button
                positiveButton = ((Button) layout.findViewById(R.id.btn_yes));
                positiveButton.setText(positiveText);
                // Same wiring as the negative button, except that it reports BUTTON_POSITIVE.
                if (positiveListener != null) {
                    positiveButton
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no positive button is supplied,
                // hide it
                positiveButton = ((Button) layout.findViewById(R.id.btn_yes));
                positiveButton.setVisibility(View.GONE);
            }

            // set the message for the dialog
            if (message != null) {
                // Without a message, lab_message keeps whatever text the layout gives it.
                TextView ts = (TextView) layout.findViewById(R.id.lab_message);
                ts.setText(message);
            } else if (contentView != null) {
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
