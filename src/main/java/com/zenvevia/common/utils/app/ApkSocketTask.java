/*
 * Copies an app's data folder into a store table, one row per file with its path starting at the
 * package name, its permission bits as three octal digits, and its bytes. execute walks the folder
 * depth-first through addFiles and stops at the first file that cannot be read or inserted, so
 * rows written before that stay in the store. start hands the restore to DbRestoreTask and, when
 * that returns 5, sends message 5 with callbackData to the callback.
 */
package com.zenvevia.common.utils.app;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.core.base.common.restore.DbRestoreTask;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import c.c.c.b.backup.store.StoreHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

/**
 * Backs up an app's data folder into the module's store, one row per file (see DbRestoreTask),
 * and brings it back from there.
 */
public class ApkSocketTask {
    private static final String TAG = "ApkSocketTask";

    private static final String DATA_ROOT = "/data/data";

    private final Context context;

    private final StoreHandler storeHandler;

    private final Handler.Callback callback;

    private final String pkgName;

    private final Object callbackData;

    /**
     * Only read by start's log line.
     */
    private boolean isEncrypt;

    public ApkSocketTask(Context context, StoreHandler storeHandler, Handler.Callback callback, String pkgName,
        Object callbackData) {
        this.context = context;
        this.storeHandler = storeHandler;
        this.callback = callback;
        this.pkgName = pkgName;
        this.callbackData = callbackData;
    }

    /**
     * Whether the store being read is encrypted; its handler decrypts it.
     */
    public void setEncrypt(boolean isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    /**
     * Writes the app's files into the store. Returns 1 on success and 2 on failure.
     */
    public int execute() {
        File dataDir = SdCardFileUtils.getSdCardFile(DATA_ROOT, pkgName);
        // A missing context or store handler, or a package without a folder, fails before any row
        // is written.
        if (context == null || storeHandler == null || !dataDir.isDirectory()) {
            BackupLog.logError(TAG, "no data folder, module = ", pkgName);
            return 2;
        }
        return addFiles(dataDir, pkgName) ? 1 : 2;
    }

    /**
     * Returns false at the first file whose read or insert fails, so later siblings and folders
     * are skipped.
     */
    private boolean addFiles(File dir, String path) {
        File[] children = dir.listFiles();
        // listFiles gives null for a folder that cannot be listed; the loop then adds nothing and
        // that folder counts as success.
        for (int i = 0; children != null && i < children.length; i++) {
            String childPath = path + File.separator + children[i].getName();
            if (children[i].isDirectory()) {
                if (!addFiles(children[i], childPath)) {
                    return false;
                }
                continue;
            }
            ContentValues row = new ContentValues();
            try {
                row.put("path", childPath);
                // getPosixFilePermissions throws UnsupportedOperationException on a file system
                // without POSIX attributes, which is why the catch also takes that type.
                row.put("mode", modeOf(Files.getPosixFilePermissions(children[i].toPath())));
                row.put("content", Files.readAllBytes(children[i].toPath()));
            } catch (IOException | UnsupportedOperationException e) {
                BackupLog.logError(TAG, "read fail ", childPath);
                return false;
            }
            // Any insert result other than 1 fails the whole backup.
            if (storeHandler.insertRecord(DbRestoreTask.TABLE_APP_DATA, row) != 1) {
                return false;
            }
        }
        return true;
    }

    private static String modeOf(Set<PosixFilePermission> permissions) {
        PosixFilePermission[] bits = PosixFilePermission.values();
        int mode = 0;
        for (int i = 0; i < bits.length; i++) {
            // The values run from OWNER_READ (0400) down to OTHERS_EXECUTE (0001).
            mode |= permissions.contains(bits[i]) ? 0400 >> i : 0;
        }
        // For example, OWNER_READ, OWNER_WRITE and GROUP_READ give 0400, 0200 and 0040, so the
        // mode is 0640 and is written as "640".
        return String.format("%03o", mode);
    }

    /**
     * Puts the app's files from the store back into its data folder; a failure is reported with
     * message 5.
     */
    public void start() {
        BackupLog.logInfo(TAG, "restore app data, encrypted store: ", isEncrypt);
        int result =
            new DbRestoreTask(context, storeHandler, callback, pkgName, callbackData, DATA_ROOT).execute();
        // Only result 5 is forwarded here; this method reports no other result.
        if (result == 5 && callback != null) {
            Message msg = Message.obtain();
            msg.what = 5;
            msg.obj = callbackData;
            callback.handleMessage(msg);
        }
    }
}
