/*
 * Runs the update flow end to end, from Host.startMain through a local stub HTTP server to the
 * ConfirmDialog offer, the download into the DownLoad folder, the MD5 check and UpgradeInstaller.
 * Tests drive it by clicking dialog buttons and wait on the background work by idling the main
 * looper in a loop. They then check the file, broadcasts, toasts and started activities. setUp
 * resets the static storage paths, prefs cache and database singleton so each test starts clean.
 */
package com.ha.wb.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.ha.stub.QrService;
import com.ha.stub.StubServer;
import com.ha.stub.UpdateService;
import com.ha.wb.Host;
import com.ha.wb.R;
import com.ha.wb.db.DatabaseHelper;
import com.ha.wb.db.bean.DiagnosisBean;
import com.ha.wb.db.bean.DownLoadingBean;
import com.ha.wb.dialog.ConfirmDialog;
import com.ha.wb.dialog.HorizontalProgressDialog;
import com.ha.wb.dialog.StorageConfig;
import com.ha.wb.dialog.UpgradeInstaller;
import com.ha.wb.dialog.UserInfoPrefs;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The update check and download, from MainActivity's start, against the stubs/ update server. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 2048 bytes, which the update dialog shows as 2.0KB.
     */
    private final byte[] bytes = new byte[2048];
    private File served;
    private File downloaded;
    private UpdateService update;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // static state outlives a test in this JVM: storage paths, the prefs cache, the DB singleton
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
        StorageConfig.externalStorageDir = ext;
        // appStorageDir and default_app_dir both point at haBoard under the emulated external
        // storage, so the download paths below are fixed.
        StorageConfig.appStorageDir = StorageConfig.default_app_dir = ext + "/haBoard/";
        for (Class<?> c : new Class<?>[] {UserInfoPrefs.class, DatabaseHelper.class}) {
            java.lang.reflect.Field f = c.getDeclaredField(c == UserInfoPrefs.class ? "prefs" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // A fixed seed gives the same APK bytes on every run.
        new Random(5).nextBytes(bytes);
        served = new File(app.getFilesDir(), "served.apk");
        Files.write(served.toPath(), bytes);
        // The finished APK's name is built from version 2.0 and item id 10001; tests compare its
        // contents with bytes.
        downloaded = new File(StorageConfig.appStorageDir + "DownLoad/2.0_10001ATS.apk");
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    private void serve(String version) throws Exception {
        update = new UpdateService(served, version);
        // The stub server listens on fixed port 18765 and serves the file served with the given
        // version, so changing served after the query changes what the download fetches.
        server = StubServer.start(18765, update, new QrService(served.getParentFile()));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits at most 15 seconds, advancing main-looper time by 50 ms per pass so posted and
        // delayed callbacks run, and sleeping 10 ms so background download threads can progress.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.lab_message)).getText().toString();
    }

    /** Waits for a shown ConfirmDialog whose message is the given text, and returns it. */
    private static Dialog dialog(String text) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && ShadowDialog.getLatestDialog().isShowing() && text.equals(message(ShadowDialog.getLatestDialog())));
        return ShadowDialog.getLatestDialog();
    }

    private Dialog updateDialog() throws InterruptedException {
        // The expected message is the must-upgrade text, the file-size label, the 2048-byte size
        // formatted as 2.0KB and the Wi-Fi note, in that order.
        return dialog(app.getString(R.string.must_upgrade) + app.getString(R.string.file_size) + "2.0KB"
                + app.getString(R.string.wifi_download));
    }

    private boolean sent(String action) {
        // Looks through every broadcast the shadowed application has recorded, not only the latest
        // one.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    @Test
    public void updateNowDownloadsTheApkAndRunsTheInstaller() throws Exception {
        serve("2.0");
        Host.startMain();
        // The finish broadcast marks the end of the download, after which the file, the progress
        // dialog and the success broadcast are checked.
        updateDialog().findViewById(R.id.btn_yes).performClick();
        waitFor(() -> sent("com.jpt.oneupgradefinish"));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof HorizontalProgressDialog));
        assertArrayEquals(bytes, Files.readAllBytes(downloaded.toPath()));
        assertTrue(sent("com.jpt.oneupgradesuccess"));
        assertNull(shadowOf(app).getNextStartedActivity()); // not signed like the app: refused
    }

    @Test
    public void anInterruptedDownloadResumesFromItsPointAtTheNextStart() throws Exception {
        // what a run cut off after 1000 bytes leaves: the partial file and its resume point
        File tmp = new File(downloaded.getParentFile(), "2.0_10001ATS.tmp");
        tmp.getParentFile().mkdirs();
        Files.write(tmp.toPath(), Arrays.copyOf(bytes, 1000));
        // The resume point uses the same id and client type the download will look up, with 1000
        // as the size already held.
        DatabaseHelper.getInstance(app).insertDownloading(
                new DownLoadingBean("2.0", UpgradeService.CLIENT_TYPE, "10001", "1000", null, null));
        serve("2.0");
        Host.startMain();
        Dialog ask = updateDialog();
        byte[] head = bytes.clone();
        Arrays.fill(head, 0, 1000, (byte) 0);
        // The served bytes change only after the update dialog has appeared, so the MD5 the query
        // returned still describes the original APK.
        Files.write(served.toPath(), head); // a fetch from 0 would now fail the MD5 check
        ask.findViewById(R.id.btn_yes).performClick();
        waitFor(() -> sent("com.jpt.oneupgradefinish"));
        // A match with the original bytes shows that only bytes from offset 1000 were fetched and
        // joined to the 1000 kept in the .tmp file, which is gone once the APK is complete.
        assertArrayEquals(bytes, Files.readAllBytes(downloaded.toPath()));
        assertFalse(tmp.exists());
    }

    @Test
    public void aChecksumMismatchAsksAndYesDownloadsAgain() throws Exception {
        serve("2.0");
        Host.startMain();
        Dialog ask = updateDialog();
        byte[] other = bytes.clone();
        other[0]++;
        Files.write(served.toPath(), other); // now differs from the MD5 the query gave
        ask.findViewById(R.id.btn_yes).performClick();
        Dialog md5 = dialog(app.getString(R.string.md5_error));
        assertFalse(downloaded.exists());
        // The original bytes are served again before Yes, so the second download matches the MD5
        // and completes.
        Files.write(served.toPath(), bytes);
        md5.findViewById(R.id.btn_yes).performClick();
        waitFor(() -> sent("com.jpt.oneupgradefinish"));
        assertArrayEquals(bytes, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void aVersionNotNewerAsksNothingAndRegistrationIsSentOnce() throws Exception {
        serve("1.0");
        Host.startMain();
        // The stored uploadPadInfoKey flag becomes true once the first start's registration post
        // has been made.
        waitFor(() -> UserInfoPrefs.getUserBoolean(app, UserInfoPrefs.uploadPadInfoKey, false));
        int sent = update.padInfos().size(); // 1, unless another process on this machine also posts here
        Host.startMain();
        long end = System.currentTimeMillis() + 1500; // both version answers arrive meanwhile
        // Waits on the clock rather than on a condition, so the second start has time to post
        // again if it were going to.
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(sent, update.padInfos().size());
        assertTrue(update.padInfos().get(0).contains("ANDROIDVERSION"));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void aVersionNewerByItsNumbersIsOffered() throws Exception {
        installedVersion("1.9");
        // 1.10 counts as newer than 1.9 because the parts are compared as numbers, 10 > 9, whereas
        // a plain string comparison would put 1.10 first.
        serve("1.10");
        Host.startMain();
        updateDialog();
    }

    private void installedVersion(String version) {
        // Sets the versionName the package manager reports for this app, which the served version
        // is measured against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
    }

    @Test
    public void withTheServerDownTheDownloadReportsANetworkFailure() throws Exception {
        serve("2.0");
        Host.startMain();
        Dialog ask = updateDialog();
        // Stopping the server after the dialog has appeared makes the download fail rather than
        // the query; nulling it keeps tearDown from stopping it a second time.
        server.stop(0);
        server = null;
        ask.findViewById(R.id.btn_yes).performClick();
        waitFor(() -> "网络连接失败，请连接网络升级新版本！".equals(ShadowToast.getTextOfLatestToast()));
        // The resume point is still stored, with size "0" since nothing arrived.
        assertEquals("0", DatabaseHelper.getInstance(app).getDownloading("10001", UpgradeService.CLIENT_TYPE).getFileSize());
        assertFalse(downloaded.exists());
    }

    @Test
    public void aStartWithTheApkDownloadedAsksToInstall() throws Exception {
        downloaded.getParentFile().mkdirs();
        Files.write(downloaded.toPath(), bytes);
        serve("2.0");
        Host.startMain();
        dialog(app.getString(R.string.is_setup_newversion));
        // Only the install prompt appears; no update dialog is shown for an APK already on disk.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theInstallerInstallsTheNewVersionSignedLikeTheApp() throws Exception {
        DiagnosisBean bean = new DiagnosisBean();
        bean.setId("10001");
        bean.setType(UpgradeService.CLIENT_TYPE);
        installedVersion("1.9");
        bean.setCurrentVerion("1.9");
        bean.setNewVerion("1.10");
        // The diagnosis row gives 1.10 as the new version, so the APK is placed under the name
        // 1.10_10001ATS.apk.
        DatabaseHelper.getInstance(app).insertDiagnosis(bean, 0);
        downloaded = new File(downloaded.getParentFile(), "1.10_10001ATS.apk");
        downloaded.getParentFile().mkdirs();
        Files.write(downloaded.toPath(), bytes);
        Signature[] sig = {new Signature("0102")};
        // The installed app and the archive get the same signature here; in the other tests they
        // are left unmatched, which is why their install is refused.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = sig;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = sig;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(downloaded.getAbsolutePath(), archive);

        new UpgradeInstaller(app).checkUpgrade();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + downloaded, install.getData().toString());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
