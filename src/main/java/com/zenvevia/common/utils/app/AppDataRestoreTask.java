package com.zenvevia.common.utils.app;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.log.BackupLog;
import app.log.SdCardFileUtils;
import app.log.TarUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Puts an app's data back from the tar of its data folder, "pkg.tar" in the backup folder, whose
 * entries start with the package's folder name.
 */
public class AppDataRestoreTask {
    private static final String TAG = "AppDataRestoreTask";

    private static final String DATA_ROOT = "/data/data";

    private final Context context;

    private final String backupDir;

    private final Handler.Callback callback;

    private final String pkgName;

    private final Object callbackData;

    public AppDataRestoreTask(Context context, String backupDir, Handler.Callback callback, String pkgName,
        Object callbackData) {
        this.context = context;
        this.backupDir = backupDir;
        this.callback = callback;
        this.pkgName = pkgName;
        this.callbackData = callbackData;
    }

    /**
     * Unpacks the tar into the data folders; a failure is reported with message 5.
     */
    public void start() {
        File tar = SdCardFileUtils.getSdCardFile(backupDir, pkgName + ".tar");
        if (context == null || !tar.isFile()
            || !TarUtils.untar(tar, SdCardFileUtils.getSdCardFile(DATA_ROOT), new HashMap<String, Integer>())) {
            BackupLog.logError(TAG, "restore app data fail, module = ", pkgName);
            if (callback != null) {
                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = callbackData;
                callback.handleMessage(msg);
            }
        }
    }
}
