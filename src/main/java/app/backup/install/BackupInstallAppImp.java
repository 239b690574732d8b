/*
 * Backs up and restores an installed app through socket-based tasks and keeps integrity data for
 * the resulting apk and db files. backupData runs ApkSocketTask and waits for its result, while
 * restoreData uses AppDataRestoreTask when a <name>.tar sits beside the store file and otherwise
 * starts ApkSocketTask with the current encryption flag. Integrity data comes in two forms:
 * buildCheckInfo and isCheckInfoLegal produce and compare an apk/db string through
 * CheckInfoCalculator, and createSecurityV3Info and validateSecurityV3Info store and verify
 * BackupSecurityV3 hashes in checkMsgV3. decryptDataFile forwards decryption progress broadcasts
 * to the handler while the store's file is opened.
 */
package app.backup.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupFileHelper;
import app.backup.file2.Md5Utils;
import c.c.c.b.backup.store.StoreHandler;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import com.zenvevia.common.utils.app.ApkSocketTask;
import com.zenvevia.common.utils.app.AppDataRestoreTask;

import backup.crypto.BackupSecurityV3;
import app.backup.crypto.EncryptManager;

import backup.service.BackupServiceContext;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.logic.BackupObject.CheckInfoCalculator;

import java.io.File;

public class BackupInstallAppImp extends BaseBackupInstaller {
    private static final String TAG = "BackupInstallAppImp";

    /**
     * Converts local decryption-progress broadcasts into handler messages for one store file whose
     * byte size is fixed when the receiver is created.
     */
    private static class DecryptProgressReceiver extends BroadcastReceiver {
        public Handler.Callback callback;

        public int totalSize;

        public DecryptProgressReceiver(Handler.Callback callback, int totalSize) {
            this.callback = callback;
            this.totalSize = totalSize;
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent == null) {
                return;
            }

            int decryptedSize = 0;
            String filePath = null;
            try {
                decryptedSize = intent.getIntExtra("KeyDecryptedSize", 0);
                filePath = intent.getStringExtra("KeyFilePath");
            } catch (BadParcelableException e) {
                BackupLog.logInfo(TAG, "get data error");
            }
            if (filePath == null || callback == null) {
                return;
            }
            Message msg = Message.obtain();
            // Message 3 carries progress with half the decrypted byte count as arg1 and the whole
            // file size as arg2, so 4000 decrypted bytes of an 8000-byte file give arg1 2000 and
            // arg2 8000.
            msg.what = 3;
            msg.arg1 = decryptedSize / 2;
            msg.arg2 = totalSize;
            callback.handleMessage(msg);
        }
    }

    /**
     * Matches only the decryption-progress action and is shared by every instance, since it is
     * built once in the static block.
     */
    public static final IntentFilter decryptProgressFilter;

    static {
        decryptProgressFilter = new IntentFilter();
        decryptProgressFilter.addAction("DecryptProgressBroadcast");
    }

    /**
     * Holds the last task created by backupData or backupDbFile.
     */
    public ApkSocketTask socketTask;

    @Override
    public void decryptDataFile(Context context, StoreHandler storeHandler,
        Handler.Callback callback) {
        if (storeHandler == null) {
            return;
        }
        String filePath = storeHandler.getFilePath();
        int encryptMode = EncryptManager.getEncryptMode();
        if (EncryptManager.isEncryptEnabled(encryptMode)) {
            File backupDataFile = SdCardFileUtils.getSdCardFile(storeHandler.getFilePath());
            // The length is cast to int for the message argument, so files above Integer.MAX_VALUE
            // bytes do not fit.
            int totalSize = (int) backupDataFile.length();

            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
            if (broadcaster != null) {
                DecryptProgressReceiver decryptReceiver = new DecryptProgressReceiver(callback, totalSize);
                try {
                    // A failed registration is only logged; the file is still opened, just without
                    // progress messages.
                    broadcaster.registerReceiver(decryptReceiver, decryptProgressFilter);
                } catch (IllegalStateException e) {
                    BackupLog.logError(TAG, "decryptDataFile: registerReceiver FAIL.");
                }
                // The receiver is registered before openPath and unregistered after it, so only
                // broadcasts arriving during the open reach the callback.
                storeHandler.openPath(filePath);
                broadcaster.unregisterReceiver(decryptReceiver);
            }
        } else {
            storeHandler.openPath(filePath);
        }
    }

    @Override
    public final void addCheckInfo(String apkPath, String dbPath) {
        if (backupFileModuleInfo == null) {
            return;
        }
        String calcType = CheckInfoCalculator.getDefaultCalcType();
        String moduleCheckInfo = buildCheckInfo(apkPath, dbPath, calcType);
        int encryptMode = EncryptManager.getEncryptMode();
        boolean needEncrypt = EncryptManager.isEncryptEnabled(encryptMode);
        backupFileModuleInfo.setBackupModuleCheckInfo(needEncrypt, calcType, moduleCheckInfo);
    }

    @Override
    public void backupData(Context context, StoreHandler storeHandler, Handler.Callback callback,
        Object exObject) {
        if (storeHandler == null) {
            return;
        }
        // Backup needs either service-context support or socket support; without both, the module
        // is recorded with total 1 and failure code 2.
        if (!BackupServiceContext.isSupported() && !ArrayUtils.isSocketSupported()) {
            BackupLog.logError(TAG, "backupData: not support socket!!");
            backupFileModuleInfo.setRecordTotal(1);
            storeHandler.release();
            sendMsg(2, 0, 0, callback, exObject);
        } else {
            prepareModuleDir(context, backupFileModuleInfo.getName());
            socketTask = new ApkSocketTask(context, storeHandler, callback,
                backupFileModuleInfo.getName(), exObject);
            // execute returns the task result, and 2 marks failure, which sets record total 1 and
            // releases the store.
            int result = socketTask.execute();
            if (2 == result) {
                BackupLog.logError(TAG, "backupData: backupApkData fail.");
                backupFileModuleInfo.setRecordTotal(1);
                storeHandler.release();
            } else {
                markRecordTotal(storeHandler);
            }
        }
    }

    @Override
    public boolean createSecurityV3Info(String filePath) {
        // string will be: capk_cdb
        if (backupFileModuleInfo == null) {
            return false;
        }
        String dbSecurityV3 = "";
        // If the parent's db hash fails but no db file exists, the db part stays empty; if a db
        // file does exist, the whole record is rejected.
        if (!super.createSecurityV3Info(filePath)) {
            File dbFile = SdCardFileUtils.getSdCardFile(filePath);
            if (dbFile.exists()) {
                return false;
            }
        } else {
            dbSecurityV3 = backupFileModuleInfo.checkMsgV3;
        }
        BackupSecurityV3 securityV3 = new BackupSecurityV3();
        String apkSecurityV3;
        int encryptMode = EncryptManager.getEncryptMode();
        // Mode 0 hashes the apk with a device-derived key, and any other mode uses the user
        // password with the encrypt flag set.
        if (encryptMode == 0) {
            String key = securityV3.deriveKey();
            apkSecurityV3 = securityV3.hashFile(key, getApkPath(), false);
        } else {
            String password = EncryptManager.getPassword();
            apkSecurityV3 = securityV3.hashFile(password, getApkPath(), true);
        }
        if (apkSecurityV3 == null || dbSecurityV3 == null) {
            return false;
        }
        // will be: capk_cdb
        String checkInfoV3Builder = new StringBuffer(3)
            .append(apkSecurityV3).append("_").append(dbSecurityV3)
            .toString();
        // Replaces the db-only value the parent call may have left in checkMsgV3 with the combined
        // apk and db string.
        backupFileModuleInfo.checkMsgV3 = checkInfoV3Builder;
        return true;
    }

    /**
     * Files up to 2 MiB (2097152 bytes) are hashed whole, with the size prefixed to the MD5 before
     * it is hashed again. Larger files are sampled instead.
     */
    public final String computeFileHash(String filePath) {
        if (filePath == null) {
            return null;
        }
        File file = SdCardFileUtils.getSdCardFile(filePath);
        long totalSize = file.length();
        if (totalSize <= 2097152L) {
            String fileMd5 = CheckInfoCalculator.calcMd5(filePath);
            fileMd5 = totalSize + fileMd5;
            return Md5Utils.md5OfString(fileMd5);
        }

        int currentSize = 0;
        // For a 10,000,000-byte file the block is 1,000,000, so 128-byte ranges start at 0,
        // 1,000,000, … 9,000,000, ten MD5s in all.
        int blockSize = (int) (totalSize / 10L);

        StringBuilder fragmentMd5 = new StringBuilder(10);
        for (int i = 0; i < 10; ++i) {
            fragmentMd5.append(Md5Utils.md5OfRange(filePath, currentSize,
                    currentSize + 128));
            currentSize += blockSize;
        }
        // The total size is prefixed so files that match at every sampled range but differ in
        // length still hash differently.
        fragmentMd5.insert(0, totalSize);
        return Md5Utils.md5OfString(fragmentMd5.toString());
    }

    @Override
    public void restoreData(Context context, StoreHandler storeHandler, Handler.Callback callback,
        Object exObject) {
        if (storeHandler == null) {
            return;
        }

        // The presence of <parent>/<name>.tar selects the route: without it the db route is used,
        // with it the tar route.
        StringBuilder tarPath = new StringBuilder();
        tarPath.append(storeHandler.getParentDirectory()).append(File.separator)
            .append(backupFileModuleInfo.getName()).append(".tar");
        if (!SdCardFileUtils.getSdCardFile(tarPath.toString()).exists()) {
            BackupLog.logInfo(TAG, "use old way, No PMS, restore app data by db."
                + " restoreData_Db");
            backupDbFile(context, storeHandler, callback, exObject);
        } else {
            BackupLog.logInfo(TAG, "use new way, No PMS, restore app data by tar."
                + " restoreData_Tar");
            restoreTarFile(context, storeHandler, callback, exObject);
            StringBuilder dbPath = new StringBuilder();
            dbPath.append(storeHandler.getParentDirectory()).append(File.separator)
                .append(backupFileModuleInfo.getName()).append(".db");
            // After the tar route, any <name>.db beside it is deleted.
            deleteDir(dbPath.toString());
        }
    }

    public final void deleteDir(String allAppPath) {
        File file = SdCardFileUtils.getSdCardFile(allAppPath);
        BackupFileHelper.deleteRecursive(file);
    }

    /**
     * Called by restoreData for the db route; it starts the socket task with the current
     * encryption setting and reports message 5 if the store file is missing or empty, storage is
     * not ready or socket service is unsupported.
     */
    public final void backupDbFile(Context context, StoreHandler storeHandler,
        Handler.Callback callback, Object exObject) {
        File file = SdCardFileUtils.getSdCardFile(storeHandler.getFilePath());
        if (!isStorageReady(context) || !BackupFileHelper.isValidNonEmptyFile(file)) {
            BackupLog.logError(TAG, "backupData: dbFile not exist!!");
            sendMsg(5, 0, 0, callback, exObject);
            return;
        }
        boolean doEncrypt = EncryptManager.isEncryptEnabled(EncryptManager.getEncryptMode());
        if (BackupServiceContext.isSupported()) {
            socketTask = new ApkSocketTask(context, storeHandler, callback,
                backupFileModuleInfo.getName(), exObject);
            socketTask.setEncrypt(doEncrypt);
            socketTask.start();
        } else {
            BackupLog.logError(TAG, "backupData: not support socket!!");
            sendMsg(5, 0, 0, callback, exObject);
        }
    }

    public final void restoreTarFile(Context context, StoreHandler storeHandler,
        Handler.Callback callback, Object exObject) {
        // The same <parent>/<name>.tar that restoreData checked must also be non-empty and on
        // ready storage.
        File file = SdCardFileUtils.getSdCardChildFile(storeHandler.getParentDirectory(),
            backupFileModuleInfo.getName() + ".tar");
        if (!isStorageReady(context) || !BackupFileHelper.isValidNonEmptyFile(file)) {
            BackupLog.logError(TAG, "restoreData_Tar: checkFile fail.");
            sendMsg(5, 0, 0, callback, exObject);
            return;
        }
        if (!BackupServiceContext.isSupported()) {
            BackupLog.logError(TAG, "restoreData: not support socket!");
            sendMsg(5, 0, 0, callback, exObject);
            return;
        }
        // The restore task gets the parent directory and module name and locates its input from
        // those.
        AppDataRestoreTask appDataRestoreTask = new AppDataRestoreTask(context,
                storeHandler.getParentDirectory(), callback, backupFileModuleInfo.getName(),
                exObject);
        appDataRestoreTask.start();
    }

    @Override
    public final boolean isCheckInfoLegal(StoreHandler storeHandler, String apkFilePath,
        String dbFilePath) {
        if (backupFileModuleInfo == null) {
            return false;
        }
        // When a recorded check string exists it is recomputed and compared exactly; a null
        // recomputation counts as a mismatch.
        String recordCheckInfo = backupFileModuleInfo.getBackupFileModuleInfoMsg();
        if (recordCheckInfo != null) {
            boolean bResult = false;
            String calcType = backupFileModuleInfo.getCheckInfoType();
            // Records without a stored calc type get one derived from the backup's software
            // version, so older backups are checked the way they were written.
            if (calcType == null) {
                int softVer = BackupObject.readSoftVersion(storeHandler);
                calcType = CheckInfoCalculator.getCalcType(softVer, null);
            }
            String calcCheckInfo = buildCheckInfo(apkFilePath, dbFilePath, calcType);
            if (calcCheckInfo != null && recordCheckInfo.equals(calcCheckInfo)) {
                bResult = true;
            }
            return bResult;
        }
        // Without a recorded check string the parent's rule decides.
        return super.isCheckInfoLegal(storeHandler, apkFilePath, dbFilePath);
    }

    @Override
    public boolean validateSecurityV3Info(String filePath) {
        // capk_cdb
        if (filePath == null) {
            return false;
        }
        if (backupFileModuleInfo == null) {
            return false;
        }
        if (backupFileModuleInfo.checkMsgV3 == null) {
            return false;
        }
        // String.split drops trailing empty parts, so "a_" gives one element and skips the db
        // check, while "_" gives none and fails below.
        String[] checkInfos = backupFileModuleInfo.checkMsgV3.split("_");
        String dbPath = filePath;
        // The apk is looked for beside the db file as <name><apk suffix>, so filePath must have a
        // parent directory.
        StringBuilder apkPathBuilder = new StringBuilder(SdCardFileUtils.getSdCardFile(dbPath).getParent());
        apkPathBuilder.append(File.separator).append(backupFileModuleInfo.getName())
            .append(BackupFileHelper.getApkSuffix());
        String apkPath = apkPathBuilder.toString();
        BackupSecurityV3 securityV3Inst = new BackupSecurityV3();
        int encryptMode = EncryptManager.getEncryptMode();
        String capk = "";
        String cdb = "";
        String key;
        boolean encryptFlag;
        if (encryptMode == 0) {
            // device native encrypt mode
            encryptFlag = false;
            key = securityV3Inst.deriveKey();
        } else {
            // user password encrypt mode
            encryptFlag = true;
            key = EncryptManager.getPassword();
        }
        // 0: capk, 1: cdb
        if (checkInfos.length < 1) {
            return false;
        }
        capk = checkInfos[0];
        // A failed apk check rejects the record before the db is looked at.
        if (!securityV3Inst.verifyFile(key, capk, apkPath, encryptFlag)) {
            return false;
        }
            // checking db
        File db = SdCardFileUtils.getSdCardFile(dbPath);
        // The db is verified only if the file exists and a second part was stored; otherwise an
        // apk match alone passes.
        if (db.exists() && checkInfos.length > 1) {
            cdb = checkInfos[1];
            return securityV3Inst.verifyFile(key, cdb, dbPath, encryptFlag);
        } else {
            return true;
        }
    }

    @Override
    public void markRecordTotal(StoreHandler storeHandler) {
        if (storeHandler == null) {
            return;
        }
        File file = SdCardFileUtils.getSdCardFile(storeHandler.getFilePath());
        // Record total 2 is set only for an existing non-empty store file; anything else leaves
        // the current value.
        if (file.exists() && file.length() > 0) {
            backupFileModuleInfo.setRecordTotal(2);
        }
    }

    public final String buildCheckInfo(String apkPath, String dbPath, String calcType) {
        if (apkPath == null) {
            return null;
        }
        // The apk part hashes the sibling <name><apk suffix> in apkPath's directory, then
        // transforms the hash with dbPath and calcType.
        File file = SdCardFileUtils.getSdCardFile(apkPath);
        String apkPathTemp;
        apkPathTemp = file.getParent() + File.separator + backupFileModuleInfo.getName()
            + BackupFileHelper.getApkSuffix();

        String apkCheckInfo = computeFileHash(apkPathTemp);
        apkCheckInfo = CheckInfoCalculator.encrypt(apkCheckInfo, dbPath, calcType);
        // Modules without tables get an apk-only string ending in "_".
        if (backupFileModuleInfo.getTables() == null) {
            return apkCheckInfo + "_";
        }
        // This second part is built from calcMd5 of apkPath itself.
        String calcCheckInfo = CheckInfoCalculator.calcMd5(apkPath);
        String dbCheckInfo = CheckInfoCalculator.encrypt(calcCheckInfo, dbPath, calcType);
        // Both parts give "a_b", only the apk part gives "a_", only the db part gives "_b", and
        // neither gives null.
        if (apkCheckInfo != null) {
            if (dbCheckInfo == null) {
                return apkCheckInfo + "_";
            } else {
                return apkCheckInfo + "_" + dbCheckInfo;
            }
        } else {
            if (dbCheckInfo == null) {
                return null;
            } else {
                return "_" + dbCheckInfo;
            }
        }
    }

    @Override
    public int getBackupMode() {
        if (isForcedMode()) {
            return 1;
        }
        Bundle bundle = null;
        if (BackupObject.EXECUTE_PARAMETER.containsKey("app")) {
            bundle = BackupObject.EXECUTE_PARAMETER.getBundle("app");
        }
        // Unlike the carrier variant, the fallback without an "app" bundle is the fixed mode 3.
        return bundle != null ? bundle.getInt(backupFileModuleInfo.getName(), 3) : 3;
    }

    @Override
    public boolean isModuleSupported() {
        boolean ret = false;
        Bundle bundle = null;
        if (BackupObject.EXECUTE_PARAMETER.containsKey("app")) {
            bundle = BackupObject.EXECUTE_PARAMETER.getBundle("app");
        }
        // Sets SDK support 8 and record total 1 before deciding, whatever the result; the module
        // counts as supported only when an "app" bundle was passed.
        backupFileModuleInfo.setSdkSupport(8);
        backupFileModuleInfo.setRecordTotal(1);
        if (bundle != null) {
            ret = true;
        }
        return ret;
    }

    @Override
    public String getBackupFilePath(StoreHandler storeHandler) {
        if (storeHandler == null) {
            return "";
        }
        String dbPath = storeHandler.getDatabasePath();
        if (dbPath == null) {
            dbPath = storeHandler.getFilePath();
        }
        // Drops the last three characters and appends the apk suffix, so "/x/com.a.db" becomes
        // "/x/com.a" plus the suffix; the path must be at least three characters long.
        return dbPath.substring(0, dbPath.length() - 3)
            + BackupFileHelper.getApkSuffix();
    }

    @Override
    public boolean isBackupTaskValid(StoreHandler storeHandler) {
        return storeHandler != null;
    }
}
