/*
 * Tests the whole scan-to-share path against a local HTTP stub on port 18765. Each test writes a
 * PNG where the whiteboard keeps sketches, fires the SCAN local broadcast with its file name, and
 * then polls with await until the app opens QRCodeActivity or shows a toast. The QR image is
 * decoded with ZXing, and the address it holds is fetched back from the stub so its bytes can be
 * compared with the file. setUp starts the stub before Host.startMain and tearDown stops it, so
 * every test gets a fresh server.
 */
package com.ha.wb.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ha.stub.QrService;
import com.ha.stub.StubServer;
import com.ha.stub.UpdateService;
import com.ha.wb.Host;
import com.ha.wb.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Supplier;

/** Scan to share: the SCAN broadcast uploads the saved sketch to the QR service and shows its QR code. */
@RunWith(RobolectricTestRunner.class)
public class ScanShareTest {
    /**
     * Must agree with the port passed to StubServer.start; the decoded address has to begin with
     * this base followed by a slash.
     */
    private static final String BASE = "http://127.0.0.1:18765";
    /**
     * A fresh folder for each test, which the QR service uses as its store.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(18765, new UpdateService(null, null), new QrService(tmp.newFolder()));
        Host.startMain();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    @Test
    public void scanUploadsSketchAndShowsItsQrCode() throws Exception {
        // A 64×64 opaque PNG whose bytes are kept so they can be compared with what the address
        // later serves.
        byte[] png = sketch("s1.png", 64);
        scan("s1.png");
        // The first wait is only for the start intent, because the upload runs off the main
        // thread.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        QRCodeActivity qr = (QRCodeActivity) Host.openStarted();
        ImageView view = qr.findViewById(R.id.iv_qrcode);
        // The second wait is needed because the image view fills only after the image loads, and
        // until then decode returns null.
        String address = await(() -> decode(view.getDrawable()));
        assertTrue(address, address.startsWith(BASE + "/"));
        try (InputStream in = new URL(address).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }
        qr.findViewById(R.id.titlebar_close).performClick();
        assertTrue(qr.isFinishing());
    }

    @Test
    public void failedUploadsGiveToasts() throws Exception {
        // A zero-byte file, sent while the server is still up, must end in the first toast text.
        sketch("empty.png", 0);
        scan("empty.png");
        // await needs a non-null value, so a shown toast maps to the empty string and a missing
        // one maps to null.
        await(() -> ShadowToast.showedToast("上传失败") ? "" : null);

        // With the server stopped, a valid sketch cannot reach the QR service, so the second toast
        // text is expected instead.
        server.stop(0);
        sketch("s2.png", 64);
        scan("s2.png");
        await(() -> ShadowToast.showedToast("二维码生成失败，请检查网络") ? "" : null);
    }

    /** Writes what the whiteboard saves: a PNG of the given width (0: an empty file). */
    private static byte[] sketch(String name, int size) throws Exception {
        // The file goes under external storage at the path the app reads sketches from; mkdirs
        // creates the folders the first time.
        File file = new File(Environment.getExternalStorageDirectory(), "haBoard/sketchPhoto/" + name);
        file.getParentFile().mkdirs();
        // A size of 0 keeps this empty array, so an empty file is written and an empty array is
        // returned.
        byte[] bytes = new byte[0];
        if (size > 0) {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF3366CC);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            bytes = out.toByteArray();
        }
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    private static void scan(String fileName) {
        // Sent through LocalBroadcastManager, so only receivers registered with it get the intent;
        // the idle then runs the delivery on the main looper.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("android.intent.action.SCAN").putExtra("fileName", fileName));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the QR code the drawable shows, or null while it shows none. */
    private static String decode(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Pixels are copied row by row with stride w into one int array, the layout
        // RGBLuminanceSource expects.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (Exception e) {
            // Any failure, including finding no QR code yet, counts as "not ready" so that await
            // keeps polling.
            return null;
        }
    }

    /** Lets the upload thread, OkHttp and Picasso run, idling the main looper in steps, until value gives non-null. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // A ten-second wall-clock limit; each round advances the looper by 50 ms and sleeps 10 ms
        // so other threads can run.
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            T result = value.get();
            if (result != null) {
                return result;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // fail throws AssertionError; the null return is there only because the method must return
        // a value.
        fail("timed out");
        return null;
    }
}
