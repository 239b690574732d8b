/*
 * Backs up and restores one app's data through a package-manager backup session, using a staging
 * directory that is recreated before each run and deleted afterwards. On backup, backupData checks
 * that sessions are supported, runBackupSession has PmsUtil copy the app directory into staging
 * and polls the callback until it finishes, and only if the isBackupSessionFailed flag comes back
 * false does AppDataBackupTask pack the staged files into the backup directory. Restore runs the
 * other way: the module's .tar is unpacked into staging, the app's current data is cleared, then
 * runRestoreSession has the package manager restore from staging. Results reach the caller as
 * handler messages, 5 for unsupported or missing input and 2 for failure.
 */
package app.backup.install;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;

import app.archive.tar.AppDataBackupTask;
import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupFileHelper;
import c.c.c.b.backup.store.StoreHandler;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import com.huawei.android.app.PackageManagerEx;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.logic.installedapps.pms.PMSBackupSessionCallback;

import java.io.File;
import java.security.InvalidParameterException;

public class BackupInstallAppCarrierPms extends BaseBackupInstaller {
    private static final String TAG = "BackupInstallAppCMCCPms";

    /**
     * Set to true when runBackupSession starts and back to false only when the session completes,
     * so backupData can tell after the call whether the session failed.
     */
    private boolean isBackupSessionFailed;

    @Override
    public int onBackup(Context context, StoreHandler storeHandler, Handler.Callback callback,
        Object obj) {
        return super.runDefaultBackup(context, storeHandler, callback, obj);
    }

    @Override
    public void backupData(Context context, StoreHandler storeHandler, Handler.Callback callback,
        Object exObject) {
        prepareModuleDir(context, backupFileModuleInfo.getName());
        // Without backup-session support nothing is staged or written, and the caller gets message
        // 5 rather than the failure code 2.
        if (!PmsUtil.isFinishBackupSessionAvailable()) {
            BackupLog.logError(TAG, "backupData: not support pms!");
            sendMsg(5, 0, 0, callback, exObject);
            return;
        }
        prepareModuleDir(context, backupFileModuleInfo.getName());
        // A failed recreate is only logged; the session still runs against whatever directory
        // state remains.
        if (!recreateDir("/data/data/com.huawei.KoBackup/files/backup")) {
            BackupLog.logError(TAG, "FileHelper deleteAndCreateNewDir fail");
        }
        // Created here rather than inside runBackupSession so the catch blocks can still read its
        // session id and close the session.
        PMSBackupSessionCallback pmsCallback = new PMSBackupSessionCallback();
        try {
            runBackupSession(context, storeHandler, callback, exObject, pmsCallback);
        } catch (InvalidParameterException e) {
            sendMsg(2, 0, 0, callback, exObject);
            BackupLog.logError(TAG, "InvalidParameterException: ", e.getMessage());
            PackageManagerEx.finishBackupSession(pmsCallback.getSessionId());
            deleteDir("/data/data/com.huawei.KoBackup/files/backup");
            if (storeHandler != null) {
                storeHandler.release();
            }
            return;
        } catch (Exception e) {
            sendMsg(2, 0, 0, callback, exObject);
            BackupLog.logError(TAG, "PMS Exception");
            PackageManagerEx.finishBackupSession(pmsCallback.getSessionId());
            deleteDir("/data/data/com.huawei.KoBackup/files/backup");
            if (storeHandler != null) {
                storeHandler.release();
            }
            return;
        }

        // runBackupSession has already sent the failure message and cleaned up, so returning here
        // keeps a partial staging directory from being packed.
        if (isBackupSessionFailed) {
            return;
        }

        AppDataBackupTask appDataBackupTask = new AppDataBackupTask(context,
            "/data/data/com.huawei.KoBackup/files/backup",
            getBackupDir(storeHandler), callback, backupFileModuleInfo.getName(), exObject);
        // Packs the staging directory into the store's backup directory under the module name; a
        // result of 2 means the pack failed.
        int result = appDataBackupTask.backupApkData(false);
        if (result == 2) {
            BackupLog.logInfo(TAG, "backup fail");
            sendMsg(2, 0, 0, callback, exObject);
            if (storeHandler != null) {
                storeHandler.release();
            }
            // Record total 1 is the value set on failure; on success markRecordTotal leaves it
            // unchanged because this class only logs there.
            backupFileModuleInfo.setRecordTotal(1);
        } else {
            markRecordTotal(storeHandler);
        }
        // Staging is removed after both outcomes; the archive in the backup directory is what
        // remains.
        deleteDir("/data/data/com.huawei.KoBackup/files/backup");
    }

    public final boolean recreateDir(String appPath) {
        return BackupFileHelper.recreateDir(SdCardFileUtils.getSdCardFile(appPath));
    }

    @Override
    public void restoreData(Context context, StoreHandler storageHandler, Handler.Callback callback,
        Object exObject) {
        // Same support check as backup; restore cannot proceed without a package-manager session.
        if (!PmsUtil.isFinishBackupSessionAvailable()) {
            BackupLog.logError(TAG, "restoreData: not support pms!");
            sendMsg(5, 0, 0, callback, exObject);
            return;
        }
        if (!recreateDir("/data/data/com.huawei.KoBackup/files/backup")) {
            BackupLog.logError(TAG, "FileHelper deleteAndCreateNewDir fail");
        }
        // The archive is expected at <backupDir>/<module name>.tar, and an empty or absent file,
        // or storage that is not ready, ends the restore with message 5.
        File file = SdCardFileUtils.getSdCardChildFile(getBackupDir(storageHandler),
            backupFileModuleInfo.getName() + ".tar");
        if (!isStorageReady(context) || !BackupFileHelper.isValidNonEmptyFile(file)) {
            sendMsg(5, 0, 0, callback, exObject);
            return;
        }

        AppDataBackupTask appDataBackupTask = new AppDataBackupTask(context,
            "/data/data/com.huawei.KoBackup/files/backup",
            getBackupDir(storageHandler), callback, backupFileModuleInfo.getName(), exObject);
        // Unpacks the archive into the staging directory; 5 here means the unpack failed, and it
        // is reported upward as 2.
        int result = appDataBackupTask.restoreApkDataFromTar();
        if (result == 5) {
            BackupLog.logInfo(TAG, "restoreData fail");
            deleteDir("/data/data/com.huawei.KoBackup/files/backup");
            sendMsg(2, 0, 0, callback, exObject);
            return;
        }

        // before restore data, clean previous data.
        boolean bCleanRet = cleanAppData(context, backupFileModuleInfo.getName());
        // Clearing happens only after the archive unpacked successfully, so a bad archive leaves
        // the app's existing data untouched; if clearing fails, no restore session is started.
        if (!bCleanRet) {
            BackupLog.logInfo(TAG, "cleanAppData fail.");
            deleteDir("/data/data/com.huawei.KoBackup/files/backup");
            sendMsg(2, 0, 0, callback, exObject);
            return;
        }

        PMSBackupSessionCallback pmsCallback = new PMSBackupSessionCallback();
        try {
            // Exceptions get the same handling as backup apart from releasing the store, which
            // this path does not hold.
            runRestoreSession(context, callback, exObject, pmsCallback);
        } catch (InvalidParameterException e) {
            sendMsg(2, 0, 0, callback, exObject);
            BackupLog.logError(TAG, "InvalidParameterException: ", e.getMessage());
            PackageManagerEx.finishBackupSession(pmsCallback.getSessionId());
            deleteDir("/data/data/com.huawei.KoBackup/files/backup");
            return;
        } catch (Exception e) {
            sendMsg(2, 0, 0, callback, exObject);
            BackupLog.logError(TAG, "PMS Exception");
            PackageManagerEx.finishBackupSession(pmsCallback.getSessionId());
            deleteDir("/data/data/com.huawei.KoBackup/files/backup");
            return;
        }

        deleteDir("/data/data/com.huawei.KoBackup/files/backup");
    }

    /**
     * The flag is raised first so every early return below leaves the session marked as failed.
     */
    public final void runBackupSession(Context context, StoreHandler storeHandler,
        Handler.Callback callback, Object exObject, PMSBackupSessionCallback pmsCallback) {
        isBackupSessionFailed = true;
        // Starts an asynchronous copy of the app directory into staging; progress and the session
        // id arrive through pmsCallback.
        boolean ret = PmsUtil.backupAppDir(context, backupFileModuleInfo.getName(),
            "/data/data/com.huawei.KoBackup/files/backup", pmsCallback);

        if (!ret) {
            BackupLog.logInfo(TAG, "PackageManagerEx start task fail.");
            sendMsg(2, 0, 0, callback, exObject);
            deleteDir("/data/data/com.huawei.KoBackup/files/backup");
            // The session is closed only if an id was assigned, meaning a negative id marks that
            // no session was opened.
            if (pmsCallback.getSessionId() >= 0) {
                PackageManagerEx.finishBackupSession(pmsCallback.getSessionId());
            }
            if (storeHandler != null) {
                storeHandler.release();
            }
            return;
        }

        // Polls every 100 ms until the callback reports completion, checking for an exception and
        // then for a global abort after each sleep; a copy taking about 2 s loops about 20 times.
        // Every exit closes the session.
        while (!pmsCallback.isTaskIdFinish()) {
            ArrayUtils.sleep(100);
            if (pmsCallback.isTaskIdException()) {
                BackupLog.logInfo(TAG, "PMS Exception, mTaskIdException: ", pmsCallback.isTaskIdException());
                PackageManagerEx.finishBackupSession(pmsCallback.getSessionId());
                sendMsg(2, 0, 0, callback, exObject);
                if (storeHandler != null) {
                    storeHandler.release();
                }
                deleteDir("/data/data/com.huawei.KoBackup/files/backup");
                return;
            }

            if (BackupObject.isAbort()) {
                sendMsg(2, 0, 0, callback, exObject);
                PackageManagerEx.finishBackupSession(pmsCallback.getSessionId());
                if (storeHandler != null) {
                    storeHandler.release();
                }
                deleteDir("/data/data/com.huawei.KoBackup/files/backup");
                return;
            }
        }
        PackageManagerEx.finishBackupSession(pmsCallback.getSessionId());
        // Reached only after the loop ends normally and the session is closed, which lets
        // backupData go on to packing.
        isBackupSessionFailed = false;
    }

    /**
     * Restores into the calling process's user id; failures are reported only through messages and
     * staging cleanup, since there is no store handler here and no flag to set.
     */
    public final void runRestoreSession(Context context, Handler.Callback callback, Object exObject,
        PMSBackupSessionCallback pmsCallback) {
        boolean ret = PmsUtil.restoreAppData(context, backupFileModuleInfo.getName(),
            "/data/data/com.huawei.KoBackup/files/backup", pmsCallback, UserHandle.myUserId());
        if (!ret) {
            BackupLog.logInfo(TAG, "PackageManagerEx restoreData fail.");
            deleteDir("/data/data/com.huawei.KoBackup/files/backup");
            sendMsg(2, 0, 0, callback, exObject);
            return;
        }

        // Same 100 ms polling as runBackupSession, with the exception check before the abort check
        // and the session closed on each exit.
        while (!pmsCallback.isTaskIdFinish()) {
            ArrayUtils.sleep(100);
            if (pmsCallback.isTaskIdException()) {
                BackupLog.logInfo(TAG, "PMS Exception, mTaskIdException: ", pmsCallback.isTaskIdException());
                PackageManagerEx.finishBackupSession(pmsCallback.getSessionId());
                sendMsg(2, 0, 0, callback, exObject);
                deleteDir("/data/data/com.huawei.KoBackup/files/backup");
                return;
            }

            if (BackupObject.isAbort()) {
                sendMsg(2, 0, 0, callback, exObject);
                PackageManagerEx.finishBackupSession(pmsCallback.getSessionId());
                deleteDir("/data/data/com.huawei.KoBackup/files/backup");
                return;
            }
        }
        PackageManagerEx.finishBackupSession(pmsCallback.getSessionId());
    }

    @Override
    public int getBackupMode() {
        // Forced mode wins with 1; otherwise the per-module value from the "app" bundle is used,
        // defaulting to 3, and with no bundle the global application mode applies.
        if (isForcedMode()) {
            return 1;
        }
        Bundle bundle = null;
        if (BackupObject.EXECUTE_PARAMETER.containsKey("app")) {
            bundle = BackupObject.EXECUTE_PARAMETER.getBundle("app");
        }
        return bundle != null ? bundle.getInt(backupFileModuleInfo.getName(), 3)
            : BackupObject.getBackupApplicationMode();
    }

    @Override
    public boolean isModuleSupported() {
        return true;
    }

    @Override
    public boolean isBackupTaskValid(StoreHandler storeHandler) {
        return true;
    }

    public final void deleteDir(String appPath) {
        File file = SdCardFileUtils.getSdCardFile(appPath);
        BackupFileHelper.deleteRecursive(file);
    }

    @Override
    public void markRecordTotal(StoreHandler storeHandler) {
        BackupLog.logInfo(TAG, "not need setRecordTotal");
    }

    @Override
    public String getBackupFilePath(StoreHandler storeHandler) {
        // For file path "/s/b" and module "com.x" the result is "/s/b/com.x.apk"; a null handler
        // yields an empty string.
        if (storeHandler == null) {
            return "";
        }
        return storeHandler.getFilePath() + File.separator + backupFileModuleInfo.getName()
            + ".apk";
    }

    @Override
    public void decryptDataFile(Context context, StoreHandler storeHandler,
        Handler.Callback callback) {
        BackupLog.logInfo(TAG, "not need decryptDataFile");
    }
}
