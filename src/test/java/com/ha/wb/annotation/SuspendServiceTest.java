/*
 * Drives the annotation overlay service under Robolectric with native graphics. The parts of the
 * overlay do not share one view tree, so the helpers search every root view that the shadow window
 * manager holds. create builds and creates the service, then caches the WhiteboardView window as
 * canvas and the toolbar root, found through R.id.arror_l; toggle, drag and pixel all need create
 * to have run first. Tests click through find, draw with synthetic drags, and check results by
 * rendering the canvas into a 320×470 bitmap and reading single pixels.
 */
package com.ha.wb.annotation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

import com.ha.wb.Host;
import com.ha.wb.R;
import com.ha.wb.activity.MainActivity;
import com.ha.wb.annotation.whiteboard.WhiteboardView;
import com.ha.whiteboardlib.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuspendServiceTest {
    /**
     * The colour of an untouched or erased pixel: fully transparent, value 0.
     */
    private static final int NONE = Color.TRANSPARENT;
    /**
     * The shared Robolectric application; broadcasts, started services and started activities are
     * all read from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by create, and used in arrowStopsServiceAndBringsMainBack to inspect and then destroy
     * the service.
     */
    private ServiceController<SuspendService> controller;
    /**
     * The root of the toolbar window, so toggle looks up ids only there and never in popups.
     */
    private View toolbar;
    /**
     * The window that is a WhiteboardView; null until create finds it.
     */
    private WhiteboardView canvas;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> windows() {
        // These are the views added through the window manager and not yet removed, as the shadow
        // tracks them; the last test relies on removed windows dropping out.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** The view with this id, from whichever window (toolbar, popup...) holds it. */
    private View find(int id) {
        for (View w : windows()) {
            // The first window that holds the id wins; findViewById searches that window's whole
            // subtree.
            if (w.findViewById(id) != null) return w.findViewById(id);
        }
        return null;
    }

    /** Creates the started SuspendService as the host would. */
    private void create(Intent started) {
        // Only onCreate runs here; the intent is attached to the controller, but onStartCommand is
        // not called.
        controller = Robolectric.buildService(SuspendService.class, started).create();
        // Idles first so that anything the service posted during creation has run before the
        // windows are searched.
        idle();
        for (View w : windows()) {
            if (w instanceof WhiteboardView) canvas = (WhiteboardView) w;
        }
        // getRootView climbs from the arrow button to its window's root; if the arrow is missing,
        // find returns null and this throws NullPointerException.
        toolbar = find(R.id.arror_l).getRootView();
    }

    private void create() {
        create(new Intent(app, SuspendService.class));
    }

    private ToggleButton toggle(int id) {
        return toolbar.findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
        idle();
    }

    /** A finger drawn across the canvas from (x0, y) to (x1, y). */
    private void drag(int x0, int x1, int y) {
        // All events share downTime t, and event times rise by 1 ms per step.
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 6; i++) {
            // Six moves split the span evenly in integer math: a drag from 20 to 200 steps by 30,
            // giving 50, 80, 110, 140, 170, 200.
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 6, y, 0));
        }
        // The idle after UP lets any work the stroke posted run before pixels are read.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 7, MotionEvent.ACTION_UP, x1, y, 0));
        idle();
    }

    /** The canvas's pixel as it shows on screen. */
    private int pixel(int x, int y) {
        // Renders the canvas view afresh into a 320×470 bitmap on every call, so (x, y) must lie
        // inside that size; pixels the view leaves undrawn stay transparent.
        Bitmap shot = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    @Test
    public void annotationBroadcastAsksForCaptureThenStartsOverlay() {
        Host.startMain();
        // Sent through LocalBroadcastManager, so only receivers registered there see it; the idle
        // delivers it before the started activity is read.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("android.intent.action.ANNOTATION"));
        idle();
        Activity activity = Host.openStarted();
        assertTrue(activity instanceof AnnotationActivity);
        // AnnotationActivity must already have asked for a result; that request is the capture
        // prompt answered below.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(ask);
        // Clears the services started so far, so the next started service read below is the one
        // the grant causes.
        shadowOf(app).clearStartedServices();
        Intent grant = new Intent();
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, grant);
        assertTrue(activity.isFinishing());
        // The grant's code and data are kept on BaseApplication, and assertSame checks that it is
        // the very Intent object passed in.
        assertEquals(Activity.RESULT_OK, ((BaseApplication) app).getResultCode());
        assertSame(grant, ((BaseApplication) app).getResultData());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SuspendService.class.getName(), started.getComponent().getClassName());

        // The same intent the activity started is reused, so the service is created with the same
        // extras.
        create(started);
        // the canvas, the toolbar, the home bar and the page buttons are windows of their own
        assertNotNull(canvas);
        assertNotNull(find(R.id.home_screenshot));
        assertNotNull(find(R.id.btn_per));
        // Red is the pen that starts checked.
        assertTrue(toggle(R.id.tg_red_l).isChecked());

        // refused: the activity closes and starts nothing
        Activity refused = Robolectric.buildActivity(AnnotationActivity.class).setup().get();
        // The earlier getNextStartedService already took the granted start, so a null afterwards
        // means the refusal started nothing new.
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void pensDrawInTheirColoursAndEraserErases() {
        create();
        // Each row is {toggle id, colour}; stroke i runs at y = 40 + 40i (40, 80, 120), and its
        // midpoint x 110 is sampled.
        int[][] pens = {{R.id.tg_black_l, Color.BLACK}, {R.id.tg_bule_l, Color.BLUE}, {R.id.tg_red_l, Color.RED}};
        for (int i = 0; i < pens.length; i++) {
            click(pens[i][0]);
            assertTrue(toggle(pens[i][0]).isChecked());
            assertEquals(pens[i][1], canvas.getCurrentPenColor());
            drag(20, 200, 40 + 40 * i);
            // The pixel at the centre of the stroke must be exactly the pen colour, with no
            // blending.
            assertEquals(pens[i][1], pixel(110, 40 + 40 * i));
        }
        // Choosing a pen unchecks the one before it, so black is off once red is clicked.
        assertFalse(toggle(R.id.tg_black_l).isChecked());

        click(R.id.tg_glitterpen_green);
        assertFalse(toggle(R.id.tg_red_l).isChecked());
        // The glitter pen switches the paint tool to 7, and its colour is checked 10 px above the
        // drag line, at y 190, rather than on it.
        assertEquals(7, canvas.getCurrentPaintTool());
        drag(20, 200, 200);
        assertEquals(Color.parseColor("#2bdb00"), pixel(110, 200 - 10));

        // the laser pen outside the whiteboard draws on the overlay in its own colour
        click(R.id.tg_laserpen_red);
        // The laser pen leaves the pen colour GREEN, not red, and its mark is also read 10 px
        // above the line.
        assertEquals(Color.GREEN, canvas.getCurrentPenColor());
        drag(20, 200, 280);
        assertEquals(Color.GREEN, pixel(110, 280 - 10));

        click(R.id.tg_eraser_l);
        // A drag of zero length at x 110 erases only around that point: the middle of the black
        // line goes transparent while x 25, near the line's start, stays black.
        drag(110, 110, 40);
        assertEquals(NONE, pixel(110, 40));
        assertEquals(Color.BLACK, pixel(25, 40));
    }

    @Test
    public void longPressOpensPenPopupWhoseSizeAndColourApply() {
        create();
        // The pen popup is in no window until the long press opens it.
        assertNull(find(R.id.myRadioGroup));
        toggle(R.id.tg_red_l).performLongClick();
        idle();
        // The radio button picked here must set the pen size the assertion expects, 8.
        click(R.id.myRadioButton3);
        click(R.id.rb_blue);
        assertEquals(8f, canvas.getPenSize(), 0f);
        assertEquals(Color.BLUE, canvas.getCurrentPenColor());
        // Picking blue in the red pen's popup shows and checks the blue toggle and hides the red
        // one.
        assertTrue(toggle(R.id.tg_bule_l).isChecked());
        assertEquals(View.VISIBLE, toggle(R.id.tg_bule_l).getVisibility());
        assertEquals(View.GONE, toggle(R.id.tg_red_l).getVisibility());
        drag(20, 200, 100);
        // Sampled 3 px below the line, at y 103, which only a stroke of the larger size reaches.
        assertEquals(Color.BLUE, pixel(110, 103));
    }

    @Test
    public void undoAndToolboxClearActOnCanvas() {
        create();
        drag(20, 200, 40);
        drag(20, 200, 80);
        // Undo removes only the newer stroke at y 80; the older one at y 40 stays red.
        click(R.id.btn_undo_l);
        assertEquals(NONE, pixel(110, 80));
        assertEquals(Color.RED, pixel(110, 40));
        // Clear sits inside the toolbox, so the toolbox is opened first and layout_clear_l is then
        // found in whichever window holds it.
        click(R.id.btn_toolbox);
        click(R.id.layout_clear_l);
        assertEquals(NONE, pixel(110, 40));
    }

    @Test
    public void mouseClearsAndUnchecksPensAndBroadcastsRecheck() {
        create();
        click(R.id.tg_bule_l);
        drag(20, 200, 40);
        // The mouse button clears the canvas and unchecks the pen; the paint_show global broadcast
        // checks blue again and paint_gone unchecks it, and each one is delivered by the idle that
        // follows.
        click(R.id.btn_mouse);
        assertEquals(NONE, pixel(110, 40));
        assertFalse(toggle(R.id.tg_bule_l).isChecked());
        app.sendBroadcast(new Intent("com.hht.toolbar.anno.paint_show"));
        idle();
        assertTrue(toggle(R.id.tg_bule_l).isChecked());
        app.sendBroadcast(new Intent("com.hht.toolbar.anno.paint_gone"));
        idle();
        assertFalse(toggle(R.id.tg_bule_l).isChecked());
    }

    @Test
    public void homeBroadcastsShowTheHomeBarWithEveryButtonInItsWindow() {
        create();
        // Both broadcasts are sent before a single idle, and after it the bar must be visible and
        // 150 px tall.
        app.sendBroadcast(new Intent("com.hht.showmartbar.new.home").putExtra("isHome", true));
        app.sendBroadcast(new Intent("com.hht.showmartbar.new.crash"));
        idle();
        View bar = find(R.id.home_screenshot).getRootView();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(150, bar.getHeight());
        int[] ids = {R.id.home_screenshot, R.id.home_usb, R.id.home_settings, R.id.home_dockbar_ic_browser,
                R.id.btn_app2, R.id.tg_allapp, R.id.btn_home_down};
        // Each listed button must have a real size and lie within the bar's bounds, so none is
        // clipped or laid out beyond the window.
        for (int id : ids) {
            View button = bar.findViewById(id);
            assertTrue(button.getWidth() > 0 && button.getHeight() > 0);
            assertTrue(button.getRight() <= bar.getWidth() && button.getBottom() <= bar.getHeight());
        }
        // Clicking tg_allapp must send a global broadcast with that action, which is read from the
        // shadow's list of sent broadcasts.
        bar.findViewById(R.id.tg_allapp).performClick();
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "INTENT.ACTION.SHOW.ALLAPP".equals(i.getAction())));
    }

    @Test
    public void arrowStopsServiceAndBringsMainBack() {
        create();
        // Clears earlier starts so that the next started activity is the one the arrow click
        // causes.
        shadowOf(app).clearNextStartedActivities();
        click(R.id.arror_l);
        // isStoppedBySelf is true only after the service has called stopSelf.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Destroying the service must remove its windows, so afterwards neither the canvas nor the
        // toolbar holding the arrow is left in the window manager.
        controller.destroy();
        assertFalse(windows().contains(canvas));
        assertNull(find(R.id.arror_l));
    }
}
