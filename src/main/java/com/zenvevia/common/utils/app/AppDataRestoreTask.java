package com.zenvevia.common.utils.app;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.log.BackupLog;
import app.log.SdCardFileUtils;
import app.log.TarUtils;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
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
     * Unpacks the tar into the package's data folder; a tar with an entry outside that folder is
     * refused. A failure is reported with message 5.
     */
    public void start() {
        File tar = SdCardFileUtils.getSdCardFile(backupDir, pkgName + ".tar");
        if (context == null || !tar.isFile() || !staysInPackage(tar)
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

    /**
     * Whether every entry of the tar lies in the package's own data folder, so that no entry
     * writes into another app's folder or out of the data root.
     */
    private boolean staysInPackage(File tar) {
        try (TarArchiveInputStream in = new TarArchiveInputStream(new FileInputStream(tar))) {
            File dataRoot = SdCardFileUtils.getSdCardFile(DATA_ROOT);
            String pkgDir = new File(dataRoot, pkgName).getCanonicalPath();
            for (TarArchiveEntry entry = in.getNextTarEntry(); entry != null; entry = in.getNextTarEntry()) {
                String dest = new File(dataRoot, entry.getName()).getCanonicalPath();
                if (!dest.equals(pkgDir) && !dest.startsWith(pkgDir + File.separator)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
