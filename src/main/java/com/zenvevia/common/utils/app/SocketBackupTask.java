package com.zenvevia.common.utils.app;

import android.content.Context;
import android.os.Handler;

import app.log.BackupLog;
import app.log.SdCardFileUtils;
import app.log.TarUtils;

import java.io.File;
import java.io.IOException;

/**
 * Backs up an app's data folder as "pkg.tar" in the backup folder and brings it back.
 */
public class SocketBackupTask {
    private static final String TAG = "SocketBackupTask";

    private final Context context;

    private final String backupDir;

    private final Handler.Callback callback;

    private final String pkgName;

    private final Object callbackData;

    public SocketBackupTask(Context context, String backupDir, Handler.Callback callback, String pkgName,
        Object callbackData) {
        this.context = context;
        this.backupDir = backupDir;
        this.callback = callback;
        this.pkgName = pkgName;
        this.callbackData = callbackData;
    }

    /**
     * Writes the tar. Returns 1 on success and 2 on failure.
     */
    public int runTask() {
        File dataDir = SdCardFileUtils.getSdCardFile("/data/data", pkgName);
        if (context == null || !dataDir.isDirectory()) {
            BackupLog.logError(TAG, "no data folder, module = ", pkgName);
            return 2;
        }
        try {
            TarUtils.tar(dataDir, SdCardFileUtils.getSdCardFile(backupDir, pkgName + ".tar"), null);
        } catch (IOException e) {
            BackupLog.logError(TAG, "tar fail, module = ", pkgName);
            return 2;
        }
        return 1;
    }

    /**
     * Unpacks the tar into the app's data folder.
     */
    public void runRestore() {
        new AppDataRestoreTask(context, backupDir, callback, pkgName, callbackData).start();
    }
}
