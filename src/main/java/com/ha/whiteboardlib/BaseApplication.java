/*
 * Holds the screen-capture grant only in memory, so it is lost when the process ends and must be
 * obtained again.
 */
package com.ha.whiteboardlib;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

/**
 * The application: it keeps the screen-capture permission that AnnotationActivity obtains, so
 * that SuspendService can open a MediaProjection with it.
 */
public class BaseApplication extends Application {
    /**
     * Stays 0, with resultData null, until setProjectionResult is first called.
     */
    private int resultCode;
    private Intent resultData;

    public MediaProjectionManager getProjectionManager() {
        // Looks up the system service on every call; nothing is cached.
        return (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getResultData() {
        return resultData;
    }

    public void setProjectionResult(int resultCode, Intent resultData) {
        this.resultCode = resultCode;
        this.resultData = resultData;
    }
}
