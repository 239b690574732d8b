package app.core.base.common.restore;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import app.log.BackupLog;
import app.log.SdCardFileUtils;

import c.c.c.b.backup.store.StoreHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

/**
 * Brings an app's data back from a backup of the older kind, where each file of the app's data
 * folder is one row of the module's store: its path below /data/data, its octal mode and its bytes.
 * The files are written below a destination folder, from where they go into place. The progress
 * callback of the callers is not used: the files are written in one step.
 */
public class DbRestoreTask {
    /**
     * The table of the app's files in the module's store.
     */
    public static final String TABLE_APP_DATA = "app_data";

    private static final String TAG = "DbRestoreTask";

    private final Context context;

    private final StoreHandler storeHandler;

    private final String pkgName;

    private final String desPath;

    public DbRestoreTask(Context context, StoreHandler storeHandler, Handler.Callback callback, String pkgName,
        Object callbackData, String desPath) {
        this.context = context;
        this.storeHandler = storeHandler;
        this.pkgName = pkgName;
        this.desPath = desPath;
    }

    /**
     * Writes the app's files below desPath. Returns 4 on success and 5 on failure.
     */
    public int execute() {
        if (context == null || storeHandler == null || pkgName == null || desPath == null) {
            return 5;
        }
        ContentValues[] rows = storeHandler.queryAll(TABLE_APP_DATA);
        if (rows == null) {
            BackupLog.logError(TAG, "no app data rows, module = ", pkgName);
            return 5;
        }
        for (int i = 0; i < rows.length; i++) {
            String path = rows[i].getAsString("path");
            byte[] content = rows[i].getAsByteArray("content");
            if (path == null || !path.startsWith(pkgName + File.separator) || path.contains("..")) {
                BackupLog.logError(TAG, "skip path ", path);
                continue;
            }
            File target = SdCardFileUtils.getSdCardFile(desPath, path);
            if (!writeFile(target, content == null ? new byte[0] : content, rows[i].getAsString("mode"))) {
                return 5;
            }
        }
        return 4;
    }

    private static boolean writeFile(File target, byte[] content, String mode) {
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            BackupLog.logError(TAG, "mkdirs fail");
            return false;
        }
        try (FileOutputStream out = SdCardFileUtils.getSdCardFileOutputStream(target)) {
            out.write(content);
        } catch (IOException e) {
            BackupLog.logError(TAG, "write fail");
            return false;
        }
        if (mode != null && mode.matches("[0-7]{3}")) {
            try {
                Files.setPosixFilePermissions(target.toPath(), PosixFilePermissions.fromString(toRwx(mode)));
            } catch (IOException | UnsupportedOperationException e) {
                BackupLog.logWarn(TAG, "set mode fail");
            }
        }
        return true;
    }

    private static String toRwx(String mode) {
        StringBuilder rwx = new StringBuilder(9);
        for (int i = 0; i < 3; i++) {
            int digit = mode.charAt(i) - '0';
            rwx.append((digit & 4) != 0 ? 'r' : '-').append((digit & 2) != 0 ? 'w' : '-')
                .append((digit & 1) != 0 ? 'x' : '-');
        }
        return rwx.toString();
    }
}
