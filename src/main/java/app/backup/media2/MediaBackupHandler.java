/*
 * Copies media files between device storage and a backup location in both directions, and reports
 * progress to a Handler.Callback as Messages. For backup, runCopyTasks splits the source list into
 * slices of 250 and runs each slice as a CopyTask on TaskExecutor. Each file is written to a
 * temporary name beside its destination and then renamed, while the shared AtomicInteger
 * successCount and the static fileSizes and fileTypes maps gather results across threads. For
 * restore, the data mode decides whether files are moved within storage, copied from the backup
 * directory or read through a StoreHandler, and the directories touched are then passed to the
 * media scanner. Integer status codes on each MediaFile select the work for that file, and result
 * codes (1 done, 0 aborted, -1 failed) travel from the copy helpers up to the progress messages.
 */
package app.backup.media2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.backup.crypto.EncryptManager;
import app.backup.crypto.StoreHandlerDecrypt;
import app.backup.file2.BackupFileHelper;
import app.backup.file2.SdCardUtil;
import backup.info.EncryptInfo;
import app.backup.media.BackedMediaFileManager;
import app.backup.media.BackupConfig;
import app.backup.media.MediaCacheHelper;
import app.backup.media.MediaDbHelper;
import app.backup.media.MediaDiffUtil;
import app.backup.media.MediaFile;
import app.backup.media.MediaFileManager;
import app.backup.media.MediaFileUtil;
import app.backup.media.ScanConfig;
import app.backup.storage.CollectionUtils;
import app.backup.storage.FileNames;
import app.backup.storage.MediaScanUtils;
import app.cache.model.BaseModule;
import app.cache.task.TaskExecutor;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import app.log.StorageVolumeUtil;
import c.c.c.b.backup.store.StoreHandler;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.model.BackupFileModuleInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subclasses supply getModuleInfo and getBackupData and may override the doFileCopy and
 * doFileRestore hooks; the rest is shared backup and restore plumbing. Several CopyTask threads
 * update one instance's successCount during a backup, so the counter is atomic and both send
 * methods synchronize on the instance.
 */
public abstract class MediaBackupHandler extends BackupObject {

    /**
     * Size in bytes of each backed-up source file, keyed by destination path and source path
     * joined with "::". The map is static, so every instance adds to the same map, and
     * removeCachedFile hands it to the backup database writer.
     */
    public static final ConcurrentHashMap<String, Long> fileSizes = new ConcurrentHashMap<>();

    /**
     * Module type of each backed-up file, under the same "::" key as fileSizes, so the two maps
     * gain entries together for every copy that is not empty.
     */
    public static final ConcurrentHashMap<String, Integer> fileTypes = new ConcurrentHashMap<>();

    /**
     * The context removeCachedFile passes on. backupMediaFiles assigns it before its null checks,
     * so it holds whatever context the most recent backupMediaFiles call received, null included.
     */
    public static Context appContext;

    /**
     * Read through getEncrypted. For module type 503 it decides whether the doFileCopy or
     * doFileRestore hook runs after a successful copy.
     */
    public boolean encrypted = false;

    /**
     * buildMediaInfoList passes this to MediaFileUtil.getMediaFileDiffer; no method in this class
     * assigns it.
     */
    public String rootDir;

    /**
     * File name that sendMsg puts into each progress message. The restore loops set it before each
     * entry, so every message sent for that entry carries the entry's name.
     */
    public String currentFileName = null;

    /**
     * Count of files finished in the current backup. backupMediaInThreads replaces it at the start
     * of each call, and CopyTask threads increment it concurrently.
     */
    public AtomicInteger successCount = new AtomicInteger(0);

    /**
     * Writes both static maps to the backup database through appContext; the string argument goes
     * to MediaDbHelper.writeBackupDb unchanged.
     */
    public static void removeCachedFile(String needRemoveCacheFileResult) {
        MediaDbHelper.writeBackupDb(appContext, fileSizes, fileTypes, needRemoveCacheFileResult);
    }

    /**
     * Returns how many files were counted as done, which includes entries whose status needed no
     * copy. The count is read only after runCopyTasks has finished waiting on each round of tasks.
     */
    public final int backupMediaInThreads(List<MediaFile> srcFileList, Context context,
        BackupTaskParams params) {
        BackupLog.logInfo("BackupMedia", "processDestListThreadPool start, now mMediaSuccessNum = 0");
        // Starts from zero so that each backup reports only its own files.
        successCount = new AtomicInteger(0);
        runCopyTasks(srcFileList, context, params);
        BackupLog.logInfo("BackupMedia", "processDestListThreadPool end, now mMediaSuccessNum = ",
            successCount.get());
        return successCount.get();
    }

    /**
     * runCopyTasks
     *
     * @param srcFileList List
     * @param context Context
     * @param params BackupTaskParams
     */
    public final void runCopyTasks(List<MediaFile> srcFileList, Context context,
        BackupTaskParams params) {
        // Runs the list in rounds and waits for each round to finish before starting the next, so
        // at most 200 CopyTask instances are in flight at once.
        int srcFileSetSize = srcFileList.size();

        BackupLog.logInfo("BackupMedia", "srcFileSetSize:", srcFileSetSize);
        int threadNumAllUse = 200;
        List<FutureTask> mFileTask = new ArrayList<>(threadNumAllUse);
        // each round starts up to 200 tasks of 250 files each
        int loopcnt = srcFileSetSize / 50000 + 1;

        // With 60,000 files, loopcnt is 60000 / 50000 + 1 = 2. Round 0 covers indexes 0 to 49,999
        // in 200 slices. Round 1 starts its slices at 50,000, 50,250 and so on up to 59,750, and
        // breaks at i = 40 because the start 60,000 reaches the size. An empty list gives one
        // round that breaks at once and starts no task.
        for (int j = 0; j < loopcnt; j++) {
            for (int i = 0; i < threadNumAllUse; i++) {
                // Slices never overlap: round j begins at j * 50,000, since 200 slices of 250 fill
                // exactly 50,000 entries.
                int startIndex = j * threadNumAllUse * 250
                    + i * 250;
                int endIndex = startIndex + 250;
                BackupLog.logInfo("BackupMedia", "start a [Backuping] thread, with startIndex = ", startIndex);
                if (startIndex < srcFileSetSize) {
                    // The last slice is shortened to end at the list size; for example, 1,100
                    // files give a final slice from 1,000 to 1,100.
                    if (srcFileSetSize <= startIndex + 250) {
                        endIndex = srcFileSetSize;
                    }
                    // subList is a view of srcFileList. CopyTask copies its elements into its own
                    // list in the constructor, before the task is queued.
                    CopyTask mCopyTask = new CopyTask(srcFileList.subList(startIndex, endIndex),
                        context, srcFileSetSize, params);
                    FutureTask futureTask = new FutureTask<>(mCopyTask);
                    TaskExecutor.execute(futureTask);
                    mFileTask.add(futureTask);
                } else {
                    BackupLog.logInfo("BackupMedia", "ready to break, startIndex:", startIndex,
                        ",srcFileSetSize", srcFileSetSize);
                    break;
                }
            }
            // Waits for every task of this round. An InterruptedException or ExecutionException
            // from one get stops waiting on the rest of the round; the finally then clears the
            // list and the next round still starts.
            try {
                for (FutureTask futureTask : mFileTask) {
                    if (futureTask != null) {
                        futureTask.get();
                        BackupLog.logInfo("BackupMedia", "do a futureTask.get(), adding to true.");
                    }
                }
            } catch (InterruptedException ex) {
                BackupLog.logErrorWithCause("BackupMedia", "InterruptedException", ex);
            } catch (ExecutionException ex) {
                BackupLog.logErrorWithCause("BackupMedia", "ExecutionException", ex);
            } finally {
                mFileTask.clear();
            }
        }
    }

    /**
     * Handles one slice on a CopyTask thread, checking the abort flag before each entry. Statuses
     * 1 and 4 are copied. Statuses 0, 2 and 3 are counted and reported with message 0 without
     * copying. Any other status is skipped and not counted. Returns 1 on abort and otherwise the
     * shared count so far; CopyTask discards the value. Each call allocates its own 1 MiB buffer,
     * so threads never share one.
     */
    public final int processMediaList(List<MediaFile> srcFileList, Context context, int srcFileSetSize,
        BackupTaskParams params) {
        byte[] buf = new byte[1048576];
        for (MediaFile mediaFile : srcFileList) {
            if (isAbort()) {
                return 1;
            }
            switch (mediaFile.getStatus()) {
                case 1:
                    copyMediaFile(srcFileSetSize, buf, mediaFile, context, params);
                    break;
                case 4:
                    copyMediaFile(srcFileSetSize, buf, mediaFile, context, params);
                    break;
                case 0:
                case 2:
                case 3:
                    successCount.incrementAndGet();
                    sendMsgWithFileName(0, successCount.get(),
                        srcFileSetSize, params.getCallback(), params.getExtra(),
                        mediaFile.getMimeType());
                    break;
                default:
                    break;
            }
        }
        return successCount.get();
    }

    /**
     * Backs up one file: it works out the destination directory, checks free space, writes a
     * temporary copy, renames it into place, then records the file and reports progress. Success
     * sends message 0. A failed copy (-1) or a directory that cannot be created sends 2. Short
     * space sends 2 and then 17, with the storage location as arg1. An abort (0) and any other
     * code are only logged.
     */
    public final void copyMediaFile(int total, byte[] buf, MediaFile file, Context context,
        BackupTaskParams params) {
        File srcFile = SdCardFileUtils.getSdCardFile(file.getPath());
        Handler.Callback callback = params.getCallback();
        Object progressExtra = params.getExtra();
        String rootPath = params.getPath();
        // The root given to buildRestorePath is cut at the first occurrence of the fixed directory
        // marker in the literal. A path with the marker at index 19 keeps only its first 19
        // characters; a path without the marker passes unchanged.
        if (rootPath.contains("/Huawei")) {
            int index = rootPath.indexOf("/Huawei");
            if (index != -1) {
                rootPath = rootPath.substring(0, index);
            }
        }
        String rootBackupPath = MediaFileUtil.buildRestorePath(0, params.getModuleType(),
            srcFile, StorageVolumeUtil.getStoragePaths(context), rootPath);
        // From here on the entry's name holds the destination directory. copyToTempFile,
        // renameMediaFile and fileDstPath below all append file names to it.
        file.setName(rootBackupPath);
        int result;

        // Free space is checked at the backup root against the source file's full length, before
        // any directory is created.
        if (BackupFileHelper.hasEnoughSpace(params.getPath(), srcFile.length())) {
            File destFile = SdCardFileUtils.getSdCardFile(file.getName());
            if (MediaFileUtil.ensureDirExists(destFile)) {
                // When isEncryptMediaEnabled returns true, the bytes are copied with
                // copyToTempFile; otherwise encryptToTempFile has the request StoreHandler write
                // the file through renameTable. In both cases the returned code is the outcome of
                // the write, and the rename into place has already run by then.
                if (BackupFileHelper.isEncryptMediaEnabled()) {
                    result = copyToTempFile(srcFile, file, buf);
                } else {
                    result = encryptToTempFile(srcFile, file, buf, params.getRequest());
                }
                // For module type 503 with the encrypted flag set, a successful copy is passed to
                // the doFileCopy hook, whose code then decides the outcome. The base hook returns
                // 1.
                if (params.getModuleType() == 503 && result == 1) {
                    if (getEncrypted()) {
                        result = doFileCopy(file, context, buf);
                    }
                }
                if (1 == result) {
                    successCount.incrementAndGet();
                    // Path formed from the destination directory and the source file's name. It
                    // keys both static maps and receives the source's modification time.
                    String fileDstPath = new StringBuffer(file.getName()).append(File.separator)
                        .append(srcFile.getName())
                        .toString();
                    MediaFileTimeHelper.setLastModified(fileDstPath, file.getDateModified());
                    // A destination that reads as zero bytes is left out of both maps. File.length
                    // also returns 0 for a file that does not exist, so such a path is skipped
                    // too.
                    if (new File(fileDstPath).length() != 0) {
                        fileSizes.put(fileDstPath + "::" + file.getPath(), srcFile.length());
                        fileTypes.put(fileDstPath + "::" + file.getPath(), params.getModuleType());
                    } else {
                        BackupLog.logError("BackupMedia", "destFile length is zero.");
                    }

                    sendMsgWithFileName(0, successCount.get(),
                        total, callback, progressExtra, file.getMimeType());
                } else if (result == 0) {
                    BackupLog.logError("BackupMedia", "[onBackup] abort.");
                } else if (result == -1) {
                    BackupLog.logError("BackupMedia", "executeFileCopy: result == RET_FAIL1, dest = ", destFile);
                    sendMsgWithFileName(2, successCount.get(), total,
                        callback, progressExtra, file.getMimeType());
                } else {
                    BackupLog.logError("BackupMedia", "executeFileCopy: result = ", result);
                }
            } else {
                BackupLog.logError("BackupMedia", "executeFileCopy: result == RET_FAIL2, dest = ", destFile);
                sendMsgWithFileName(2, successCount.get(), total,
                    callback, progressExtra, file.getMimeType());
            }
        } else {
            sendMsgWithFileName(2, successCount.get(), total, callback,
                progressExtra, file.getMimeType());
            sendMsgWithFileName(17,
                params.getLocation(), 0, callback, progressExtra, file.getMimeType());
        }
    }

    /**
     * Writes the source through the StoreHandler instead of a byte copy. renameTable gets the
     * source path and the temporary path, and its boolean becomes 1 or -1; a null request gives -1
     * without touching any file. processRenameResult then renames the temporary file into place or
     * deletes it, and the returned code is renameTable's outcome.
     */
    public final int encryptToTempFile(File srcFile, MediaFile file, byte[] buf, StoreHandler request) {
        int result;

        BackupLog.logDebug("BackupMedia", "copyToFile start.");
        // Temporary name: destination directory, separator, source file name, account name and
        // "temp.tmp", for example dir/a.jpg followed by the account name and temp.tmp. It sits in
        // the same directory that renameMediaFile renames into.
        final String tempFileName = new StringBuilder(file.getName()).append(File.separator)
            .append(srcFile.getName())
            .append(BackupFileHelper.getAccountName())
            .append("temp.tmp")
            .toString();
        if (request != null) {
            result = request.renameTable(srcFile.getPath(), tempFileName) ? 1 : -1;
            if (result == -1) {
                BackupLog.logInfo("BackupMedia", "encrypt fail.");
            }
        } else {
            result = -1;
        }
        File destFile = SdCardFileUtils.getSdCardFile(tempFileName);
        processRenameResult(file, destFile, result);
        return result;
    }

    /**
     * Streams the source into the temporary file in buffer-sized chunks, checks the abort flag
     * before each write, and syncs the file before reporting 1. Codes are 1 copied, 0 aborted, 22
     * when a stream cannot be opened and -1 for any other exception; closeStreams can still turn
     * the code into 0 or -1. That code goes to processRenameResult for the rename or cleanup and
     * is also what this method returns.
     */
    public final int copyToTempFile(File srcFile, MediaFile fileInfo, byte[] buf) {
        int result;

        BackupLog.logInfo("BackupMedia", "copyToFile start.");
        final String tempFileName = new StringBuilder(fileInfo.getName()).append(File.separator)
            .append(srcFile.getName())
            .append(BackupFileHelper.getAccountName())
            .append("temp.tmp")
            .toString();
        File destFile = SdCardFileUtils.getSdCardFile(tempFileName);
        // Removes a temporary file left by an earlier attempt so the copy starts fresh. A failed
        // delete is only logged.
        if (destFile.exists()) {
            if (!destFile.delete()) {
                BackupLog.logWarn("BackupMedia", "copyToFile:destFile delete fail1");
            }
            destFile = SdCardFileUtils.getSdCardFile(tempFileName);
        }
        int copyResult = -1;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = SdCardFileUtils.getSdCardFileInputStream(srcFile);
            fos = SdCardFileUtils.getSdCardFileOutputStream(destFile);
            int len;
            // The loop ends when read returns -1 at the end of the stream.
            while ((len = fis.read(buf)) >= 0) {
                if (!BackupObject.isAbort()) {
                    fos.write(buf, 0, len);
                } else {
                    copyResult = 0;
                    BackupLog.logWarn("BackupMedia", "copyToFile:ret_1 = ", copyResult);
                    break;
                }
            }
            // Reached both after a full read and after an aborted break. In the aborted case this
            // check skips the sync and leaves copyResult at 0.
            if (!isAbort()) {
                BackupLog.logInfo("BackupMedia", "copyToFile: sync start.");
                // sync flushes the file's data to the device before success is reported, so the
                // bytes are on storage before the rename gives the file its final name.
                fos.getFD().sync();
                copyResult = 1;
            }
        } catch (FileNotFoundException ex) {
            copyResult = 22;
            BackupLog.logError("BackupMedia", " copyToFile FileNotFoundException");
        } catch (Exception ex) {
            BackupLog.logError("BackupMedia", " copyToFile Exception");
            copyResult = -1;
            // An exception raised while an abort is under way is reported as an abort, not as a
            // failure.
            if (BackupObject.isAbort()) {
                copyResult = 0;
            }
        } finally {
            // Closing happens in finally so that both streams are released on every path,
            // including exceptions.
            result = closeStreams(copyResult, fis, fos);
        }
        processRenameResult(fileInfo, destFile, result);
        BackupLog.logInfo("BackupMedia", "copyToFile end.");
        return result;
    }

    /**
     * Hook run after a successful backup copy for module type 503 when the encrypted flag is set.
     * A code other than 1 makes copyMediaFile handle the file by that code. The base version
     * accepts every file.
     */
    public int doFileCopy(MediaFile mediaFile, Context context, byte[] buf) {
        return 1;
    }

    /**
     * Restore counterpart of doFileCopy, called by updateRestoreProgress under the same module and
     * flag conditions. The base version accepts every file.
     */
    public int doFileRestore(MediaFile mediaFile, Context context, byte[] buf) {
        return 1;
    }

    /**
     * For any code other than 1, deletes the temporary file; for 1, renames it through
     * renameMediaFile and returns the rename code. A failed rename returns -1 and leaves the
     * temporary file on disk.
     */
    public final int processRenameResult(MediaFile fileInfo, File destFile, int result) {
        BackupLog.logDebug("BackupMedia", "processRenameFile");
        if (result != 1) {
            BackupLog.logWarn("BackupMedia", "copyToFile:ret_2 = ", result);
            if (!destFile.delete()) {
                BackupLog.logInfo("BackupMedia", "copyToFile:destFile delete fail2");
            }
        } else {
            result = renameMediaFile(destFile, fileInfo);
        }
        if (result != 1) {
            BackupLog.logWarn("BackupMedia", "copyToFile:ret_3 = ", result);
        }
        return result;
    }

    /**
     * close the stream
     */
    public int closeStreams(int copyResult, FileInputStream fis, FileOutputStream fos) {
        // The output stream is closed before the input stream. A close error replaces copyResult with 0
        // while aborting and with -1 otherwise, whatever the copy reported.
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException ex) {
                BackupLog.logError("[copyToFile]", "OutputStream close error.");
                copyResult = BackupObject.isAbort() ? 0 : -1;
            }
        }
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException ex) {
                BackupLog.logError("[copyToFile]", "input close error.");
                copyResult = BackupObject.isAbort() ? 0 : -1;
            }
        }
        return copyResult;
    }

    /**
     * rename Positive And Negative MediaFile
     */
    public int renameMediaFile(File tmpFile, MediaFile fileInfo) {
        // Moves the temporary file to its final name and records that name with setNewPath. Status
        // 4 uses the name from getMimeType in the destination directory directly. Status 1 takes a
        // free "Copy" name from getUniqueFile in the temporary file's directory. Other statuses
        // rename nothing and return -1.
        if (tmpFile == null || fileInfo == null) {
            BackupLog.logInfo("BackupMedia", "renameFile: srcFile or fileInfo is null");
            return -1;
        }
        int state = fileInfo.getStatus();
        File picFile = null;
        boolean ok = false;

        BackupLog.logDebug("BackupMedia", "renameFile:rcFile = ", tmpFile.getName(), "; state = ", state);
        if (state == 4) {
            String fileDstPath =
                new StringBuilder(fileInfo.getName()).append(File.separator).append(fileInfo.getMimeType()).toString();
            fileInfo.setNewPath(fileDstPath);
            picFile = SdCardFileUtils.getSdCardFile(fileDstPath);
            ok = tmpFile.renameTo(picFile);
            if (!ok) {
                BackupLog.logWarn("BackupMedia", "renameFile:picFilePath1 = ", fileDstPath, "srcFile1 = ",
                    tmpFile.getPath(), "file = ", picFile);
            }
        } else if (state == 1) {
            picFile = getUniqueFile(0, tmpFile, fileInfo.getMimeType());
            String picFilePath = picFile.getPath();
            fileInfo.setNewPath(picFilePath);
            ok = tmpFile.renameTo(picFile);
            if (!ok) {
                BackupLog.logWarn("BackupMedia", "renameFile:picFilePath2 = ", picFilePath, "srcFile2 = ",
                    tmpFile.getPath());
            }
        } else {
            BackupLog.logDebug("BackupMedia", "renameFile:state = ", state);
        }
        return ok ? 1 : -1;
    }

    /**
     * Tries names until one does not exist. For "a.jpg" it tries "Copy a.jpg", then "Copy(1)
     * a.jpg", "Copy(2) a.jpg" and so on, recursing one level for each name already taken.
     */
    public final File getUniqueFile(int copyCount, File tmpFile, String fileName) {
        String subName;
        if (copyCount > 0) {
            subName = String.format("Copy(%s) %s", String.valueOf(copyCount), fileName);
        } else {
            subName = String.format("Copy %s", fileName);
        }
        File file = SdCardFileUtils.getSdCardFile(tmpFile.getParent(), subName);
        if (file.exists()) {
            return getUniqueFile(copyCount + 1, tmpFile, fileName);
        }
        return file;
    }

    public boolean getEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * Entry point for backing up one module. It reads the cached set of source paths for path,
     * turns them into MediaFile entries with statuses, and runs the threaded copy. Module type 517
     * builds the list through the request by module name; other types compare against the stored
     * record. Early exits return 1 directly. Otherwise result is 1 when at least one file was
     * counted and 2 when none was, and it is converted by storeHandlerMsgToObjectMsg after the
     * request is released.
     */
    public int backupMediaFiles(Context context, StoreHandler request, Handler.Callback callback,
        Object progressExtra, String path, int moduleType, int storeType) {
        BackupLog.logInfo("BackupMedia", "backupMediaFiles, destType = ", storeType);
        int result = 2;
        // Assigned before the null checks, so it holds this call's context even when the call
        // exits early.
        appContext = context;
        if (null == request || null == context) {
            BackupLog.logError("BackupMedia", "storeHandler or context is null can not backup");
            return 1;
        }
        Set<String> srcFiles = MediaCacheHelper.readMediaFileSet(context, path);
        if (srcFiles == null || srcFiles.isEmpty()) {
            return 1;
        }
        String destPath = getBackupToStorageRootPath();
        if (TextUtils.isEmpty(destPath)) {
            BackupLog.logError("BackupMedia", "rootpath is null can not backup , destType=", storeType);
            return 1;
        }
        List<MediaFile> srcFileList;
        if (moduleType == 517) {
            srcFileList = MediaFileUtil.getMediaFileByModuleName(srcFiles, moduleType, request);
        } else {
            srcFileList = MediaFileUtil.getMediaFileDifferByRecord(moduleType, srcFiles);
        }

        BackupTaskParams params =
            new BackupTaskParams(moduleType, storeType, destPath, callback, progressExtra, request);
        int currentResult = backupMediaInThreads(srcFileList, context, params);
        // A total and SDK support 8 are recorded on the inherited module info only when at least
        // one file was counted, and that count includes entries whose status needed no copy.
        if (0 < currentResult) {
            backupFileModuleInfo.setRecordTotal(currentResult);
            backupFileModuleInfo.setSdkSupport(8);
            result = 1;
        }

        request.release();
        return storeHandlerMsgToObjectMsg(result);
    }

    /**
     * True when getAppPkgInfo finds the package named by the literal installed.
     */
    public boolean isFyuseSdkInstalled(Context context) {
        return getAppPkgInfo(context, "com.fyusion.sdk") != null;
    }

    /**
     * getPackageInfo with flags 0 asks for no extra details. It throws NameNotFoundException for a
     * package that is not installed; that case is logged and gives null.
     */
    public final PackageInfo getAppPkgInfo(Context context, String packageName) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info != null) {
                BackupLog.logInfo("BackupMedia", "getAppPkgInfo packageName:", info.packageName,
                    ",applicationInfo.name:", info.applicationInfo.name, " ,versionName:", info.versionName,
                    " ,versionCode:", info.versionCode);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            BackupLog.logError("BackupMedia", "getAppPkgInfo exception:", ex.getMessage());
        }
        return info;
    }

    /**
     * restoreMediaFiles
     *
     * @param context Context
     * @param moduleName String
     * @param backupName String
     * @param mediaParameters BackupTaskParams
     * @return int
     */
    public int restoreMediaFiles(Context context, String moduleName, String backupName,
        BackupTaskParams mediaParameters) {
        // A null parameter object, a null context or an empty file name ends the call before any
        // storage is read.
        if (null == mediaParameters) {
            BackupLog.logError("BackupMedia", "mediaParameters is null!");
            return 4;
        }

        String destPath = mediaParameters.getFileName();
        if (null == context || TextUtils.isEmpty(destPath)) {
            if (BackupLog.isErrorEnabled()) {
                BackupLog.logError("BackupMedia", "context or srcFile is null can not restore!");
            }
            return 4;
        }

        // The data mode sets both how the path sets are read (see getMediaPathSet) and which
        // restore path runs. Mode 0 moves or copies within storage through restoreCloneMedia, mode
        // 2 restores from the backup directory, and any other mode compares the cached set with
        // device storage.
        int dataMode = mediaParameters.getMode();

        Set<String> mediaFileSet = getMediaPathSet(context, destPath, dataMode);
        // The companion set, at the same path with "_SDCARD" appended, lets the three modules
        // named in shouldSkipMedia go ahead with memory-card files alone.
        Set<String> sdcardMediaFileSet = getMediaPathSet(context, destPath + "_SDCARD", dataMode);
        if (shouldSkipMedia(moduleName, mediaFileSet, sdcardMediaFileSet)) {
            BackupLog.logError("BackupMedia", "isBackFileNull check FAIL !!");
            return 4;
        }

        // it's the storeType of the destination path to be restored to
        int destType = mediaParameters.getLocation();
        int moduleType = mediaParameters.getModuleType();

        String rootPath;
        // Module type 508 always restores to storage type 2, whatever location the parameters
        // name.
        if (moduleType == 508) {
            rootPath = app.backup.storage.StorageVolumeUtil.getStoragePath(context, 2);
        } else {
            rootPath = app.backup.storage.StorageVolumeUtil.getStoragePath(context, destType);
        }
        if (TextUtils.isEmpty(rootPath)) {
            if (BackupLog.isErrorEnabled()) {
                BackupLog.logError("BackupMedia", "rootpath is null can not backup , destType=", destType);
            }
            return 4;
        }

        Handler.Callback callback = mediaParameters.getCallback();
        Object progressExtra = mediaParameters.getExtra();
        if (dataMode == 0) {
            List<MediaFile> differList =
                MediaDiffUtil.buildDifferList(moduleType, mediaFileSet, rootPath, destPath);
            // The storage root serves as the source prefix that restoreCloneMediaFile checks
            // before it moves a file instead of copying it.
            restoreCloneMedia(context, rootPath, differList);
        } else if (dataMode == 2) {
            if (moduleType == 517) {
                // Module 517 restores under a fixed subdirectory of the root through
                // restoreCloneMediaList, which takes no StoreHandler.
                String destinationPath = rootPath + File.separator + "tencent";
                List<MediaFile> differList =
                    MediaDiffUtil.buildRestoreList(mediaFileSet, destinationPath);
                restoreCloneMediaList(context, destType, destinationPath, differList, callback,
                    progressExtra, moduleType);
            } else {
                List<MediaFile> differList =
                    buildMediaInfoList(context, destPath, moduleType, dataMode, moduleName,
                        mediaFileSet, rootPath, mediaParameters.getPath(), backupName);
                // The request StoreHandler is used only when the parameters enable it; with null,
                // every file goes through copyToTempFile.
                if (mediaParameters.isEnabled()) {
                    restoreMediaList(context, destType, rootPath, differList, callback,
                        progressExtra, moduleType, mediaParameters.getRequest());
                } else {
                    restoreMediaList(context, destType, rootPath, differList, callback,
                        progressExtra, moduleType, null);
                }
            }
        } else {
            List<MediaFile> differList =
                MediaFileUtil.getMediaFileDifferMultiThread(context, 1, moduleType,
                    mediaFileSet, rootPath);
            restoreMediaList(context, destType, rootPath, differList, callback, progressExtra,
                moduleType, mediaParameters.getRequest());
        }

        // Every exit returns 4, including successful restores, so callers learn each file's
        // outcome only from the progress messages.
        return 4;
    }

    /**
     * Packs the arguments into BackupTaskParams with an empty module name and no backup name, so
     * shouldSkipMedia checks only the main path set.
     */
    public int restoreMediaFiles(Context context, Handler.Callback callback, Object progressExtra,
        String fileName, int moduleType, int destType, int backupMode, StoreHandler request) {
        return restoreMediaFiles(context, "", null, new BackupTaskParams(fileName, moduleType, destType,
            backupMode, null, callback, progressExtra, request));
    }

    /**
     * Restores a backup whose files are grouped under the info objects that open them. Validation
     * matches restoreMediaFiles, including storage type 2 for module 508, and every exit returns
     * 4. The chosen root is stored into mediaParameters with setPath before
     * restoreEncryptedMediaMap reads it back.
     */
    public int restoreEncryptedMedia(Context context, BackupTaskParams mediaParameters) {
        if (null == mediaParameters) {
            BackupLog.logInfo("BackupMedia", "mediaParameters is null restoreEncryptMediaBackupFile!");
            return 4;
        }
        final String destPath = mediaParameters.getFileName();
        if (null == context || TextUtils.isEmpty(destPath)) {
            BackupLog.logError("BackupMedia", "context or srcFile is null restoreEncryptMediaBackupFile!");
            return 4;
        }
        Map<String, Set<String>> mediaFileSetMap =
            MediaCacheHelper.readMediaFileSetForRestore(context, destPath);
        if (CollectionUtils.isEmpty(mediaFileSetMap)) {
            BackupLog.logError("BackupMedia", "restoreEncryptMediaBackupFile isBackFileNull check FAIL !!");
            return 4;
        }
        int destType = mediaParameters.getLocation();

        String rootpath;
        if (mediaParameters.getModuleType() == 508) {
            rootpath = app.backup.storage.StorageVolumeUtil.getStoragePath(context, 2);
        } else {
            rootpath = app.backup.storage.StorageVolumeUtil.getStoragePath(context, destType);
        }
        if (TextUtils.isEmpty(rootpath)) {
            BackupLog.logError("BackupMedia", "restoreEncryptMediaBackupFile rootpath is null can not "
                + "backup , destType=", destType);
            return 4;
        }
        mediaParameters.setPath(rootpath);
        restoreEncryptedMediaMap(context, mediaFileSetMap, mediaParameters);
        return 4;
    }

    /**
     * When the encrypt mode is 3, stores the key followed by the IV as encMsgV3 on the module
     * info, and returns false if either is null. In any other mode encMsgV3 is cleared to null.
     * createEncryptedStoreHandler later reads this field to open a group's data. Returns false
     * when there is no module info.
     */
    @Override
    public boolean createSecurityV3Info(String securityInfo) {
        String encryptKey;
        String encryptSalt;
        String encMsgV3 = null;
        if (null == backupFileModuleInfo) {
            return false;
        }
        if (EncryptManager.getEncryptMode() == 3) {
            encryptKey = EncryptManager.getEncryptKey();
            encryptSalt = EncryptManager.getEncryptIv();
            if (encryptKey == null || encryptSalt == null) {
                return false;
            }
            encMsgV3 = encryptKey + encryptSalt;
        }
        backupFileModuleInfo.encMsgV3 = encMsgV3;
        return true;
    }

    /**
     * Maps each module info read from the info handler by its name; when a name repeats, the last
     * entry wins.
     */
    public HashMap<String, BackupFileModuleInfo> getModuleInfoMap(StoreHandler infoStoreHandler) {
        BackupFileModuleInfo[] moduleInfoArray = readModuleInfoAll(infoStoreHandler);
        HashMap<String, BackupFileModuleInfo> moduleInfoMap =
            new HashMap<String, BackupFileModuleInfo>(moduleInfoArray.length);

        for (BackupFileModuleInfo moduleInfo : moduleInfoArray) {
            moduleInfoMap.put(moduleInfo.getName(), moduleInfo);
        }

        return moduleInfoMap;
    }

    /**
     * Restores each group in turn, with one handler per group. totalNum covers every group, and
     * mediaSuccess carries over between groups, so progress counts span the whole restore. Groups
     * whose handler cannot be built have every entry marked as status 2 and reported with message
     * 22.
     */
    public final void restoreEncryptedMediaMap(Context context,
        Map<String, Set<String>> mediaFileSetMap, BackupTaskParams mediaParameters) {
        int totalNum = countMediaFiles(mediaFileSetMap);
        int mediaSuccess = 0;
        for (Map.Entry<String, Set<String>> mediaFileMapEntry : mediaFileSetMap.entrySet()) {
            StoreHandlerDecrypt mediaStoreHandler = null;
            String key = mediaFileMapEntry.getKey();
            BackupLog.logInfo("BackupMedia", "restoreEncryptMedia path=", key);
            // The key "UNENCRYPT" marks plain files, which are restored with a null handler. Any
            // other key is an info object's path, split at its last slash: "/a/b/c" gives
            // directory "/a/b" and name "c".
            if (!key.equals("UNENCRYPT")) {
                int index = key.lastIndexOf("/");
                String backDirString = key.substring(0, index);
                String infoString = key.substring(index + 1, key.length());
                mediaStoreHandler =
                    createEncryptedStoreHandler(backDirString, infoString, mediaParameters.getCallback());
            }
            BackupLog.logInfo("BackupMedia", "mediaStoreHandler:", mediaStoreHandler);
            Set<String> mediaFileSet = mediaFileMapEntry.getValue();
            BackupLog.logInfo("BackupMedia", "restoreEncryptMedia size=", mediaFileSet.size());
            List<MediaFile> differList =
                MediaFileUtil.getMediaFileDifferMultiThread(context, 1,
                    mediaParameters.getModuleType(), mediaFileSet, mediaParameters.getPath());

            markMissingMedia(differList, key, mediaStoreHandler);

            // Each group gets a fresh 1 MiB buffer and path set, and its touched directories are
            // scanned before the next group begins.
            byte[] buf = new byte[1048576];
            Set<String> pathSet = new HashSet<>();
            for (MediaFile file : differList) {
                if (BackupObject.isAbort()) {
                    break;
                }
                currentFileName = file.getMimeType();
                switch (file.getStatus()) {
                    case 1:
                    case 4:
                        mediaSuccess = restoreMediaFile(mediaParameters.getLocation(),
                            mediaParameters.getPath(), mediaParameters.getCallback(),
                            mediaParameters.getExtra(), mediaSuccess, totalNum, buf, pathSet,
                            file, mediaParameters.getModuleType(), context, mediaStoreHandler);
                        break;
                    case 2:
                        BackupLog.logError("BackupMedia", "restoreMedia: MediaFileInfo.STATE_NOT_EXISTS");
                        sendMsg(22, mediaSuccess, totalNum,
                            mediaParameters.getCallback(), mediaParameters.getExtra());
                        break;
                    case 0:
                    case 3:
                        mediaSuccess++;
                        sendMsg(3, mediaSuccess, totalNum,
                            mediaParameters.getCallback(), mediaParameters.getExtra());
                        break;
                    default:
                        break;
                }
            }

            // to update gallery
            deleteMediaFiles(pathSet, context, mediaParameters.getLocation(),
                mediaParameters.getPath());

        }
    }

    /**
     * Gives every entry status 2 when an encrypted group has no handler, so the loop reports those
     * entries with message 22 instead of restoring them. Plain groups are left unchanged.
     */
    public final void markMissingMedia(List<MediaFile> differList, String key,
        StoreHandlerDecrypt mediaStoreHandler) {
        if (!"UNENCRYPT".equals(key) && mediaStoreHandler == null) {
            for (MediaFile file : differList) {
                file.setStatus(2);
            }
        }
    }

    /**
     * Passes each collected path to MediaScanUtils.scanMedia; no file is removed. On Android 9 and
     * later, when the storage path for location differs from destPath, the destPath prefix is
     * replaced first: "/r/DCIM" with destPath "/r" and storage path "/s" is scanned as "/s/DCIM".
     */
    public final void deleteMediaFiles(Set<String> pathSet, Context context, int location, String destPath) {
        if (!pathSet.isEmpty()) {
            Iterator<String> iterator = pathSet.iterator();
            while (iterator.hasNext()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    String storagePath = app.backup.storage.StorageVolumeUtil.getStoragePathByType(context, location);
                    if (storagePath != null && !storagePath.equals(destPath)) {
                        MediaScanUtils.scanMedia(context, iterator.next().replace(
                            destPath, storagePath), false, false);
                    } else {
                        MediaScanUtils.scanMedia(context, iterator.next(), false, false);
                    }
                } else {
                    MediaScanUtils.scanMedia(context, iterator.next(), false, false);
                }
            }
        }
    }

    /**
     * Adds up the set sizes, skipping null or empty sets, to give the total used in progress
     * messages.
     */
    public final int countMediaFiles(Map<String, Set<String>> mediaFileSetMap) {
        int totalNum = 0;
        for (Map.Entry<String, Set<String>> entry : mediaFileSetMap.entrySet()) {
            Set<String> mediaFileSet = entry.getValue();
            if (!CollectionUtils.isEmpty(mediaFileSet)) {
                totalNum += mediaFileSet.size();
            }
        }
        return totalNum;
    }

    /**
     * Opens the group's info object and finds this module's entry in it. When that entry has an
     * encMsgV3, it opens the data object with it and sets a password derived from the per-backup
     * key and salt. Returns null if the info object, the module entry, a StoreHandlerDecrypt data
     * handler or the encrypt info is missing. It also returns null when encMsgV3 is empty, because
     * the handler is built only inside that branch. The info handler is closed on every path once
     * it has been opened.
     */
    public final StoreHandlerDecrypt createEncryptedStoreHandler(String backDirString, String infoString,
        Handler.Callback callback) {
        StoreHandlerDecrypt mediaStoreHandler = null;
        StoreHandler infoStoreHandler = BackupFileHelper.openBackupObject(backDirString,
            infoString, null, "info", "storHandlerForInfo", callback);
        if (infoStoreHandler == null) {
            BackupLog.logError("BackupMedia", "infoStoreHandler is null, info maybe delete");
            return null;
        }
        HashMap<String, BackupFileModuleInfo> moduleInfoMap = getModuleInfoMap(infoStoreHandler);
        // moduleName is not a parameter of this method; the object's own module name selects the
        // entry.
        BackupFileModuleInfo backupFileModuleInfo = moduleInfoMap.get(moduleName);
        if (backupFileModuleInfo == null) {
            BackupLog.logError("BackupMedia", "backupFileModuleInfo is null, info maybe damage");
            infoStoreHandler.close();
            return null;
        }
        String checkPasswordMsg = backupFileModuleInfo.encMsgV3;
        if (!TextUtils.isEmpty(checkPasswordMsg)) {
            StoreHandler SH = BackupFileHelper.openBackupObject(backDirString, infoString,
                checkPasswordMsg, moduleName, "storHandlerForData",
                callback);
            if (SH instanceof StoreHandlerDecrypt) {
                mediaStoreHandler = (StoreHandlerDecrypt) SH;
            }

            if (mediaStoreHandler == null) {
                BackupLog.logError("BackupMedia", "get mediaStoreHandler fail");
                infoStoreHandler.close();
                return null;
            }
            EncryptInfo encryptInfo = BackupObject.readEncryptInfo(infoStoreHandler);
            if (encryptInfo == null) {
                BackupLog.logError("BackupMedia", "get encryptInfo fail");
                infoStoreHandler.close();
                return null;
            }
            String mDevicekeyStr = encryptInfo.getPerBackupKey();
            String mVfilekeyStr = encryptInfo.getPerBackupKeySalt();
            // The password is set only when both the per-backup key and its salt are present. Below
            // API 23, the handler is returned without one.
            if (!TextUtils.isEmpty(mDevicekeyStr) && !TextUtils.isEmpty(mVfilekeyStr)) {
                String restorePassword =
                    EncryptManager.checkPasswordEncrypt(EncryptManager.getDataKey(),
                        EncryptManager.getVfileKey(), mVfilekeyStr, mDevicekeyStr);
                mediaStoreHandler.setPassword(restorePassword);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    BackupLog.logInfo("BackupMedia", "under sdk 23 encryptInfo is null");
                } else {
                    BackupLog.logError("BackupMedia", "get checkPasswordMsg fail");
                    infoStoreHandler.close();
                    return null;
                }
            }
        }
        infoStoreHandler.close();
        return mediaStoreHandler;
    }

    /**
     * Combines two lists: first the difference MediaFileUtil.getMediaFileDiffer computes from a
     * mode-1 BackupConfig against rootDir, then the memory-card entries from buildSdcardMediaList
     * when that returns a list. The config's count is set to moduleType and its backup name to
     * destinationPath, exactly as passed in.
     */
    public final List<MediaFile> buildMediaInfoList(Context context, String destPath, int moduleType,
        int dataMode, String moduleName, Set<String> mediaFileSet, String rootPath,
        String destinationPath, String backupName) {
        BackupConfig backupConfig = new BackupConfig();
        backupConfig.setContext(context);
        backupConfig.setMode(1);
        backupConfig.setCount(moduleType);
        backupConfig.setNames(mediaFileSet);
        backupConfig.setSourceDir(rootPath);
        backupConfig.setDestDir(moduleName);
        backupConfig.setBackupName(destinationPath);

        List<MediaFile> mediaInfoList =
            buildSdcardMediaList(context, destPath, moduleType, dataMode, moduleName, backupName);
        List<MediaFile> differList = MediaFileUtil.getMediaFileDiffer(backupConfig, rootDir);
        if (mediaInfoList != null) {
            differList.addAll(mediaInfoList);
        }
        return differList;
    }

    /**
     * True when there is nothing to restore. For most modules that means an empty main set; for
     * "callRecorder", "sns" and "soundrecorder" it takes both the main set and the "_SDCARD" set
     * being empty.
     */
    public final boolean shouldSkipMedia(String moduleName, Set<String> mediaFileSet,
        Set<String> sdcardMediaFileSet) {
        boolean checkFail;
        if (!moduleName.equals("callRecorder")
            && !moduleName.equals("sns")
            && !moduleName.equals("soundrecorder")) {

            checkFail = CollectionUtils.isEmpty(mediaFileSet);
        } else {
            checkFail = CollectionUtils.isEmpty(sdcardMediaFileSet) && CollectionUtils.isEmpty(
                mediaFileSet);
        }
        return checkFail;
    }

    /**
     * Applies only to modules SdCardUtil.isExcludedFolder accepts. It reads the "_SDCARD" path
     * set, keeps the paths under its existing parent directory, and scans storage type 3 with
     * those paths as excluded names under moduleName and backupName. Returns null when the module
     * does not qualify or no path is left.
     */
    public final List<MediaFile> buildSdcardMediaList(Context context, String destPath, int moduleType,
        int dataMode, String moduleName, String backupName) {
        List<MediaFile> sdcardMediaInfoList = null;
        Set<String> sdcardMediaFileSet = null;
        boolean isExcludedFolder = SdCardUtil.isExcludedFolder(moduleName);
        if (isExcludedFolder) {
            String sdcardDestPath = destPath + "_SDCARD";
            Set<String> originSdcardMediaFileSet =
                getMediaPathSet(context, sdcardDestPath, dataMode);
            sdcardMediaFileSet = filterExistingMedia(sdcardDestPath, originSdcardMediaFileSet);
        }

        if (sdcardMediaFileSet != null && !sdcardMediaFileSet.isEmpty()) {
            String sdcardMediaPath = app.backup.storage.StorageVolumeUtil.getStoragePath(context, 3);
            ScanConfig scanConfig = new ScanConfig();
            scanConfig.setContext(context);
            scanConfig.setMediaType(moduleType);
            scanConfig.setExcludedNames(sdcardMediaFileSet);
            scanConfig.setSourceDir(sdcardMediaPath);
            scanConfig.setBackupDir(moduleName);
            scanConfig.setStorePrefix(backupName);
            sdcardMediaInfoList = MediaFileUtil.buildMediaFileList(scanConfig);
        }
        return sdcardMediaInfoList;
    }

    /**
     * Keeps only the paths lying under the sdcard path of the given key, or returns null
     * when that path does not exist.
     */
    public final Set<String> filterExistingMedia(String sdcardDestPath, Set<String> mediaFileSet) {
        Set<String> filteredSet = null;
        if (mediaFileSet == null) {
            return null;
        }
        String sdcardPath = SdCardUtil.getParentPathOrDefault(sdcardDestPath);
        if (SdCardFileUtils.getSdCardFile(sdcardPath).exists()) {
            filteredSet = new HashSet<>(mediaFileSet.size());
            for (String mediaPath : mediaFileSet) {
                // A plain string prefix test: with sdcardPath "/b/x", the path "/b/x/1.jpg" is
                // kept and "/c/1.jpg" is dropped.
                if (mediaPath.startsWith(sdcardPath)) {
                    filteredSet.add(mediaPath);
                }
            }
        }
        return filteredSet;
    }

    /**
     * Modes 0 and 2 list the files actually on disk under destPath; other modes read the cached
     * set. A null result becomes an empty set, so callers always get a set.
     */
    public final Set<String> getMediaPathSet(Context context, String destPath, int dataMode) {
        Set<String> destFiles;
        if (dataMode == 0
            || dataMode == 2) {
            File sdCardSystemFile = SdCardFileUtils.getSdCardFile(destPath);
            destFiles = MediaDiffUtil.listAllFiles(sdCardSystemFile);
        } else {
            destFiles = MediaCacheHelper.readMediaFileSet(context, destPath);
        }
        if (destFiles == null) {
            destFiles = new HashSet<String>();
        }
        return destFiles;
    }

    /**
     * Defines restoreMediaBackupFile which is used to restore old backups.
     *
     * @param context the context
     * @param request the handle to access the information of the backup data
     * @param callback the call back of progress
     * @param progressExtra the parameter to indicate the progress
     * @param path the path where the old backup data resides
     * @param rootPath the path where the backup data should be restored to
     * @param suffix the file types which should be restored
     * @return the result code
     */
    public int restoreMediaBackupFile(Context context, StoreHandler request,
        Handler.Callback callback, Object progressExtra, String path, String rootPath,
        String[] suffix) {
        // 4 is this method's normal result; only a lack of space returns something else (17).
        int result = 4;
        if (null == request) {
            Log.i("BackupMedia", "storeHandler is null.");
            return result;
        }
        MediaFileManager mediaFileManager = new MediaFileManager();
        String backupPath = mediaFileManager.resolveBackupDir(request.getParentDirectory(), path);
        if (backupPath.isEmpty()) {
            Log.i("BackupMedia", "Dest dir is empty.");
            return result;
        }
        Log.i("BackupMedia", "[onRestore] backupPath:" + backupPath);
        List<MediaFile> mediaFiles = mediaFileManager.listFilesWithSuffix(backupPath, suffix);
        if (mediaFiles == null) {
            Log.i("BackupMedia", "Backup dir is empty.");
            return result;
        }
        String destPath = mediaFileManager.resolveStoragePath(rootPath);
        int numSuccessful = 0;
        int numFailed = 0;
        int numTotal = mediaFiles.size();
        Log.i("BackupMedia", "[onRestore] restorePath:" + destPath + ": [onRestore] num:"
            + numTotal);
        for (MediaFile mediaFile : mediaFiles) {
            File srcFile = SdCardFileUtils.getSdCardFile(mediaFile.getPath());
            // An entry for which prepareDestFile returns null is counted as restored without
            // copying.
            File destFile = mediaFileManager.prepareDestFile(srcFile, destPath);
            if (destFile == null) {
                numSuccessful++;
                sendMsg(3, numSuccessful, numTotal, callback, progressExtra);
            } else {
                // When the names differ, the backup file is renamed in its own directory to the
                // destination's name. The space check uses that file's length at the destination's
                // parent, and short space ends the whole restore with 17.
                File destTempFile = renameIfNeeded(destFile, srcFile);
                if (!BackupFileHelper.hasEnoughSpace(destFile.getParent(), destTempFile.length())) {
                    return 17;
                }
                // Code 1 broadcasts a media scan for the new file and sends 3. Code 0 ends the
                // restore as an abort. Code -1 counts a failure and sends 5. Other codes are only
                // logged.
                int errCode = mediaFileManager.copyFile(destTempFile, destFile, mediaFile.getDateModified());
                if (1 == errCode) {
                    numSuccessful++;
                    BackupFileHelper.broadcastMediaScan(destFile.getPath(), context);
                    sendMsg(3, numSuccessful, numTotal, callback, progressExtra);
                } else if (errCode == 0) {
                    BackupLog.logDebug("BackupMedia", "[onRestore] abort.");
                    return 4;
                } else if (-1 == errCode) {
                    numFailed++;
                    sendMsg(5, numSuccessful, numTotal, callback, progressExtra);
                } else {
                    BackupLog.logWarn("BackupMedia", "restoreMediaBackupFile result = ", errCode);
                }
            }
            BackupLog.logDebug("BackupMedia", "[onRestore] success:", numSuccessful, ", fail:", numFailed,
                ", total:", numTotal);
        }
        return 4;
    }

    /**
     * Renames src within its own directory to dest's name, so /b/x.jpg with dest /p/y.jpg becomes
     * /b/y.jpg. The new File is returned whatever renameTo reports, and src itself is returned
     * when the names already match.
     */
    public final File renameIfNeeded(File dest, File src) {
        File renamedFile = src;
        if (!src.getName().equals(dest.getName())) {
            renamedFile = SdCardFileUtils.getSdCardFile(
                src.getParent() + File.separator + dest.getName());
            boolean renameSuccess = src.renameTo(renamedFile);
            BackupLog.logDebug("BackupMedia", "rename : ", renameSuccess);
        }

        return renamedFile;
    }

    /**
     * Uses a local counter, separate from the successCount field, and no StoreHandler, so every
     * copy goes through copyToTempFile. Statuses 0 and 2 count as restored without copying,
     * whereas restoreMediaList sends message 22 for status 2. The collected directories are
     * scanned directly, without the prefix rewrite done in deleteMediaFiles.
     */
    public final void restoreCloneMediaList(Context context, int location, String dstPath,
        List<MediaFile> needCopyList, Handler.Callback callback, Object progressExtra,
        int moduleType) {
        int restoreCount = needCopyList.size();
        byte[] buf = new byte[1048576];
        Set<String> pathSet = new HashSet<>();
        int successCount = 0;
        for (MediaFile file : needCopyList) {
            if (BackupObject.isAbort()) {
                break;
            }
            switch (file.getStatus()) {
                case 1:
                case 4:
                    successCount =
                        restoreMediaFile(location, dstPath, callback, progressExtra, successCount,
                            restoreCount, buf, pathSet, file, moduleType, context, null);
                    break;
                case 0:
                case 2:
                    successCount++;
                    sendMsg(3, successCount, restoreCount, callback,
                        progressExtra);
                    break;
                default:
                    break;
            }
        }
        if (!pathSet.isEmpty()) {
            for (String path : pathSet) {
                MediaScanUtils.scanMedia(context, path, false, false);
            }
        }
    }

    /**
     * First creates the destination directory of every changed entry with status 5. It then moves
     * or copies each status 1 or 4 entry through restoreCloneMediaFile and scans the collected
     * paths. No progress messages are sent.
     */
    public final void restoreCloneMedia(Context context, String srcPath, List<MediaFile> differList) {
        for (MediaFile mediaFileInfo : differList) {
            if (!mediaFileInfo.isChanged() || mediaFileInfo.getStatus() != 5) {
                continue;
            }
            File createPath = SdCardFileUtils.getSdCardFile(mediaFileInfo.getName());
            MediaFileUtil.ensureDirExists(createPath);
        }

        byte[] buf = new byte[1048576];
        Set<String> pathSet = new HashSet<>();
        for (MediaFile mediaFile : differList) {
            if (BackupObject.isAbort()) {
                break;
            }
            int state = mediaFile.getStatus();
            if (state == 1 || state == 4) {
                restoreCloneMediaFile(mediaFile, srcPath, state, pathSet, buf);
            }
        }

        if (!pathSet.isEmpty()) {
            for (String path : pathSet) {
                MediaScanUtils.scanMedia(context, path, false, false);
            }
        }
    }

    /**
     * A status 4 file that is not hidden and already lies under sdcardPath is renamed straight to
     * the destination directory, under the name from getMimeType. If that rename fails, or the
     * file does not qualify, it is copied through a temporary file and the source is deleted after
     * a successful copy.
     */
    public final void restoreCloneMediaFile(MediaFile fileInfo, String sdcardPath, int state,
        Set<String> pathSet, byte[] buf) {
        String path = FileNames.normalize(fileInfo.getPath());
        File sourceFile = SdCardFileUtils.getSdCardFile(path);
        // a changed file on the same storage is moved instead of copied
        if (!FileNames.isHidden(path) && path.startsWith(sdcardPath)
            && state == 4) {
            String tgPath = new StringBuilder(fileInfo.getName()).append(File.separator)
                .append(fileInfo.getMimeType())
                .toString();
            File tgFile = SdCardFileUtils.getSdCardFile(tgPath);
            boolean ok = sourceFile.renameTo(tgFile);
            if (ok) {
                pathSet.add(tgFile.getParent());
                return;
            }
        }

        File destFile = SdCardFileUtils.getSdCardFile(fileInfo.getName());
        if (!MediaFileUtil.ensureDirExists(destFile)) {
            return;
        }

        int result = copyToTempFile(sourceFile, fileInfo, buf);
        if (1 == result) {
            // The destination directory, not the file, is recorded for scanning; the rename branch
            // records the target's parent, which is the same directory.
            pathSet.add(destFile.getPath());
            if (!sourceFile.delete()) {
                BackupLog.logError("BackupMedia", "executeRestoreCloneMedia:file delete fail");
            }
        }
    }

    /**
     * Status 1 and 4 entries go through restoreMediaFile with the given request, status 2 sends
     * 22, and statuses 0 and 3 count as restored. currentFileName is set first so that every
     * message sent for the entry carries its name. An abort stops the loop, but the directories
     * collected so far are still scanned.
     */
    public final void restoreMediaList(Context context, int location, String dstPath,
        List<MediaFile> needCopyList, Handler.Callback callback, Object progressExtra,
        int moduleType, StoreHandler request) {
        int numSuccessful = 0;
        int numTotal = needCopyList.size();

        byte[] buf = new byte[1048576];
        Set<String> pathSet = new HashSet<>();
        for (MediaFile file : needCopyList) {
            if (BackupObject.isAbort()) {
                break;
            }
            currentFileName = file.getMimeType();
            switch (file.getStatus()) {
                case 1:
                case 4:
                    numSuccessful = restoreMediaFile(location, dstPath, callback, progressExtra,
                        numSuccessful, numTotal, buf, pathSet, file, moduleType, context, request);
                    break;
                case 2:
                    BackupLog.logError("BackupMedia", "restoreMedia: MediaFileInfo.STATE_NOT_EXISTS");
                    sendMsg(22, numSuccessful, numTotal,
                        callback, progressExtra);
                    break;
                case 0:
                case 3:
                    numSuccessful++;
                    sendMsg(3, numSuccessful, numTotal, callback,
                        progressExtra);
                    break;
                default:
                    break;
            }
        }

        deleteMediaFiles(pathSet, context, location, dstPath);

    }

    /**
     * destFile here is the backed-up file at the entry's path, the one being read, and its length
     * is checked against free space at dstPath. Short space sends 2 and then 17 with the
     * destination type. A directory that cannot be created sends 5. Both cases return the count
     * unchanged.
     */
    public final int restoreMediaFile(int destType, String dstPath, Handler.Callback callback,
        Object progressExtra, int restoredCount, int restoreCount, byte[] buf, Set<String> pathSet,
        MediaFile fileInfo, int moduleType, Context context, StoreHandler request) {
        File destFile = SdCardFileUtils.getSdCardFile(fileInfo.getPath());
        int restoreResult;
        if (!BackupFileHelper.hasEnoughSpace(dstPath, destFile.length())) {
            sendMsg(2, restoredCount, restoreCount, callback,
                progressExtra);
            sendMsg(17, destType, 0, callback,
                progressExtra);
            return restoredCount;
        }

        File createPath = SdCardFileUtils.getSdCardFile(fileInfo.getName());
        if (!MediaFileUtil.ensureDirExists(createPath)) {
            sendMsg(5, restoredCount, restoreCount, callback,
                progressExtra);
            return restoredCount;
        }

        // Paths under the fixed backup directory in the literal are copied as plain bytes even
        // when a request is given.
        if (request != null && !destFile.getPath()
            .contains("Huawei/Hisuite/HuaweiBackup")) {
            restoreResult = encryptToTempFile(destFile, fileInfo, buf, request);
        } else {
            restoreResult = copyToTempFile(destFile, fileInfo, buf);
        }

        return updateRestoreProgress(moduleType, restoredCount, restoreCount, callback,
            progressExtra, buf, pathSet, fileInfo, restoreResult, context, destFile);
    }

    /**
     * Turns one restore code into progress. Code 1 restores the modification time, increments the
     * count, sends 3 and records the destination directory for scanning. Code 0 is logged as an
     * abort, 22 sends 22 and -1 sends 5. Returns the count, incremented or not, which callers pass
     * back in for the next file.
     */
    private int updateRestoreProgress(int moduleType, int restoredCount, int restoreCount,
        Handler.Callback callback, Object progressExtra, byte[] buf, Set<String> pathSet,
        MediaFile fileInfo, int restoreResult, Context context, File destFile) {
        // Module type 503 with the encrypted flag set hands a successful copy to the doFileRestore
        // hook, whose code replaces the copy's code.
        if (503 == moduleType
            && 1 == restoreResult
            && getEncrypted()) {
            restoreResult = doFileRestore(fileInfo, context, buf);
        }

        if (1 == restoreResult) {
            StringBuffer fileDstPathBuffer = new StringBuffer(fileInfo.getName()).append(File.separator)
                .append(destFile.getName());
            MediaFileTimeHelper.setLastModified(fileDstPathBuffer.toString(), fileInfo.getDateModified());
            restoredCount++;
            sendMsg(3, restoredCount, restoreCount, callback,
                progressExtra);
            String destFilePath = fileInfo.getName();
            // The set would ignore a repeat anyway; the check only limits the log line to the
            // first file of each directory.
            if (!pathSet.contains(destFilePath)) {
                BackupLog.logInfo("BackupMedia", "add destMedia.getDestFilePath = ", destFilePath);
                pathSet.add(destFilePath);
            }
        } else if (restoreResult == 0) {
            BackupLog.logError("BackupMedia", "[onRestore] abort.");
        } else if (22 == restoreResult) {
            BackupLog.logError("BackupMedia", "executeRestoreFileCopy: BackupObject.MSG_BACKUP_FILE_IS_NOT_EXEIST");
            sendMsg(22, restoredCount, restoreCount, callback,
                progressExtra);
        } else if (-1 == restoreResult) {
            sendMsg(5, restoredCount, restoreCount, callback, progressExtra);
        } else {
            BackupLog.logWarn("BackupMedia", "executeRestoreFileCopy result = ", restoreResult);
        }
        return restoredCount;
    }

    /**
     * This base class returns no bundle.
     */
    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, boolean continueBackup) {
        BackupLog.logError("BackupMedia", "cmcc in one onBackupModulesDataItemTotal");
        return null;
    }

    /**
     * Builds a bundle with "ModuleCount" and "ModuleSize" from the backed-up media info, or
     * returns null when getBackedMediaInfo gives none.
     */
    public Bundle getBackupModuleBundle(Context context, int location, int mediaType,
        boolean continueBackup, String path) {
        BaseModule sdcardBackupInfoModule =
            BackedMediaFileManager.getBackedMediaInfo(context, mediaType, location, continueBackup,
                path);
        Bundle bundle = null;
        if (sdcardBackupInfoModule != null) {
            bundle = new Bundle();
            bundle.putInt("ModuleCount", sdcardBackupInfoModule.getTotalNum());
            bundle.putLong("ModuleSize", sdcardBackupInfoModule.getRealSize());
        }
        return bundle;
    }

    /**
     * Same bundle as getBackupModuleBundle, but counted by MediaFileManager for the given storage
     * type and root.
     */
    public Bundle getModuleBundleByName(Context context, int destType, String sdcardRootPath) {
        BaseModule sdcardBackupInfoModule =
            MediaFileManager.getMediaModuleCount(context, destType, sdcardRootPath);
        Bundle bundle = null;
        if (sdcardBackupInfoModule != null) {
            bundle = new Bundle();
            bundle.putInt("ModuleCount", sdcardBackupInfoModule.getTotalNum());
            bundle.putLong("ModuleSize", sdcardBackupInfoModule.getRealSize());
        }
        return bundle;
    }

    public abstract Bundle getModuleInfo(Context context, int location, boolean continueBackup,
        String path);

    public abstract int getBackupData(String needCopyFileNames, Bundle bundle);

    /**
     * Calls callback.handleMessage directly on the calling thread. The Message carries the given
     * file name under "backupMediaFileName" and progressExtra as obj, and nothing is sent when
     * callback is null. Because the method synchronizes on the instance, CopyTask threads never
     * run the callback concurrently.
     */
    public synchronized void sendMsgWithFileName(int what, int arg1, int arg2,
        Handler.Callback callback, Object progressExtra, String fileName) {
        Message message;
        if (callback == null) {
            return;
        }
        message = Message.obtain();
        Bundle mediaBundle = new Bundle();
        mediaBundle.putString("backupMediaFileName", fileName);
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = progressExtra;
        message.setData(mediaBundle);
        callback.handleMessage(message);
    }

    /**
     * Works like sendMsgWithFileName but takes the file name from currentFileName, which the
     * restore loops set before each entry.
     */
    @Override
    public synchronized void sendMsg(int what, int arg1, int arg2, Handler.Callback callback,
        Object progressExtra) {
        if (callback == null) {
            return;
        }

        Message message = Message.obtain();
        Bundle mediaBundle = new Bundle();
        mediaBundle.putString("backupMediaFileName", currentFileName);
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = progressExtra;
        message.setData(mediaBundle);
        callback.handleMessage(message);
    }

    /**
     * Counts files under the resolved backup directory that match suffix. Returns 0 when the
     * directory resolves to an empty string or listing gives null.
     */
    public int countBackupFiles(String parentDir, String path, String[] suffix) {
        MediaFileManager mediaFileManager = new MediaFileManager();
        String backupPath = mediaFileManager.resolveBackupDir(parentDir, path);
        boolean empty = backupPath.isEmpty();
        int count = 0;
        if (!empty) {
            List<MediaFile> mediaFiles = mediaFileManager.listFilesWithSuffix(backupPath, suffix);
            if (mediaFiles != null) {
                count = mediaFiles.size();
            }
        }
        return count;
    }

    /**
     * A media module's row in info.xml is no app's: it carries the type the data modules' rows
     * carry, so a record's summary does not count its media as apps.
     */
    @Override
    protected int getModuleType() {
        return 8;
    }

    /**
     * Every context is accepted.
     */
    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    /**
     * Every location passes this check.
     */
    @Override
    public boolean validateSecurityV3Info(String locationPath) {
        return true;
    }

    /**
     * CopyTask
     */
    private class CopyTask implements Callable<Boolean> {
        /**
         * One slice of the backup list, run on a TaskExecutor thread. All tasks share the
         * enclosing handler's successCount and its synchronized send methods.
         */
        public List<MediaFile> items = new ArrayList<>();

        public Context context;

        public int totalCount;

        public BackupTaskParams params;

        public CopyTask(List<MediaFile> items, Context context, int totalCount,
            BackupTaskParams params) {
            // addAll copies the slice's elements into this task's own list, so the task no longer
            // depends on the subList view.
            this.items.addAll(items);
            this.context = context;
            this.totalCount = totalCount;
            this.params = params;
        }

        @Override
        public Boolean call() {
            processMediaList(items, context, totalCount, params);
            BackupLog.logInfo("BackupMedia", "this thread end OK. now success = ", successCount.get());
            return true;
        }
    }
}
