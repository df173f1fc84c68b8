/*
 * Installs a client update recorded in the database. checkUpgrade loads the diagnosis rows and
 * looks at each entry with id 10001 and the client type, comparing its offered version with the
 * installed versionName. If the offered version is newer and a matching APK has been downloaded
 * and is signed like this app, the system installer is launched and this process ends. An equal or
 * older version is marked upgraded. Two broadcasts follow the loop.
 */
package com.ha.wb.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;

import com.ha.wb.db.DatabaseHelper;
import com.ha.wb.db.bean.DiagnosisBean;
import com.ha.wb.service.UpgradeService;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class UpgradeInstaller {

    private List<DiagnosisBean> diagnoses;
    private Context context;
    private DatabaseHelper dbHelper;

    public UpgradeInstaller(Context context) {
        this.context = context;
        this.dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Returns an empty string when the package can't be found, and that empty string is then used
     * as the local version in the comparison.
     */
    private String getVersionName(Context context) {

        String versionName = "";

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            versionName = pinfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * True only when the archive parses, carries signatures and has this app's package name, and
     * its signature array equals the installed one element by element, in the same order.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void installApk(String version) {
        // appStorageDir is read at call time, so the download folder follows whatever root
        // StorageConfig.initStorage chose.
        File file = new File(StorageConfig.appStorageDir + "//DownLoad/",
                version + "_10001ATS.apk");

        // If the file is missing or fails the check, nothing happens and the entry is not marked
        // upgraded, so it is tried again on the next check.
        if (file.exists() && isSignedLikeThisApp(file)) {

            Intent intent = new Intent(Intent.ACTION_VIEW);

            // Starting an activity from a context that may not be an activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setDataAndType(
                    Uri.parse("file://" + file.toString()),
                    "application/vnd.android.package-archive");

            context.startActivity(intent);

            // Ends this process right after the handoff to the installer, so on this path the
            // broadcasts in processDiagnoses are never sent.
            Process.killProcess(Process.myPid());
        }
    }

    private void processDiagnoses(List<DiagnosisBean> diagnoses) {

        for (DiagnosisBean diagnosis : diagnoses) {
            String diag_id = diagnosis.getId();
            if ("10001".equals(diag_id)
                    && diagnosis.getType() == UpgradeService.CLIENT_TYPE) {
                String version = diagnosis.getNewVerion();
                String local_version = this.getVersionName(this.context);
                // Versions are compared part by part. For example, remote "1.10" against local
                // "1.9" installs, while an equal or lower version marks the entry upgraded.
                if (UpgradeService.compareVersions(version, local_version) > 0) {
                    installApk(version);
                } else {
                    dbHelper.markUpgraded(diag_id, UpgradeService.CLIENT_TYPE);
                }
            }
        }

        // Sent on every run that gets this far: whether an entry was marked upgraded or no entry
        // matched.
        this.context.sendBroadcast(new Intent("com.jpt.oneupgradesuccess"));
        this.context.sendBroadcast(new Intent("com.jpt.oneupgradefinish"));

    }

    public void checkUpgrade() {
        Logger.logDebug("install", "after install");
        // Stored in a field as well as passed on, and replaced on each check.
        this.diagnoses = dbHelper.getDiagnoses();

        processDiagnoses(this.diagnoses);
    }
}
