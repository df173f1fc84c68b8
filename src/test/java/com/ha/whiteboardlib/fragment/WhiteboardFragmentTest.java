/*
 * Drives MainActivity's whiteboard screen under Robolectric as a user would. open() starts the app
 * through Host and takes the WhiteboardView as the first child of the fragment tagged "wb". drag()
 * feeds that view touch strokes, click() and backKey() press buttons or the back key, and pixel()
 * reads colours back by drawing the whole view into a bitmap. Each helper that runs app code idles
 * the main looper afterwards, so posted work has run before a test asserts. Saved pages are wiped
 * before and after every test, so each test starts on blank pages and leaves none behind.
 */
package com.ha.whiteboardlib.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.ha.stub.ScreenshotService;
import com.ha.wb.Host;
import com.ha.wb.R;
import com.ha.wb.activity.AboutActivity;
import com.ha.wb.activity.MainActivity;
import com.ha.wb.annotation.AnnotationActivity;
import com.ha.wb.annotation.whiteboard.WhiteboardView;
import com.ha.wb.annotation.whiteboard.WhiteboardViewTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * Native graphics mode makes Canvas drawing really rasterise; pixel() and the checks on decoded
 * PNGs depend on real drawn colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardFragmentTest {

    /**
     * Kept so that a test can drive the lifecycle itself, as the persistence test does with pause,
     * stop and destroy.
     */
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    /**
     * Replaced by each open(), so after a reopen this is the new activity's board, not the
     * destroyed one.
     */
    private WhiteboardView board;

    @Before
    public void startApp() throws Exception {
        WhiteboardViewTest.cleanPages();
        open();
    }

    @After
    public void cleanPages() throws Exception {
        WhiteboardViewTest.cleanPages();
    }

    private void open() {
        main = Host.startMain();
        activity = main.get();
        // The cast expects the fragment's root view to be a ViewGroup whose first child is the
        // board; a changed layout breaks every test here.
        board = (WhiteboardView) ((android.view.ViewGroup) activity.getSupportFragmentManager()
                .findFragmentByTag("wb").getView()).getChildAt(0);
    }

    @Test
    public void toolbarDrawsErasesUndoesClearsAndTurnsPages() {
        // No pen has been picked yet, so red is the colour the board starts with.
        drag(40, 60);
        assertEquals(Color.RED, pixel(40, 60));
        click(R.id.penBlue);
        drag(40, 120);
        assertEquals(Color.BLUE, pixel(40, 120));

        // The eraser runs along the blue stroke's own path, and white is what must show where it
        // erased.
        click(R.id.erasure);
        drag(40, 120);
        assertEquals(Color.WHITE, pixel(40, 120));
        // Undo takes back only the last stroke, the erasing, so the blue line is whole again.
        click(R.id.undo);
        assertEquals(Color.BLUE, pixel(40, 120));

        // Each page keeps its own strokes: the next page is blank, and going back shows both lines
        // of the first.
        click(R.id.next);
        assertEquals(Color.WHITE, pixel(40, 60));
        click(R.id.pre);
        assertEquals(Color.RED, pixel(40, 60));
        assertEquals(Color.BLUE, pixel(40, 120));

        click(R.id.clear);
        assertEquals(Color.WHITE, pixel(40, 60));
        assertEquals(Color.WHITE, pixel(40, 120));
    }

    /**
     * A red stroke goes on page 0 and a blue one on page 1 before the activity is torn down; each
     * page must come back with only its own stroke, and the board must reopen on the page that was
     * showing.
     */
    @Test
    public void pagesSavedAsTheBoardGoesAwayComeBackOnTheNextBoard() throws Exception {
        drag(40, 60);
        click(R.id.next);
        click(R.id.penBlue);
        drag(40, 120);
        main.pause().stop().destroy();
        // Waits for the page saves to finish, so the next board does not read pages that are still
        // being written.
        WhiteboardViewTest.joinSaves();

        open();
        board.surfaceCreated(board.getHolder()); // as the host calls it once the surface exists
        assertEquals(1, board.getCurrentPageIndex());
        assertEquals(Color.BLUE, pixel(40, 120));
        assertEquals(Color.WHITE, pixel(40, 60));
        click(R.id.pre);
        assertEquals(Color.RED, pixel(40, 60));
        assertEquals(Color.WHITE, pixel(40, 120));
    }

    @Test
    public void aboutOpensAboutActivityWhichItsCloseIconFinishes() {
        click(R.id.btn_about);
        // The activity that Host.openStarted returns is expected to be the About screen, and its
        // titlebar_close icon must finish it.
        Activity about = Host.openStarted();
        assertTrue(about instanceof AboutActivity);
        about.findViewById(R.id.titlebar_close).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void annotationOpensAnnotationActivityAndMovesMainToTheBack() throws Exception {
        click(R.id.btn_annotation);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AnnotationActivity.class.getName(), started.getComponent().getClassName());
        // Main goes behind the new activity but is not destroyed, so its board and pages stay
        // alive.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isDestroyed());
        // it starts in a task of its own, which stays in front as main's task goes back
        PackageManager pm = activity.getPackageManager();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNotEquals(pm.getActivityInfo(activity.getComponentName(), 0).taskAffinity,
                pm.getActivityInfo(started.getComponent(), 0).taskAffinity);
    }

    @Test
    public void scanSavesTheBoardAsPngAndStartsTheUpload() throws Exception {
        drag(40, 60);
        click(R.id.btn_scan);
        // listFiles gives null when the folder is missing, so a scan that saved nothing fails here
        // with a NullPointerException rather than on the length check.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "haBoard/sketchPhoto").listFiles();
        assertEquals(1, saved.length);
        assertEquals(Color.RED, android.graphics.BitmapFactory.decodeFile(saved[0].getPath()).getPixel(40, 60));
        // No QR service runs here: the upload's failure toast shows that it was sent.
        for (long end = System.currentTimeMillis() + 10000; ShadowToast.getLatestToast() == null
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Real 50 ms sleeps, up to 10 s of wall time, give work outside the main looper a
            // chance to finish; each pass idles the looper so that whatever that work posted, such
            // as the toast, is shown.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("二维码生成失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void panelColourBecomesTheBackgroundAndBackClosesThePanel() {
        click(R.id.btn_panel);
        PanelFragment panel = (PanelFragment) activity.getSupportFragmentManager().findFragmentByTag("panel");
        assertTrue(panel.isShowing());
        GridView grid = (GridView) panel.getView();
        // Position and id 3 pick the fourth colour, which the test expects to be board_green; the
        // child at index 3 is that position only because the grid has not scrolled.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        // performItemClick does not go through click(), so the looper is idled here to let the
        // panel close and the background change.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isShowing());
        assertEquals(activity.getResources().getColor(R.color.board_green),
                ((ColorDrawable) board.getBackground()).getColor());

        click(R.id.btn_panel);
        panel = (PanelFragment) activity.getSupportFragmentManager().findFragmentByTag("panel");
        assertTrue(panel.isShowing());
        // Back with the panel open only closes the panel: main's task is not moved to the back.
        backKey();
        assertFalse(panel.isShowing());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void backWithoutPanelGoesHomeAndKeepsMainActivity() {
        // With no panel open, back starts the home screen instead of finishing main, which stays
        // alive.
        backKey();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isDestroyed());
    }

    @Test
    public void snapshotWritesTheBoardThroughTheScreenshotServiceAndPrintOpensThePrinter() {
        drag(40, 60);
        click(R.id.snapshot);
        // The PNG under ScreenImage is written from the board's bitmap, so its pixel at (40, 60)
        // must match the red stroke.
        File[] shots = new File(Environment.getExternalStorageDirectory(), "ScreenImage").listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().matches("Screenshot_[-0-9]+\\.png"));
        assertEquals(Color.RED, android.graphics.BitmapFactory.decodeFile(shots[0].getPath()).getPixel(40, 60));
        // A snapshot alone starts no activity; only a print leads to the printer.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Print 9 s later, while the snapshot's 10-s timeout is still due, from a service that
        // answers after 5 s: the printer opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // The timeline runs as follows: the snapshot is at 0 s with its timeout due at 10 s, the
        // print is at 9 s, the delayed reply comes at 14 s, and the idle ends at 15 s. The
        // snapshot's timeout thus fires while the print waits, and the printer must still open.
        answerScreenshotsAfter(5000);
        click(R.id.print);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent print = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.hht.printer.prepare", print.getAction());
        // The print intent carries the written file as its data; that file must sit in ScreenImage
        // and hold the red stroke.
        File printed = new File(print.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ScreenImage"), printed.getParentFile());
        assertEquals(Color.RED, android.graphics.BitmapFactory.decodeFile(printed.getPath()).getPixel(40, 60));

        // a snapshot after the print opens no printer
        click(R.id.snapshot);
        // Six seconds outlasts the 5 s delay that is still bound, so a missing printer intent
        // cannot be a reply that is merely late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Binds, in place of Host's, a screenshot service that passes each request on after delayMs. */
    private static void answerScreenshotsAfter(long delayMs) {
        // A freshly set-up ScreenshotService's own messenger does the real work; slow only holds
        // each message back before handing it on.
        Messenger service = new Messenger(Robolectric.setupService(ScreenshotService.class).onBind(null));
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Messenger slow = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is needed because the looper recycles msg once handleMessage returns;
                // Message.obtain(msg) keeps its replyTo and data, so the service can still answer
                // the app.
                Message request = Message.obtain(msg);
                mainHandler.postDelayed(() -> {
                    try {
                        service.send(request);
                    } catch (RemoteException e) {
                        // A failed forward becomes an AssertionError on the main looper, so the
                        // idling test fails instead of waiting on a reply that never comes.
                        throw new AssertionError(e);
                    }
                }, delayMs);
            }
        });
        // From here on, Robolectric answers a bindService whose intent matches this one, which
        // names only the component, with slow's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(ScreenshotService.COMPONENT), ScreenshotService.COMPONENT, slow.getBinder());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void backKey() {
        // The activity's onKeyDown is called directly instead of a key event being dispatched, and
        // no key-up follows.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(int x, int y) {
        long t = SystemClock.uptimeMillis();
        // This draws a horizontal stroke from x - 30 to x + 30 at height y, with every event
        // sharing time t. For drag(40, 60) that is down at 10, moves at 20, 30 … 70 and up at 70,
        // so (40, 60) lies mid-line.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 30, y, 0));
        for (int dx = -20; dx <= 30; dx += 10) {
            board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        }
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + 30, y, 0));
    }

    private int pixel(int x, int y) {
        // The whole view, background included, is drawn anew on each call, so every check sees the
        // board as it is now.
        Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }
}
