package com.ha.wb.annotation;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ha.wb.R;
import com.ha.wb.activity.MainActivity;
import com.ha.wb.activity.QRCodeActivity;
import com.ha.wb.annotation.whiteboard.WhiteboardView;
import com.ha.wb.dialog.DialogHelper;
import com.ha.wb.dialog.JsonUtil;
import com.ha.wb.bean.ScanBean;
import com.ha.whiteboardlib.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The service is itself the click, long-click and checked-change listener for every toolbar view,
 * so the three callbacks below dispatch on the view id and share all the fields of this class.
 */
public class SuspendService extends Service implements View.OnClickListener, View.OnLongClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Sized to the screen in initCaptureEnv with RGBA_8888 and room for two images; the virtual
     * display draws into its surface and saveScreenshot reads the latest frame from it.
     */
    private ImageReader imageReader;
    /**
     * Created on the first capture from the permission result held by BaseApplication, then reused
     * for later captures and stopped in onDestroy.
     */
    private MediaProjection mediaProjection;
    /**
     * Non-null only between startCapture and the release step that takeScreenshot schedules 1500
     * ms later.
     */
    private VirtualDisplay virtualDisplay;
    private MediaProjectionManager projectionManager;
    private WindowManager windowManager;
    /**
     * Set by saveScreenshot on its worker thread and read later by uploadScreenshot, so each
     * capture overwrites it and an upload always sends the most recent saved file.
     */
    private String imageName;
    String lastPath = null;
    private String saveDirectory;
    private int screenWidth;
    private int screenHeight;
    private int screenDensity;
    private boolean keyEventSent;
    private boolean toolbarShown;
    public static boolean sRunning = false;
    /**
     * Saved under "needShowLeftAndRight"; when true, refreshSideBars shows the page strip and
     * gesture layer after a pen is chosen, outside whiteboard and recents modes.
     */
    private boolean showLeftAndRight;
    private boolean willHideSmartBar;
    /**
     * Built with the no-argument constructor while the service is created, so it runs on the main
     * looper; every delayed step of this class goes through it, which is why its cases may touch
     * views, and pending steps are cancelled with removeMessages by their what code.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BASIC_PAINT_GONE:
                    // The eraser is unchecked separately because uncheckAllToggles takes exactly
                    // seven buttons; each toggle that actually changes state fires
                    // onCheckedChanged with false, which clears toolSelected.
                    eraserToggleL.setChecked(false);
                    uncheckAllToggles(blackToggleL, blueToggleL, redToggleL, orangeGlitterToggle, greenGlitterToggle,
                            yellowGlitterToggle, laserredToggle);
                    annotationLayout.setVisibility(View.GONE);
                    canvasView.setVisibility(View.GONE);
                    leftToolbarLayout.setVisibility(View.GONE);
                    homeBarLayout.setVisibility(View.GONE);
                    toolbarShown = false;
                    dismissPopups();
                    if (mainPopup != null) {
                        if (mainPopup.isShowing()) {
                            mainPopup.dismiss();
                        }
                    }
                    break;
                // Nothing is shown while a file browser or the widget bar is up; in home mode only
                // the dock bar appears and the annotation layers are hidden, otherwise the left
                // toolbar returns and the main popup closes.
                case MESSAGE_SHOW_COMPONENT:
                    if (!(isFileBrowser || isWidgetBar)) {
                        if (isHome) {
                            homeBarLayout.setVisibility(View.VISIBLE);
                            leftToolbarLayout.setVisibility(View.GONE);
                            toolbarShown = false;
                            dismissPopups();
                            annotationLayoutSwitch(false, false);
                            componentSetGone(true);
                            pptPageLayout.setVisibility(View.GONE);
                        } else {
                            homeBarLayout.setVisibility(View.GONE);
                            leftToolbarLayout.setVisibility(View.VISIBLE);
                            if (mainPopup != null) {
                                if (mainPopup.isShowing()) {
                                    mainPopup.dismiss();
                                }
                            }
                        }
                        // Whiteboard and recents modes keep the page strip and gesture layer
                        // hidden even after the toolbar comes back.
                        if (isWhiteBoard || isRecents) {
                            componentSetGone(true);
                        }
                    }
                    Log.e("Others77",
                            "isScreenshot" + isScreenshot + "currentToggleButton_l" + String.valueOf(currentToggle));

                    break;
                case MESSAGE_DO_SCREENSHOT:
                    // A null action means the capture is only saved to disk, never uploaded.
                    takeScreenshot(null);
                    break;
                case MESSAGE_HIDE_WHITEBOARDVIEW:
                    // Unchecking the current pen runs its onCheckedChanged off-branch, which
                    // clears toolSelected before the layers are hidden here.
                    if (currentToggle != null) {
                        currentToggle.setChecked(false);
                    }
                    componentSetGone(true);
                    annotationLayoutSwitch(false, false);
                    break;
                case MESSAGE_FINISHED_DO_SCREECSHOT:
                    // Sent 2000 ms after a screenshot click, so the buttons stay disabled for that
                    // fixed window whether or not saving has finished.
                    screenshotBusy = false;
                    screenshotButton.setEnabled(true);
                    if (screenshotAltView != null) {
                        screenshotAltView.setEnabled(true);
                    }
                    break;
                case MESSAGE_HIDE_STATUSBAR:
                    Intent sendKey = new Intent("mstar.tv.broadcast.service");
                    sendKey.putExtra("android.intent.extra.KEY_EVENT", 920);
                    sendOrderedBroadcast(sendKey, null);
                    // keyEventSent records that the ordered broadcast has gone out before the
                    // toolbar is hidden.
                    keyEventSent = true;
                    hideToolbar(false);
                    break;
                case MESSAGE_WHITEBOARD_SNAPSHOT:
                    // In whiteboard mode the whiteboard receiver takes its own snapshot instead of
                    // the MediaProjection capture; onClick sends this 800 ms after hiding the
                    // toolbar.
                    Intent snapshot = new Intent("com.hht.whiteboard.getaction");
                    snapshot.putExtra("snapshot", 1);
                    sendBroadcast(snapshot);
                    break;
                case MSG_HOME:
                    sendBroadcast(new Intent("INTENT.ACTION.SHOW.HOME"));
                    break;
                case MSG_ALLAPP:
                    sendBroadcast(new Intent("INTENT.ACTION.SHOW.ALLAPP"));
                    break;
                case MESSAGE_CAPTRUE_IMAGE:
                    // The upload runs on a fresh thread and reads imageName when it starts, so it
                    // sends whatever capture was saved last; both the QR flow and the upload
                    // broadcast arrive here.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            uploadScreenshot(imageName);
                        }
                    }).start();

                    break;
                case MESSAGE_CLEAR_CANVAS:
                    clearCanvas();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Only read by a log line.
     */
    private boolean isScreenshot;
    private boolean isHome;
    /**
     * When true, pen settings, clear, undo and snapshot go out as broadcasts and the local canvas
     * and background stay hidden.
     */
    private boolean isWhiteBoard = false;
    /**
     * Set on a screenshot click and cleared by MESSAGE_FINISHED_DO_SCREECSHOT; a second click
     * while it is set returns before doing anything.
     */
    private boolean screenshotBusy;

    /**
     * Posts the saved PNG as a multipart form (field "imgfile" plus fixed customerid and
     * clienttype fields) to the URL from the uploadimg_service string; the path is rebuilt from
     * external storage plus "/haBoard/sketchPhoto/", which must stay the same as saveDirectory in
     * initCaptureEnv or the wrong file is sent.
     */
    private void uploadScreenshot(String imgName) {

        OkHttpClient client = new OkHttpClient();
        String url = getResources().getString(R.string.uploadimg_service);
        // 根据图片路径创建 file
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/haBoard/sketchPhoto/" + imgName);
        Log.e("hxwScan", "file.exists(): " + file.exists());
        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        //构建请求体
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart(
                        "imgfile",
                        imgName,
                        RequestBody.create(MEDIA_TYPE_PNG, file))
                .addFormDataPart("customerid", "1")
                .addFormDataPart("clienttype", "2")
                .build();
        //请求
        Request request = new Request.Builder().url(url).post(requestBody).build();
        // enqueue returns at once and OkHttp calls back on its own background thread, which is why
        // the toasts below go through showToast.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("hxwScan", "onFailure: " + e);
                // Closes the "generating QR code" dialog that takeScreenshot opened for the upload
                // action; the toast reads that QR generation failed and asks to check the network.
                DialogHelper.dismissDialog();
                showToast("二维码生成失败，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The dialog is closed before parsing so it goes away on every response, whatever
                // its content; body().string() reads the whole body and can be consumed only once.
                DialogHelper.dismissDialog();
                String json = response.body().string();
                Log.e("hxwScan", json);
                ScanBean responseData = null;
                // A parse error shows the same network toast and leaves responseData null, so none
                // of the code checks below run.
                try {
                    responseData = JsonUtil.fromJson(json, ScanBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogHelper.dismissDialog();
                    showToast("二维码生成失败，请检查网络");
                    responseData = null;
                }
                if (responseData != null) {
                    // On code 200 the data field is the URL handed to QRCodeActivity; the
                    // paint_gone broadcast first makes this service's own receiver uncheck every
                    // pen, and NEW_TASK is needed because the start comes from a service context.
                    // Codes 400 and 101 show toasts and any other code is silent.
                    if (responseData.getCode() == 200) {
                        sendBroadcast(new Intent("com.hht.toolbar.anno.paint_gone"));
                        Bundle bundle = new Bundle();
                        bundle.putString("url", responseData.getData());
                        Intent intent = new Intent(SuspendService.this, QRCodeActivity.class);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        Log.e("hxwScan", "生成二维码。。。。");
                    } else if (responseData.getCode() == 400) {
                        showToast("服务错误");
                    } else if (responseData.getCode() == 101) {
                        showToast("上传失败");
                    }
                }
            }
        });
    }
    /**
     * Shows the toast from the main thread, so a worker or network thread can call this and end.
     */
    private void showToast(final String text) {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * NEW_TASK plus CLEAR_TASK starts the target activity in a fresh task, replacing any task it
     * already had, and is required when starting from a service.
     */
    private void startComponent(String packageName, String className) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(packageName, className);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setComponent(cn);
        startActivity(intent);
    }
    /**
     * true hides both the page strip and the gesture layer, false shows both; they always change
     * together.
     */
    private void componentSetGone(boolean gone) {
        if (gone) {
            pptPageLayout.setVisibility(View.GONE);
            gestureLayout.setVisibility(View.GONE);
        } else {
            pptPageLayout.setVisibility(View.VISIBLE);
            gestureLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Showing takes effect only if the left toolbar or home bar is visible, so choosing a pen
     * while both bars are hidden never raises the full-screen layers. Hiding uses INVISIBLE when
     * the second argument is true, which the pen-off paths outside whiteboard mode pass, and GONE
     * for every other caller.
     */
    private void annotationLayoutSwitch(boolean visibility, boolean currentToggleButtonIsNull) {
        if (visibility) {
            if (leftToolbarLayout.getVisibility() != View.GONE || homeBarLayout.getVisibility() != View.GONE) {
                canvasView.setVisibility(View.VISIBLE);
                annotationLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (currentToggleButtonIsNull) {
                canvasView.setVisibility(View.INVISIBLE);
                annotationLayout.setVisibility(View.INVISIBLE);
            } else {
                canvasView.setVisibility(View.GONE);
                annotationLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Safe to call repeatedly: the field is nulled after release, so a second call does nothing.
     */
    private void releaseVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    /**
     * Posts three steps on a Handler bound to the calling thread, the main thread here: at 0 ms
     * create the virtual display, at 500 ms open the progress dialog and save on a worker thread,
     * at 1500 ms release the display. The 500 ms gap gives the display time to put a frame into
     * the ImageReader. For example the QR button calls this with "uploadImg", which picks the QR
     * dialog text and makes saveScreenshot queue the upload.
     */
    private void takeScreenshot(final String action) {
        Handler captureHandler = new Handler();
        Runnable startCaptureRunnable = new Runnable() {
            public void run() {
                Log.e("newScreen", "start startVirtual");
                startCapture();
            }
        };
        captureHandler.postDelayed(startCaptureRunnable, 0);
        Runnable saveRunnable = new Runnable() {
            public void run() {
                Log.e("newScreen", "start startCapture");
                if ("uploadImg".equals(action)) {
                    DialogHelper.showMessageDialog(getBaseContext(), "正在生成二维码，请稍候...");
                } else {
                    DialogHelper.showMessageDialog(getBaseContext(), "正在保存，请稍候...");
                }
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveScreenshot(action);
                    }
                });
                thread.start();
            }
        };
        captureHandler.postDelayed(saveRunnable, 500L);
        captureHandler.postDelayed(new Runnable() {
            public void run() {
                Log.e("newScreen", "start stopVirtual");
                releaseVirtualDisplay();
            }
        }, 1500L);
    }

    /**
     * Hides both bars and both annotation layers and closes all popups; the page strip and gesture
     * layer are left as they are.
     */
    private void hideToolbar(boolean paramBoolean) {
        toolbarShown = false;
        annotationLayout.setVisibility(View.GONE);
        canvasView.setVisibility(View.GONE);
        leftToolbarLayout.setVisibility(View.GONE);
        homeBarLayout.setVisibility(View.GONE);
        dismissPopups();
        if (mainPopup != null) {
            if (mainPopup.isShowing()) {
                mainPopup.dismiss();
            }
        }
    }

    /**
     * The projection is obtained once and reused, while a new virtual display is made on every
     * capture because each one is released after the capture.
     */
    private void startCapture() {
        if (mediaProjection == null) {
            obtainProjection();
            createVirtualDisplay();
        } else {
            createVirtualDisplay();
        }
    }

    /**
     * Runs on the worker thread started by takeScreenshot; the file name is the current
     * millisecond count plus ".png", so two captures in the same millisecond would share a name.
     */
    private void saveScreenshot(String action) {
        imageName = System.currentTimeMillis() + ".png";
        Log.e("newScreen", "image name is : " + imageName);
        Image image = imageReader.acquireLatestImage();
        int width = image.getWidth();
        int height = image.getHeight();
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // Each buffer row holds pixelStride*width bytes of pixels plus padding up to rowStride;
        // with width 1920, pixelStride 4 and rowStride 7744, rowPadding is 7744 - 7680 = 64 bytes.
        int rowPadding = rowStride - pixelStride * width;
        // create bitmap
        Bitmap bmp = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_4444);
        bmp.copyPixelsFromBuffer(buffer);
        // crop bmp to screen size
        Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, width, height);
        // Closing the image returns its buffer to the reader, which holds at most two images;
        // without it later acquires would run out of buffers.
        image.close();
        if (bitmap != null) {
            Log.e("newScreen", "bitmap  create success ");
            try {
                File outputDir = new File(saveDirectory);
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                // The directory is created first because the file cannot be made in a missing
                // folder; mkdirs and createNewFile results are ignored.
                File fileImage = new File(saveDirectory, imageName);
                if (!fileImage.exists()) {
                    Log.e("newScreen", "file create success ");
                    fileImage.createNewFile();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(fileImage);
                // PNG is lossless, so the quality value 0 is ignored by compress.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                Log.e("newScreen", "file save success ");
                // A plain save closes the dialog and toasts that the screenshot succeeded; the
                // upload path keeps the dialog open, because the OkHttp callback dismisses it, and
                // hops through messageHandler to start the upload.
                if (!("uploadImg".equals(action))) {
                    DialogHelper.dismissDialog();
                    showToast("截图成功");
                } else {
                    Message uploadMsg = Message.obtain();
                    uploadMsg.what = MESSAGE_CAPTRUE_IMAGE;
                    messageHandler.sendMessageDelayed(uploadMsg, 0);
                }
            } catch (IOException ioe) {
                // Only IOException is handled here; it closes the dialog and toasts that the
                // screenshot failed.
                Log.e("newScreen", ioe.toString());
                ioe.printStackTrace();
                DialogHelper.dismissDialog();
                showToast("截图失败");
            }
        }
    }

    /**
     * Unlike annotationLayoutSwitch this shows the layers without checking bar visibility; callers
     * pass !isWhiteBoard so the local canvas is hidden whenever the whiteboard draws instead.
     */
    private void whiteBoardViewSwitch(boolean visible) {
        if (visible) {
            canvasView.setVisibility(View.VISIBLE);
            annotationLayout.setVisibility(View.VISIBLE);
        } else {
            canvasView.setVisibility(View.GONE);
            annotationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the projection from the result code and data stored in BaseApplication, so a capture
     * only works after that permission result has been kept there.
     */
    private void obtainProjection() {
        int resultCode = ((BaseApplication) getApplication()).getResultCode();
        Intent data = ((BaseApplication) getApplication()).getResultData();
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
    }

    private void createVirtualDisplay() {
        // AUTO_MIRROR mirrors the default display into the ImageReader surface; width, height and
        // density come from initCaptureEnv and match the reader's size.
        virtualDisplay = mediaProjection.createVirtualDisplay("capture_screen",
                screenWidth, screenHeight, screenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, null);
    }

    /**
     * Must run before WhiteboardView is constructed in onCreate, because the canvas is sized from
     * screenWidth and screenHeight set here.
     */
    private void initCaptureEnv() {
        saveDirectory = Environment.getExternalStorageDirectory().toString() + "/haBoard/sketchPhoto/";
        projectionManager = ((BaseApplication) getApplication()).getProjectionManager();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenDensity = metrics.densityDpi;
        imageReader = ImageReader
                .newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
    }

    /**
     * Message what codes for messageHandler; they only need to be distinct from each other, and
     * removeMessages relies on that.
     */
    private static final int MSG_BASIC_PAINT_GONE = 1;
    private static final int MESSAGE_SHOW_COMPONENT = 2;
    private static final int MESSAGE_DO_SCREENSHOT = 3;
    private static final int MESSAGE_HIDE_WHITEBOARDVIEW = 4;
    private static final int MESSAGE_HIDE_STATUSBAR = 8;
    private static final int MESSAGE_CLEAR_CANVAS = 12;
    private static final int MESSAGE_FINISHED_DO_SCREECSHOT = 13;
    private static final int MESSAGE_WHITEBOARD_SNAPSHOT = 15;
    private static final int MSG_HOME = 18;
    private static final int MSG_ALLAPP = 19;
    private static final int MESSAGE_CAPTRUE_IMAGE = 20;
    private IntentFilter filter;
    /**
     * The "smart_config" preferences that hideAndRestore and SmartBarReceiver write the mode flags
     * to.
     */
    private SharedPreferences prefs;

    /**
     * Adds six overlay windows in a fixed order, so each later window sits above the earlier ones;
     * onDestroy removes exactly these six. The full-screen windows are not focusable, so keys
     * still reach the app underneath, and FLAG_KEEP_SCREEN_ON keeps the display on while they
     * exist.
     */
    private void addOverlayViews() {
        smartbarInAnim = AnimationUtils.loadAnimation(this, R.anim.smartbar_translate_in);
        smartbarOutAnim = AnimationUtils.loadAnimation(this, R.anim.smartbar_translate_out);

        annotationLayoutParams = new WindowManager.LayoutParams();
        annotationLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        annotationLayoutParams.format = PixelFormat.RGBA_8888;
        annotationLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        annotationLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        annotationLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // A visible full-screen window takes touches over the whole screen, which is why the rest
        // of the class sets this layer and the canvas GONE whenever no pen is active.
        annotationLayout.setVisibility(View.VISIBLE);
        windowManager.addView(annotationLayout, annotationLayoutParams);

        gLayoutParams = new WindowManager.LayoutParams();
        gLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        gLayoutParams.format = PixelFormat.RGBA_8888;
        gLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        gLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        gLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowManager.addView(gestureLayout, gLayoutParams);
        // The gesture layer is added and then hidden until refreshSideBars or
        // componentSetGone(false) shows it.
        gestureLayout.setVisibility(View.GONE);

        pptParams = new WindowManager.LayoutParams();
        pptParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        pptParams.format = PixelFormat.TRANSLUCENT;
        // The page strip is centred horizontally and raised 215 pixels from the bottom edge, and
        // stays hidden until a pen is picked with showLeftAndRight set.
        pptParams.y = 215;
        pptParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        pptParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        pptParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        pptParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        pptParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.addView(pptPageLayout, pptParams);
        pptPageLayout.setVisibility(View.GONE);

        canvasParams = new WindowManager.LayoutParams();
        canvasParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        canvasParams.format = PixelFormat.RGBA_8888;
        canvasParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        canvasParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        canvasParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The canvas is added after the background layer, so drawing appears above it.
        canvasView.setVisibility(View.VISIBLE);
        windowManager.addView(canvasView, canvasParams);

        leftParams = new WindowManager.LayoutParams();
        leftParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // The left toolbar is pinned to the top-left corner, 98 pixels down, and sized to its
        // content.
        leftParams.gravity = Gravity.LEFT | Gravity.TOP;
        leftParams.format = PixelFormat.TRANSLUCENT;
        leftParams.y = 98;
        leftParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        leftParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        leftParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        windowManager.addView(leftToolbarLayout, leftParams);

        // The home bar reuses the toolbar's position with a height of 150 and starts hidden, so
        // only the left toolbar is visible at first.
        leftParams.height = 150;
        windowManager.addView(homeBarLayout, leftParams);
        homeBarLayout.setVisibility(View.GONE);

        // toolSelected starts false, so toolActive is reset to match before any broadcast can
        // arrive.
        if (!toolSelected) {
            toolActive = false;
        }

        Log.e("Others77",
                "oncreate==isFileBrowser=" + isFileBrowser + "isWhiteBoard=" + isWhiteBoard
                        + "isHome=" + isHome + "====");
        // The receiver is registered only after all overlays exist, because its handlers touch
        // those views; priority 1000 places it early for ordered broadcasts, and onDestroy
        // unregisters it.
        receiver = new SmartBarReceiver();
        filter = new IntentFilter();
        filter.addAction("com.hht.hidesmartbar");
        filter.addAction("com.hht.hidesmartbar.for.ppt");
        filter.addAction("com.hht.showsmartbar");
        filter.addAction("com.widget.open");
        filter.addAction("com.widget.close");
        filter.addAction("com.hht.hidemartbar.new");
        filter.addAction("com.hht.hidemartbar.system");
        filter.addAction("com.hht.toolbar.anno.paint_gone");
        filter.addAction("com.hht.toolbar.anno.paint_show");
        filter.addAction("com.hht.showmartbar.system");
        filter.addAction("com.hht.showmartbar.system.recents");
        filter.addAction("com.hht.hidemartbar.new.home");
        filter.addAction("com.hht.showmartbar.new.home");
        filter.addAction("com.hht.showmartbar.new.screenshot");
        filter.addAction("com.hht.hidemartbar.new.fb");
        filter.addAction("com.hht.showmartbar.new.fb");
        filter.addAction("com.hht.showmartbar.new.wb");
        filter.addAction("com.hht.showmartbar.new.wb.set");
        filter.addAction("com.hht.showmartbar.new.crash");
        filter.addAction("com.hht.showmartbar.new");
        filter.addAction("com.hht.hidesmartbar.dismisspop");
        filter.addAction("com.hht.upload.img");
        filter.setPriority(1000);
        registerReceiver(receiver, filter);
    }


    /**
     * The pen toggle chosen last; onCreate starts it at redToggleL, and the paint_show action and
     * the whiteboard screenshot path re-check it.
     */
    private ToggleButton currentToggle = null;
    private String lastToggle = "";
    private boolean flagAv = false;
    private boolean toolActive = false;
    private boolean flagAx = false;
    private boolean needTouchPen = false;
    protected boolean isFileBrowser;
    public boolean isWidgetBar;
    public boolean isRecents;

    private PopupWindow mainPopup;
    private PopupWindow clearPopup;
    private PopupWindow extraPopup;
    private PopupWindow penPopup;
    private PopupWindow glitterPenPopup;
    private PopupWindow laserPenPopup;

    private LinearLayout extraLayout;
    private View glitterPenPopupView;
    private View penPopupView;
    private View clearPopupView;
    private TextView clearText;
    private View clearItemView;

    private WindowManager.LayoutParams annotationLayoutParams;

    private WindowManager.LayoutParams canvasParams;
    private WindowManager.LayoutParams gLayoutParams;
    private ToggleButton redToggleL, blueToggleL, blackToggleL;
    private ToggleButton eraserToggleL;
    private ToggleButton orangeGlitterToggle, greenGlitterToggle, yellowGlitterToggle, laserredToggle;
    private ToggleButton allAppToggle;
    private ImageView arrowLeftButton;
    private Button undoButton, screenshotButton, qrcodeButton, toolboxButton, downButton, menuButton,
            mouseButton, prevButton, nextButton, homeScreenshotButton,
            homeUsbButton, homeSettingsButton, dockBrowserButton, appButton2, homeDownButton;
    private BroadcastReceiver receiver;
    private View annotationLayout;
    private WindowManager.LayoutParams pptParams;
    private View pptPageLayout;
    private View gestureLayout;
    private View leftToolbarLayout;
    private View homeBarLayout;
    private View screenshotAltView;
    private Animation translateInAnim;
    private Animation translateOutAnim;
    private Animation smartbarInAnim;
    private Animation smartbarOutAnim;
    private WindowManager.LayoutParams leftParams;
    private RadioButton blackRadioButton;
    private RadioButton defaultSizeButton;
    private WhiteboardView canvasView;
    protected boolean pendingHide = false;
    //画笔是否被选择
    private boolean toolSelected = false;

    /**
     * Passes the CLEAR sentinel to the canvas; used by the mouse button, the clear popup,
     * MESSAGE_CLEAR_CANVAS and entry into home or file-browser mode.
     */
    public void clearCanvas() {
        canvasView.setcurrentColor(CLEAR);
    }

    /**
     * Three separate pen setting sets (basic, glitter, laser); the defaults 5 and 30 match the
     * middle size buttons of the pen and glitter popups.
     */
    protected int penSize = 5;
    protected int penType = PEN_NORMAL;
    protected int penColor = PEN_BLACK;
    protected int glitterPenType = PEN_GLIT_NORMAL;
    protected int glitterPenSize = 30;
    protected int glitterPenColor = GLITTER_PEN_GREEN;
    protected int laserPenType = PEN_LAS_NORMAL;
    protected int laserPenSize = 30;
    protected int laserPenColor = LASER_PEN_GREEN;
    private static final int PEN_BLACK = Color.BLACK;
    private static final int PEN_BLUE = Color.BLUE;
    private static final int PEN_RED = Color.RED;
    private static final int GLITTER_PEN_GREEN = Color.parseColor("#2bdb00");
    private static final int GLITTER_PEN_ORANGE = Color.parseColor("#ff8400");
    private static final int GLITTER_PEN_YELLOW = Color.parseColor("#ffe400");
    private static final int LASER_PEN_GREEN = Color.GREEN;
    // Sentinel "colours" that the canvas treats as clear and undo commands
    private static final int CLEAR = 123456789;
    private static final int UNDO = 987456321;
    private static final int PEN_NORMAL = 0;
    private static final int PEN_ERASER = 6;
    /**
     * Glitter and laser both send paint type 7 to the canvas and the whiteboard, so they differ
     * only in size and colour.
     */
    private static final int PEN_GLIT_NORMAL = 7;
    private static final int PEN_LAS_NORMAL = 7;

    /**
     * Maps the three size buttons to 1, 5 and 8; applyBasicPen keeps the current penType, so with
     * the eraser selected these buttons resize the eraser. In whiteboard mode the setting is also
     * broadcast and the local canvas hidden.
     */
    private RadioGroup.OnCheckedChangeListener penSizeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.myRadioButton1:
                    penSize = 1;
                    applyBasicPen();
                    if (isWhiteBoard) {
                        broadcastBasicPen();
                        whiteBoardViewSwitch(false);
                    } else {
                        whiteBoardViewSwitch(true);
                    }
                    break;
                case R.id.myRadioButton2:
                    penSize = 5;
                    applyBasicPen();
                    if (isWhiteBoard) {
                        broadcastBasicPen();
                        whiteBoardViewSwitch(false);
                    } else {
                        whiteBoardViewSwitch(true);
                    }
                    break;
                case R.id.myRadioButton3:
                    penSize = 8;
                    applyBasicPen();
                    if (isWhiteBoard) {
                        broadcastBasicPen();
                        whiteBoardViewSwitch(false);
                    } else {
                        whiteBoardViewSwitch(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps the three glitter size buttons to 20, 30 and 40, applied and broadcast the same way as
     * the basic sizes.
     */
    private RadioGroup.OnCheckedChangeListener glitterPenSizeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.my_glitterpen_RadioButton1:
                    glitterPenSize = 20;
                    applyGlitterPen();
                    if (isWhiteBoard) {
                        broadcastGlitterPen();
                        whiteBoardViewSwitch(false);
                    } else {
                        whiteBoardViewSwitch(true);
                    }
                    break;
                case R.id.my_glitterpen_RadioButton2:
                    glitterPenSize = 30;
                    applyGlitterPen();
                    if (isWhiteBoard) {
                        broadcastGlitterPen();
                        whiteBoardViewSwitch(false);
                    } else {
                        whiteBoardViewSwitch(true);
                    }
                    break;
                case R.id.my_glitterpen_RadioButton3:
                    glitterPenSize = 40;
                    applyGlitterPen();
                    if (isWhiteBoard) {
                        broadcastGlitterPen();
                        whiteBoardViewSwitch(false);
                    } else {
                        whiteBoardViewSwitch(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Besides setting the colour, updateBasicToggles leaves only the matching toggle visible and
     * checks it, which fires onCheckedChanged for that toggle and applies and broadcasts the pen a
     * second time.
     */
    private RadioGroup.OnCheckedChangeListener penColorChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_black:
                    penColor = PEN_BLACK;
                    applyBasicPen();
                    updateBasicToggles(true, false, false);
                    if (isWhiteBoard) {
                        broadcastBasicPen();
                        whiteBoardViewSwitch(false);
                    } else {
                        whiteBoardViewSwitch(true);
                    }
                    break;
                case R.id.rb_blue:
                    penColor = PEN_BLUE;
                    applyBasicPen();
                    updateBasicToggles(false, true, false);
                    if (isWhiteBoard) {
                        broadcastBasicPen();
                        whiteBoardViewSwitch(false);
                    } else {
                        whiteBoardViewSwitch(true);
                    }
                    break;
                case R.id.rb_red:
                    penColor = PEN_RED;
                    applyBasicPen();
                    updateBasicToggles(false, false, true);
                    if (isWhiteBoard) {
                        broadcastBasicPen();
                        whiteBoardViewSwitch(false);
                    } else {
                        whiteBoardViewSwitch(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * updateGlitterToggles takes its flags in the order orange, green, yellow, so the green case
     * passes (false, true, false).
     */
    private RadioGroup.OnCheckedChangeListener glitterPenColorChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_glitterpen_green:
                    glitterPenColor = GLITTER_PEN_GREEN;
                    applyGlitterPen();
                    updateGlitterToggles(false, true, false);
                    if (isWhiteBoard) {
                        broadcastGlitterPen();
                        whiteBoardViewSwitch(false);
                    } else {
                        whiteBoardViewSwitch(true);
                    }
                    break;
                case R.id.rb_glitterpen_orange:
                    glitterPenColor = GLITTER_PEN_ORANGE;
                    applyGlitterPen();
                    updateGlitterToggles(true, false, false);
                    if (isWhiteBoard) {
                        broadcastGlitterPen();
                        whiteBoardViewSwitch(false);
                    } else {
                        whiteBoardViewSwitch(true);
                    }
                    break;
                case R.id.rb_glitterpen_yellow:
                    glitterPenColor = GLITTER_PEN_YELLOW;
                    applyGlitterPen();
                    updateGlitterToggles(false, false, true);
                    if (isWhiteBoard) {
                        broadcastGlitterPen();
                        whiteBoardViewSwitch(false);
                    } else {
                        whiteBoardViewSwitch(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    final Object lock = new Object();
    ServiceConnection serviceConnection = null;
    Handler handler = new NoOpHandler();
    /**
     * Unbinds at most once: under the lock the connection is cleared after unbinding, so a
     * repeated run finds null and does nothing.
     */
    final Runnable unbindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                if (serviceConnection != null) {
                    unbindService(serviceConnection);
                    serviceConnection = null;
                }
            }
        }
    };

    /**
     * A second call while the popup shows dismisses it; otherwise the popup is built once and
     * shown 75 pixels right and 45 up from the top-left only when the left toolbar is visible. It
     * is not focusable so the toolbar keeps getting touches, and the background drawable is what
     * lets outside touches close it.
     */
    private void showPenPopup() {
        if (penPopup != null && penPopup.isShowing()) {
            penPopup.dismiss();
        } else {
            if (penPopup == null) {
                penPopupView = LayoutInflater.from(this).inflate(R.layout.pw_pen, null);
                penPopup = new PopupWindow(penPopupView, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                penPopup.setFocusable(false);
                penPopup.setOutsideTouchable(true);
                penPopup.setBackgroundDrawable(new BitmapDrawable());
                penPopup.setClippingEnabled(false);
            }
            if (leftToolbarLayout.getVisibility() == View.VISIBLE) {
                penPopup.showAtLocation(leftToolbarLayout, Gravity.LEFT | Gravity.TOP, 75, -45);
            } else {
                annotationLayoutSwitch(false, false);
            }
            penPopupView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.toolbox_translate_in));
        }
        // The radio groups are looked up and given their listeners on every call, including the
        // call that only dismisses.
        RadioGroup sizeGroup = (RadioGroup) penPopupView.findViewById(R.id.myRadioGroup);
        RadioGroup colorGroup = (RadioGroup) penPopupView.findViewById(R.id.penRadioGroup);
        blackRadioButton = (RadioButton) penPopupView.findViewById(R.id.rb_black);
        defaultSizeButton = (RadioButton) penPopupView.findViewById(R.id.myRadioButton2);
        sizeGroup.setOnCheckedChangeListener(penSizeChangeListener);
        colorGroup.setOnCheckedChangeListener(penColorChangeListener);
        RadioGroupHelper.setClickInterval(sizeGroup, 500);
        RadioGroupHelper.setClickInterval(colorGroup, 500);
        // The local canvas is hidden in whiteboard mode and shown otherwise, as the size and
        // colour listeners do.
        if (isWhiteBoard) {
            whiteBoardViewSwitch(false);
        } else {
            whiteBoardViewSwitch(true);
        }
    }

    /**
     * Same toggle-and-build flow as showPenPopup with the glitter layout, offset 55 right and 13
     * up; clipping stays on here.
     */
    private void showGlitterPenPopup() {
        if (glitterPenPopup != null && glitterPenPopup.isShowing()) {
            glitterPenPopup.dismiss();
        } else {
            if (glitterPenPopup == null) {
                glitterPenPopupView = LayoutInflater.from(this).inflate(R.layout.pw_glitterpen, null);
                glitterPenPopup = new PopupWindow(glitterPenPopupView, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                glitterPenPopup.setFocusable(false);
                glitterPenPopup.setOutsideTouchable(true);
                glitterPenPopup.setBackgroundDrawable(new BitmapDrawable());
            }
            if (leftToolbarLayout.getVisibility() == View.VISIBLE) {
                glitterPenPopup.showAtLocation(leftToolbarLayout, Gravity.LEFT | Gravity.TOP, 55, -13);
            } else {
                annotationLayoutSwitch(false, false);
            }
            glitterPenPopupView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.toolbox_translate_in));
        }
        RadioGroup sizeGroup = (RadioGroup) glitterPenPopupView.findViewById(R.id.my_glitterpen_RadioGroup);
        RadioGroup colorGroup = (RadioGroup) glitterPenPopupView.findViewById(R.id.glitterpenRadioGroup);
        sizeGroup.setOnCheckedChangeListener(glitterPenSizeChangeListener);
        colorGroup.setOnCheckedChangeListener(glitterPenColorChangeListener);
        RadioGroupHelper.setClickInterval(sizeGroup, 500);
        RadioGroupHelper.setClickInterval(colorGroup, 500);
        if (isWhiteBoard) {
            whiteBoardViewSwitch(false);
        } else {
            whiteBoardViewSwitch(true);
        }
    }

    /**
     * Saves showLeftAndRight, hides the bars and page strip, then queues the MediaProjection
     * capture and the toolbar's return together at 1000 ms; the screenshot message is queued
     * first, so messageHandler handles it first.
     */
    private void hideAndRestore() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("needShowLeftAndRight", showLeftAndRight);
        editor.commit();
        pptPageLayout.setVisibility(View.GONE);
        sendBroadcast(new Intent("status.bar.view.gone"));
        homeBarLayout.setVisibility(View.GONE);
        leftToolbarLayout.setVisibility(View.GONE);
        toolbarShown = false;
        dismissPopups();
        if (mainPopup != null && mainPopup.isShowing()) {
            mainPopup.dismiss();
        }
        Message screenshotMsg = Message.obtain();
        screenshotMsg.what = MESSAGE_DO_SCREENSHOT;
        messageHandler.sendMessageDelayed(screenshotMsg, 1000);
        Message showMsg = Message.obtain();
        showMsg.what = MESSAGE_SHOW_COMPONENT;
        messageHandler.sendMessageDelayed(showMsg, 1000);
    }

    /**
     * Each popup is created lazily, so every one is checked for null before asking whether it
     * shows.
     */
    private void dismissPopups() {
        if (extraPopup != null && extraPopup.isShowing()) {
            extraPopup.dismiss();
        }
        if (clearPopup != null && clearPopup.isShowing()) {
            clearPopup.dismiss();
        }
        if (penPopup != null && penPopup.isShowing()) {
            penPopup.dismiss();
        }
        if (glitterPenPopup != null && glitterPenPopup.isShowing()) {
            glitterPenPopup.dismiss();
        }
        if (mainPopup != null && mainPopup.isShowing()) {
            mainPopup.dismiss();
        }
    }

    /**
     * The whiteboard action carries the pen as size, pen and color extras; the same action
     * elsewhere carries clear, undo and snapshot extras instead.
     */
    private void broadcastBasicPen() {
        Intent intent = new Intent("com.hht.whiteboard.getaction");
        intent.putExtra("size", penSize);
        intent.putExtra("pen", penType);
        intent.putExtra("color", penColor);
        sendBroadcast(intent);
        Log.e("Other98", "broadsize=" + penSize + "pen=" + penType + "color=" + penColor);
    }

    private void broadcastGlitterPen() {
        Intent intent = new Intent("com.hht.whiteboard.getaction");
        intent.putExtra("size", glitterPenSize);
        intent.putExtra("pen", glitterPenType);
        intent.putExtra("color", glitterPenColor);
        sendBroadcast(intent);
        Log.e("Other98", "broad" + glitterPenSize + "glitterpenSizeglitterpen" + glitterPenType + "glitterpenColor" + glitterPenColor);
    }

    private void broadcastLaserPen() {
        Intent intent = new Intent("com.hht.whiteboard.getaction");
        intent.putExtra("size", laserPenSize);
        intent.putExtra("pen", laserPenType);
        intent.putExtra("color", laserPenColor);
        sendBroadcast(intent);
        Log.e("Other98", "broad" + laserPenSize + "laserpenSizelaserpen" + laserPenType + "laserpenColor" + laserPenColor);
    }

    /**
     * Sets paint type, size and colour on the local canvas; basic, glitter and laser all go
     * through these same three setters.
     */
    private void applyBasicPen() {
        canvasView.setcurrentPaint(penType);
        canvasView.setcurrentSize(penSize);
        canvasView.setcurrentColor(penColor);
        Log.e("Other98", "size=" + penSize + "pen=" + penType + "color=" + penColor);
    }

    private void applyGlitterPen() {
        canvasView.setcurrentPaint(glitterPenType);
        canvasView.setcurrentSize(glitterPenSize);
        canvasView.setcurrentColor(glitterPenColor);
        Log.e("Other98", glitterPenSize + "glitterpenSizeglitterpen" + glitterPenType + "glitterpenColor" + glitterPenColor);
    }


    private void applyLaserPen() {
        canvasView.setcurrentPaint(laserPenType);
        canvasView.setcurrentSize(laserPenSize);
        canvasView.setcurrentColor(laserPenColor);
    }

    /**
     * Clicks are ignored while both bars are hidden, so taps on a toolbar that is hiding or
     * animating away do nothing.
     */
    @Override
    public void onClick(View v) {
        if (leftToolbarLayout.getVisibility() == View.GONE && homeBarLayout.getVisibility() == View.GONE) {
            return;
        }
        switch (v.getId()) {
            case R.id.arror_l:
                // Stops the service and returns to MainActivity.
                exitToMain();
                break;
            case R.id.btn_mouse:
                // The paint_gone broadcast reaches this service's receiver, which unchecks every
                // pen; then either the whiteboard is asked to clear or the local canvas is
                // cleared.
                sendBroadcast(new Intent("com.hht.toolbar.anno.paint_gone"));
                if (isWhiteBoard) {
                    annotationLayoutSwitch(false, false);
                    Intent i = new Intent("com.hht.whiteboard.getaction");
                    i.putExtra("clear", 1);
                    sendBroadcast(i);
                } else {
                    clearCanvas();
                }
                break;
            case R.id.btn_screenshot:
                dismissPopups();
                // Both dismissPopups calls and the busy check run before anything else, so a
                // repeated click within the 2000 ms window only closes popups.
                if (screenshotBusy) {
                    return;
                }
                screenshotBusy = true;
                screenshotButton.setEnabled(false);
                if (screenshotAltView != null) {
                    screenshotAltView.setEnabled(false);
                }
                Message msg = Message.obtain();
                msg.what = MESSAGE_FINISHED_DO_SCREECSHOT;
                messageHandler.sendMessageDelayed(msg, 2000);
                dismissPopups();
                // Outside whiteboard mode the MediaProjection chain runs through hideAndRestore;
                // in whiteboard mode the toolbar hides, the whiteboard is asked to snapshot at 800
                // ms and the toolbar returns at 1500 ms.
                if(!isWhiteBoard){
                    hideAndRestore();

                }else{
                    sendBroadcast(new Intent("status.bar.view.gone"));
                    hideToolbar(true);
                    if(isWhiteBoard) {
                        if (currentToggle != null) {
                            // The toolbar is already hidden here, so this setChecked takes the off
                            // branch of onCheckedChanged: toolSelected becomes false and the
                            // layers stay GONE.
                            currentToggle.setChecked(true);
                        }
                    }
                    annotationLayoutSwitch(false,false);

                    Message snapshotMsg = Message.obtain();
                    snapshotMsg.what = MESSAGE_WHITEBOARD_SNAPSHOT;
                    messageHandler.sendMessageDelayed(snapshotMsg, 800);

                    Message paintCouldVisibleMsg = Message.obtain();
                    paintCouldVisibleMsg.what = MESSAGE_SHOW_COMPONENT;
                    messageHandler.sendMessageDelayed(paintCouldVisibleMsg, 1500);
                }
                break;
            // Opens or closes the clear popup at the toolbar's left edge, 80 pixels below centre;
            // unlike the pen popups it is focusable, and its view and popup are built once and
            // reused.
            case R.id.btn_toolbox:
                if(isWhiteBoard){
                    annotationLayoutSwitch(false, false);
                }
                if (clearPopup != null && clearPopup.isShowing()) {
                    clearPopup.dismiss();
                } else {
                    if (clearPopupView == null) {
                        clearPopupView = LayoutInflater.from(this).inflate(R.layout.pw_l0, null);
                        clearText = (TextView) clearPopupView.findViewById(R.id.tv_clear);
                    }
                    String clearString = getResources().getString(R.string.clear);
                    clearText.setText(clearString);
                    if (clearPopup == null) {
                        clearPopup = new PopupWindow(clearPopupView, WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT);
                        clearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                Log.e("OtherPop", "other" + clearPopup.isShowing());
                            }
                        });
                        clearPopup.setFocusable(true);
                        clearPopup.setOutsideTouchable(true);
                        clearPopup.setBackgroundDrawable(new BitmapDrawable());
                        clearPopup.setClippingEnabled(false);
                    }
                    clearPopup.showAtLocation(leftToolbarLayout, Gravity.LEFT
                            | Gravity.CENTER_VERTICAL, 0, 80);
                    if (clearPopup != null) {
                        Log.e("OtherPop", "start" + clearPopup.isShowing());
                    }
                    clearPopupView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.toolbox_translate_in));
                }

                // The clear item's listener is attached again on every toolbox click, replacing
                // the previous one.
                clearItemView = clearPopupView.findViewById(R.id.layout_clear_l);
                clearItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissPopups();
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                            Intent i = new Intent("com.hht.whiteboard.getaction");
                            i.putExtra("clear", 1);
                            sendBroadcast(i);
                        } else {
                            clearCanvas();
                        }
                    }
                });
                break;
            case R.id.btn_undo_l:
                dismissPopups();
                // Undo goes out as a broadcast in whiteboard mode, and as the UNDO sentinel colour
                // to the local canvas otherwise.
                if (isWhiteBoard) {
                    Intent undoIntent = new Intent("com.hht.whiteboard.getaction");
                    undoIntent.putExtra("undo", 1);
                    sendBroadcast(undoIntent);
                } else {
                    canvasView.setcurrentColor(UNDO);
                }
                break;
            case R.id.btn_qrcode:
                // Starts the QR flow: capture, save, MESSAGE_CAPTRUE_IMAGE, uploadScreenshot, then
                // QRCodeActivity on success.
                takeScreenshot("uploadImg");
                break;
            case R.id.home_screenshot:
                dismissPopups();
                // The gallery is launched only when ClickThrottle.isClickAllowed with 1600 ms
                // returns true, in a new cleared task.
                if (ClickThrottle.isClickAllowed(1600L)) {
                    startComponent("com.android.gallery3d", "com.android.gallery3d.app.Gallery");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fires for user taps and for every programmatic setChecked that changes state, from
     * uncheckAllToggles, updateBasicToggles, the receiver and messageHandler. Each pen case takes
     * the on branch only when checked while the left toolbar is visible; any other call, including
     * a check while the toolbar is hidden, takes the off branch.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.e("Others", "buttonView" + buttonView.getId() + "isChecked###" + isChecked +
                "needTouchPen" + needTouchPen);
        // Any toggle change closes the clear popup first.
        if (clearPopup != null && clearPopup.isShowing()) {
            clearPopup.dismiss();
        }
        switch (buttonView.getId()) {
            case R.id.tg_allapp:
                // The broadcast goes out at once and again 800 ms later; removing the opposite
                // pending message means fast toggling leaves only the last state's repeat.
                if (buttonView == allAppToggle) {
                    if (isChecked) {
                        Message msg = Message.obtain();
                        messageHandler.removeMessages(MSG_HOME);
                        msg.what = MSG_ALLAPP;
                        messageHandler.sendMessageDelayed(msg, 800);

                        sendBroadcast(new Intent("INTENT.ACTION.SHOW.ALLAPP"));
                    } else {
                        Message msg = Message.obtain();
                        messageHandler.removeMessages(MSG_ALLAPP);
                        msg.what = MSG_HOME;
                        messageHandler.sendMessageDelayed(msg, 800);

                        sendBroadcast(new Intent("INTENT.ACTION.SHOW.HOME"));
                    }
                }
                break;
            case R.id.tg_black_l:
                if (isChecked && leftToolbarLayout.getVisibility() == View.VISIBLE) {
                    // currentToggle is set before the others are unchecked, so their off branches
                    // see they are no longer current and leave the layers alone. For example,
                    // switching from blue to black: blue's off branch clears toolSelected, then
                    // this branch finds it false, shows the annotation layers outside whiteboard
                    // mode and sets it true again.
                    currentToggle = blackToggleL;
                    // Other popups are closed only when the pen popup exists and is not showing; a
                    // showing pen popup stays open while the pen changes.
                    if (penPopup != null && !penPopup.isShowing()) {
                        dismissPopups();
                    }
                    uncheckAllToggles(blueToggleL, redToggleL, orangeGlitterToggle, greenGlitterToggle, yellowGlitterToggle, laserredToggle, eraserToggleL);
                    if (toolSelected) {
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        }
                    } else {
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        } else {
                            annotationLayoutSwitch(true, false);
                        }

                        toolActive = true;
                    }
                    toolSelected = true;
                    // A basic colour toggle always resets the type to normal, so choosing black
                    // after the eraser draws again.
                    penType = PEN_NORMAL;
                    penColor = PEN_BLACK;
                    applyBasicPen();
                    broadcastBasicPen();
                    refreshSideBars();
                } else {
                    toolSelected = false;
                    if (currentToggle == blackToggleL) {
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        } else {
                            annotationLayoutSwitch(false, true);
                        }
                        toolActive = false;
                    }
                }
                break;
            case R.id.tg_bule_l:
                if (isChecked && leftToolbarLayout.getVisibility() == View.VISIBLE) {
                    // Same flow as the black toggle with blue; toolSelected is set inside the else
                    // branch, which ends the same way.
                    currentToggle = blueToggleL;
                    if (penPopup != null && !penPopup.isShowing()) {
                        dismissPopups();
                    }
                    uncheckAllToggles(blackToggleL, redToggleL, orangeGlitterToggle, greenGlitterToggle, yellowGlitterToggle, laserredToggle, eraserToggleL);
                    if (toolSelected) {
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        }
                    } else {
                        toolSelected = true;
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        } else {
                            annotationLayoutSwitch(true, false);
                        }

                        toolActive = true;
                    }
                    penType = PEN_NORMAL;
                    penColor = PEN_BLUE;
                    applyBasicPen();
                    broadcastBasicPen();
                    refreshSideBars();
                } else {
                    toolSelected = false;
                    if (currentToggle == blueToggleL) {
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        } else {
                            annotationLayoutSwitch(false, true);
                        }
                        toolActive = false;
                    }
                }
                break;
            case R.id.tg_red_l:
                if (isChecked && leftToolbarLayout.getVisibility() == View.VISIBLE) {
                    // Same flow as the black toggle with red.
                    currentToggle = redToggleL;
                    if (penPopup != null && !penPopup.isShowing()) {
                        dismissPopups();
                    }
                    uncheckAllToggles(blackToggleL, blueToggleL, orangeGlitterToggle, greenGlitterToggle, yellowGlitterToggle, laserredToggle, eraserToggleL);
                    if (toolSelected) {
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        }
                    } else {
                        toolSelected = true;
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        } else {
                            annotationLayoutSwitch(true, false);
                        }

                        toolActive = true;
                    }
                    penType = PEN_NORMAL;
                    penColor = PEN_RED;
                    applyBasicPen();
                    broadcastBasicPen();
                    refreshSideBars();
                } else {
                    toolSelected = false;
                    if (currentToggle == redToggleL) {
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        } else {
                            annotationLayoutSwitch(false, true);
                        }
                        toolActive = false;
                    }
                }
                break;
            case R.id.tg_glitterpen_green:
                // Same flow as the basic pens, keyed to the glitter popup; the colour used is the
                // stored glitterPenColor, and updateGlitterToggles keeps only the toggle for that
                // colour visible.
                if (isChecked && leftToolbarLayout.getVisibility() == View.VISIBLE) {
                    currentToggle = greenGlitterToggle;
                    if (glitterPenPopup != null && !glitterPenPopup.isShowing()) {
                        dismissPopups();
                    }
                    uncheckAllToggles(blackToggleL, blueToggleL, redToggleL, orangeGlitterToggle, yellowGlitterToggle, laserredToggle, eraserToggleL);
                    if (toolSelected) {
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        }
                    } else {
                        toolSelected = true;
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        } else {
                            annotationLayoutSwitch(true, false);
                        }

                        toolActive = true;
                    }
                    Log.e("Other98", glitterPenSize + "glitterpenSizeglitterpen" + glitterPenType + "glitterpenColor" + glitterPenColor);
                    applyGlitterPen();
                    broadcastGlitterPen();
                    refreshSideBars();
                } else {
                    toolSelected = false;
                    if (currentToggle == greenGlitterToggle) {
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        } else {
                            annotationLayoutSwitch(false, true);
                        }
                        toolActive = false;
                    }
                }
                break;
            case R.id.tg_glitterpen_orange:
                // Same glitter flow for the orange toggle, still applying the stored glitter
                // colour.
                if (isChecked && leftToolbarLayout.getVisibility() == View.VISIBLE) {
                    currentToggle = orangeGlitterToggle;
                    if (glitterPenPopup != null && !glitterPenPopup.isShowing()) {
                        dismissPopups();
                    }
                    uncheckAllToggles(blackToggleL, blueToggleL, redToggleL, greenGlitterToggle, yellowGlitterToggle, laserredToggle, eraserToggleL);
                    if (toolSelected) {
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        }
                    } else {
                        toolSelected = true;
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        } else {
                            annotationLayoutSwitch(true, false);
                        }
                        toolActive = true;
                    }
                    Log.e("Other98", glitterPenSize + "glitterpenSizeglitterpen" + glitterPenType + "glitterpenColor" + glitterPenColor);
                    applyGlitterPen();
                    broadcastGlitterPen();
                    refreshSideBars();
                } else {
                    toolSelected = false;
                    if (currentToggle == orangeGlitterToggle) {
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        } else {
                            annotationLayoutSwitch(false, true);
                        }
                        toolActive = false;
                    }
                }
                break;
            case R.id.tg_glitterpen_yellow:
                // Same glitter flow for the yellow toggle.
                if (isChecked && leftToolbarLayout.getVisibility() == View.VISIBLE) {
                    currentToggle = yellowGlitterToggle;
                    if (glitterPenPopup != null && !glitterPenPopup.isShowing()) {
                        dismissPopups();
                    }
                    uncheckAllToggles(blackToggleL, blueToggleL, redToggleL, orangeGlitterToggle, greenGlitterToggle, laserredToggle, eraserToggleL);
                    if (toolSelected) {
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        }
                    } else {
                        toolSelected = true;
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        } else {
                            annotationLayoutSwitch(true, false);
                        }
                        toolActive = true;
                    }
                    Log.e("Other98", glitterPenSize + "glitterpenSizeglitterpen" + glitterPenType + "glitterpenColor" + glitterPenColor);
                    applyGlitterPen();
                    broadcastGlitterPen();
                    refreshSideBars();
                } else {
                    toolSelected = false;
                    if (currentToggle == yellowGlitterToggle) {
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        } else {
                            annotationLayoutSwitch(false, true);
                        }
                        toolActive = false;
                    }
                }
                break;
            case R.id.tg_laserpen_red:
                // Same flow with the laser settings, which are never changed by any popup in this
                // class, so size 30 and green are always used.
                if (isChecked && leftToolbarLayout.getVisibility() == View.VISIBLE) {
                    currentToggle = laserredToggle;
                    if (laserPenPopup != null && !laserPenPopup.isShowing()) {
                        dismissPopups();
                    }
                    uncheckAllToggles(blackToggleL, blueToggleL, redToggleL, orangeGlitterToggle, greenGlitterToggle, yellowGlitterToggle, eraserToggleL);
                    if (toolSelected) {
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        }
                    } else {
                        toolSelected = true;
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        } else {
                            annotationLayoutSwitch(true, false);
                        }

                        toolActive = true;
                    }
                    applyLaserPen();
                    broadcastLaserPen();
                    refreshSideBars();
                    Log.e("Other98", laserPenSize + "laserpenSizelaserpen" + laserPenType + "laserpenColor" + laserPenColor);
                } else {
                    toolSelected = false;
                    if (currentToggle == laserredToggle) {
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        } else {
                            annotationLayoutSwitch(false, true);
                        }
                        toolActive = false;
                    }
                }
                break;
            case R.id.tg_eraser_l:
                // All popups close unconditionally here; the eraser keeps penSize and penColor and
                // changes only penType, so the size radio buttons set the eraser width too.
                if (isChecked && leftToolbarLayout.getVisibility() == View.VISIBLE) {
                    currentToggle = eraserToggleL;
                    dismissPopups();
                    uncheckAllToggles(blackToggleL, blueToggleL, redToggleL, orangeGlitterToggle, greenGlitterToggle, yellowGlitterToggle, laserredToggle);
                    if (!toolSelected) {
                        toolSelected = true;
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        } else {
                            annotationLayoutSwitch(true, false);
                        }
                        toolActive = true;
                    }
                    // No toolSelected-true branch is needed: selecting the eraser while another
                    // pen is checked goes through the off branches first, so toolSelected is
                    // already false.
                    penType = PEN_ERASER;
                    applyBasicPen();
                    broadcastBasicPen();
                    refreshSideBars();
                } else {
                    toolSelected = false;
                    if (currentToggle == eraserToggleL) {
                        if (isWhiteBoard) {
                            annotationLayoutSwitch(false, false);
                        } else {
                            annotationLayoutSwitch(false, true);
                        }
                        toolActive = false;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Whiteboard and recents modes always hide the page strip and gesture layer; other modes show
     * them only when showLeftAndRight is set and otherwise leave them unchanged.
     */
    private void refreshSideBars() {
        if(isWhiteBoard || isRecents){
            componentSetGone(true);
        } else {
            if (showLeftAndRight) {
                pptPageLayout.setVisibility(View.VISIBLE);
                componentSetGone(false);
            }
        }
    }

    /**
     * Hides all three basic toggles, then shows and checks only the first flag that is true; if
     * all are false the three stay hidden. Checking fires onCheckedChanged for that toggle.
     */
    private void updateBasicToggles(boolean blackToggle, boolean blueToggle, boolean redToggle) {
        blackToggleL.setVisibility(View.GONE);
        blueToggleL.setVisibility(View.GONE);
        redToggleL.setVisibility(View.GONE);
        if(blackToggle){
            blackToggleL.setVisibility(View.VISIBLE);
            blackToggleL.setChecked(true);
        }else if(blueToggle){
            blueToggleL.setVisibility(View.VISIBLE);
            blueToggleL.setChecked(true);
        }else if(redToggle){
            redToggleL.setVisibility(View.VISIBLE);
            redToggleL.setChecked(true);
        }
    }

    /**
     * The parameters share the field names, so the fields are reached through this; the flag order
     * is orange, green, yellow.
     */
    private void updateGlitterToggles(boolean orangeGlitterToggle, boolean greenGlitterToggle, boolean yellowGlitterToggle) {
        this.orangeGlitterToggle.setVisibility(View.GONE);
        this.greenGlitterToggle.setVisibility(View.GONE);
        this.yellowGlitterToggle.setVisibility(View.GONE);
        if(orangeGlitterToggle){
            this.orangeGlitterToggle.setVisibility(View.VISIBLE);
            this.orangeGlitterToggle.setChecked(true);
        }else if(greenGlitterToggle){
            this.greenGlitterToggle.setVisibility(View.VISIBLE);
            this.greenGlitterToggle.setChecked(true);
        }else if(yellowGlitterToggle){
            this.yellowGlitterToggle.setVisibility(View.VISIBLE);
            this.yellowGlitterToggle.setChecked(true);
        }
    }

    /**
     * stopSelf leads to onDestroy, which removes every overlay window and unregisters the
     * receiver; MainActivity needs NEW_TASK because it starts from a non-activity context.
     */
    private void exitToMain() {
        stopSelf();
        stopForeground(true);
        sendBroadcast(new Intent("com.hht.smartbar.stop"));
        dismissPopups();
        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }

    /**
     * Callers pass the seven pen toggles other than the one being chosen; setChecked(false) on a
     * toggle already off does not fire its listener.
     */
    public void uncheckAllToggles(ToggleButton button, ToggleButton button1, ToggleButton button2,
            ToggleButton button3, ToggleButton button4, ToggleButton button5, ToggleButton button6) {
        button.setChecked(false);
        button1.setChecked(false);
        button2.setChecked(false);
        button3.setChecked(false);
        button4.setChecked(false);
        button5.setChecked(false);
        button6.setChecked(false);
    }

    /**
     * The service is only started, never bound; returning null refuses binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Views are inflated and wired first, initCaptureEnv then sets the screen size the canvas
     * needs, and addOverlayViews runs last because it adds all of these views as windows and
     * registers the receiver.
     */
    @Override
    public void onCreate() {
        prefs = getSharedPreferences("smart_config", Context.MODE_PRIVATE);
        translateInAnim = AnimationUtils.loadAnimation(this, R.anim.translate_in);
        translateOutAnim = AnimationUtils.loadAnimation(this, R.anim.translate_out);
        pptPageLayout = LayoutInflater.from(this).inflate(R.layout.ppt_left_and_right, null);
        prevButton = (Button) pptPageLayout.findViewById(R.id.btn_per);
        nextButton = (Button) pptPageLayout.findViewById(R.id.btn_next);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        leftToolbarLayout = LayoutInflater.from(this).inflate(R.layout.flort_pad_lf, null);
        toolbarShown = false;
        dismissPopups();
        if (mainPopup != null && mainPopup.isShowing()) {
            mainPopup.dismiss();
        }
        blackToggleL = (ToggleButton) leftToolbarLayout.findViewById(R.id.tg_black_l);
        blueToggleL = (ToggleButton) leftToolbarLayout.findViewById(R.id.tg_bule_l);
        redToggleL = (ToggleButton) leftToolbarLayout.findViewById(R.id.tg_red_l);
        currentToggle = redToggleL;
        redToggleL.setChecked(true);
        orangeGlitterToggle = (ToggleButton) leftToolbarLayout.findViewById(R.id.tg_glitterpen_orange);
        greenGlitterToggle = (ToggleButton) leftToolbarLayout.findViewById(R.id.tg_glitterpen_green);
        yellowGlitterToggle = (ToggleButton) leftToolbarLayout.findViewById(R.id.tg_glitterpen_yellow);
        laserredToggle = (ToggleButton) leftToolbarLayout.findViewById(R.id.tg_laserpen_red);
        eraserToggleL = (ToggleButton) leftToolbarLayout.findViewById(R.id.tg_eraser_l);
        arrowLeftButton = (ImageView) leftToolbarLayout.findViewById(R.id.arror_l);
        undoButton = (Button) leftToolbarLayout.findViewById(R.id.btn_undo_l);
        screenshotButton = (Button) leftToolbarLayout.findViewById(R.id.btn_screenshot);
        qrcodeButton = (Button) leftToolbarLayout.findViewById(R.id.btn_qrcode);
        toolboxButton = (Button) leftToolbarLayout.findViewById(R.id.btn_toolbox);
        downButton = (Button) leftToolbarLayout.findViewById(R.id.btn_down);
        menuButton = (Button) leftToolbarLayout.findViewById(R.id.btn_menu);
        mouseButton = (Button) leftToolbarLayout.findViewById(R.id.btn_mouse);
        blackToggleL.setOnCheckedChangeListener(this);
        blueToggleL.setOnCheckedChangeListener(this);
        redToggleL.setOnCheckedChangeListener(this);
        orangeGlitterToggle.setOnCheckedChangeListener(this);
        greenGlitterToggle.setOnCheckedChangeListener(this);
        yellowGlitterToggle.setOnCheckedChangeListener(this);
        laserredToggle.setOnCheckedChangeListener(this);
        eraserToggleL.setOnCheckedChangeListener(this);
        blueToggleL.setOnCheckedChangeListener(this);
        blackToggleL.setOnLongClickListener(this);
        blueToggleL.setOnLongClickListener(this);
        redToggleL.setOnLongClickListener(this);
        orangeGlitterToggle.setOnLongClickListener(this);
        greenGlitterToggle.setOnLongClickListener(this);
        yellowGlitterToggle.setOnLongClickListener(this);
        blueToggleL.setOnLongClickListener(this);
        laserredToggle.setOnLongClickListener(this);
        arrowLeftButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        screenshotButton.setOnClickListener(this);
        qrcodeButton.setOnClickListener(this);
        toolboxButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        mouseButton.setOnClickListener(this);
        homeBarLayout = LayoutInflater.from(this).inflate(R.layout.homebar, null);
        homeScreenshotButton = (Button) homeBarLayout.findViewById(R.id.home_screenshot);
        homeUsbButton = (Button) homeBarLayout.findViewById(R.id.home_usb);
        homeSettingsButton = (Button) homeBarLayout.findViewById(R.id.home_settings);
        dockBrowserButton = (Button) homeBarLayout.findViewById(R.id.home_dockbar_ic_browser);
        appButton2 = (Button) homeBarLayout.findViewById(R.id.btn_app2);
        allAppToggle = (ToggleButton) homeBarLayout.findViewById(R.id.tg_allapp);
        homeDownButton = (Button) homeBarLayout.findViewById(R.id.btn_home_down);
        homeScreenshotButton.setOnClickListener(this);
        homeUsbButton.setOnClickListener(this);
        homeSettingsButton.setOnClickListener(this);
        dockBrowserButton.setOnClickListener(this);
        appButton2.setOnClickListener(this);
        allAppToggle.setOnCheckedChangeListener(this);
        homeDownButton.setOnClickListener(this);
        annotationLayout = LayoutInflater.from(this).inflate(R.layout.annotation_bg, null);
        gestureLayout = LayoutInflater.from(this).inflate(R.layout.gestrue_bg, null);
        initCaptureEnv();
        canvasView = new WhiteboardView(getBaseContext(), screenWidth, screenHeight);
        canvasView.setBackgroundColor(Color.TRANSPARENT);
        canvasView.setFocusable(true);
        canvasView.requestFocus();
        canvasView.setFocusableInTouchMode(true);
        // The windows are added through the application context's WindowManager, replacing the one
        // initCaptureEnv read.
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        addOverlayViews();
    }

    /**
     * Removes the six windows added by addOverlayViews; removeView throws for a view that was
     * never added, so this list must match that method.
     */
    @Override
    public void onDestroy() {
        sendBroadcast(new Intent("com.hht.smartbar.stop"));
        unregisterReceiver(receiver);
        windowManager.removeView(annotationLayout);
        windowManager.removeView(gestureLayout);
        windowManager.removeView(pptPageLayout);
        windowManager.removeView(canvasView);
        windowManager.removeView(leftToolbarLayout);
        windowManager.removeView(homeBarLayout);
        stopForeground(true);
        super.onDestroy();
        if (extraLayout != null) {
            windowManager.removeView(extraLayout);
        }
        // Stopping the projection ends screen capture for good; a new service instance obtains a
        // fresh one on its first screenshot.
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    /**
     * Basic pens open the pen popup and glitter pens the glitter popup, each closing the other
     * popups; the laser pen opens nothing. Returning true, only for a checked toggle, consumes the
     * press so the click that follows a long press does not uncheck it, while an unchecked toggle
     * still gets its click and becomes checked.
     */
    @Override
    public boolean onLongClick(View view) {
        ToggleButton button = (ToggleButton) view;
        if (view != blackToggleL && view != blueToggleL && view != redToggleL) {
            if (view == orangeGlitterToggle || view == greenGlitterToggle || view == yellowGlitterToggle) {
                showGlitterPenPopup();
                if (clearPopup != null && clearPopup.isShowing()) {
                    clearPopup.dismiss();
                }
                if (penPopup != null && penPopup.isShowing()) {
                    penPopup.dismiss();
                }
            }
        } else {
            showPenPopup();
            if (clearPopup != null && clearPopup.isShowing()) {
                clearPopup.dismiss();
            }
            if (glitterPenPopup != null && glitterPenPopup.isShowing()) {
                glitterPenPopup.dismiss();
            }
        }
        boolean handled;
        if (button != null && button.isChecked()) {
            Log.e("98", "longClicktrue");
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Drops every message; it backs the handler field next to unbindRunnable.
     */
    private class NoOpHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        }
    }


    /**
     * Registered without a handler, so onReceive runs on the main thread and can touch the overlay
     * views directly; each broadcast gets a fresh preference editor.
     */
    class SmartBarReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences.Editor editor = prefs.edit();
            // This check stands alone, so it runs before the else-if chain below, which matches
            // exactly one action or none.
            if (intent.getAction().equals("com.hht.hidesmartbar.dismisspop")) {
                if (clearPopup != null && clearPopup.isShowing()) {
                    clearPopup.dismiss();
                }
            }
            if (intent.getAction().equals("com.hht.toolbar.anno.paint_gone")) {
                eraserToggleL.setChecked(false);
                uncheckAllToggles(blackToggleL, blueToggleL, redToggleL, orangeGlitterToggle, greenGlitterToggle,
                        yellowGlitterToggle, laserredToggle);
            }  else if (intent.getAction().equals("com.hht.toolbar.anno.paint_show")) {
                // Re-checks the last pen; the check takes effect only when the left toolbar is
                // visible, as onCheckedChanged requires.
                if(currentToggle!=null){
                    currentToggle.setChecked(true);
                }
            } else if (intent.getAction().equals("com.hht.hidesmartbar")
                    || intent.getAction().equals("com.hht.hidemartbar.system")
                    ||intent.getAction().equals("com.hht.hidemartbar.new.fb")
                    ||intent.getAction().equals("com.hht.hidemartbar.new")
                    ||intent.getAction().equals("com.widget.open")) {
                // Every hide action drops the drawing layers, side components and popups at once,
                // before the slower paint-gone step.
                annotationLayout.setVisibility(View.GONE);
                canvasView.setVisibility(View.GONE);
                componentSetGone(true);
                dismissPopups();
                // With its extra set, the file-browser hide action clears the canvas and switches
                // every mode flag to file-browser only.
                if(intent.getAction().equals("com.hht.hidemartbar.new.fb")){
                    isFileBrowser = intent.getBooleanExtra("isFileBrowser",false);
                    if(isFileBrowser){
                        clearCanvas();
                        componentSetGone(true);
                        showLeftAndRight = false;
                        isHome = false;
                        isWhiteBoard = false;
                        isFileBrowser = true;
                        isRecents = false;
                        isWidgetBar = false;
                        editor.putBoolean("needShowLeftAndRight", showLeftAndRight);
                        editor.putBoolean("isHome", isHome);
                        editor.putBoolean("isWhiteBoard", isWhiteBoard);
                        editor.putBoolean("isRecents", isRecents);
                        editor.putBoolean("isWidgetBar", isWidgetBar);
                    }
                }
                // The widget open action sets isWidgetBar and delays the full paint-gone step by
                // 1000 ms, other hide actions run it at once; both cancel a pending
                // MESSAGE_SHOW_COMPONENT so a queued show cannot undo the hide.
                if(intent.getAction().equals("com.widget.open")){
                    isWidgetBar = true;
                    Message msg = Message.obtain();
                    msg.what = MSG_BASIC_PAINT_GONE;
                    messageHandler.removeMessages(MESSAGE_SHOW_COMPONENT);
                    messageHandler.sendMessageDelayed(msg, 1000);
                }else{
                    Message msg = Message.obtain();
                    msg.what = MSG_BASIC_PAINT_GONE;
                    messageHandler.removeMessages(MESSAGE_SHOW_COMPONENT);
                    messageHandler.sendMessageDelayed(msg, 0);
                }
                // All mode flags are saved on every hide action, changed or not.
                editor.putBoolean("isHome", isHome);
                editor.putBoolean("isWhiteBoard", isWhiteBoard);
                editor.putBoolean("isFileBrowser", isFileBrowser);
                editor.putBoolean("isRecents", isRecents);
                editor.putBoolean("isWidgetBar", isWidgetBar);
                editor.commit();
                Log.e("Others77", "hidesmartbar" + intent.getAction());
            } else if (intent.getAction().equals("com.widget.close")
                    || intent.getAction().equals("com.hht.showmartbar.new.screenshot")
                    ||intent.getAction().equals("com.hht.showmartbar.new.fb")
                    ||intent.getAction().equals("com.hht.showmartbar.system")
                    ||intent.getAction().equals("com.hht.showmartbar.system.recents")
                    ||intent.getAction().equals("com.hht.showmartbar.new.wb")
                    ||intent.getAction().equals("com.hht.showmartbar.new")
                    ||intent.getAction().equals("com.hht.showmartbar.new.home")
                    ||intent.getAction().equals("com.hht.hidesmartbar.for.ppt")
                    ||intent.getAction().equals("com.hht.showmartbar.new.crash")
                    ||intent.getAction().equals("com.hht.showmartbar.new.wb.set")) {
                // Pens are unchecked on show actions other than the system, screenshot, whiteboard
                // and whiteboard-settings ones, and only outside whiteboard mode.
                if (!intent.getAction().equals("com.hht.showmartbar.system")
                        &&!intent.getAction().equals("com.hht.showmartbar.new.screenshot")
                        && !intent.getAction().equals("com.hht.showmartbar.new.wb")
                        && !intent.getAction().equals("com.hht.showmartbar.new.wb.set")
                        && (!isWhiteBoard || intent.getAction().equals("com.hht.toolbar.anno.paint_gone"))) {
                    eraserToggleL.setChecked(false);
                    uncheckAllToggles(blackToggleL, blueToggleL, redToggleL, orangeGlitterToggle, greenGlitterToggle,
                            yellowGlitterToggle, laserredToggle);
                }
                // Closing the widget clears isWidgetBar, cancels a pending paint-gone step and
                // brings the bars back after 100 ms.
                if(intent.getAction().equals("com.widget.close")){
                    isWidgetBar = false;
                    willHideSmartBar=false;
                    editor.putBoolean("isWidgetBar", false);
                    editor.commit();
                    Message msg = Message.obtain();
                    msg.what = MESSAGE_SHOW_COMPONENT;
                    messageHandler.removeMessages(MSG_BASIC_PAINT_GONE);
                    messageHandler.sendMessageDelayed(msg,100);
                }else{
                    // The file-browser show action reads its extra; when true it clears the canvas
                    // and sets file-browser as the only mode, and it always saves isFileBrowser.
                    if(intent.getAction().equals("com.hht.showmartbar.new.fb")){
                        isFileBrowser = intent.getBooleanExtra("isFileBrowser",false);
                        willHideSmartBar = false;
                        if(isFileBrowser){
                            clearCanvas();
                            componentSetGone(true);
                            showLeftAndRight = false;
                            isHome = false;
                            isWhiteBoard = false;
                            isFileBrowser = true;
                            isRecents = false;
                            isWidgetBar = false;
                            editor.putBoolean("needShowLeftAndRight", false);
                            editor.putBoolean("isHome", isHome);
                            editor.putBoolean("isWhiteBoard", isWhiteBoard);
                            editor.putBoolean("isRecents", isRecents);
                            editor.putBoolean("isWidgetBar", isWidgetBar);
                        }
                        editor.putBoolean("isFileBrowser", isFileBrowser);
                    }else{
                        // The home show action always turns the page strip off and reads isHome
                        // from its extra; on true it clears the canvas, resets the other modes and
                        // hides the drawing layers.
                        if(intent.getAction().equals("com.hht.showmartbar.new.home")){
                            showLeftAndRight = false;
                            isHome = intent.getBooleanExtra("isHome",false);
                            if(isHome){
                                clearCanvas();
                                willHideSmartBar = false;
                                isHome = true;
                                isWhiteBoard = false;
                                isFileBrowser = false;
                                isRecents = false;
                                isWidgetBar = false;
                                editor.putBoolean("isWhiteBoard", isWhiteBoard);
                                editor.putBoolean("isFileBrowser", isFileBrowser);
                                editor.putBoolean("isRecents", isRecents);
                                editor.putBoolean("isWidgetBar", isWidgetBar);
                                annotationLayoutSwitch(false, false);
                            }
                            editor.putBoolean("needShowLeftAndRight", false);
                            editor.putBoolean("isHome", isHome);
                            componentSetGone(true);
                        }else{
                            if(intent.getAction().equals("com.hht.showmartbar.new.wb")
                                    ||intent.getAction().equals("com.hht.showmartbar.new.wb.set")){
                                // Both whiteboard show actions stop this service entirely, which
                                // then removes its windows in onDestroy.
                                stopSelf();
                                stopForeground(true);
                                sendBroadcast(new Intent("com.hht.smartbar.stop"));
                                dismissPopups();
                            }else if(intent.getAction().equals("com.hht.showmartbar.new.crash")){
                                // After the crash action the bars come back at once, cancelling
                                // any queued paint-gone step.
                                Message msg = Message.obtain();
                                msg.what = MESSAGE_SHOW_COMPONENT;
                                messageHandler.removeMessages(MSG_BASIC_PAINT_GONE);
                                messageHandler.sendMessageDelayed(msg, 0);
                            }
                        }
                    }
                    Log.e("Others77","showmartbar"+intent.getAction());
                }
                // The other actions in this group (system, recents, plain show, ppt, screenshot)
                // change no flags and only reach this commit and the logs.
                editor.commit();
                Log.e("Others77", "RecentsActivity##########onclick==" + showLeftAndRight+intent.getAction());
                Log.e("Others77", "willHideSmartBar=" + willHideSmartBar +"isRecents="+isRecents+ "isFileBrowser=" + isFileBrowser + "isWhiteBoard=" + isWhiteBoard
                        + "isHome=" + isHome + "====" + intent.getAction());
            } else if (intent.getAction().equals("com.hht.upload.img")) {
                // Uploads whatever file imageName names at that moment, through the same step the
                // QR flow uses.
                Message msg = Message.obtain();
                msg.what = MESSAGE_CAPTRUE_IMAGE;
                messageHandler.sendMessageDelayed(msg, 0);
            }
        }
    }

}
