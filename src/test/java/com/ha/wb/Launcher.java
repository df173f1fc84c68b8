/*
 * Runs everything in one test: Host.startMain, then a timed loop that advances both the main
 * looper's clock and wall time, then reads the view tree, the options menu, the dialog and the
 * toast through Robolectric shadows. The screenshot takes its size from the decor view, so it
 * relies on setup having laid that view out.
 */
package com.ha.wb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would start it from the launcher (MainActivity, with UpgradeService
 * bound through Host), lets it run a few seconds, then prints what the screen shows and saves a
 * PNG of the window to target/launcher.png. Run: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Activity activity = Host.startMain().get();
        // 60 rounds of 50 ms move the looper clock 3 s, while each sleep lets background threads
        // make real progress so that work they post can land on the main looper.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        View window = activity.getWindow().getDecorView();
        printTexts(window, "");
        // The action bar's overflow menu, as it fills when opened.
        Menu menu = new PopupMenu(activity, window).getMenu();
        // A throwaway PopupMenu's menu is filled because no real options menu is opened here; only
        // onCreateOptionsMenu runs.
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
        // The latest dialog may already be dismissed, hence the isShowing check before it is
        // printed or drawn.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("--- dialog ---");
            printTexts(dialog.getWindow().getDecorView(), "");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The bitmap is sized to the decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // Centres the dialog over the window: a 320 px wide window and a 200 px wide dialog
            // give an x offset of 60.
            canvas.translate((window.getWidth() - dialogView.getWidth()) / 2f,
                    (window.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // A relative path, so the file lands in target under the working directory; that folder
        // must already exist or FileOutputStream throws.
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window saved to " + png.getAbsolutePath());
    }

    private static void printTexts(View view, String indent) {
        // A view that isn't VISIBLE is skipped along with its whole subtree, so texts inside
        // hidden containers never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are walked in order with the same indent, so the output is a flat list in
            // tree order.
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
