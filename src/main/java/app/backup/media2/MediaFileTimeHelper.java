/*
 * Sets a file's last-modified time through the SD card file lookup, skipping empty paths and
 * devices below API level 28.
 */
package app.backup.media2;

import android.os.Build;
import android.text.TextUtils;

import app.log.BackupLog;
import app.log.SdCardFileUtils;

import java.io.File;

/**
 * 媒体文件时间辅助类
 */
public class MediaFileTimeHelper {
    /**
     * 设置文件最后一次修改的时间
     */
    public static void setLastModified(String filePath, long lastModifiedTime) {
        if (TextUtils.isEmpty(filePath) || Build.VERSION.SDK_INT < 28) {
            BackupLog.logError("MediaBackupRestoreHelper", "filePath is empty or sdk level too low, Build.VERSION.SDK_INT = ", Integer.valueOf(Build.VERSION.SDK_INT));
            return;
        }

        long modifiedTime = lastModifiedTime;
        // Times under 1000 ms are raised to 1000, so 0 or -5 becomes 1000; the failure log still
        // prints the value passed in.
        if (lastModifiedTime < 1000L) {
            BackupLog.logWarn("MediaBackupRestoreHelper", "lastModified < 1000");
            modifiedTime = 1000L;
        }

        File file = SdCardFileUtils.getSdCardFile(filePath);
        // A missing file is logged and left alone.
        if (!file.exists()) {
            BackupLog.logError("MediaBackupRestoreHelper", "file is not exists.");
            return;
        }

        // A refused update is only logged; callers get no result to check.
        if (!file.setLastModified(modifiedTime)) {
            BackupLog.logError("MediaBackupRestoreHelper", "setFileLastModified fail, file.lastModified() = ",
                    Long.valueOf(file.lastModified()), ", lastModifiedTime = ", Long.valueOf(lastModifiedTime), ", filePath = ", filePath);
        }
    }
}
