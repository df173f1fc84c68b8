package com.ha.stub;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * STAND-IN for the device's screenshot service (com.android.systemui/.screenshot.TakeScreenshotService),
 * a part of the device's system that is not here. WhiteboardView binds it for 截屏 and 打印 and sends
 * it message 1 with "savepath" and the board's bitmap ("bitmap_screen"): this writes that bitmap as
 * a PNG at savepath and replies, as the app waits for before it opens the printer.
 */
public class ScreenshotService extends Service {
    public static final ComponentName COMPONENT = new ComponentName("com.android.systemui",
            "com.android.systemui.screenshot.TakeScreenshotService");

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle args = msg.getData();
            File file = new File(args.getString("savepath"));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                ((Bitmap) args.getParcelable("bitmap_screen")).compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Log.w("ScreenshotService", "can't write " + file, e);
            }
            try {
                msg.replyTo.send(Message.obtain(null, 1));
            } catch (RemoteException e) {
                Log.w("ScreenshotService", "can't reply", e);
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
