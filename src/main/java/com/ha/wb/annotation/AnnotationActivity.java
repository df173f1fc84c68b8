/*
 * Runs the screen-capture consent flow in one pass. onCreate opens the system dialog at once.
 * onActivityResult stores a granted result in BaseApplication, where SuspendService reads it, and
 * then starts that service.
 */
package com.ha.wb.annotation;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.ha.whiteboardlib.BaseApplication;

/**
 * 批注入口：向系统申请截屏权限，得到后把结果交给 BaseApplication 并启动悬浮批注服务 SuspendService。
 * 无论同意与否，本界面都随即关闭。
 */
public class AnnotationActivity extends Activity {
    private static final int REQUEST_MEDIA_PROJECTION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager projectionManager = ((BaseApplication) getApplication()).getProjectionManager();
        startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grant is stored before startService, so it is already in BaseApplication when the
        // service starts; a refusal skips both steps.
        if (requestCode == REQUEST_MEDIA_PROJECTION && resultCode == RESULT_OK) {
            ((BaseApplication) getApplication()).setProjectionResult(resultCode, data);
            startService(new Intent(this, SuspendService.class));
        }
        finish();
    }
}
