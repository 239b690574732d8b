/*
 * Backs up and restores one app's data folder as tar archives. backupApkData turns saved attribute
 * records into an entry-name-to-mode map. It then either tars synchronously into tempDir or starts
 * a TarTask whose BackupListener migrates each finished tar through the StoreHandler, adds a check
 * message to moduleInfo and sets the volatile flags that tarAndStore polls. On restore a tar is
 * unpacked into backupDir, each entry is mapped to its /data/data path and screened, and the
 * records are written back through the AttrFileManager.
 */
package app.archive.tar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import c.c.c.b.backup.store.StoreHandler;
import app.backup.common.base.task.AttrFileManager;
import app.backup.common.base.task.BackupTask;
import c.c.c.b.backup.model.BackupRecord;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import app.log.TarUtils;
import app.backup.control.BackupCommandHandler;
import app.backup.crypto.EncryptManager;
import backup.crypto.BackupSecurityV3;
import backup.info.ModuleInfoHelper;
import app.backup.file2.BackupFileHelper;
import app.backup.file2.BackupRetryPolicy;

import com.huawei.android.backup.service.model.BackupFileModuleInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppDataBackupTask extends BackupTask {
    /**
     * Holds the .tar files written by backup and read by restore; the store constructor fixes it
     * to a directory in the app's private data.
     */
    public String tempDir;
    /**
     * Root whose <package> folder is tarred and into which restores unpack; toDataPath cuts
     * exactly this string's length.
     */
    public String backupDir;
    public StoreHandler storeHandler = null;
    public AttrFileManager fileReader;
    /**
     * Null with the local-tar constructor, which makes createSecurityV3Info return false.
     */
    public BackupFileModuleInfo moduleInfo = null;
    /**
     * Same name as the one given to the base constructor; restore prefixes and listener output
     * paths use it, while source and tar lookups use the inherited apkPkgName.
     */
    public String pkgName;

    /**
     * Raised by listener callbacks and never reset; any nonzero value makes tarAndStore return
     * false.
     */
    public volatile int failCount = 0;
    public volatile int finish = 0;
    /**
     * Cleared before each TarTask starts, and set by onError or onFinish to end tarAndStore's
     * polling.
     */
    public volatile boolean isFinished = false;

    /**
     * Returns 2 when there is no reader or tarring fails, otherwise 1. That includes a null or
     * empty record list, where nothing is tarred.
     */
    public int backupApkData(boolean isNeedEncrypt) {
        if (this.fileReader == null) {
            BackupLog.error("SaveAppDataToTar", "backupApkData fail mReaderFiles is null");
            return 2;
        } else {
            ArrayList appDataFileAttrs = this.fileReader.readAttrFileInfo();
            if (appDataFileAttrs != null && !appDataFileAttrs.isEmpty()) {
                Collections.sort(appDataFileAttrs);
                HashMap tarFiles = new HashMap();
                Iterator tarResult = appDataFileAttrs.iterator();

                while (tarResult.hasNext()) {
                    BackupRecord srcFile = (BackupRecord) tarResult.next();
                    // Duplicate entry names keep the mode of the last record, since the map
                    // replaces earlier values.
                    tarFiles.put(this.fileReader.getTarEntryName(srcFile.getKey()), TarUtils.parseMode(srcFile.getValue()));
                }

                boolean tarResult1;
                if (isNeedEncrypt) {
                    tarResult1 = this.tarAndStore(tarFiles);
                } else {
                    tarResult1 = this.tarToLocal(tarFiles);
                }

                if (!tarResult1) {
                    BackupLog.error("SaveAppDataToTar", "[careful]tarFiles error, apk data maybe backup failed.");
                    return 2;
                }

                return 1;
            } else {
                BackupLog.error("SaveAppDataToTar", "appDataFileAttrs is null");
                return 1;
            }
        }
    }

    /**
     * Local-tar setup: the archive is <outTarPath>/<package>.tar, and storeHandler and moduleInfo
     * stay null.
     */
    public AppDataBackupTask(Context context, String srcDir, String outTarPath, Handler.Callback callback, String apkPakName, Object lock) {
        super(context, null, callback, apkPakName, lock);

        this.fileReader = new AttrFileManager(apkPakName, srcDir);

        this.tempDir = outTarPath;
        this.backupDir = srcDir;
        this.pkgName = apkPakName;
    }

    /**
     * Store setup: moduleInfo must be non-null, because its name is read before anything else.
     */
    public AppDataBackupTask(Context context, String srcDir, StoreHandler storeHandler, Handler.Callback callback, BackupFileModuleInfo moduleInfo, Object lock) {
        super(context, null, callback, moduleInfo.getName(), lock);

        this.fileReader = new AttrFileManager(moduleInfo.getName(), srcDir);

        this.tempDir = "/data/data/com.huawei.KoBackup/files/backup/tempTar";
        this.backupDir = srcDir;
        this.pkgName = moduleInfo.getName();
        this.storeHandler = storeHandler;
        this.moduleInfo = moduleInfo;
    }

    /**
     * Unpacks <tempDir>/<apkPkgName>.tar into backupDir, collecting entry names and modes, and
     * saves the entries that map to a valid /data/data path. Returns 5 on a null field, a failed
     * unpack or a failed write, else 4.
     */
    public int restoreApkDataFromTar() {
        if (this.context != null && this.tempDir != null && this.backupDir != null && this.apkPkgName != null) {
            HashMap tarFiles = new HashMap();
            File file = SdCardFileUtils.getFile(this.backupDir);
            boolean tarResult = TarUtils.untar(SdCardFileUtils.getSdCardChildFile(this.tempDir, this.apkPkgName + ".tar"), file, tarFiles);
            if (!tarResult) {
                BackupLog.error("SaveAppDataToTar", "restoreApkDataFromTar dearchive file failed!");
                return 5;
            } else {
                // Example: backupDir /sdcard/b and package com.x give prefix /sdcard/b/com.x/, so
                // entry /sdcard/b/com.x/f/a.db maps to /data/data/com.x/f/a.db.
                String path = this.backupDir + File.separator + this.pkgName + File.separator;
                ArrayList fileAttrs = new ArrayList();
                Iterator entries = tarFiles.entrySet().iterator();

                while (entries.hasNext()) {
                    Map.Entry tarFile = (Map.Entry) entries.next();
                    String fileName = (String) tarFile.getKey();

                    // Entries outside the prefix, equal to it or with a .. segment map to an empty
                    // string, which isInvalidPath rejects, so they are dropped.
                    fileName = toDataPath(fileName, path);
                    if (!this.isInvalidPath(fileName, this.pkgName)) {
                        // U+007F becomes a space only after validation, so the checks see the name
                        // as stored in the tar.
                        fileName = fileName.replace('\u007f', ' ');
                        BackupRecord backupRecord = new BackupRecord();
                        backupRecord.setKey(fileName);
                        backupRecord.setValue(((Integer) tarFile.getValue()).toString());
                        fileAttrs.add(backupRecord);
                    }
                }

                int result;
                // Called even when no entry survived; writeAttrFileInfo's result alone picks 4 or
                // 5.
                if (this.fileReader != null && this.fileReader.writeAttrFileInfo(fileAttrs)) {
                    BackupLog.info("SaveAppDataToTar", "writeAttrFileinfo success");
                    result = 4;
                } else {
                    BackupLog.info("SaveAppDataToTar", "writeAttrFileinfo error");
                    result = 5;
                }

                return result;
            }
        } else {
            return 5;
        }
    }

    /**
     * Saves records gathered by readTarEntries: returns 4 when the write succeeds, and 5 when
     * there is no reader or the write fails.
     */
    public int writeAttrFile(ArrayList<BackupRecord> fileAttrs) {
        boolean written;
        if (this.fileReader != null && this.fileReader.writeAttrFileInfo(fileAttrs)) {
            BackupLog.info("SaveAppDataToTar", "writeAttrFileinfo success");
            written = true;
        } else {
            BackupLog.info("SaveAppDataToTar", "writeAttrFileinfo error");
            written = false;
        }

        return written ? 4 : 5;
    }

    /**
     * Does the same unpack and mapping as restoreApkDataFromTar for the named tar, but appends to
     * the caller's list without clearing or writing it. Several tars can therefore be gathered
     * before one writeAttrFile call. Returns 5 on a null field or a failed unpack, else 4.
     */
    public int readTarEntries(String tarName, ArrayList<BackupRecord> fileAttrs) {
        if (this.context != null && this.tempDir != null && this.backupDir != null && this.apkPkgName != null) {
            HashMap tarFiles = new HashMap();
            File file = SdCardFileUtils.getFile(this.backupDir);
            boolean tarResult = TarUtils.untar(SdCardFileUtils.getSdCardChildFile(this.tempDir, tarName), file, tarFiles);
            if (!tarResult) {
                BackupLog.error("SaveAppDataToTar", "restoreApkDataFromTar dearchive file failed!");
                return 5;
            } else {
                String path = this.backupDir + File.separator + this.pkgName + File.separator;
                Iterator entries = tarFiles.entrySet().iterator();

                while (entries.hasNext()) {
                    Map.Entry tarFile = (Map.Entry) entries.next();
                    String fileName = (String) tarFile.getKey();
                    fileName = toDataPath(fileName, path);
                    if (!this.isInvalidPath(fileName, this.pkgName)) {
                        fileName = fileName.replace('\u007f', ' ');
                        BackupRecord backupRecord = new BackupRecord();
                        backupRecord.setKey(fileName);
                        backupRecord.setValue(((Integer) tarFile.getValue()).toString());
                        fileAttrs.add(backupRecord);
                    }
                }

                return 4;
            }
        } else {
            return 5;
        }
    }

    /**
     * Tars backupDir/<apkPkgName> through a TarTask run by BackupRetryPolicy, then blocks, polling
     * every 100 ms. The wait ends when onError or onFinish sets isFinished, when the backup
     * aborts, or when the thread is interrupted. tempDir is made with a single mkdir, so its
     * parent must already exist.
     */
    public final boolean tarAndStore(HashMap<String, Integer> tarFiles) {
        File file = SdCardFileUtils.getSdCardChildFile(this.backupDir, this.apkPkgName);

        File tempdir = new File(this.tempDir);
        boolean result = true;
        if (!tempdir.exists()) {
            boolean tar = tempdir.mkdir();
            BackupLog.info("SaveAppDataToTar", "!file.exists, isMkdir = ", Boolean.valueOf(tar));
            if (!tar) {
                return false;
            }
        }

        if (file.exists()) {
            BackupListener listener = new BackupListener();
            TarTask tarTask = new TarTask(this.backupDir, this.tempDir, this.apkPkgName, this.storeHandler, listener, tarFiles);
            // Cleared before execute so that a true left over from an earlier run cannot end this
            // wait early.
            this.isFinished = false;
            BackupRetryPolicy.getInstance().execute(tarTask);

            while (!this.isFinished) {
                try {
                    if (BackupTask.isAborted()) { // 若发现中断备份的标志，执行打包文件的cancel。
                        BackupLog.info("SaveAppDataToTar", "doBackupSoundRecorder abort.");
                        // Leaving on abort keeps result true, so failCount alone decides the
                        // return.
                        tarTask.cancel();
                        break;
                    }

                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    BackupLog.error("SaveAppDataToTar", "InterruptedException");
                    return false;
                }
            }
        } else {
            BackupLog.error("SaveAppDataToTar", "srcFile is not exist, cannot tar. return false. unTarPath = ", this.backupDir, ", mApkPkgName = ", this.apkPkgName);
            result = false;
        }

        // failCount is never reset, so a failure from an earlier call on this object fails this
        // call too.
        if (this.failCount > 0) {
            return false;
        }

        return result;
    }

    /**
     * Synchronous variant: one TarUtils.tar call writes <tempDir>/<apkPkgName>.tar, with the same
     * mkdir and source checks as tarAndStore; an IOException returns false.
     */
    public final boolean tarToLocal(HashMap<String, Integer> tarFiles) {
        File file = SdCardFileUtils.getSdCardChildFile(this.backupDir, this.apkPkgName);

        File tempdir = new File(this.tempDir);
        boolean result = true;
        if (!tempdir.exists()) {
            boolean tar = tempdir.mkdir();
            BackupLog.info("SaveAppDataToTar", "!file.exists, isMkdir = ", Boolean.valueOf(tar));
            if (!tar) {
                return false;
            }
        }

        if (file.exists()) {
            String tarName = this.apkPkgName + ".tar";
            File destFile = SdCardFileUtils.getSdCardChildFile(this.tempDir, tarName);
            try {
                TarUtils.tar(file, destFile, tarFiles);
            } catch (IOException e) {
                BackupLog.error("SaveAppDataToTar", destFile.getName(), " archive fail! backup failed!");
                return false;
            }
        } else {
            BackupLog.error("SaveAppDataToTar", "srcFile is not exist, cannot tar. return false. unTarPath = ", this.backupDir, ", mApkPkgName = ", this.apkPkgName);
            result = false;
        }

        return result;
    }

    /**
     * TarTask callbacks: only onError and onFinish end tarAndStore's wait, and failures reach it
     * only through failCount.
     */
    private class BackupListener implements TarTask.TarListener {
        private BackupListener() {
        }

        /**
         * Migrates the finished temp tar into the handler's directory and expects it at
         * <parent>/<pkg>_appDataTar/, with tempApp in its name replaced by the package. For
         * example, tempApp_1.tar for com.x becomes com.x_1.tar. Its check message is then computed
         * through createSecurityV3Info and the path is reported under module_file_list.
         */
        @Override
        public void onTarCompleted(String tempTarPath, long backupSize, long encryptedSize, StoreHandler storeHandler) {
            // Without a handler the tar is neither migrated nor counted as a failure.
            if (storeHandler == null) {
                BackupLog.info("SaveAppDataToTar", "onItemFinish storeHandler is null");
            } else {
                File infoFile = SdCardFileUtils.getFile(tempTarPath);
                String tarName = infoFile.getName();
                boolean isSuccess = storeHandler.migrateTable(tempTarPath, storeHandler.getParentDirectory(), AppDataBackupTask.this.pkgName);
                BackupLog.info("SaveAppDataToTar", "onItemFinish, path = ", tempTarPath, ", encryptSuccess = ", Boolean.valueOf(isSuccess));
                if (isSuccess) {
                    String tempAppDataPath = storeHandler.getParentDirectory() + File.separator + AppDataBackupTask.this.pkgName + "_appDataTar" + File.separator + tarName.replace("tempApp", AppDataBackupTask.this.pkgName);
                    infoFile = SdCardFileUtils.getFile(tempAppDataPath);
                    // A missing result returns without counting a failure.
                    if (!infoFile.exists()) {
                        BackupLog.info("SaveAppDataToTar", "onItemFinish srcFile null or not exist");
                        return;
                    }

                    AppDataBackupTask.this.createSecurityV3Info(tempAppDataPath);
                    Bundle msg = new Bundle();
                    ArrayList<String> files = new ArrayList<>();
                    files.add(tempAppDataPath);
                    msg.putStringArrayList("module_file_list", files);
                    if (AppDataBackupTask.this.callback instanceof BackupCommandHandler.BackupProgressCallback) {
                        BackupCommandHandler.sendMessage(AppDataBackupTask.this.callback, 30, ((BackupCommandHandler.BackupProgressCallback) AppDataBackupTask.this.callback).getModule(), msg);
                    }
                } else {
                    // Counts the failure but leaves isFinished alone; the wait still ends only
                    // through onError or onFinish.
                    ++AppDataBackupTask.this.failCount;
                }

            }
        }

        /**
         * Counts a failure and ends the wait, so tarAndStore returns false.
         */
        @Override
        public void onError(String message, IOException e) {
            BackupLog.error("SaveAppDataToTar", "onError IOException happen");
            ++AppDataBackupTask.this.failCount;
            AppDataBackupTask.this.isFinished = true;
        }

        @Override
        public void onStart() {
            BackupLog.info("SaveAppDataToTar", "onStart");
        }

        /**
         * The staging directory is deleted before isFinished is set, so tarAndStore returns only
         * after cleanup.
         */
        @Override
        public void onFinish() {
            BackupLog.info("SaveAppDataToTar", "onFinish");
            ++AppDataBackupTask.this.finish;
            BackupFileHelper.deleteRecursive(SdCardFileUtils.getFile("/data/data/com.huawei.KoBackup/files/backup/tempApp"));
            AppDataBackupTask.this.isFinished = true;
        }

        @Override
        public void onCancel() {
            BackupLog.info("SaveAppDataToTar", "onCancel");
        }
    }

    public boolean createSecurityV3Info(String backupFilePath) {
        BackupLog.info("SaveAppDataToTar", "createSecurityV3Info fileName = ", backupFilePath);
        if (this.moduleInfo == null) {
            return false;
        } else {
            int encryptMode = EncryptManager.getEncryptMode();
            String encMsg = null;
            BackupSecurityV3 backupSecurityV3 = new BackupSecurityV3();
            String checkMsg;
            if (encryptMode == 0) {
                checkMsg = backupSecurityV3.hashFile(backupSecurityV3.deriveKey(), backupFilePath, false);
            } else {
                checkMsg = backupSecurityV3.hashFile(EncryptManager.getPassword(), backupFilePath, true);
                if (checkMsg != null) {
                    if (3 == encryptMode) {
                        String iv = EncryptManager.getEncryptIv();
                        String key = EncryptManager.getEncryptKey();
                        if (iv != null && key != null) {
                            encMsg = iv + key;
                        } else {
                            checkMsg = null;
                        }
                    }
                } else {
                    checkMsg = null;
                }
            }

            if (checkMsg == null) {
                return false;
            } else {
                ModuleInfoHelper.appendCheckMsg(checkMsg, backupFilePath, this.moduleInfo);
                this.moduleInfo.setEncMsgV3(encMsg);
                return true;
            }
        }
    }

    /**
     * Rejects empty paths and paths holding the platform line separator or a semicolon; restore
     * drops such entries.
     */
    public final boolean isInvalidPath(String path, String pkgName) {
        boolean result = false;
        if (TextUtils.isEmpty(path)) {
            BackupLog.error("SaveAppDataToTar", "TextUtils.isEmpty(path) = ", pkgName);
            result = true;
        } else if (path.contains(System.lineSeparator())) {
            BackupLog.error("SaveAppDataToTar", "dirFile contain NewLine, will not restore.", path);
            result = true;
        } else if (path.contains(";")) {
            BackupLog.error("SaveAppDataToTar", "[Care]path contain `;`, PMS not support. will not restore : ", path);
            result = true;
        }

        return result;
    }

    // 将解包后的路径映射回 /data/data 下的路径
    public final String toDataPath(String filePath, String prefix) {
        // Maps only paths strictly under prefix that have no .. segments. The cut is made at
        // backupDir's length, not prefix's, so prefix must begin with backupDir; any other path
        // returns an empty string.
        String result = "";
        if (!TextUtils.isEmpty(filePath) && filePath.startsWith(prefix) && !filePath.equals(prefix)
                && !hasParentSegment(filePath)) {
            result = "/data/data" + filePath.substring(this.backupDir.length());
        } else {
            BackupLog.error("SaveAppDataToTar", "filepath error =", filePath);
        }

        return result;
    }

    /**
     * Splits on forward and back slashes and matches whole segments only: a/../b gives true, while
     * a..b/c gives false.
     */
    private static boolean hasParentSegment(String filePath) {
        for (String segment : filePath.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }


}
