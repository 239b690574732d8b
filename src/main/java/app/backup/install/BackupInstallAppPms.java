/*
 * Backs up and restores one installed app's data through a PMS backup session, with tar packing,
 * optional encryption and check-value handling around it. On backup, backupData has startPmsTask
 * copy the app's data into the tempApp working directory, packs that into a tar with
 * AppDataBackupTask, encrypts the tar when the store handler is an encrypting one, and records the
 * result count. On restore, restoreData chooses a per-package multi-tar directory, a single tar or
 * the older db file, then decrypts, untars, clears the app's data and hands tempApp to PMS. The
 * fixed tempApp directory is shared by all these flows; each recreates it before use and most
 * failure exits delete it. Many helpers return true to mean failure, while unTarFiles,
 * checkIsDirectory and the restore*ByPms methods return true on success.
 */
package app.backup.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler.Callback;
import android.os.Message;
import android.os.UserHandle;

import app.core.backup.service.common.twin.TwinAppUtils;
import app.backup.crypto.CryptoEngine;
import app.backup.crypto.EncryptManager;
import app.backup.crypto.StoreHandlerDecrypt;
import app.backup.crypto.StoreHandlerEncrypt;
import backup.crypto.BackupSecurityV3;
import backup.info.ModuleInfoHelper;
import app.archive.tar.AppDataBackupTask;
import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupFileHelper;
import app.backup.file2.Md5Utils;
import app.core.base.common.restore.DbRestoreTask;
import c.c.c.b.backup.model.BackupRecord;
import c.c.c.b.backup.store.StoreHandler;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.app.PackageManagerEx;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.logic.installedapps.pms.PMSBackupSessionCallback;
import com.huawei.android.backup.service.model.BackupFileModuleInfo;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * 通过PMS备份和恢复应用数据
 */
public class BackupInstallAppPms extends BaseBackupInstaller {
    /**
     * Matches only the DecryptProgressBroadcast action, which the static block adds;
     * decryptDataFile registers ProgressReceiver with this filter on the local broadcast manager
     * while the store handler opens the data file.
     */
    public static final IntentFilter PROGRESS_FILTER = new IntentFilter();
    /**
     * Set by startPmsTask to the tempApp directory with a trailing separator; the tar-form PMS
     * backup for a positive user id receives this form of the path.
     */
    public String tempPath;

    static {
        PROGRESS_FILTER.addAction("DecryptProgressBroadcast");
    }

    /**
     * The order of steps matters: the PMS copy must fill tempApp before AppDataBackupTask can pack
     * it, and the tar must exist in tempTar before encryptTarFile can read it. Failures report
     * message 2. A failed tar step sets the record total to 1, and on success markRecordTotal may
     * raise it to 2 from the data file size.
     */
    @Override
    public void backupData(Context context, StoreHandler storeHandler, Callback msgCallback, Object progressCallBackData) {
        // A null store handler is handled like a device without the PMS finish-session call:
        // nothing is created and message 2 is sent.
        if (!PmsUtil.isFinishBackupSessionAvailable() || storeHandler == null) {
            BackupLog.logError("BackupInstallAppPms", "backupData: not support pms!");
            sendMsg(2, 0, 0, msgCallback, progressCallBackData);
            return;
        }
        prepareModuleDir(context, backupFileModuleInfo.getName());

        // 目标临时文件夹路径
        String desPath = "/data/data/com.example.appvault/files/backup/tempApp";
        // tempApp is deleted and created again so that files left from an earlier run cannot end
        // up in this package's tar.
        if (!recreateTempDir(desPath)) {
            BackupLog.logError("BackupInstallAppPms", "FileHelper deleteAndCreateNewDir fail");
            sendMsg(2, 0, 0, msgCallback, progressCallBackData);
            return;
        }
        // Runs before the PMS session starts, so a failure here has no session to finish, only the
        // handler release and the tempApp removal.
        if (!backupWechatMediaFiles(context, storeHandler)) {
            BackupLog.logError("BackupInstallAppPms", "backupWechatMediaFiles fail");
            sendMsg(2, 0, 0, msgCallback, progressCallBackData);
            storeHandler.release();
            deleteTempDir(desPath);
            return;
        }

        // prepareBackupData runs startPmsTask for user 0, which blocks, polling every 100 ms,
        // until PMS reports the copy into tempApp finished; on failure startPmsTask has already
        // sent its message, so only a log line follows here.
        boolean isPrepareBackupDataResult = prepareBackupData(context, storeHandler, msgCallback, progressCallBackData);

        if (isPrepareBackupDataResult) {// 将应用数据打包为tar
            // For an encrypting store the tar goes to the temporary folder that encryptTarFile reads.
            String tarDir = storeHandler instanceof StoreHandlerEncrypt
                    ? "/data/data/com.example.appvault/files/backup/tempTar"
                    : storeHandler.getParentDirectory();
            // The task reads tempApp and writes <name>.tar into tarDir; for an encrypting handler
            // that is the tempTar folder, which is the same source path encryptTarFile(filePath,
            // handler) builds for user 0.
            AppDataBackupTask appDataBackupTask = new AppDataBackupTask(
                    context, desPath, tarDir, msgCallback, backupFileModuleInfo.getName(), progressCallBackData);
            int modStat = appDataBackupTask.backupApkData(false);
            // A status of 2 from backupApkData is the failure case; every other status takes the
            // success branch.
            if (modStat == 2) {
                BackupLog.logError("BackupInstallAppPms", "restorePmsAppData.backupApkData to tar fail");
                sendMsg(2, 0, 0, msgCallback, progressCallBackData);
                storeHandler.release();
                backupFileModuleInfo.setRecordTotal(1);
            } else {
                BackupLog.logInfo("BackupInstallAppPms", "Backup tar data success.");
                // 加密对tar包进行加密
                if (storeHandler instanceof StoreHandlerEncrypt) {
                    // The encrypted copy is written to the store's parent directory as <name>.tar,
                    // and the plain tar in tempTar is deleted once encryption succeeds.
                    boolean isEncryptDataResult = encryptTarFile(storeHandler.getParentDirectory(), (StoreHandlerEncrypt) storeHandler);
                    if (!isEncryptDataResult) {
                        BackupLog.logError("BackupInstallAppPms", "[careful]encryptTarFile failed!");
                        sendMsg(2, 0, 0, msgCallback, progressCallBackData);
                        deleteTempDir(desPath);
                        storeHandler.release();
                        return;
                    }
                }
                // 更新备份文件记录条数
                markRecordTotal(storeHandler);
            }
            // Both clean-up calls run after success and after a failed tar step; deleteTempDir
            // removes recursively, so the second call removes <name>.db in the store directory
            // whether it is a file or a folder.
            deleteTempDir(desPath);
            deleteTempDir(storeHandler.getParentDirectory() + File.separator + backupFileModuleInfo.getName() + ".db");
        } else {
            BackupLog.logError("BackupInstallAppPms", "backupData: prepareBackupData fail.");
        }
    }

    /**
     * Replaces the last three characters of the database path, or of the file path when that is
     * null, with the APK suffix: "/sd/bk/com.demo.db" becomes "/sd/bk/com.demo" plus the suffix.
     * The path must end in a three-character extension such as ".db" for the result to be right.
     */
    @Override
    public String getBackupFilePath(StoreHandler storeHandler) {
        if (storeHandler == null) {
            return "";
        }
        String sourceFileName = storeHandler.getDatabasePath();
        if (sourceFileName == null) {
            sourceFileName = storeHandler.getFilePath();
        }
        return sourceFileName.substring(0, sourceFileName.length() - 3) + BackupFileHelper.getApkSuffix();
    }

    /**
     * Computes the check string with the default calculation type and stores it together with that
     * type and whether encryption is on, so isCheckInfoLegal can later recompute it with the same
     * type.
     */
    @Override
    public final void addCheckInfo(String datafilePath, String key) {
        if (backupFileModuleInfo == null) {
            return;
        }
        String defaultCalcType = BackupObject.CheckInfoCalculator.getDefaultCalcType();
        String checkInfo = buildCheckInfo(datafilePath, key, defaultCalcType);
        boolean isEncrypted = EncryptManager.isEncryptEnabled(EncryptManager.getEncryptMode());
        backupFileModuleInfo.setBackupModuleCheckInfo(isEncrypted, defaultCalcType, checkInfo);
    }

    /**
     * Produces checkMsgV3 as "<apkHash>_<dataHash>". If the parent call fails while the data file
     * exists, false is returned; if it fails and the file is absent, the data part stays "" and
     * the result becomes "<apkHash>_". The APK hash uses the derived key with flag false when
     * encrypt mode is 0, otherwise the user password with flag true.
     */
    @Override
    public boolean createSecurityV3Info(String datafilePath) {
        if (backupFileModuleInfo == null) {
            return false;
        }
        boolean ret = super.createSecurityV3Info(datafilePath);
        String databaseMD5 = "";
        if (!ret) {// 数据校验文件生成失败方式
            File datafileTar = SdCardFileUtils.getSdCardFile(datafilePath);
            if (datafileTar.exists()) {
                return false;
            }
        } else {
            // On success checkMsgV3 already holds the data hash, which is read here before it is
            // overwritten below.
            databaseMD5 = backupFileModuleInfo.checkMsgV3;
        }
        BackupSecurityV3 security = new BackupSecurityV3();
        String fileMD5 = null;
        if (EncryptManager.getEncryptMode() == 0) {
            String key = security.deriveKey();
            fileMD5 = security.hashFile(key, getApkPath(), false);
        } else {
            String pwd = EncryptManager.getPassword();
            fileMD5 = security.hashFile(pwd, getApkPath(), true);
        }

        // databaseMD5 is "" rather than null when the data file is missing, so this check fails
        // only on a failed APK hash or a null read back from checkMsgV3.
        if (fileMD5 == null || databaseMD5 == null) {
            return false;
        }
        backupFileModuleInfo.checkMsgV3 = new StringBuffer(3).append(
                fileMD5).append("_").append(databaseMD5).toString();
        return true;
    }

    /**
     * When a check message was stored for the module, recomputes it with the stored calculation
     * type, or with the type picked from the backup's software version when none was stored, and
     * requires an exact string match; a null recomputed value never matches. With no stored
     * message the parent class decides.
     */
    @Override
    public final boolean isCheckInfoLegal(StoreHandler storeHandler, String datafilePath, String key) {
        BackupFileModuleInfo backupFileModuleInfo = this.backupFileModuleInfo;
        if (backupFileModuleInfo == null) {
            return false;
        }
        String backupFileModuleInfoMsg = backupFileModuleInfo.getBackupFileModuleInfoMsg();
        if (backupFileModuleInfoMsg != null) {
            String checkInfoType = this.backupFileModuleInfo.getCheckInfoType();
            String checkInfo = buildCheckInfo(datafilePath, key,
                    checkInfoType == null
                            ? BackupObject.CheckInfoCalculator.getCalcType(BackupObject.readSoftVersion(storeHandler), null)
                            : checkInfoType);
            return checkInfo != null && backupFileModuleInfoMsg.equals(checkInfo);
        }
        return super.isCheckInfoLegal(storeHandler, datafilePath, key);
    }

    /**
     * The store handler's openPath call is the only work done on the data file here. When
     * encryption is on, a ProgressReceiver is registered around that call, so
     * DecryptProgressBroadcast intents sent meanwhile reach the callback as progress against the
     * file size.
     */
    @Override
    public void decryptDataFile(Context context, StoreHandler storeHandler, Callback callback) {
        BackupLog.logInfo("BackupInstallAppPms", "decryptDataFile start");
        if (storeHandler == null) {
            BackupLog.logInfo("BackupInstallAppPms", "storeHandler is null");
            return;
        }
        String originPath = storeHandler.getDataFilePath();
        // Progress is reported only when encryption is on; the plain branch opens the path with no
        // receiver.
        if (EncryptManager.isEncryptEnabled(EncryptManager.getEncryptMode())) {
            // The file length is cast to int and becomes arg2 of every progress message the
            // receiver sends.
            int fileSize = (int) SdCardFileUtils.getSdCardFile(storeHandler.getDataFilePath()).length();
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            if (manager != null) {
                ProgressReceiver progressReceiver = new ProgressReceiver(callback, fileSize);
                // A failed registration is only logged: openPath still runs, and the unregister
                // call follows either way.
                try {
                    manager.registerReceiver(progressReceiver, PROGRESS_FILTER);
                } catch (IllegalStateException e) {
                    BackupLog.logError("BackupInstallAppPms", "decryptDataFile: registerReceiver FAIL.");
                }
                storeHandler.openPath(originPath);
                manager.unregisterReceiver(progressReceiver);
            }
        } else {
            storeHandler.openPath(originPath);
        }
        BackupLog.logInfo("BackupInstallAppPms", "decryptDataFile end");
    }

    /**
     * Picks the restore path from what exists in the store's parent directory: with multi-tar
     * enabled and a <name>_appDataTar entry present, restoreAppDataTar runs; otherwise an existing
     * <name>.tar goes to restoreTarData; with neither, the older db-based restoreDataDb runs.
     */
    @Override
    public void restoreData(Context context, StoreHandler storeHandler, Callback callback, Object progressCallBackData) {
        BackupLog.logInfo("BackupInstallAppPms", "restoreData start.");
        if (!PmsUtil.isFinishBackupSessionAvailable()) {
            BackupLog.logError("BackupInstallAppPms", "restoreData: not support pms!");
            sendMsg(5, 0, 0, callback, progressCallBackData);
            return;
        }
        // 是否走新流程
        boolean useTarFlag = false;
        // 检查tar包是否存在
        String tarFilePath = storeHandler.getParentDirectory() + File.separator + backupFileModuleInfo.getName() + ".tar";
        // Example: for module com.demo in /sd/bk, /sd/bk/com.demo_appDataTar replaces
        // /sd/bk/com.demo.tar as the path checked below, and useTarFlag selects the multi-tar
        // flow.
        if (ArrayUtils.isMultiTarEnabled(BackupObject.EXECUTE_PARAMETER)) {
            String appDataTarPath = storeHandler.getParentDirectory() + File.separator + backupFileModuleInfo.getName() + "_appDataTar";
            File appDataTarFile = SdCardFileUtils.getSdCardFile(appDataTarPath);
            if (appDataTarFile.exists()) {
                useTarFlag = true;
                tarFilePath = appDataTarPath;
            }
        }
        File sourceParentFile = SdCardFileUtils.getSdCardFile(tarFilePath);
        if (sourceParentFile.exists()) {
            BackupLog.logInfo("BackupInstallAppPms", "use new way, restore app data by tar. restoreData_Tar");
            if (useTarFlag) {
                // Both tar flows are called with the process's own user id, so their untar and
                // attribute steps, which run only for the current user, are taken.
                if (!restoreAppDataTar(context, storeHandler, callback, progressCallBackData, UserHandle.myUserId())) {
                    BackupLog.logError("BackupInstallAppPms", "restoreData_Tar failed!");
                    deleteTempDir(storeHandler.getParentDirectory() + File.separator + backupFileModuleInfo.getName() + ".db");
                    return;
                }
            } else {
                if (!restoreTarData(context, storeHandler, callback, progressCallBackData, UserHandle.myUserId())) {
                    BackupLog.logError("BackupInstallAppPms", "restoreData_Tar failed!");
                    deleteTempDir(storeHandler.getParentDirectory() + File.separator + backupFileModuleInfo.getName() + ".db");
                    return;
                }
            }
            // restoreExtraData returns true on failure after sending message 5; the method then
            // returns before the <name>.db clean-up and the end log.
            if (restoreExtraData(context, storeHandler, callback, progressCallBackData)) {
                return;
            }
            // 删除解压db文件
            deleteTempDir(storeHandler.getParentDirectory() + File.separator + backupFileModuleInfo.getName() + ".db");
        } else {
            BackupLog.logInfo("BackupInstallAppPms", "use old way, restore app data by db. restoreData_Db");
            restoreDataDb(context, storeHandler, callback, progressCallBackData);
        }
        BackupLog.logInfo("BackupInstallAppPms", "restoreData end.");
    }

    /**
     * Restore path for backups that hold a db file instead of a tar: DbRestoreTask unpacks the db
     * content into tempApp, the app's current data is cleared, and PMS copies tempApp back into
     * the app. Failures send message 5, except a failed tempApp recreation, which is only logged
     * and does not stop the restore.
     */
    public void restoreDataDb(Context context, StoreHandler storeHandler, Callback callback, Object progressCallBackData) {
        if (context == null || storeHandler == null) {
            BackupLog.logError("BackupInstallAppPms", "context or storeHandler is null");
            sendMsg(5, 0, 0, callback, progressCallBackData);
            return;
        }
        File dbFile = SdCardFileUtils.getSdCardFile(storeHandler.getDataFilePath());
        // Stops when storage is not ready or the db file is missing or empty, before tempApp or
        // the app's data is touched.
        if (!isStorageReady(context) || !BackupFileHelper.isValidNonEmptyFile(dbFile)) {
            BackupLog.logError("BackupInstallAppPms", "restoreData_Db: checkFile fail");
            sendMsg(5, 0, 0, callback, progressCallBackData);
            return;
        }
        String desPath = "/data/data/com.example.appvault/files/backup/tempApp";
        boolean isDeleteAndCreateNewDir = recreateTempDir(desPath);
        if (!isDeleteAndCreateNewDir) {
            BackupLog.logError("BackupInstallAppPms", "FileHelper deleteAndCreateNewDir fail");
        }
        // 恢复 db 文件数据
        DbRestoreTask task =
                new DbRestoreTask(context, storeHandler, callback, backupFileModuleInfo.getName(), progressCallBackData, desPath);
        int modStat = task.execute();
        // Status 5 from the task is the failure case; any other status carries on.
        if (modStat == 5) {
            BackupLog.logError("BackupInstallAppPms", "data restore fail");
            deleteTempDir(desPath);
            sendMsg(5, 0, 0, callback, progressCallBackData);
            return;
        }

        // The app's data is cleared only after the db content has been unpacked, so a failed
        // unpack leaves the installed app's data as it was.
        if (!cleanAppData(context, backupFileModuleInfo.getName())) {
            BackupLog.logError("BackupInstallAppPms", "cleanAppData fail.");
            deleteTempDir(desPath);
            sendMsg(5, 0, 0, callback, progressCallBackData);
            return;
        }
        // On failure restoreDbByPms has already sent message 5; only tempApp is removed here.
        boolean isPrepareDataResult = restoreDbByPms(context, callback, progressCallBackData);
        if (!isPrepareDataResult) {
            BackupLog.logError("BackupInstallAppPms", "restoreDbDataByPms fail.");
            deleteTempDir(desPath);
        }
    }

    /**
     * Checks the hashes in checkMsgV3 against files on disk. In multi-tar mode a message
     * containing "**" is checked per tar by validateMultiTarFiles, whose true means failure, hence
     * the negation. Otherwise the part before "_" is checked against <name> plus the APK suffix
     * beside the data file, and the part after it against the data file, the latter only when the
     * file exists.
     */
    @Override
    public boolean validateSecurityV3Info(String datafilePath) {
        if (datafilePath == null) {
            return false;
        }
        if (backupFileModuleInfo == null) {
            return false;
        }
        if (backupFileModuleInfo.checkMsgV3 == null) {
            return false;
        }
        // 多包校验
        if (ArrayUtils.isMultiTarEnabled(BackupObject.EXECUTE_PARAMETER) && backupFileModuleInfo.getCheckMsgV3().contains("**")) {
            return !validateMultiTarFiles(datafilePath);
        }
        // String.split drops trailing empty strings, so "abc_" (written when there was no data
        // file) yields one part and the data check below is skipped, while "_" alone yields zero
        // parts and fails the length test.
        String[] split = backupFileModuleInfo.checkMsgV3.split("_");
        BackupSecurityV3 security = new BackupSecurityV3();
        String pwd = null;
        boolean issetHash = true;
        // Mode 0 uses the derived key with flag false; any other mode uses the user password with
        // flag true, the same choice createSecurityV3Info makes when hashing.
        if (EncryptManager.getEncryptMode() == 0) {
            pwd = security.deriveKey();
            issetHash = false;
        } else {
            pwd = EncryptManager.getPassword();
            issetHash = true;
        }
        StringBuilder sbr = new StringBuilder(SdCardFileUtils.getSdCardFile(datafilePath).getParent())
                .append(File.separator).append(backupFileModuleInfo.getName()).append(BackupFileHelper.getApkSuffix());

        // The APK part must verify first; a failure there returns false without looking at the
        // data file.
        if (split.length < 1 || !security.verifyFile(pwd, split[0], sbr.toString(), issetHash)) {
            return false;
        } else {
            File file = SdCardFileUtils.getSdCardFile(datafilePath);
            if (file.exists() && split.length > 1) {
                return security.verifyFile(pwd, split[1], datafilePath, issetHash);
            }
        }
        return true;
    }

    /**
     * Forced mode always gives 1; otherwise the mode is read from the "app" bundle of the execute
     * parameters under this module's package name, with 3 when the bundle or the key is missing.
     */
    @Override
    public int getBackupMode() {
        if (isForcedMode()) {
            return 1;
        }
        Bundle mExtras = null;
        if (BackupObject.EXECUTE_PARAMETER.containsKey("app")) {
            mExtras = BackupObject.EXECUTE_PARAMETER.getBundle("app");
        }
        if (mExtras != null) {
            return mExtras.getInt(backupFileModuleInfo.getName(), 3);
        } else {
            return 3;
        }
    }

    /**
     * Starts a PMS backup session that copies the app's data for userId, then polls it until the
     * callback reports finish. Returns false on a failed start, a PMS-reported exception, an abort
     * or a thrown exception, each after message 2 is sent. finishBackupSession is called on every
     * path, including the catch blocks.
     */
    public boolean startPmsTask(
            Context context, StoreHandler storeHandler, Callback msgCallback, Object progressCallBackData, int userId) {
        if (context == null || storeHandler == null) {
            BackupLog.logError("BackupInstallAppPms", "context or storeHandler is null");
            sendMsg(2, 0, 0, msgCallback, progressCallBackData);
            return false;
        }
        PMSBackupSessionCallback pMSBackupSessionCallback = new PMSBackupSessionCallback();
        try {
            String desPath = "/data/data/com.example.appvault/files/backup/tempApp";
            tempPath = desPath + File.separator;
            boolean isPrepareBackupDataResult = true;
            // User 0, as passed by prepareBackupData, and any negative id take the directory copy
            // into tempApp; a positive id takes the tar form with tempPath.
            if (userId <= 0) {
                isPrepareBackupDataResult = PmsUtil.backupAppDirForUser(
                        context,
                        backupFileModuleInfo.getName(),
                        desPath,
                        pMSBackupSessionCallback,
                        userId);
            } else {
                isPrepareBackupDataResult = PmsUtil.backupAppTar(
                        context, backupFileModuleInfo.getName(), tempPath, pMSBackupSessionCallback, userId);
            }

            // After a failed start the loop below ends on its first pass, if it is entered at all,
            // because checkTaskAbort hands back the false result unchanged.
            if (!isPrepareBackupDataResult) { // 准备备份App数据拷贝任务异常
                BackupLog.logError("BackupInstallAppPms", "PackageManagerEx start task fail.");
                sendMsg(2, 0, 0, msgCallback, progressCallBackData);
                deleteTempDir(desPath); // 删除源文件夹
                // Only a non-negative session id is finished here.
                if (pMSBackupSessionCallback.getSessionId() >= 0) {
                    PackageManagerEx.finishBackupSession(pMSBackupSessionCallback.getSessionId());
                }
                storeHandler.release();
            }

            // Each pass sleeps 100 ms inside checkTaskAbort, so the finish flag is read about ten
            // times a second; a PMS-reported exception or a user abort turns the result false and
            // ends the loop.
            while (!pMSBackupSessionCallback.isTaskIdFinish()) {
                isPrepareBackupDataResult =
                        checkTaskAbort(
                                storeHandler, msgCallback, progressCallBackData, isPrepareBackupDataResult, pMSBackupSessionCallback);
                if (!isPrepareBackupDataResult) {
                    BackupLog.logInfo("BackupInstallAppPms", "!isPrepareBackupDataResult, break");
                    break;
                }
            }
            // Reached after success and after every break, so the session is finished here even
            // when checkTaskAbort already finished it.
            PackageManagerEx.finishBackupSession(pMSBackupSessionCallback.getSessionId()); // 结束数据拷贝
            return isPrepareBackupDataResult;
        } catch (InvalidParameterException e) {
            BackupLog.logError("BackupInstallAppPms", "PMS InvalidParameterException");
            finishWithFailure(msgCallback, progressCallBackData, pMSBackupSessionCallback, storeHandler);
        } catch (Exception e) {
            BackupLog.logError("BackupInstallAppPms", "PMS Exception");
            finishWithFailure(msgCallback, progressCallBackData, pMSBackupSessionCallback, storeHandler);
        }
        return false;
    }

    /**
     * 恢复安装应用并拷贝数据
     *
     * @param context 上下文
     * @param storeHandler 恢复文件句柄
     * @param msgCallback 消息机制
     * @param progressCallBackData 对象
     * @return 是否执行 tar 文件恢复成功 true 表示 tar 文件恢复成功
     */
    public boolean restoreTarData(
            Context context, StoreHandler storeHandler, Callback msgCallback, Object progressCallBackData, int userId) {
        // Restores a single-tar backup for userId: recreates tempApp, decrypts <name>.tar (or
        // <name>#TwinApp.tar for the twin user) into tempApp/_tempEncrypt when the handler
        // decrypts, untars only for the calling user, clears the app's data, then lets PMS restore
        // from tempApp. Returns true only when the PMS restore succeeds; failures send message 5
        // and remove tempApp, except the null check, which only sends the message.
        if (context == null || storeHandler == null) {
            BackupLog.logError("BackupInstallAppPms", "context or storeHandler is null");
            sendMsg(5, 0, 0, msgCallback, progressCallBackData);
            return false;
        }
        // 目标临时文件夹路径
        String desPath = "/data/data/com.example.appvault/files/backup/tempApp";
        // 准备数据拷贝环境
        boolean isDeleteAndCreateNewDir = recreateTempDir(desPath);
        if (!isDeleteAndCreateNewDir) {
            BackupLog.logError("BackupInstallAppPms", "FileHelper deleteAndCreateNewDir fail");
            sendMsg(5, 0, 0, msgCallback, progressCallBackData);
            return false;
        }

        // Without decryption the tar is read straight from the store directory; the decrypt branch
        // points storeFilePath at tempApp/_tempEncrypt, so later clean-up deletes only that
        // decrypted copy.
        String storeFilePath = storeHandler.getParentDirectory();
        // 1.解密打包的备份文件
        if (storeHandler instanceof StoreHandlerDecrypt) {
            BackupLog.logInfo("BackupInstallAppPms", "Is StoreHandlerDecrypt, will deEncrypt.");
            // The encrypted source name depends on the user, but the decrypted copy is always
            // written as <name>.tar.
            String tarPath = getTarPath(context, storeHandler, userId);
            storeFilePath = desPath + File.separator + "_tempEncrypt";
            String restoreFilePath = storeFilePath + File.separator + backupFileModuleInfo.getName() + ".tar";
            // The decrypted tar lands inside tempApp, so tempApp must be recreated before this
            // call; recreating it afterwards would delete the decrypted file.
            boolean isdecryptTarFileResult = decryptTarFile(tarPath, restoreFilePath, (StoreHandlerDecrypt) storeHandler);
            if (!isdecryptTarFileResult) {
                BackupLog.logInfo("BackupInstallAppPms", "decryptTarFile fail");
                cleanupAndNotifyFailure(msgCallback, progressCallBackData, storeFilePath);
                return false;
            }
        }
        // 2.解压缩，仅当前用户需要
        boolean isSort = userId == UserHandle.myUserId();
        // For any other user, such as the twin user, nothing is untarred here; PMS is still handed
        // tempApp, and storeFilePath is used only for clean-up.
        if (isSort) {
            boolean unTarHeadFilesSuccess =
                    unTarFiles(msgCallback, context, progressCallBackData, storeFilePath);
            if (!unTarHeadFilesSuccess) {
                return false;
            }
        }
        // 3.清理应用数据
        boolean cleanAppDataSuccess = cleanAppDataForUser(context, backupFileModuleInfo.getName(), userId);
        if (!cleanAppDataSuccess) {
            BackupLog.logError("BackupInstallAppPms", "cleanAppData fail.");
            cleanupAndNotifyFailure(msgCallback, progressCallBackData, storeFilePath);
            return false;
        }
        // 4.通过PMS恢复数据
        return restoreTarDataByPms(context, msgCallback, progressCallBackData, userId, storeFilePath);
    }

    /**
     * 恢复安装应用并拷贝数据
     *
     * @param context 上下文
     * @param storeHandler 恢复文件句柄
     * @param msgCallback 消息机制
     * @param progressCallBackData 对象
     * @return 是否执行 tar 文件恢复成功 true 表示 tar 文件恢复成功
     */
    public boolean restoreAppDataTar(
            Context context, StoreHandler storeHandler, Callback msgCallback, Object progressCallBackData, int userId) {
        // Multi-tar counterpart of restoreTarData, where the backup is a <name>_appDataTar
        // directory of several tar files; helpers here return true on failure, hence the early
        // returns. With a decrypting handler each file is decrypted into tempApp/_tempEncrypt and
        // its entries read, then the collected attributes are written; otherwise the files are
        // untarred from the store directory. The app's data is then cleared and PMS restores from
        // tempApp.
        if (restoreDataTar(context, storeHandler, msgCallback, progressCallBackData)) {
            return false;
        }
        String tarFilePath = storeHandler.getParentDirectory();
        // 1.解密备份文件
        if (storeHandler instanceof StoreHandlerDecrypt) {
            BackupLog.logInfo("BackupInstallAppPms", "Is StoreHandlerDecrypt, will deEncrypt.");
            String desPath = tarFilePath + File.separator + backupFileModuleInfo.getName() + "_appDataTar";
            File sourceParentFile = new File(desPath);
            // File.listFiles returns null when the path is not a directory or cannot be read;
            // checkAppDataFiles treats that, or a non-directory, as failure without sending a
            // message.
            File[] files = sourceParentFile.listFiles();
            boolean isCheckFilesSuccess = checkAppDataFiles(sourceParentFile, files);
            if (isCheckFilesSuccess) {
                return false;
            }

            ArrayList<BackupRecord> attrList = new ArrayList<BackupRecord>();
            // 目标临时文件夹路径
            tarFilePath = "/data/data/com.example.appvault/files/backup/tempApp" + File.separator + "_tempEncrypt";
            // The task uses tempApp and tempApp/_tempEncrypt, the folder decryptAndRestoreFiles
            // decrypts into; tarFilePath is switched to the same folder so clean-up after a failed
            // clear removes the decrypted files rather than the store directory.
            AppDataBackupTask appDataBackupTask = new AppDataBackupTask(
                    context, "/data/data/com.example.appvault/files/backup/tempApp", tarFilePath, msgCallback,
                    backupFileModuleInfo.getName(), progressCallBackData);
            // 解密、解压、恢复一条记录处理逻辑
            boolean execFinishRestoreResult =
                    decryptAndRestoreFiles(
                            new TarTaskArgs((StoreHandlerDecrypt) storeHandler, msgCallback, progressCallBackData, files),
                            userId,
                            attrList,
                            appDataBackupTask);
            if (execFinishRestoreResult) {
                return false;
            }
        } else {
            // 2.解压缩
            boolean unTarFilesFailed =
                    userId == UserHandle.myUserId()
                            && !unTarFiles(msgCallback, context, progressCallBackData, tarFilePath);
            // Untarring is skipped, not failed, for any user other than the caller's own.
            if (unTarFilesFailed) {
                return false;
            }
        }
        // 3.清理应用数据
        if (cleanAppDataOrFail(context, msgCallback, progressCallBackData, userId, tarFilePath)) {
            return false;
        }
        // 4.数据恢复
        return restoreTarDataByPms(context, msgCallback, progressCallBackData, userId, tarFilePath);
    }

    /**
     * Returns true on failure, after deleting recoverFilePath when it is a _tempEncrypt folder,
     * deleting tempApp and sending message 5.
     */
    public final boolean cleanAppDataOrFail(Context context, Callback msgCallback, Object progressCallBackData,
        int userId,
        String recoverFilePath) {
        boolean cleanAppDataSuccess = cleanAppDataForUser(context, backupFileModuleInfo.getName(), userId);
        if (!cleanAppDataSuccess) {
            BackupLog.logError("BackupInstallAppPms", "cleanAppData fail.");
            cleanupAndNotifyFailure(msgCallback, progressCallBackData, recoverFilePath);
            return true;
        }
        return false;
    }

    /**
     * Walks every file of the <name>_appDataTar directory in listing order, decrypting each into
     * tempApp/_tempEncrypt under the same name and, for the calling user, reading its tar entries
     * into attrList. The first failure cleans up, sends message 5 and returns true. After the
     * loop, restoreUserData writes the collected attributes; an empty file array goes straight to
     * that write.
     */
    public final boolean decryptAndRestoreFiles(TarTaskArgs args,
        int userId,
        ArrayList<BackupRecord> attrList,
        AppDataBackupTask appDataBackupTask) {
        File[] files = TarTaskArgs.getFiles(args);
        StoreHandlerDecrypt storeHandler = TarTaskArgs.getStoreHandler(args);
        // 遍历所有文件进行解密、恢复操作
        String desPath = storeHandler.getParentDirectory() + File.separator + backupFileModuleInfo.getName() + "_appDataTar";
        String desRestoreDir = "/data/data/com.example.appvault/files/backup/tempApp" + File.separator + "_tempEncrypt";
        // files must be non-null here; restoreAppDataTar checks that through checkAppDataFiles
        // before calling.
        for (File file1 : files) {
            String childName = file1.getName();
            String sourceFilePath = desPath + File.separator + childName;
            String targetFilePath = desRestoreDir + File.separator + childName;
            // 解密
            boolean decryptAppDataTarFileSuccess =
                decryptTarFile(sourceFilePath, targetFilePath, storeHandler);
            if (!decryptAppDataTarFileSuccess) {
                BackupLog.logInfo("BackupInstallAppPms", "decryptTarFile fail");
                cleanupAndNotifyFailure(
                    TarTaskArgs.getCallback(args), TarTaskArgs.getCallbackData(args), desRestoreDir);
                return true;
            }
            // 恢复
            boolean notRestoreProcessing =
                userId == UserHandle.myUserId()
                    && appDataBackupTask.readTarEntries(childName, attrList)
                    == 5;
            // Only status 5 from readTarEntries counts as failure; for other users the && skips
            // the read, so attrList stays empty for them.
            if (notRestoreProcessing) {
                BackupLog.logError("BackupInstallAppPms", "restoreData fail");
                cleanupAndNotifyFailure(
                    TarTaskArgs.getCallback(args), TarTaskArgs.getCallbackData(args), desRestoreDir);
                return true;
            }
        }
        // Reached only after every file was decrypted and read without failure.
        boolean execFinishRestoreResult =
            restoreUserData(TarTaskArgs.getCallback(args), TarTaskArgs.getCallbackData(args), userId, attrList, appDataBackupTask);
        if (execFinishRestoreResult) {
            return true;
        }
        return false;
    }

    /**
     * Writes the attribute list gathered from the decrypted tars, for the calling user only;
     * returns true on failure, and false without writing for any other user.
     */
    public final boolean restoreUserData(Callback msgCallback, Object progressCallBackData, int userId,
        ArrayList<BackupRecord> attrList, AppDataBackupTask appDataBackupTask) {
        String desRestoreDir = "/data/data/com.example.appvault/files/backup/tempApp" + File.separator + "_tempEncrypt";
        boolean notFinishRestorePath =
            userId == UserHandle.myUserId()
                && restoreDataWithList(msgCallback, progressCallBackData, desRestoreDir, attrList, appDataBackupTask);
        if (notFinishRestorePath) {
            return true;
        }
        return false;
    }

    /**
     * Returns true, meaning the caller must stop, when the path is not a directory or its listing
     * is null; false means the file array can be walked.
     */
    public final boolean checkAppDataFiles(File sourceParentFile, File[] files) {
        // 检查是否为文件夹
        boolean isCheckDirectorySuccess = checkIsDirectory(sourceParentFile);
        if (!isCheckDirectorySuccess) {
            return true;
        }
        if (files == null) {
            BackupLog.logError("BackupInstallAppPms", "files is null!");
            return true;
        }
        return false;
    }

    /**
     * Common failure exit for restores. targetFilePath is deleted only if it contains
     * _tempEncrypt, so a caller may pass the store directory itself and it survives; tempApp is
     * then removed whole and message 5 sent.
     */
    public final void cleanupAndNotifyFailure(
        Callback msgCallback, Object progressCallBackData, String targetFilePath) {
        // 删除临时解密文件
        deleteTempEncryptFile(targetFilePath);
        deleteTempDir("/data/data/com.example.appvault/files/backup/tempApp");
        sendMsg(5, 0, 0, msgCallback, progressCallBackData);
    }

    /**
     * Returns true on failure after sending message 5, and false once tempApp has been emptied and
     * recreated.
     */
    public final boolean recreateTempDirOrFail(
        Callback msgCallback, Object progressCallBackData) {
        // 重新创建文件路径
        String desPath = "/data/data/com.example.appvault/files/backup/tempApp";
        boolean isDeleteAndCreateNewDir = recreateTempDir(desPath);
        if (!isDeleteAndCreateNewDir) {
            BackupLog.logError("BackupInstallAppPms", "[restoreDataTar] FileHelper deleteAndCreateNewDir fail");
            sendMsg(5, 0, 0, msgCallback, progressCallBackData);
            return true;
        }
        return false;
    }

    /**
     * One polling step of startPmsTask: waits 100 ms, then checks the callback's exception flag
     * and the global abort flag. Either one finishes the session, sends message 2, releases the
     * store handler, deletes tempApp and yields false; otherwise the incoming result is passed
     * back unchanged, so a false never turns true.
     */
    public final boolean checkTaskAbort(
            StoreHandler storeHandler,
            Callback msgCallback,
            Object progressCallBackData,
            boolean isPrepareBackupDataResult,
            PMSBackupSessionCallback pMSBackupSessionCallback) {
        ArrayUtils.sleep(100);
        if (pMSBackupSessionCallback.isTaskIdException()) { // pms回调中发现异常
            BackupLog.logError(
                    "BackupInstallAppPms",
                    "PMS Exception, mTaskIdException: ",
                    pMSBackupSessionCallback.isTaskIdException());
            PackageManagerEx.finishBackupSession(pMSBackupSessionCallback.getSessionId()); // 结束数据拷贝
            sendMsg(2, 0, 0, msgCallback, progressCallBackData);
            isPrepareBackupDataResult = false;
            storeHandler.release();
            deleteTempDir("/data/data/com.example.appvault/files/backup/tempApp");
        }
        if (BackupObject.isAbort()) { // 停止备份
            BackupLog.logError("BackupInstallAppPms", "backupData: isAbort.");
            sendMsg(2, 0, 0, msgCallback, progressCallBackData);
            isPrepareBackupDataResult = false;
            PackageManagerEx.finishBackupSession(pMSBackupSessionCallback.getSessionId()); // 结束数据拷贝
            storeHandler.release();
            deleteTempDir("/data/data/com.example.appvault/files/backup/tempApp");
        }
        return isPrepareBackupDataResult;
    }

    /**
     * Returns true when any check fails and false when the APK and every tar pass. Key and flag
     * follow the same encrypt-mode rule as validateSecurityV3Info.
     */
    public final boolean validateMultiTarFiles(String datafilePath) {
        String pwd = null;
        boolean issetHash = true;
        BackupSecurityV3 security = new BackupSecurityV3();
        if (EncryptManager.getEncryptMode() == 0) {
            pwd = security.deriveKey();
            issetHash = false;
        } else {
            pwd = EncryptManager.getPassword();
            issetHash = true;
        }

        String apk = BackupFileHelper.getApkSuffix();
        // The APK path is datafilePath cut before the first occurrence of the module name, then
        // name and suffix appended: "/sd/bk/com.demo_appDataTar" gives "/sd/bk/" + "com.demo" +
        // suffix. The name must occur in datafilePath, or indexOf returns -1 and substring throws.
        String apkPath =
            datafilePath.substring(0, datafilePath.indexOf(backupFileModuleInfo.name))
                + backupFileModuleInfo.getName()
                + apk;

        // The APK's expected hash is looked up under the module name; the per-tar lookups below
        // use each file's own name.
        String apkCheckMsg = ModuleInfoHelper.lookupCheckMsg(backupFileModuleInfo.getName(), backupFileModuleInfo);
        boolean isVerifySuccess = security.verifyFile(pwd, apkCheckMsg, apkPath, issetHash);
        if (!isVerifySuccess) {
            // 校验apk
            return true;
        }

        // 逐个校验tar包
        File sourceParentFile = SdCardFileUtils.getSdCardFile(datafilePath);
        // A null listing, as for a missing or non-directory path, counts as failure.
        File[] multiTarFiles = sourceParentFile.listFiles();
        if (multiTarFiles == null) {
            BackupLog.logError("BackupInstallAppPms", "multiTarFiles is null!");
            return true;
        }
        for (File multiTarFile : multiTarFiles) {
            String tarName = multiTarFile.getName();
            String tarFilePath = datafilePath + File.separator + tarName;
            String tarCheckMsg = ModuleInfoHelper.lookupCheckMsg(tarName, backupFileModuleInfo);
            isVerifySuccess = security.verifyFile(pwd, tarCheckMsg, tarFilePath, issetHash);
            if (!isVerifySuccess) { // 校验tar/tarX包
                BackupLog.logInfo("BackupInstallAppPms", " validateSecurityV3Info checkMsgV3Tar fail");
                return true;
            }
        }
        return false;
    }
    /**
     * 准备tar数据恢复环境
     *
     * @param context 上下文
     * @param storeHandler 恢复文件句柄
     * @param msgCallback 消息机制
     * @param progressCallBackData 对象
     * @return true 表示准备失败，需终止恢复
     */
    public final boolean restoreDataTar(
        Context context, StoreHandler storeHandler, Callback msgCallback, Object progressCallBackData) {
        // Preparation step for restoreAppDataTar, where true means stop: a null context or handler
        // sends message 5, otherwise tempApp is recreated through recreateTempDirOrFail.
        if (context == null || storeHandler == null) {
            BackupLog.logError("BackupInstallAppPms", "[restoreDataTar] context or storeHandler is null");
            sendMsg(5, 0, 0, msgCallback, progressCallBackData);
            return true;
        }
        // 准备数据拷贝环境
        return recreateTempDirOrFail(msgCallback, progressCallBackData);
    }

    /**
     * Runs after the app data itself is restored: media files first, then external data, both for
     * the calling user with the module's copy-encryption flag. Returns true at the first failure,
     * after sending message 5.
     */
    public final boolean restoreExtraData(
        Context context, StoreHandler storeHandler, Callback msgCallback, Object progressCallBackData) {
        boolean restoreWechatMediaFilesSuccess =
            restoreWechatMediaFiles(context, storeHandler, backupFileModuleInfo.isCopyFileEncrypt, UserHandle.myUserId());
        if (!restoreWechatMediaFilesSuccess) {
            BackupLog.logError("BackupInstallAppPms", "restoreWechatMediaFiles failed!");
            sendMsg(5, 0, 0, msgCallback, progressCallBackData);
            return true;
        }
        boolean restoreExternalDataSuccess =
            restoreExternalData(context, storeHandler, backupFileModuleInfo.isCopyFileEncrypt, UserHandle.myUserId());
        if (!restoreExternalDataSuccess) {
            BackupLog.logError("BackupInstallAppPms", "restoreExternalData failed!");
            sendMsg(5, 0, 0, msgCallback, progressCallBackData);
            return true;
        }
        return false;
    }

    /**
     * Returns true when the PMS restore succeeds. On failure it deletes recoverFilePath only if it
     * is a _tempEncrypt folder, then deletes tempApp; any failure message comes from
     * restoreTarByPms.
     */
    public final boolean restoreTarDataByPms(Context context, Callback msgCallback, Object progressCallBackData,
        int userId,
        String recoverFilePath) {
        boolean isTarRestored = restoreTarByPms(context, msgCallback, progressCallBackData, recoverFilePath, userId);
        if (isTarRestored) {
            return true;
        }
        BackupLog.logError("BackupInstallAppPms", "restoreTarDataByPms fail.");
        deleteTempEncryptFile(recoverFilePath);
        deleteTempDir("/data/data/com.example.appvault/files/backup/tempApp");
        return false;
    }

    /**
     * Picks the encrypted tar in the store directory: <name>#TwinApp.tar when userId equals the
     * twin user id, else <name>.tar; module com.demo for the twin user gives
     * <parent>/com.demo#TwinApp.tar.
     */
    public final String getTarPath(Context context, StoreHandler storeHandler, int userId) {
        String filePath = storeHandler.getParentDirectory() + File.separator + backupFileModuleInfo.getName() + ".tar";
        if (userId == TwinAppUtils.getTwinUserId(context)) {
            filePath = storeHandler.getParentDirectory() + File.separator + backupFileModuleInfo.getName() + "#TwinApp.tar";
        }
        return filePath;
    }

    /**
     * Shared exit for exceptions caught in startPmsTask: sends message 2, finishes the PMS session
     * by the callback's id, deletes tempApp and releases the store handler.
     */
    public final void finishWithFailure(
        Callback msgCallback, Object progressCallBackData, PMSBackupSessionCallback pMSBackupSessionCallback, StoreHandler storeHandler)
    {
        sendMsg(2, 0, 0, msgCallback, progressCallBackData);
        PackageManagerEx.finishBackupSession(pMSBackupSessionCallback.getSessionId()); // 结束数据拷贝
        deleteTempDir("/data/data/com.example.appvault/files/backup/tempApp"); // 删除源文件夹
        storeHandler.release();
    }

    /**
     * Encrypts source into encryptedPath with the handler's password, salt and IV, then deletes
     * the plain source. Returns true on failure; a failed delete also counts as failure even
     * though the encrypted file was written.
     */
    public final boolean encryptAndDeleteSource(
        StoreHandlerEncrypt storeHandler,
        String source,
        CryptoEngine engine,
        String encryptedPath) {
        // 加密文件
        boolean isEncryptFileSuccess = engine.encryptFile(
            source, encryptedPath, storeHandler.getPassword(), storeHandler.getSalt(), storeHandler.getIv());
        if (!isEncryptFileSuccess) {
            BackupLog.logError("BackupInstallAppPms", "[careful]tar encrypt failed, cause appDataFailed");
            return true;
        }
        // delete source
        File sourceFile = SdCardFileUtils.getSdCardFile(source);
        if (!sourceFile.delete()) {
            BackupLog.logError(
                "BackupInstallAppPms", "[careful]sourceFile delete failed, case appDataFailed");
            return true;
        }
        return false;
    }

    /**
     * Only paths containing _tempEncrypt are deleted, recursively; any other path is left in
     * place.
     */
    public final void deleteTempEncryptFile(String path) {
        if (ArrayUtils.isEmpty(new String[]{path})) {
            return;
        } else if (path.contains("_tempEncrypt")) { // 删除临时解密文件
            BackupLog.logInfo("BackupInstallAppPms", "will delete TEMP file.");
            BackupFileHelper.deleteRecursive(SdCardFileUtils.getSdCardFile(path));
        }
    }
    /**
     * Writes the collected tar entry attributes through the task; status 5 is failure, which
     * deletes deleteFilePath when it is a _tempEncrypt folder, removes tempApp, sends message 5
     * and returns true.
     */
    public final boolean restoreDataWithList(
        Callback msgCallback, Object progressCallBackData, String deleteFilePath,
        ArrayList<BackupRecord> attrList, AppDataBackupTask appDataBackupTask) {
        int modstat = appDataBackupTask.writeAttrFile(attrList);
        if (modstat == 5) {
            BackupLog.logError("BackupInstallAppPms", "restoreData fail");
            cleanupAndNotifyFailure(msgCallback, progressCallBackData, deleteFilePath);
            return true;
        }
        return false;
    }

    /**
     * Extracts the package's tar from desDestPath into tempApp through AppDataBackupTask; returns
     * false after clean-up and message 5 on failure, true otherwise.
     */
    public final boolean unTarFiles(Callback msgCallback, Context context, Object progressCallBackData, String desDestPath) {
        BackupLog.logInfo(
            "BackupInstallAppPms",
            "start unTar files. desPath = ",
            desDestPath,
            ", backupFileModuleInfo.getName() = ",
            backupFileModuleInfo.getName());
        // 目标临时文件夹路径
        String desPath = "/data/data/com.example.appvault/files/backup/tempApp";
        AppDataBackupTask appDataBackupTask = new AppDataBackupTask(context, desPath, desDestPath, msgCallback,
            backupFileModuleInfo.getName(), progressCallBackData);
        // Status 5 is the only failure status; anything else counts as success.
        int modstat = appDataBackupTask.restoreApkDataFromTar();
        if (modstat == 5) {
            BackupLog.logError("BackupInstallAppPms", "restoreData fail");
            cleanupAndNotifyFailure(msgCallback, progressCallBackData, desDestPath);
            return false;
        }
        return true;
    }

    /**
     * Uses user id 0, which selects the <name>.tar names in both folders.
     */
    public final boolean encryptTarFile(String filePath, StoreHandlerEncrypt storeHandler) {
        return encryptTarFile(filePath, storeHandler, 0);
    }

    /**
     * 对用户空间的备份的文件进行加密备份
     *
     * @param filePath 文件目录
     * @param storeHandler 加密文件带密码头
     * @return 加密是否成功
     */
    public boolean encryptTarFile(String filePath, StoreHandlerEncrypt storeHandler, int userId) {
        // Encrypts tempTar/<name>.tar, or <name>#TwinApp.tar for a non-zero userId, into the same
        // name under filePath and deletes the plain copy. A missing source counts as success, as
        // there is nothing to encrypt. The destination is deleted and recreated first; a failed
        // delete or an IOException returns false.
        String tarFilePath = filePath + File.separator + backupFileModuleInfo.getName() + ".tar";
        String source = "/data/data/com.example.appvault/files/backup/tempTar" + File.separator + backupFileModuleInfo.getName() + ".tar";
        // The initial values equal this user-0 branch, so only the else branch changes them.
        if (userId == 0) {
            tarFilePath = filePath + File.separator + backupFileModuleInfo.getName() + ".tar";
            source = "/data/data/com.example.appvault/files/backup/tempTar" + File.separator + backupFileModuleInfo.getName() + ".tar";
        } else {
            tarFilePath = filePath + File.separator + backupFileModuleInfo.getName() + "#TwinApp.tar";
            source = "/data/data/com.example.appvault/files/backup/tempTar" + File.separator + backupFileModuleInfo.getName() + "#TwinApp.tar";
        }
        BackupLog.logInfo("BackupInstallAppPms", "Need Encrypt -> ", tarFilePath);
        File sourceFile = SdCardFileUtils.getSdCardFile(source);
        if (!sourceFile.exists()) {
            BackupLog.logInfo("BackupInstallAppPms", "tarFile null or not exist, need not encrypt file.");
            return true;
        }
        CryptoEngine engine = EncryptManager.createEngine(3);
        File encryptedFileHandle = SdCardFileUtils.getSdCardFile(tarFilePath);
        boolean isFileCreatedSuccess = false;
        try {
            // 创建加密文件
            if (!encryptedFileHandle.exists()) {
                isFileCreatedSuccess = encryptedFileHandle.createNewFile();
            } else if (encryptedFileHandle.delete()) {
                isFileCreatedSuccess = encryptedFileHandle.createNewFile();
            } else {
                BackupLog.logError("BackupInstallAppPms", "delete failed ");
                return false;
            }
        } catch (IOException exception) {
            BackupLog.logError("BackupInstallAppPms", "IOException, encryptFile.createNewFile");
            return false;
        }
        // A false createNewFile result is only logged; encryption still goes ahead into that path.
        if (!isFileCreatedSuccess) {
            BackupLog.logError("BackupInstallAppPms", "encryptFile existed!");
        }
        // With a null handler the empty destination file stays and true is returned without
        // encrypting.
        if (storeHandler == null) {
            return true;
        }
        // encryptAndDeleteSource returns true on failure, so its result is negated here.
        return !encryptAndDeleteSource(storeHandler, source, engine, tarFilePath);
    }

    /**
     * Deletes recursively and also serves for single files, such as the <name>.db in the store
     * directory.
     */
    public final void deleteTempDir(String src) {
        File sourceFile = SdCardFileUtils.getSdCardFile(src);
        BackupFileHelper.deleteRecursive(sourceFile);
    }

    /**
     * Starts a PMS restore for userId and polls every 100 ms until the callback reports finish. On
     * a PMS-reported exception or a user abort the session is finished and message 5 sent; if
     * finishing returns a non-zero status the method returns false at once with no message. Caught
     * exceptions send message 5, finish the session and return false.
     */
    public final boolean restoreTarByPms(Context context,
        Callback msgCallback, Object progressCallBackData, String desPath, int userId) {
        PMSBackupSessionCallback pMSBackupSessionCallback = new PMSBackupSessionCallback();
        try {
            // desPath is not used; PMS is always given the tempApp directory that the untar or
            // decrypt steps filled.
            boolean isPrepareDataResult = PmsUtil.restoreAppData(context, backupFileModuleInfo.getName(),
                "/data/data/com.example.appvault/files/backup/tempApp", pMSBackupSessionCallback, userId);
            if (!isPrepareDataResult) {
                BackupLog.logError("BackupInstallAppPms", "PackageManagerEx restoreData fail.");
                sendMsg(5, 0, 0, msgCallback, progressCallBackData);
                return false;
            }
            // Polling continues after an exception or abort until the finish flag is set, and
            // isPrepareDataResult stays false from then on.
            while (!pMSBackupSessionCallback.isTaskIdFinish()) {
                ArrayUtils.sleep(100);
                if (pMSBackupSessionCallback.isTaskIdException()) { // pms回调中发现异常
                    BackupLog.logError("BackupInstallAppPms", "PMS Exception, mTaskIdException: ", pMSBackupSessionCallback.isTaskIdException());
                    // A non-zero finish status returns right away, so the finishBackupSession
                    // after the loop is not reached.
                    int finishStatus = PackageManagerEx.finishBackupSession(pMSBackupSessionCallback.getSessionId()); // 结束数据拷贝
                    if (finishStatus != 0) {
                        BackupLog.logError("BackupInstallAppPms", "finish pms session exception.");
                        return false;
                    }
                    sendMsg(5, 0, 0, msgCallback, progressCallBackData);
                    isPrepareDataResult = false;
                }
                if (BackupObject.isAbort()) {
                    BackupLog.logError("BackupInstallAppPms", "restoreData_Tar: isAbort.");
                    int finishStatus = PackageManagerEx.finishBackupSession(pMSBackupSessionCallback.getSessionId()); // 结束数据拷贝
                    if (finishStatus != 0) {
                        BackupLog.logError("BackupInstallAppPms", "finish pms session exception.");
                        return false;
                    }
                    sendMsg(5, 0, 0, msgCallback, progressCallBackData);
                    isPrepareDataResult = false;
                }
            }
            PackageManagerEx.finishBackupSession(pMSBackupSessionCallback.getSessionId());
            return isPrepareDataResult;
        } catch (InvalidParameterException e) {
            sendMsg(5, 0, 0, msgCallback, progressCallBackData);
            BackupLog.logError("BackupInstallAppPms", "InvalidParameterException: ", e.getMessage());
            PackageManagerEx.finishBackupSession(pMSBackupSessionCallback.getSessionId());
            return false;
        } catch (Exception e) {
            sendMsg(5, 0, 0, msgCallback, progressCallBackData);
            BackupLog.logError("BackupInstallAppPms", "PMS Exception: ");
            PackageManagerEx.finishBackupSession(pMSBackupSessionCallback.getSessionId());
            return false;
        }
    }

    /**
     * Same polling pattern as restoreTarByPms, for the calling user, but the finish status is not
     * checked, so an exception or abort always sends message 5 and the loop waits for the finish
     * flag.
     */
    public final boolean restoreDbByPms(
        Context context, Callback msgCallback, Object progressCallBackData) {
        PMSBackupSessionCallback pMSBackupSessionCallback = new PMSBackupSessionCallback();
        try {
            boolean isPrepareDataResult =
                PmsUtil.restoreAppData(
                    context,
                    backupFileModuleInfo.getName(),
                    "/data/data/com.example.appvault/files/backup/tempApp",
                    pMSBackupSessionCallback,
                    UserHandle.myUserId());
            if (!isPrepareDataResult) {
                BackupLog.logError("BackupInstallAppPms", "PackageManagerEx restoreData fail.");
                sendMsg(5, 0, 0, msgCallback, progressCallBackData);
                return false;
            }
            while (!pMSBackupSessionCallback.isTaskIdFinish()) {
                ArrayUtils.sleep(100);
                if (pMSBackupSessionCallback.isTaskIdException()) { // pms回调中发现异常
                    BackupLog.logError(
                        "BackupInstallAppPms",
                        "PMS Exception, mTaskIdException: ",
                        pMSBackupSessionCallback.isTaskIdException());
                    PackageManagerEx.finishBackupSession(
                        pMSBackupSessionCallback.getSessionId()); // 结束数据拷贝
                    sendMsg(5, 0, 0, msgCallback, progressCallBackData);
                    isPrepareDataResult = false;
                }
                if (BackupObject.isAbort()) {
                    BackupLog.logError("BackupInstallAppPms", "restoreData_Db: isAbort.");
                    sendMsg(5, 0, 0, msgCallback, progressCallBackData);
                    PackageManagerEx.finishBackupSession(
                        pMSBackupSessionCallback.getSessionId()); // 结束数据拷贝
                    isPrepareDataResult = false;
                }
            }
            PackageManagerEx.finishBackupSession(pMSBackupSessionCallback.getSessionId());
            return isPrepareDataResult;
        } catch (InvalidParameterException e) {
            sendMsg(5, 0, 0, msgCallback, progressCallBackData);
            BackupLog.logError("BackupInstallAppPms", "PMS InvalidParameterException: ", e.getMessage());
            PackageManagerEx.finishBackupSession(pMSBackupSessionCallback.getSessionId());
            return false;
        } catch (Exception e) {
            sendMsg(5, 0, 0, msgCallback, progressCallBackData);
            BackupLog.logError("BackupInstallAppPms", "PMS Exception");
            PackageManagerEx.finishBackupSession(pMSBackupSessionCallback.getSessionId());
            return false;
        }
    }

    /**
     * Backs up for user 0, so startPmsTask takes the directory copy into tempApp rather than the
     * tar form.
     */
    public final boolean prepareBackupData(
        Context context, StoreHandler storeHandler, Callback msgCallback, Object progressCallBackData) {
        return startPmsTask(context, storeHandler, msgCallback, progressCallBackData, 0);
    }

    /**
     * 初始化模块信息
     *
     * @return 执行参数中是否包含应用配置
     */
    @Override
    public boolean isModuleSupported() {
        // Sets SDK support to 8 and the record total to 1 on every call, before checking for the
        // "app" bundle; markRecordTotal later raises the total to 2 when a non-empty data file was
        // written.
        Bundle mExtras = null;
        if (BackupObject.EXECUTE_PARAMETER.containsKey("app")) {
            mExtras = BackupObject.EXECUTE_PARAMETER.getBundle("app");
        }
        backupFileModuleInfo.setSdkSupport(8);
        // 设置记录条数
        backupFileModuleInfo.setRecordTotal(1);
        return mExtras != null;
    }

    /**
     * The directory is emptied and created again through BackupFileHelper.recreateDir; the path is
     * resolved with SdCardFileUtils like every other path here.
     */
    public final boolean recreateTempDir(String destChildPath) {
        // 重新创建文件路径
        File sourceFile = SdCardFileUtils.getSdCardFile(destChildPath);
        return BackupFileHelper.recreateDir(sourceFile);
    }

    /**
     * Sets the total to 2 only for an existing, non-empty data file; otherwise the earlier value
     * stays, which is 1 after isModuleSupported.
     */
    @Override
    public void markRecordTotal(StoreHandler storeHandler) {
        if (storeHandler != null && storeHandler.getDataFilePath() != null) {
            File dataFile = SdCardFileUtils.getSdCardFile(storeHandler.getDataFilePath());
            if (dataFile.exists() && dataFile.length() > 0L) {
                backupFileModuleInfo.setRecordTotal(2);
            }
        }
    }

    @Override
    public boolean isBackupTaskValid(StoreHandler storeHandler) {
        return storeHandler != null;
    }

    /**
     * Files up to 2,097,152 bytes (2 MiB) are hashed whole, with the length prefixed before a
     * second MD5. Larger files sample ten 128-byte ranges spaced length/10 apart: a
     * 10,000,000-byte file gives step 1,000,000 and ranges at 0, 1,000,000, up to 9,000,000. The
     * ten range hashes are joined, prefixed with the length and hashed again, so a size change
     * alters the result even when the sampled bytes match.
     */
    public final String calcApkCheckValue(String apkPath) {
        if (apkPath == null) {
            return null;
        }
        long length = SdCardFileUtils.getSdCardFile(apkPath).length();
        if (length <= 2097152L) {
            // A 1,000-byte file gives the MD5 of "1000" followed by its full-file MD5.
            return Md5Utils.md5OfString(length + BackupObject.CheckInfoCalculator.calcMd5(apkPath));
        }
        // 大文件只取10段各128字节计算
        int step = (int) (length / 10L);
        StringBuilder builder = new StringBuilder(10);
        int offset = 0;
        for (int index = 0; index < 10; index++) {
            builder.append(Md5Utils.md5OfRange(apkPath, offset, offset + 128));
            offset += step;
        }
        return Md5Utils.md5OfString(length + builder.toString());
    }

    /**
     * Builds "<apk>_<data>", each part an MD5 encrypted under key and calcType, from the APK
     * beside the data file and from the data file itself. With no tables in the module info only
     * the APK part plus "_" is returned. With tables, a null part is left empty, as in "abc_" or
     * "_def", and null is returned when both parts are null.
     */
    public final String buildCheckInfo(String datafilePath, String key, String calcType) {
        if (datafilePath == null) {
            return null;
        }
        File dataFile = SdCardFileUtils.getSdCardFile(datafilePath);
        String apkCheckInfo = BackupObject.CheckInfoCalculator.encrypt(calcApkCheckValue(new StringBuilder(dataFile.getParent())
                .append(File.separator).append(backupFileModuleInfo.getName()).append(BackupFileHelper.getApkSuffix()).toString()),
                key, calcType);
        if (backupFileModuleInfo.getTables() == null) {
            return apkCheckInfo + "_";
        }
        String dataCheckInfo = BackupObject.CheckInfoCalculator.encrypt(
                BackupObject.CheckInfoCalculator.calcMd5(datafilePath), key, calcType);
        if (apkCheckInfo != null) {
            if (dataCheckInfo == null) {
                return apkCheckInfo + "_";
            }
            return apkCheckInfo + "_" + dataCheckInfo;
        }
        if (dataCheckInfo == null) {
            return null;
        }
        return "_" + dataCheckInfo;
    }

    /**
     * 解密、恢复任务参数
     */
    private static class TarTaskArgs {
        /**
         * Bundles the decrypting handler, the callback, its data and the listed tar files so
         * decryptAndRestoreFiles takes one argument; the static getters only read the fields.
         */
        public File[] files;
        public StoreHandlerDecrypt storeHandler;
        public Callback callback;
        public Object callbackData;

        public TarTaskArgs(StoreHandlerDecrypt storeHandler, Callback callback,
            Object callbackData, File[] files) {
            this.storeHandler = storeHandler;
            this.callback = callback;
            this.callbackData = callbackData;
            this.files = files;
        }

        public static File[] getFiles(TarTaskArgs args) {
            return args.files;
        }

        public static StoreHandlerDecrypt getStoreHandler(TarTaskArgs args) {
            return args.storeHandler;
        }

        public static Callback getCallback(TarTaskArgs args) {
            return args.callback;
        }

        public static Object getCallbackData(TarTaskArgs args) {
            return args.callbackData;
        }
    }

    /**
     * 监听解密进度广播并转发给回调
     */
    private static class ProgressReceiver extends BroadcastReceiver {
        /**
         * Turns each decrypt progress broadcast into a message with what 3, arg1 half the reported
         * decrypted size, and arg2 the data file size given at construction.
         */
        public Callback callback;
        public int totalSize;

        public ProgressReceiver(Callback callback, int totalSize) {
            this.callback = callback;
            this.totalSize = totalSize;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String filePath = null;
            int decryptedSize = 0;
            // A malformed extras parcel is logged and leaves filePath null, so no message is sent
            // for it.
            try {
                decryptedSize = intent.getIntExtra("KeyDecryptedSize", 0);
                filePath = intent.getStringExtra("KeyFilePath");
            } catch (BadParcelableException e) {
                BackupLog.logInfo("BackupInstallAppPms", "get data error");
            }
            // Broadcasts without a file path are ignored. Example: KeyDecryptedSize 4,000 for a
            // 6,000-byte file sends arg1 2,000 and arg2 6,000.
            if (filePath != null && callback != null) {
                Message message = Message.obtain();
                message.what = 3;
                message.arg1 = decryptedSize / 2;
                message.arg2 = totalSize;
                callback.handleMessage(message);
            }
        }
    }

    /**
     * Returns true for a directory, the opposite sense from checkAppDataFiles, where true means
     * failure; a missing path is not a directory either.
     */
    public final boolean checkIsDirectory(File sourceParentFile) {
        if (!sourceParentFile.isDirectory()) { // 不是文件夹
            BackupLog.logError("BackupInstallAppPms", "sourceParentFile is file!");
            return false;
        }
        return true;
    }
}
