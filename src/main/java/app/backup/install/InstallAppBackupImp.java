/*
 * Backs up and restores an installed-app module through a SocketBackupTask, but only when
 * BackupServiceContext reports support. backupData prepares the module directory, runs the task
 * and records a total of 1 when the task returns 2. restoreData needs ready storage and a
 * non-empty "<module>.tar" in the backup directory before it runs the restore task; otherwise it
 * sends message 5 to the callback. getBackupMode picks the forced mode first, then a per-app value
 * from the execute parameters, then the global application mode.
 */
package app.backup.install;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.backup.file2.BackupFileHelper;

import app.log.BackupLog;

import app.log.SdCardFileUtils;

import backup.service.BackupServiceContext;

import com.zenvevia.common.utils.app.SocketBackupTask;

import c.c.c.b.backup.store.StoreHandler;

import com.huawei.android.backup.service.logic.BackupObject;

import java.io.File;

public class InstallAppBackupImp extends BaseBackupInstaller {
    @Override
    public int onBackup(Context context, StoreHandler storeHandler, Handler.Callback callback, Object obj) {
        return super.runDefaultBackup(context, storeHandler, callback, obj);
    }

    @Override
    public void backupData(Context context, StoreHandler storeHandler, Handler.Callback callback, Object obj) {
        if (BackupServiceContext.isSupported()) {
            // The module directory is prepared before the socket task writes into the backup
            // directory.
            prepareModuleDir(context, backupFileModuleInfo.getName());
            // Any return value other than 2 falls to markRecordTotal, which here only logs, so the
            // record total is left as it was.
            if (2 == new SocketBackupTask(context, getBackupDir(storeHandler), callback, backupFileModuleInfo.getName(), obj).runTask()) {
                backupFileModuleInfo.setRecordTotal(1);
            } else {
                markRecordTotal(storeHandler);
            }
            return;
        }
        // Without socket support nothing is backed up and, unlike restoreData, no callback message
        // is sent.
        BackupLog.logInfo("BackupInstallAppCMCCImp", "backupData: not support socket!");
    }

    @Override
    public void markRecordTotal(StoreHandler storeHandler) {
        BackupLog.logInfo("BackupInstallAppCMCCImp", "not need setRecordTotal");
    }

    @Override
    public String getBackupFilePath(StoreHandler storeHandler) {
        // A null handler yields an empty path rather than an exception.
        if (storeHandler == null) {
            return "";
        }
        // For example, a file path "/x" and module name "app" give "/x/app.apk" when the separator
        // is '/'.
        return storeHandler.getFilePath() + File.separator + backupFileModuleInfo.getName() + ".apk";
    }

    @Override
    public void restoreData(Context context, StoreHandler storeHandler, Handler.Callback callback, Object obj) {
        File file = SdCardFileUtils.getSdCardFile(getBackupDir(storeHandler), backupFileModuleInfo.getName() + ".tar");
        // Both checks must pass; a missing or empty archive skips the socket check entirely.
        if (isStorageReady(context) && BackupFileHelper.isValidNonEmptyFile(file)) {
            if (BackupServiceContext.isSupported()) {
                new SocketBackupTask(context, getBackupDir(storeHandler), callback, backupFileModuleInfo.getName(), obj).runRestore();
            } else {
                BackupLog.logError("BackupInstallAppCMCCImp", "restoreData: not support socket!");
                // The unsupported case sends the same message 5 as the missing-archive case below,
                // so the caller sees one outcome for both.
                sendMsg(5, 0, 0, callback, obj);
            }
            return;
        }
        sendMsg(5, 0, 0, callback, obj);
    }

    @Override
    public void decryptDataFile(Context context, StoreHandler storeHandler, Handler.Callback callback) {
        BackupLog.logInfo("BackupInstallAppCMCCImp", "not need decryptDataFile");
    }

    @Override
    public int getBackupMode() {
        // Forced mode overrides every per-app and global setting.
        if (isForcedMode()) {
            return 1;
        }
        // A per-app mode from the "app" bundle wins over the global application mode
        Bundle bundle = null;
        if (BackupObject.EXECUTE_PARAMETER.containsKey("app")) {
            bundle = BackupObject.EXECUTE_PARAMETER.getBundle("app");
        }
        // Because containsKey is checked first, the default 3 is returned only when the mapped
        // value is not an int; a mapping of the module name to 2 returns 2.
        return (bundle == null || !bundle.containsKey(backupFileModuleInfo.getName())) ? BackupObject.getBackupApplicationMode() : bundle.getInt(backupFileModuleInfo.getName(), 3);
    }

    @Override
    public boolean isBackupTaskValid(StoreHandler storeHandler) {
        // Every store handler is accepted, including null.
        return true;
    }

    @Override
    public boolean isModuleSupported() {
        return true;
    }
}
