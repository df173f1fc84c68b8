/*
 * Checks the small dialog-package helpers one at a time under Robolectric: config preferences,
 * device info, the three dialog types, file size formatting, hashing, file deletion and the choice
 * of storage root. Files are made under the emulated external storage directory. StorageConfig's
 * static paths are put back after the test that changes them, so later tests see the original
 * values.
 */
package com.ha.wb.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ha.wb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = Environment.getExternalStorageDirectory();

    @Test
    public void preferenceUtilKeepsStringsInConfig() {
        // A missing key returns the given default; the saved value lands in the private
        // SharedPreferences file named config, as the direct read below shows.
        assertEquals("none", PreferenceUtil.getConfigString(app, "server", "none"));
        PreferenceUtil.saveConfigString(app, "server", "10.0.0.2");
        assertEquals("10.0.0.2", PreferenceUtil.getConfigString(app, "server", "none"));
        assertEquals("10.0.0.2", app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("server", null));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void deviceInfoReadsScreenKernelAndMac() throws Exception {
        // The xhdpi qualifier gives density 320, a scale of 2, so 640dp by 360dp becomes 1280*720,
        // height first.
        assertEquals("1280*720", DeviceInfo.getScreenResolution(app));
        assertEquals("320", DeviceInfo.getScreenDensity(app));
        String proc = new String(Files.readAllBytes(Paths.get("/proc/version")), StandardCharsets.UTF_8);
        String kernel = DeviceInfo.getKernelVersion();
        assertFalse(kernel.isEmpty());
        // The kernel version is the token that follows "Linux version " in /proc/version of the
        // machine running the test.
        assertTrue(proc.startsWith("Linux version " + kernel + " "));
        // Only wlan0 counts; a machine without one gives null.
        String mac = DeviceInfo.getMacAddress(app);
        if (NetworkInterface.getByName("wlan0") == null) {
            assertNull(mac);
        } else {
            assertTrue(mac, mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        }
    }

    @Test
    public void confirmDialogTellsItsListenersWhichButton() {
        // Each listener writes the button code it received into its own slot, so a swapped code
        // would show up as a mismatch.
        int[] which = new int[2];
        ConfirmDialog dialog = new ConfirmDialog.Builder(app).setTitle("t").setMessage("m")
                .setPositiveButton("yes", (d, w) -> which[0] = w)
                .setNegativeButton("no", (d, w) -> which[1] = w).create();
        dialog.findViewById(R.id.btn_yes).performClick();
        dialog.findViewById(R.id.btn_no).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);
        assertEquals(DialogInterface.BUTTON_NEGATIVE, which[1]);
    }

    @Test
    public void progressDialogShowsTheProgressSetBeforeItOpened() {
        HorizontalProgressDialog dialog = new HorizontalProgressDialog(app);
        dialog.setMax(120);
        dialog.setProgress(30);
        dialog.show();
        // Once the main looper is idled, the values set before show are on the views: 30 of 120 is
        // 25%.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, ((ProgressBar) dialog.findViewById(R.id.progress_horizontal)).getProgress());
        assertEquals("30/120", ((TextView) dialog.findViewById(R.id.progress_number)).getText().toString());
        assertEquals("25%", ((TextView) dialog.findViewById(R.id.progress_percent)).getText().toString());
    }

    @Test
    public void cancelableWaitDialogWithALabelShowsACancelButtonThatClosesIt() {
        WaitDialog.Builder builder = new WaitDialog.Builder(app);
        builder.setCancelable(true);
        // The builder is made cancelable and given a cancel text; with both, the button and its
        // divider are visible.
        WaitDialog dialog = builder.setTitle(R.string.str_information).setMessage("m").setCancelText("取消").create();
        dialog.show();
        Button cancel = dialog.findViewById(R.id.btn_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals("取消", cancel.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.divider).getVisibility());
        cancel.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fileSizeFormatterStepsBy1024() {
        // Sizes below 1024 stay in bytes, and each step up divides by 1024 and keeps one decimal:
        // 1536 / 1024 = 1.5KB, while 1023 is still 1023.0B.
        assertEquals("500.0B", FileSizeFormatter.formatFileSize(500));
        assertEquals("1023.0B", FileSizeFormatter.formatFileSize(1023));
        assertEquals("1.0KB", FileSizeFormatter.formatFileSize(1024));
        assertEquals("1.5KB", FileSizeFormatter.formatFileSize(1536));
        assertEquals("3.0MB", FileSizeFormatter.formatFileSize(3 * 1024 * 1024));
        assertEquals("1.5GB", FileSizeFormatter.formatFileSize(1.5f * 1024 * 1024 * 1024));
    }

    @Test
    public void hashUtilDigestsAFile() throws Exception {
        File f = new File(dir, "million-a");
        // A million copies of 'a' give a fixed file whose digests are compared as lowercase hex
        // strings.
        byte[] a = new byte[1000000];
        Arrays.fill(a, (byte) 'a');
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(a);
        }
        assertEquals("7707d6ae4e027c70eea2a935c2296f21", HashUtil.fileDigest(f.getPath(), "MD5"));
        assertEquals("34aa973cd4c4daa4f61eeb2bdbad27316534016f", HashUtil.fileDigest(f.getPath(), "SHA-1"));
        // An unknown algorithm name surfaces as NoSuchAlgorithmException and a missing file as
        // IOException, rather than as a returned value.
        try {
            HashUtil.fileDigest(f.getPath(), "NO-SUCH");
            fail();
        } catch (NoSuchAlgorithmException expected) {
        }
        try {
            HashUtil.fileDigest(new File(dir, "missing").getPath(), "MD5");
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void fileUtilDeletesOnlyWhatItCan() throws Exception {
        File f = new File(dir, "old.apk");
        assertTrue(f.createNewFile());
        assertTrue(FileUtil.deleteFile(f.getPath()));
        assertFalse(f.exists());
        // Deleting a path that no longer exists returns false.
        assertFalse(FileUtil.deleteFile(f.getPath()));
        File full = new File(dir, "full");
        assertTrue(new File(full, "x").mkdirs());
        // A directory that still holds a file is not removed, and false comes back.
        assertFalse(FileUtil.deleteFile(full.getPath()));
        assertTrue(full.exists());
    }

    /**
     * Points both the root and default_app_dir at the given directory but leaves appStorageDir as
     * it is, so initStorage's effect on appStorageDir can be seen.
     */
    private static void setRoot(File root) {
        StorageConfig.externalStorageDir = root.getPath();
        StorageConfig.default_app_dir = root.getPath() + "/" + StorageConfig.appDirName + "/";
    }

    @Test
    public void storageConfigTakesARootThatExists() {
        // StorageConfig's fields are static and outlive this test, so they are saved here and
        // restored in finally.
        String ext = StorageConfig.externalStorageDir, appDir = StorageConfig.appStorageDir,
                def = StorageConfig.default_app_dir;
        try {
            File holds = new File(dir, "holds"), bare = new File(dir, "bare");
            assertTrue(new File(holds, "haBoard").mkdirs());
            assertTrue(bare.mkdirs());
            setRoot(holds);
            // A root that exists is returned unchanged.
            assertEquals(holds.getPath(), StorageConfig.detectStorageRoot());
            setRoot(bare);
            // With an existing root that has no haBoard folder yet, initStorage still adopts it
            // and sets both app paths to root + /haBoard/.
            StorageConfig.initStorage();
            assertEquals(bare.getPath(), StorageConfig.externalStorageDir);
            assertEquals(bare.getPath() + "/haBoard/", StorageConfig.appStorageDir);
            assertEquals(bare.getPath() + "/haBoard/", StorageConfig.default_app_dir);
            // No root at all: null, and initStorage keeps the paths.
            setRoot(new File(dir, "gone"));
            assertNull(StorageConfig.detectStorageRoot());
            StorageConfig.initStorage();
            assertEquals(bare.getPath() + "/haBoard/", StorageConfig.appStorageDir);
        } finally {
            StorageConfig.externalStorageDir = ext;
            StorageConfig.appStorageDir = appDir;
            StorageConfig.default_app_dir = def;
        }
    }
}
