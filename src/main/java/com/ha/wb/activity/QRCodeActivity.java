/*
 * Shows the QR code for a shared sketch. It reads the "url" extra that MainActivity puts in after
 * a successful upload, and loads that image into the view through ImageLoader. Closing works only
 * through the title-bar icon.
 */
package com.ha.wb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ha.wb.R;
import com.ha.wb.dialog.ImageLoader;

/**
 * 功能：二维码Activity
 *
 */
public class QRCodeActivity extends Activity {
    private TextView titleView;
    private ImageView closeView;
    private ImageView qrCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prevents a touch outside the window from closing it, so the close icon is the only exit.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_qrcode);
        // Expects to be started with an extras bundle, as MainActivity's upload callback does. The
        // "url" value itself may be absent.
        String url = getIntent().getExtras().getString("url");
        titleView = (TextView) findViewById(R.id.title_text);
        closeView = (ImageView) findViewById(R.id.titlebar_close);
        qrCodeView= (ImageView) findViewById(R.id.iv_qrcode);
        titleView.setText("扫码分享");
        // When no link was passed, no image is loaded and the view stays as the layout defines it.
        if (url!=null){
            ImageLoader.load(this,url,qrCodeView, R.mipmap.ic_launcher);
        }
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
