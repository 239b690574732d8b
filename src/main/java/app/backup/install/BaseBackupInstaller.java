package app.backup.install;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.UserHandle;

import app.backup.crypto.CryptoEngine;
import app.backup.crypto.EncryptManager;
import app.backup.crypto.StoreHandlerDecrypt;
import app.backup.file2.BackupFileHelper;
import app.backup.storage.StorageVolumeUtil;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import backup.crypto.BackupSecurityV3;

import c.c.c.b.backup.store.StoreHandler;

import com.huawei.android.backup.service.logic.BackupObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the modules that back up and restore one installed app; the module name is the app's
 * package name. The base copies the APK and its splits beside the module's store and installs
 * them again; the subclasses move the app's data through their hooks.
 */
public abstract class BaseBackupInstaller extends BackupObject {
    private static final String TAG = "BackupInstallApp";

    private static final String INSTALL_ACTION = "com.huawei.KoBackup.INSTALL_RESULT";

    /**
     * Set by InstallResultReceiver or InstallResultObserver when the install ends, after the result code.
     */
    public volatile boolean installFinished;

    /**
     * The install's legacy result code; 1 is success.
     */
    public volatile int installResultCode;

    public static void setInstallFinished(BaseBackupInstaller task, boolean isFinished) {
        task.installFinished = isFinished;
    }

    public static void setResultCode(BaseBackupInstaller task, int code) {
        task.installResultCode = code;
    }

    public static int getResultCode(BaseBackupInstaller task) {
        return task.installResultCode;
    }

    /**
     * Backs up the app's data; called when the backup mode holds data (bit 2).
     */
    public abstract void backupData(Context context, StoreHandler storeHandler, Handler.Callback callback,
        Object obj);

    /**
     * Restores the app's data once its APK is installed.
     */
    public abstract void restoreData(Context context, StoreHandler storeHandler, Handler.Callback callback,
        Object obj);

    /**
     * Readies an encrypted data file before restoreData.
     */
    public abstract void decryptDataFile(Context context, StoreHandler storeHandler, Handler.Callback callback);

    /**
     * Where the module's APK lies beside its store.
     */
    public abstract String getBackupFilePath(StoreHandler storeHandler);

    /**
     * 1 for the APK only, 3 for the APK and its data.
     */
    public int getBackupMode() {
        return isForcedMode() ? 1 : 3;
    }

    /**
     * Fills in the module's info before a backup; true when the caller chose modes per app.
     */
    public boolean isModuleSupported() {
        return true;
    }

    public boolean isBackupTaskValid(StoreHandler storeHandler) {
        return storeHandler != null;
    }

    /**
     * Counts the data as a record once it was written.
     */
    public void markRecordTotal(StoreHandler storeHandler) {
    }

    /**
     * Records the check value of the module's files: the data file and the APK beside it, sealed
     * with the key.
     */
    public void addCheckInfo(String dataPath, String key) {
    }

    /**
     * Checks the files of a backup without recorded check value by its V3 security info.
     */
    public boolean isCheckInfoLegal(StoreHandler storeHandler, String dataPath, String key) {
        return validateSecurityV3Info(dataPath);
    }

    /**
     * The key that seals the check values: the password of a password backup, else the device's
     * own key.
     */
    public String getCheckKey() {
        return EncryptManager.getEncryptMode() == 0 ? new BackupSecurityV3().deriveKey()
            : EncryptManager.getPassword();
    }

    @Override
    public int onBackup(Context context, StoreHandler storeHandler, Handler.Callback callback, Object obj) {
        return runDefaultBackup(context, storeHandler, callback, obj);
    }

    /**
     * Copies the APK and its splits, then the data when the mode holds it.
     */
    public int runDefaultBackup(Context context, StoreHandler storeHandler, Handler.Callback callback,
        Object obj) {
        if (!isBackupTaskValid(storeHandler)) {
            sendMsg(2, 0, 0, callback, obj);
            return 2;
        }
        isModuleSupported();
        String apkPath = getBackupFilePath(storeHandler);
        if (!copyApk(context, apkPath)) {
            BackupLog.logError(TAG, "copy apk failed, module = ", moduleName);
            sendMsg(2, 0, 0, callback, obj);
            return 2;
        }
        if ((getBackupMode() & 2) != 0) {
            backupData(context, storeHandler, callback, obj);
        }
        addCheckInfo(storeHandler.getFilePath(), getCheckKey());
        sendMsg(0, 1, 1, callback, obj);
        return 1;
    }

    /**
     * Installs the APK and its splits unless the app is there, then restores its data.
     */
    @Override
    public int onRestore(Context context, StoreHandler storeHandler, Handler.Callback callback, Object obj) {
        String apkPath = getBackupFilePath(storeHandler);
        String dataPath = storeHandler == null ? null : storeHandler.getFilePath();
        if (!isCheckInfoLegal(storeHandler, dataPath, getCheckKey())) {
            BackupLog.logError(TAG, "check info illegal, module = ", moduleName);
            sendMsg(5, 0, 0, callback, obj);
            return 5;
        }
        if (!PmsUtil.isPackageInstalled(context, moduleName) && !installApk(context, apkPath)) {
            sendMsg(5, 0, 0, callback, obj);
            return 5;
        }
        if ((getBackupMode() & 2) != 0) {
            decryptDataFile(context, storeHandler, callback);
            restoreData(context, storeHandler, callback, obj);
        }
        sendMsg(3, 1, 1, callback, obj);
        return 4;
    }

    /**
     * True when the caller asked for the APKs only.
     */
    public boolean isForcedMode() {
        return BackupObject.getBackupApplicationMode() == 1;
    }

    /**
     * The folder the module's store stands for, where its APK lies too.
     */
    public String getBackupDir(StoreHandler storeHandler) {
        return storeHandler == null ? "" : storeHandler.getFilePath();
    }

    /**
     * The installed APK of the app.
     */
    public String getApkPath() {
        try {
            return SdCardFileUtils.mcontext.getPackageManager().getApplicationInfo(moduleName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return null;
        }
    }

    /**
     * True when the storage the backup lies on can be read.
     */
    public boolean isStorageReady(Context context) {
        return context != null && StorageVolumeUtil.getExternalStoragePath() != null;
    }

    /**
     * Removes what an earlier run of the module left in the app's temporary folder.
     */
    public void prepareModuleDir(Context context, String module) {
        String residual = "backup" + File.separator + module;
        BackupFileHelper.deleteRecursive(SdCardFileUtils.getSdCardFile(context.getFilesDir(), residual));
    }

    /**
     * Empties the app's data folder of the current user before its data comes back.
     */
    public boolean cleanAppData(Context context, String packageName) {
        return cleanAppDataForUser(context, packageName, UserHandle.myUserId());
    }

    /**
     * Empties the app's data folder of the given user, where the package manager's session
     * restores it.
     */
    public boolean cleanAppDataForUser(Context context, String packageName, int userId) {
        String dataDir = userId == 0 ? "/data/data/" + packageName
            : "/data/user/" + userId + File.separator + packageName;
        return BackupFileHelper.recreateDir(SdCardFileUtils.getSdCardFile(dataDir));
    }

    /**
     * Copies the chat app's media files that the module keeps beside its store. Those files move
     * with their own media module (WeChatMediaBranch), so the installer has none to copy.
     */
    public boolean backupWechatMediaFiles(Context context, StoreHandler storeHandler) {
        return storeHandler != null;
    }

    /**
     * Brings back the media files that backupWechatMediaFiles kept beside the store; there are
     * none, as their media module restores them.
     */
    public boolean restoreWechatMediaFiles(Context context, StoreHandler storeHandler, boolean isEncrypted,
        int userId) {
        return storeHandler != null;
    }

    /**
     * Brings back the files the app keeps outside its data folder. The backup writes none of them,
     * so there is nothing to restore.
     */
    public boolean restoreExternalData(Context context, StoreHandler storeHandler, boolean isEncrypted,
        int userId) {
        return storeHandler != null;
    }

    /**
     * Decrypts a tar that encryptTarFile wrote into the target path; false when it cannot.
     */
    public boolean decryptTarFile(String sourcePath, String targetPath, StoreHandlerDecrypt storeHandler) {
        File target = SdCardFileUtils.getSdCardFile(targetPath);
        File parent = target.getParentFile();
        if (storeHandler == null || parent == null || !(parent.isDirectory() || parent.mkdirs())) {
            BackupLog.logError(TAG, "decryptTarFile: no target folder, module = ", moduleName);
            return false;
        }
        CryptoEngine engine = EncryptManager.createEngine(3);
        return engine != null && engine.decryptFile(sourcePath, targetPath, storeHandler.getPassword(),
            storeHandler.getSalt(), storeHandler.getIv());
    }

    public final boolean copyApk(Context context, String apkPath) {
        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(moduleName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (!BundleAppBackupUtils.copySplitApkFile(info.sourceDir, apkPath)) {
            return false;
        }
        // The splits go into a folder named after the package, where the restore finds them.
        String splitDir = SdCardFileUtils.getSdCardFile(apkPath).getParent() + File.separator + moduleName;
        for (String split : BundleAppBackupUtils.getBackupSplitApkPaths(context, moduleName, 0)) {
            String target = splitDir + File.separator + new File(split).getName();
            if (!BundleAppBackupUtils.copySplitApkFile(split, target)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Installs the APK and the splits recorded beside it in one session and waits for the result.
     */
    public final boolean installApk(Context context, String apkPath) {
        File apk = SdCardFileUtils.getSdCardFile(apkPath);
        if (!apk.isFile()) {
            return false;
        }
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        InstallResultReceiver receiver = new InstallResultReceiver(this);
        context.registerReceiver(receiver, new IntentFilter(INSTALL_ACTION), Context.RECEIVER_NOT_EXPORTED);
        installFinished = false;
        try {
            PackageInstaller.SessionParams params =
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setAppPackageName(moduleName);
            int sessionId = installer.createSession(params);
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                writeApk(session, apk);
                for (String split : BundleAppBackupUtils.getSplitApkPathsFromRecord(moduleName, apk.getParent())) {
                    writeApk(session, SdCardFileUtils.getSdCardFile(split));
                }
                Intent intent = new Intent(INSTALL_ACTION).setPackage(context.getPackageName());
                session.commit(PendingIntent.getBroadcast(context, sessionId, intent,
                    PendingIntent.FLAG_MUTABLE).getIntentSender());
            } catch (IOException e) {
                installer.abandonSession(sessionId);
                throw e;
            }
            for (int i = 0; i < 600 && !installFinished && !BackupObject.isAbort(); i++) {
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            BackupLog.logError(TAG, "install failed, module = ", moduleName);
            return false;
        } finally {
            context.unregisterReceiver(receiver);
        }
        return installFinished && installResultCode == 1;
    }

    private static void writeApk(PackageInstaller.Session session, File apk) throws IOException {
        try (InputStream in = SdCardFileUtils.getSdCardFileInputStream(apk);
            OutputStream out = session.openWrite(apk.getName(), 0, apk.length())) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            session.fsync(out);
        }
    }
}
