/*
 * Deletes a file by path and reports whether it was actually removed.
 */
package com.ha.wb.dialog;

import java.io.File;

public class FileUtil {

    /**
     * Copied once, when this class is loaded, so a later StorageConfig.initStorage call does not
     * change it.
     */
    public static String storageDir = StorageConfig.externalStorageDir;

    /**
     * Returns true only when the file existed and delete() succeeded. A missing file and a failed
     * delete both return false, and each case writes its own debug log.
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            if (file.delete()) {
                Logger.logDebug("FileUtil", "文件删除成功");
                return true;
            } else {
                Logger.logDebug("FileUtil", "文件删除失败");
                return false;
            }
        } else {
            Logger.logDebug("FileUtil", "文件不存在");
            return false;
        }

    }

}
