/*
 * Decodes and resizes bitmaps while bounding memory. Callers first read the image bounds, then
 * applyDecodeOptions picks a power-of-two sample size via calculateInSampleSize and a density
 * ratio so BitmapFactory scales the result to fit the requested box, decoding as RGB_565.
 * scaleBitmap instead resizes a bitmap that is already decoded.
 */
package com.ha.whiteboardlib.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.view.WindowManager;

import java.io.InputStream;

public class BitmapUtils {

    /**
     * Reads outWidth and outHeight from a bounds-only decode and doubles the sample while both
     * half-dimensions divided by it still exceed the request; for 1600x1200 at 300x300 it stops at
     * 2, since 600/2 is not above 300. Returns 1 when the image already fits.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;


            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeAsset(Context context, String fileName) {
        Bitmap b = null;
        AssetManager assetMgr = context.getAssets();
        // Any failure opening or decoding is printed and the method returns null; the stream is
        // closed either way.
        try (InputStream in = assetMgr.open(fileName)) {
            b = BitmapFactory.decodeStream(in,
                    null, applyDecodeOptions(context, new BitmapFactory.Options(), 10, 10));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    public static Bitmap decodeScaled(Context context, String path, float scale) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // The bounds-only decode fills outWidth and outHeight without allocating pixels, as
        // applyDecodeOptions requires.
        BitmapFactory.decodeFile(path, opts);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int reqWidth = wm.getDefaultDisplay().getWidth();
        int reqHeight = wm.getDefaultDisplay().getHeight();

        // The target box is the smaller of screen size and scaled file size on each axis; a
        // 4000x3000 file at scale 0.5 on a 1080x1920 screen gives 1080x1500, and density scaling
        // then yields about 1080x810.
        int fileWidth = (int) (opts.outWidth * scale);
        int fileHeight = (int) (opts.outHeight * scale);
        Bitmap bmp =
                BitmapFactory.decodeFile(path, applyDecodeOptions(
                        context, opts, Math.min(reqWidth, fileWidth),
                        Math.min(reqHeight, fileHeight)
                ));
        // null when the file is missing or not an image
        if (bmp != null) {
            Log.e("xxx",""+bmp.getByteCount());
        }
        return bmp;
    }

    /**
     * Fits the bitmap inside maxWidth by maxHeight keeping its aspect ratio, and enlarges it when
     * both limits are larger; the height limit comes first in the parameters. 2000x1000 into 800
     * wide by 500 high uses factor 0.4, giving 800x400.
     */
    public static Bitmap scaleBitmap(
            Bitmap bitmap, boolean destroy, int maxHeight, int maxWidth
    ) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) maxWidth) / width;
        float scaleHeight = ((float) maxHeight) / height;
        float scaleFactor = Math.min(scaleWidth, scaleHeight);



        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor);

        Bitmap resizedBitmap =
                Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // At scale 1 createBitmap may hand back the input itself, which must then stay usable.
        if (destroy && resizedBitmap != bitmap) {
            bitmap.recycle();
        }

        return resizedBitmap;
    }


    /**
     * Needs opts filled by a bounds-only decode. It sets power-of-two sampling, then scales the
     * sampled bitmap by inTargetDensity/inDensity. inDensity is the screen dpi times the larger
     * sampled-to-max ratio. Example: at 480 dpi, 4000x3000 to 1000x1000 samples by 2 to 2000x1500,
     * giving rw 2 and rh 1.5, so inDensity is 960 and the result 1000x750.
     */
    public static BitmapFactory.Options applyDecodeOptions(
            Context context, BitmapFactory.Options opts, int maxWidth, int maxHeight
    ) {
        int screenDensity = context.getResources().getDisplayMetrics().densityDpi;
        opts.inSampleSize = calculateInSampleSize(opts, maxWidth, maxHeight);
        double sampledDensity = screenDensity;
        double rw = (double) opts.outWidth / opts.inSampleSize / maxWidth;
        double rh = (double) opts.outHeight / opts.inSampleSize / maxHeight;
        sampledDensity *= rw > rh ? rw : rh;
        opts.inScaled = true;
        opts.inDensity = (int) sampledDensity;
        opts.inTargetDensity = screenDensity;
        // Turns the bounds-only options into a real pixel decode.
        opts.inJustDecodeBounds = false;
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return opts;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
    }

}
