/*
 * Starts MainActivity under Robolectric with its service bindings already registered, then turns
 * the app's recorded activity starts into live activities. startMain has to run first, because
 * openStarted can only see start intents that the running app has queued.
 */
package com.ha.wb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.ha.stub.ScreenshotService;
import com.ha.wb.activity.MainActivity;
import com.ha.wb.service.UpgradeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the Android host's part that Robolectric leaves out: it creates UpgradeService and hands
 * its binder to MainActivity's bindService, binds the device's screenshot service (its stand-in in
 * stubs/), and builds the activities that the app starts.
 */
public final class Host {

    public static ActivityController<MainActivity> startMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before the activity is built below, so the binder is already in place
        // whenever the activity binds.
        UpgradeService service = Robolectric.setupService(UpgradeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UpgradeService.class), service.onBind(null));
        // Matched on the full intent as well as the component, so a bind made with this
        // component-only intent receives the screenshot binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(ScreenshotService.COMPONENT), ScreenshotService.COMPONENT,
                Robolectric.setupService(ScreenshotService.class).onBind(null));
        // as on Android, unbinding a service does not call the connection's onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // the returned controller holds a showing activity.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Builds and resumes the activity that the app last asked to start, as Android would. */
    public static Activity openStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Null when nothing was started or the start was implicit, since only an intent that names
        // an explicit class can be built here.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            // Loads the class named by the intent; a class that isn't an Activity makes asSubclass
            // throw ClassCastException, which is not caught.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
