/*
 * Backs up and restores photos (.jpg files). For pictures that carry a fuse tag id, it also
 * handles the extra data a content provider keeps under that tag id. onBackup and onRestore read
 * their options from EXECUTE_PARAMETER and pass the bulk file work to inherited MediaBackup
 * methods. The per-file hooks backupFileCopy and retryFileCopy copy the tagged data between the
 * provider and a hidden .fyusion_backup_data folder beside the backup's /media directory. Both
 * copy paths open a provider descriptor through openFyuseDescriptor, copy in buffer-sized chunks
 * while checking BackupObject.isAbort, and report 1 for success, 0 for abort and -1 for failure.
 */
package com.huawei.android.backup.service.logic.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.huawei.archive.tar.store.AbstractStore;
import com.huawei.android.backup.common.media.MediaFileInfo;
import com.huawei.android.backup.common.media.MediaFileUtil;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.model.BackupFileModuleInfo;
import com.huawei.archive.tar.LogUtil;
import com.huawei.archive.tar.SdCardFileUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoBackupModule extends MediaBackup {
    /**
     * The single suffix list used by backupModuleData and by the restore_cmcc path, so only .jpg
     * files are involved there.
     */
    private static String[] photoSuffixes = new String[] {".jpg"};

    @Override
    protected BackupFileModuleInfo buildBackupFileModuleInfo() {
        return new BackupObject.BackupMediaModuleInfo();
    }

    @Override
    protected BackupFileModuleInfo buildBackupFileModuleInfo(Class<? extends BackupObject> newClass) {
        return new BackupObject.BackupMediaModuleInfo(newClass);
    }

    @Override
    public int backupModuleData(String backupPath, Bundle Info) {
        // Delegates to countBackupFiles with the "/photo" subfolder and the .jpg suffix list; the
        // Info bundle is ignored.
        return countBackupFiles(backupPath, "/photo", photoSuffixes);
    }

    @Override
    public Bundle getModuleData(Context context, int usedSpace, boolean showTips, String backupPath) {
        // 503 is the photo module id, also passed in onBackup, onRestore and the restore totals.
        return getBackupBundle(context, usedSpace, 503, showTips, backupPath);
    }

    @Override
    protected Bundle onBackupModulesDataItemTotal(Context context, long usedSpace, int logicMaskCode) {
        return getRestoreBundle(context, 503, "photo");
    }

    /*
     * 功能简述: 备份到指定数据
     */
    @Override
    protected int onBackup(Context context, AbstractStore totalTaskInfo, Handler.Callback callback, Object data) {
        // ActionFlag defaults to 1 when it is absent. Values 3 and 5 make photo backup a no-op
        // that returns 0 before any file is touched.
        int actionFlag = 1;
        if (EXECUTE_PARAMETER.containsKey("ActionFlag")) {
            actionFlag = EXECUTE_PARAMETER.getInt("ActionFlag", 1);
        }
        if ((actionFlag == 3) || (actionFlag == 5)) {
            return 0;
        }

        // If a key is absent, fileName stays empty and location stays 0. Both go to
        // backupMediaFiles together with module id 503.
        String fileName = "";
        if (EXECUTE_PARAMETER.containsKey("key_pic_file_name")) {
            fileName = EXECUTE_PARAMETER.getString("key_pic_file_name");
        }

        int location = 0;
        if (EXECUTE_PARAMETER.containsKey("key_media_backup_location")) {
            location = EXECUTE_PARAMETER.getInt("key_media_backup_location");
        }

        setRetryEnabled(hasFyusionSdk(context));
        return backupMediaFiles(context, totalTaskInfo, callback, data, fileName, 503, location);
    }

    @Override
    protected int onRestore(Context context, AbstractStore totalTaskInfo, Handler.Callback callback, Object data) {
        int actionFlag = 1;
        if (EXECUTE_PARAMETER.containsKey("ActionFlag")) {
            actionFlag = EXECUTE_PARAMETER.getInt("ActionFlag", 1);
        }
        String backupPath = "";
        boolean secFile = false;
        // ActionFlag 2 or 4 restores from the task's database path with secFile false, and the
        // path is empty if totalTaskInfo is null. Any other value marks the source as a secure
        // file, taking its path from key_pic_file_name or leaving it empty.
        if ((actionFlag == 2) || (actionFlag == 4)) {
            if (null != totalTaskInfo) {
                backupPath = totalTaskInfo.getDbPath();
            }
        } else if (EXECUTE_PARAMETER.containsKey("key_pic_file_name")) {
            backupPath = EXECUTE_PARAMETER.getString("key_pic_file_name");
            secFile = true;
        } else {
            LogUtil.logInfo("BackupMedia", "default secFile");
            secFile = true;
        }

        int location = 0;
        if (EXECUTE_PARAMETER.containsKey("key_media_restore_location")) {
            location = EXECUTE_PARAMETER.getInt("key_media_restore_location");
        }

        setRetryEnabled(hasFyusionSdk(context));

        // Only the exact value restore_cmcc selects restoreMediaFiles, called with the /photo
        // source, the /DCIM/Camera target and the .jpg suffixes. Any other value, or no value,
        // takes the encrypted restore branch.
        String cmccMethod = "restore_normal";
        if (BackupObject.EXECUTE_PARAMETER.containsKey("cmcc_restore_method")) {
            cmccMethod = BackupObject.EXECUTE_PARAMETER.getString("cmcc_restore_method", cmccMethod);
        }

        if (cmccMethod.equals("restore_cmcc")) {
            LogUtil.logInfo("BackupMedia", "PHOTO goto cmcc process");
            return restoreMediaFiles(context, totalTaskInfo, callback, data, "/photo", "/DCIM/Camera", photoSuffixes);
        } else {
            // The source path goes into fileName and the secure-file choice into flag as 1 or 0;
            // filePath is left null.
            BackupTaskInfo bkInfo = new BackupTaskInfo(backupPath,
                503,
                location,
                secFile ? 1 : 0,
                null,
                callback,
                data,
                totalTaskInfo);
            return restoreEncryptMediaFile(context, bkInfo);
        }
    }

    /*
     * 保存文件数据到指定位置
     */
    @Override
    protected int backupFileCopy(MediaFileInfo currentFileInfo, Context context, byte[] buffer) {
        // Stays -1 only when currentFileInfo is null.
        int backupResult = -1;
        if (currentFileInfo != null) {
            String picFilePath = currentFileInfo.getFileName();
            String fuseTagId = MediaFileUtil.readFuseTagId(currentFileInfo.getSrcPath());
            if (fuseTagId != null) {
                LogUtil.logInfo("BackupMedia", currentFileInfo.getSrcPath(), ", tagId = ", fuseTagId,
                    ", picFilePath = ", picFilePath);
            }
            // A picture without a tag id has no extra data, so it counts as success (1) and
            // nothing is copied.
            if (fuseTagId != null) {
                backupResult = backupFyuseFile(currentFileInfo, context, buffer, fuseTagId);
            } else {
                backupResult = 1;
            }
            // When the tagged data was not saved (0 on abort, -1 on failure), the file at
            // getFileName is deleted. A failed delete is only logged.
            if ((backupResult != 1) && (picFilePath != null)) {
                File deleteFile = SdCardFileUtils.getFile(picFilePath);
                if (!deleteFile.delete()) {
                    LogUtil.logInfo("BackupMedia", "delete backup picture source file fail = ", picFilePath);
                }
            }
        }

        return backupResult;
    }

    /*
     * 恢复指定数据到内存
     */
    @Override
    protected int retryFileCopy(MediaFileInfo currentFileInfo, Context context, byte[] buffer) {
        // Returns -1 for a null file info. A picture whose getFileName path yields no tag id
        // returns 1 and is left untouched.
        int restoreResult = -1;
        if (currentFileInfo != null) {
            String picFilePath = currentFileInfo.getFileName();
            String fuseTagId = MediaFileUtil.readFuseTagId(picFilePath);
            LogUtil.logInfo("BackupMedia", ", tagId = ", fuseTagId, ", picFilePath = ", picFilePath);
            if (fuseTagId != null) {
                String backupPath = currentFileInfo.getSrcPath();
                // Builds the saved-data path from srcPath cut after its first "/media", then
                // /.fyusion_backup_data/<tagId>. For example, srcPath /sdcard/bk/media/photo/a.jpg
                // with tag T1 gives /sdcard/bk/media/.fyusion_backup_data/T1.
                String restoreFyuseFilePath =
                    backupPath.substring(0, backupPath.indexOf("/media") + "/media".length()) + "/.fyusion_backup_data"
                        + File.separator + fuseTagId;
                LogUtil.logInfo("BackupMedia", "restoreFyuseFilePath = ", restoreFyuseFilePath);
                File backupFile = SdCardFileUtils.getFile(restoreFyuseFilePath);
                // If the saved file is missing, restoreResult stays -1 and the branch below
                // deletes the restored picture.
                if (backupFile.exists()) {
                    restoreResult = restoreFyuseFile(restoreFyuseFilePath, context, buffer, picFilePath);
                }
                // On success the provider is queried for the picture. The query result is not
                // used; it only opens and closes a cursor.
                if (1 == restoreResult) {
                    queryFyuseData(context, picFilePath);
                } else if (!TextUtils.isEmpty(picFilePath)) {
                    File deleteFile = SdCardFileUtils.getFile(picFilePath);
                    if (!deleteFile.delete()) {
                        LogUtil.logInfo("BackupMedia", "delete restore picture source file fail = ", picFilePath);
                    }
                } else {
                    LogUtil.logWarn("BackupMedia", "restoreFyusionFiles result = ", restoreResult);
                }
            } else {
                restoreResult = 1;
            }
        }
        return restoreResult;
    }

    /*
     * 功能简述: 备份图片拷贝方法 功能详细描述:若有Fuse文件则备份
     */
    private int backupFyuseFile(MediaFileInfo currentFileInfo, Context context, byte[] buffer, String tagId) {
        int result = -1;

        // --------------------------------------------------------
        // 打开fuse文件流
        // --------------------------------------------------------

        ParcelFileDescriptor fileDescriptor = openFyuseDescriptor(context, currentFileInfo.getSrcPath(), false);
        if (null != fileDescriptor) {
            FileDescriptor srcFd = fileDescriptor.getFileDescriptor();

            // ----------------------------------------------------
            // 拷贝到目标文件中,目标文件按 tagId 命名
            // ----------------------------------------------------
            String distPathNamePrex = currentFileInfo.getMediaPath();
            // Without a media path there is no destination, so the descriptor is closed and -1 is
            // returned.
            if (distPathNamePrex == null) {
                closeDescriptor(fileDescriptor);
                return result;
            }
            // The destination folder is the media path cut after its first "/media", plus
            // /.fyusion_backup_data. For example, /x/media/photo becomes
            // /x/media/.fyusion_backup_data. Without "/media", the media path itself is used as
            // the folder.
            int index = distPathNamePrex.indexOf("/media");
            if (index != -1) {
                distPathNamePrex =
                    distPathNamePrex.substring(0, index + "/media".length()) + "/.fyusion_backup_data";
            }
            File distFolder = SdCardFileUtils.getFile(distPathNamePrex);
            // mkdir creates only the last path level, so the parent must already exist. Otherwise
            // -1 is returned after the descriptor is closed.
            if (!distFolder.exists()) {
                if (!distFolder.mkdir()) {
                    closeDescriptor(fileDescriptor);
                    return result;
                }
            }

            // Data is first written to <tagId>temp.tmp, and finishFyuseCopy renames it to <tagId>
            // only on success. This keeps a partial copy from being left under the final name by
            // this method.
            File destFile =
                prepareDestFile(new StringBuilder(distPathNamePrex).append(File.separator).append(tagId + "temp.tmp").toString());

            FileInputStream inputFile = null;
            FileOutputStream outputFile = null;

            try {
                inputFile = SdCardFileUtils.openFileInputStream(currentFileInfo.getSrcPath(), srcFd);
                outputFile = SdCardFileUtils.openFileOutputStream(destFile);
                int readBytes = -1;
                while (true) {
                    readBytes = inputFile.read(buffer);
                    if (readBytes < 0) { // 读到文件结束，跳出循环
                        break;
                    }
                    // Abort is checked after each read and before the write, so the chunk just
                    // read is dropped and result becomes 0.
                    if (BackupObject.isAbort()) { // 用户取消操作，退出循环，此时不能将数据写入outputFile，
                        result = 0;
                        break;
                    }
                    outputFile.write(buffer, 0, readBytes);
                }
                // sync flushes the written bytes to the storage device before success is decided.
                outputFile.getFD().sync();

                // Unless aborted, the copy counts as complete only if one more read returns -1,
                // confirming the input is exhausted.
                if ((result != 0) && (-1 == inputFile.read(buffer))) {
                    result = 1;
                }
            } catch (FileNotFoundException e) {
                // Finally 中处理
                LogUtil.logError("BackupMedia", "executeFyusionFileCopy FileNotFoundException");
            } catch (Exception e) {
                LogUtil.logError("BackupMedia", "copy3dToFile Exception");
                result = BackupObject.isAbort() ? 0 : -1;
            } finally {
                // closeStreams receives the current result, and its return value becomes the final
                // result used by finishFyuseCopy and the caller.
                result = closeStreams(result, inputFile, outputFile);
                closeDescriptor(fileDescriptor);
            }

            finishFyuseCopy(destFile, distPathNamePrex, result, tagId);
        }
        return result;
    }

    /**
     * Removes any leftover file at the path and returns a fresh File object for it. A failed
     * delete is only logged.
     */
    private File prepareDestFile(String distFileStr) {
        File destFile = SdCardFileUtils.getFile(distFileStr);
        if (destFile.exists()) {
            if (!destFile.delete()) {
                LogUtil.logInfo("BackupMedia", "copyToFile:3d destFile delete fail first!");
            }
            destFile = SdCardFileUtils.getFile(distFileStr);
        }
        return destFile;
    }

    /**
     * Any result other than 1 deletes the temp file; 1 renames it to the bare tag id in the same
     * folder. Failure of either step is only logged.
     */
    private void finishFyuseCopy(File destFile, String distPathNamePrex, int result, String tagId) {
        if (result != 1) {
            if (!destFile.delete()) {
                LogUtil.logInfo("BackupMedia", "copyToFile:3d destFile delete fail second!");
            }
        } else {
            File renameTo = SdCardFileUtils.getFile(new StringBuilder(distPathNamePrex).append(File.separator)
                .append(tagId)
                .toString());
            if (!destFile.renameTo(renameTo)) {
                LogUtil.logInfo("BackupMedia", "rename:3d destFile delete fail!");
            }
        }
    }

    /*
     * 功能简述: 从设备临时目录中恢复指定文件到应用中 功能详细描述:若有Fuse文件则恢复
     */
    private int restoreFyuseFile(String restoreFyuseFilePath, Context context, byte[] buffer, String picFilePath) {
        // Reverses backupFyuseFile. It opens the provider descriptor for the picture's tag id in
        // write mode and streams the saved backup file into it.
        int result = -1;

        // --------------------------------------------------------
        // 打开fuse文件流
        // --------------------------------------------------------

        ParcelFileDescriptor fileDescriptor = openFyuseDescriptor(context, picFilePath, true);
        if (null != fileDescriptor) {
            FileDescriptor distFd = fileDescriptor.getFileDescriptor();
            // The output stream is opened before the try block, so closeStreams in finally also
            // receives it. If either stream is null, the early return still runs finally and
            // returns -1.
            FileOutputStream outFile = SdCardFileUtils.openFileOutputStream(picFilePath, distFd);
            FileInputStream inputFile = null;
            try {
                inputFile = SdCardFileUtils.openFileInputStream(restoreFyuseFilePath);
                if ((outFile != null) && (inputFile != null)) {
                    // fuse 恢复
                    byte[] localBuffer = buffer;
                    int bytesRead = -1;
                    while (true) {
                        bytesRead = inputFile.read(localBuffer);
                        if (bytesRead < 0) {
                            break;
                        }
                        if (BackupObject.isAbort()) {
                            result = 0;
                            break;
                        }
                        outFile.write(localBuffer, 0, bytesRead);
                    }
                    outFile.getFD().sync();
                    // As in backup, success requires that no abort occurred and that one more read
                    // returns -1.
                    if ((result != 0) && (-1 == inputFile.read(localBuffer))) {
                        result = 1;
                    }
                } else {
                    return result;
                }
            } catch (IOException e) {
                LogUtil.logError("BackupMedia", " restore3dToFile IOException");
                result = BackupObject.isAbort() ? 0 : -1;
            } catch (Exception e) {
                LogUtil.logError("BackupMedia", " restore3dToFile Exception");
                result = BackupObject.isAbort() ? 0 : -1;
            } finally {
                result = closeStreams(result, inputFile, outFile);
                closeDescriptor(fileDescriptor);
            }

            // The picture at picFilePath is not deleted here; retryFileCopy deletes it after any
            // result other than 1.
            if (result != 1) {
                LogUtil.logInfo("BackupMedia", "restoreToFile:3d destFile delete fail second!");
            }
        }
        return result;
    }

    // ----------------------------------------------
    // Fyuse API treatment
    // Start
    // ----------------------------------------------
    private ParcelFileDescriptor openFyuseDescriptor(Context context, String picFilePath, boolean isWriteMode) {
        // Mode is "r" for backup and "w" for restore. Returns null when no URI can be built or the
        // provider throws FileNotFoundException.
        String uriString = getAppPackageInfo(context, picFilePath);
        ParcelFileDescriptor fileDescriptor = null;
        if (!TextUtils.isEmpty(uriString)) {
            LogUtil.logInfo("BackupMedia", "getFyuseDataStream URI:", uriString);
            try {
                Uri uri = Uri.parse(uriString);
                String mode = "r";
                if (isWriteMode) {
                    mode = "w";
                }
                fileDescriptor = context.getContentResolver().openFileDescriptor(uri, mode);
            } catch (FileNotFoundException e) {
                LogUtil.logError("BackupMedia", "getFileDataStream FileNotFoundException");
            }
        }
        return fileDescriptor;
    }

    /**
     * Close Fyuse descriptor.
     *
     * @param fileDescriptor descriptor to close, may be null
     */
    private void closeDescriptor(ParcelFileDescriptor fileDescriptor) {
        LogUtil.logInfo("BackupMedia", "closeParcelFileDescriptor start!");
        if (null != fileDescriptor) {
            try {
                // An IOException on close is logged and swallowed, so callers in finally blocks
                // keep the result they computed.
                fileDescriptor.close();
            } catch (IOException e) {
                LogUtil.logError("BackupMedia", "close ParcelFileDescriptor error");
            }
        }
    }

    /**
     * Builds the Fyuse content URI for the tag id of the given picture, or null if there is none.
     */
    private String getAppPackageInfo(Context context, String mediaFilePathFrom) {
        // Requires isAvailable() and a non-empty path, then reads the tag id from the file itself.
        // The URI is the fixed provider authority followed by the tag id, so pictures with the
        // same tag share one URI.
        String uri = null;
        if (isAvailable() && !TextUtils.isEmpty(mediaFilePathFrom)) {
            String tagId = MediaFileUtil.readFuseTagId(mediaFilePathFrom);
            if (!TextUtils.isEmpty(tagId)) {
                String authority = "com.fyusion.fyuse.contentprovider/";
                uri = "content://" + authority + tagId;
            }
        }
        return uri;
    }

    // Queries the Fyuse provider for the restored picture
    private void queryFyuseData(Context context, String picFilePath) {
        // The cursor is never read. It is closed right away in finally, and exceptions are logged
        // rather than thrown.
        String uriString = getAppPackageInfo(context, picFilePath);
        if (!TextUtils.isEmpty(uriString)) {
            LogUtil.logInfo("BackupMedia", "queryFyuseData URI:", uriString);
            Cursor cursor = null;
            try {
                Uri uri = Uri.parse(uriString);
                if (uri != null) {
                    cursor = context.getContentResolver().query(uri, null, null, null, null);
                }
            } catch (IllegalArgumentException e) {
                LogUtil.logError("BackupMedia", "queryFyuseData error,message:", e.getMessage());
            } catch (Exception e) {
                LogUtil.logError("BackupMedia", "queryFyuseData error");
            } finally {
                closeCursor(cursor);
            }
        }
    }

    /**
     * Accepts null because queryFyuseData passes null when the query was skipped or threw.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
    // ---------------------------------------------------------------------
    // Fyuse API treatment
    // END
    // ---------------------------------------------------------------------
}
