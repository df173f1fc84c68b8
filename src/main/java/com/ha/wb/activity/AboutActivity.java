/*
 * Shows a static about screen with a custom title bar; its close icon is the only way out, because
 * onCreate disables finishing on a touch outside the window.
 */
package com.ha.wb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ha.wb.R;

/**
 * 功能：关于Activity
 *
 */
public class AboutActivity extends Activity {
    private ImageView closeView;
    private TextView titleView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Taps outside the window no longer close it when it is shown as a dialog, so the close
        // icon is the one exit.
        setFinishOnTouchOutside(false);
        titleView = (TextView) findViewById(R.id.title_text);
        closeView = (ImageView) findViewById(R.id.titlebar_close);
        titleView.setText("关于");
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
