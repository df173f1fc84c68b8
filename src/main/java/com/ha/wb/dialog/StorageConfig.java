/*
 * Holds global settings as mutable static fields, mainly the storage root and the haBoard app
 * folder under it. The path fields start from Environment's external storage directory when the
 * class loads. initStorage then probes a fixed list of mount points and, when one is found,
 * rewrites externalStorageDir, default_app_dir and appStorageDir together. Values that other
 * classes copied before that call keep the old root.
 */
package com.ha.wb.dialog;

import android.os.Environment;

import java.io.File;

public class StorageConfig {
    
    /**
     * Flags read by other classes; logEnabled gates all Logger output.
     */
    public static boolean uploadEnabled = false;
    public static boolean syncEnabled = false;
    public static boolean logEnabled = false;
    
    public static String appDirName = "haBoard";
    
    public static String externalStorageDir = Environment
            .getExternalStorageDirectory().getAbsolutePath();
    public static String appStorageDir = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/" + appDirName + "/";

    private static String sdcard0Dir = "/storage/sdcard0" + "/" + appDirName + "/";
    private static String sdcard1Dir = "/storage/sdcard1" + "/" + appDirName + "/";
    public static String extSdDir = "/mnt/extsd" + "/" + appDirName + "/";
    
    public static String default_app_dir = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/" + appDirName + "/";
    
    public static String clientName;

    public static String serviceUrl;

    /**
     * Makes two passes in the same order: external storage, /storage/sdcard0, /storage/sdcard1,
     * /mnt/extsd. The first pass accepts only a root that already holds the haBoard folder; the
     * second accepts any root that exists. If only /storage/sdcard0/haBoard/ exists, sdcard0 wins
     * even when external storage is mounted. Returns null when no candidate exists.
     */
    public static String detectStorageRoot() {
        File sdcard = new File("/storage/sdcard0");
        File sdcard1 = new File("/storage/sdcard1");
        File external = new File(externalStorageDir);
        File sdcard_0_dir = new File(sdcard0Dir);
        File sdcard_1_dir = new File(sdcard1Dir);
        File external_dir = new File(default_app_dir);

        File extsd = new File("/mnt/extsd");
        File extsd_dir = new File(extSdDir);
        
        String path = null;
        Boolean ext_dir_exist = external_dir.exists();
        Boolean sdcard0_dir_exist = sdcard_0_dir.exists();
        Boolean sdcard1_dir_exist = sdcard_1_dir.exists();
        
        Boolean extsd_dir_exist = extsd_dir.exists();
        
        if (ext_dir_exist) {
            path = externalStorageDir;
        } else if (sdcard0_dir_exist) {
            path = "/storage/sdcard0";
        } else if (sdcard1_dir_exist) {
            path = "/storage/sdcard1";
        } else if (extsd_dir_exist) {
            path = "/mnt/extsd/";
        } else {

            Boolean sdcard0_exist = sdcard.exists();
            Boolean sdcard1_exist = sdcard1.exists();
            Boolean external_exist = external.exists();
            Boolean extsd_exist = extsd.exists();
            
            if (external_exist) {
                path = externalStorageDir;
            } else if (sdcard0_exist) {
                path = "/storage/sdcard0";
            } else if (sdcard1_exist) {
                path = "/storage/sdcard1";
            } else if (extsd_exist) {
                path = "/mnt/extsd/";
            }
        }

        return path;
    }

    /**
     * Keeps the three path fields in step; with root /storage/sdcard0, both app paths become
     * /storage/sdcard0/haBoard/.
     */
    private static void setStorageRoot(String root) {
        externalStorageDir = root;
        default_app_dir = root + "/" + appDirName + "/";
        appStorageDir = root + "/" + appDirName + "/";
    }

    public static void initStorage() {

        String path = detectStorageRoot();
        // When no root is found, the values set at class load are kept.
        if (path == null) {
            Logger.logDebug("storage", "sdcard not ready!!!!");
            return;
        }

        setStorageRoot(path);
    }

}
