/*
 * Checks BitmapUtils against Robolectric's default screen. The tests cover how far a large image
 * is subsampled, how assets and files are decoded and held to the screen or a scale, how a bitmap
 * is fitted into a box and when its source is recycled, and how orientation is read.
 */
package com.ha.whiteboardlib.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only outWidth and outHeight are set, as a bounds-only decode would leave them, so the size
     * rule is tested without a file.
     */
    private static int sample(int w, int h, int reqW, int reqH) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = w;
        o.outHeight = h;
        return BitmapUtils.calculateInSampleSize(o, reqW, reqH);
    }

    @Test
    public void sampleSizeHalvesWhileBothSidesStayAboveTheRequest() {
        // The expected sizes fit a factor that doubles while both sides, divided by the next
        // factor, stay above the request. For 3000 / 2 = 1500 but 3000 / 4 = 750, so 2. For 8000 /
        // 4 = 2000 but 8000 / 8 = 1000, which is not above 1000, so 4.
        assertEquals(2, sample(4000, 3000, 1000, 1000));
        assertEquals(4, sample(8000, 8000, 1000, 1000));
        assertEquals(1, sample(3000, 600, 1000, 1000)); // one side already small
        assertEquals(1, sample(500, 500, 1000, 1000));
    }

    @Test
    public void decodeAssetReadsAtFullSizeOrGivesNull() {
        // A PNG the framework ships among the assets every app's AssetManager sees.
        Bitmap b = BitmapUtils.decodeAsset(app, "images/android-logo-mask.png");
        assertEquals(512, b.getWidth());
        assertEquals(128, b.getHeight());
        // An RGB_565 bitmap keeps no alpha, and a missing asset gives null rather than an
        // exception.
        assertEquals(Bitmap.Config.RGB_565, b.getConfig());
        assertNull(BitmapUtils.decodeAsset(app, "no-such.png"));
    }

    @Test
    public void decodeScaledFitsTheScreenOrTheScaledFile() throws Exception {
        File f = png(1280, 960);
        // The screen is 320 x 470 px: scale 1 is held to it, scale 1/8 to the file's 160 x 120.
        Bitmap b = BitmapUtils.decodeScaled(app, f.getPath(), 1f);
        // At scale 1, 1280 x 960 is wider than the 320 px screen, so it shrinks by 4 to 320 x 240;
        // at 1/8 it is 160 x 120, which already fits.
        assertEquals(320, b.getWidth());
        assertEquals(240, b.getHeight());
        assertEquals(Bitmap.Config.RGB_565, b.getConfig());
        b = BitmapUtils.decodeScaled(app, f.getPath(), 0.125f);
        assertEquals(160, b.getWidth());
        assertEquals(120, b.getHeight());
        // a tall image is held to the screen's height (471: the density is rounded down)
        b = BitmapUtils.decodeScaled(app, png(600, 1200).getPath(), 1f);
        // Here height rules: 1200 shrinks to 471, and 600 × 471 / 1200 = 235.5 becomes 235.
        assertEquals(235, b.getWidth());
        assertEquals(471, b.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the default mode makes up a bitmap for any path
    public void decodeScaledGivesNullForAFileThatIsNoImage() throws Exception {
        assertNull(BitmapUtils.decodeScaled(app, new File(app.getCacheDir(), "none.png").getPath(), 1f));
    }

    private File png(int width, int height) throws Exception {
        // Files are named by size, so PNGs of different sizes never overwrite each other.
        File f = new File(app.getCacheDir(), width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void scaleBitmapFitsTheBoxKeepingItsShape() {
        Bitmap src = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        // maxHeight 30 comes before maxWidth 100: height decides.
        Bitmap out = BitmapUtils.scaleBitmap(src, false, 30, 100);
        // Scaling 200 x 150 by 30 / 150 = 0.2 gives 40 x 30; the width limit alone would allow
        // 0.5, so the smaller factor wins.
        assertEquals(40, out.getWidth());
        assertEquals(30, out.getHeight());
        assertFalse(src.isRecycled());
        Bitmap small = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        // Scaling goes up as well: 20 x 10 grows by 4 to 80 x 40, and with true the source is
        // recycled.
        out = BitmapUtils.scaleBitmap(small, true, 80, 80);
        assertEquals(80, out.getWidth());
        assertEquals(40, out.getHeight());
        assertTrue(small.isRecycled());
        // an immutable bitmap that already fits comes back as it is, and is not recycled
        Bitmap fits = Bitmap.createBitmap(new int[20 * 10], 20, 10, Bitmap.Config.ARGB_8888);
        out = BitmapUtils.scaleBitmap(fits, true, 10, 20);
        assertEquals(20, out.getWidth());
        assertFalse(out.isRecycled());
    }

    @Test
    public void isLandscapeFollowsTheConfiguration() {
        assertFalse(BitmapUtils.isLandscape(app));
        RuntimeEnvironment.setQualifiers("land");
        assertTrue(BitmapUtils.isLandscape(app));
    }
}
