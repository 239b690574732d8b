/*
 * Handles photos as a backup module with type code 503, adding to the shared media handling a step
 * that carries each picture's tagged 3D data alongside it. The tag id is read from the picture
 * with MediaFileUtil.readFyuseTagId, and buildContentUri turns it into a content URI. That URI's
 * file descriptor is opened for reading on backup and for writing on restore. On backup,
 * doFileCopy calls copyFyuseFile, which streams the data into a temp file in a hidden
 * .fyusion_backup_data folder and renames it to the tag id on success. On restore, doFileRestore
 * streams that file back through restoreToFile, and the encrypted flag set in onBackup and
 * onRestore gates every one of these steps.
 */
package app.backup.media2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.model.BackupFileModuleInfo;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.backup.media.MediaFile;
import app.backup.media.MediaFileUtil;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import c.c.c.b.backup.store.StoreHandler;

/**
 * 图片备份恢复模块
 */
public class PhotoBackupModule extends MediaBackupHandler {
    /**
     * Only .jpg is counted under /photo and passed to the restore_cmcc restore.
     */
    public static String[] photoExtensions = {".jpg"};

    @Override
    public Bundle getModuleInfo(Context context, int modelType, boolean isInternal, String encryptPath) {
        return getBackupModuleBundle(context, modelType, 503, isInternal, encryptPath);
    }

    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, long totalSize, int count) {
        return getModuleBundleByName(context, 503, "photo");
    }

    @Override
    public int getBackupData(String path, Bundle src) {
        return countBackupFiles(path, "/photo", photoExtensions);
    }

    @Override
    public BackupFileModuleInfo buildBackupFileModuleInfo() {
        return new BackupObject.BackupMediaModuleInfo();
    }

    @Override
    public BackupFileModuleInfo buildBackupFileModuleInfo(Class<? extends BackupObject> moduleClass) {
        return new BackupObject.BackupMediaModuleInfo(moduleClass);
    }

    @Override
    public int onBackup(Context context, StoreHandler storeHandler, Handler.Callback callback, Object obj) {
        // 动作标记为3或5时不备份，直接返回
        int actionFlag = BackupObject.EXECUTE_PARAMETER.containsKey("ActionFlag") ? BackupObject.EXECUTE_PARAMETER.getInt("ActionFlag", 1) : 1;
        if (actionFlag == 3 || actionFlag == 5) {
            return 0;
        }
        // An absent key_pic_file_name leaves an empty name, and an absent location gives 0.
        String secFile = BackupObject.EXECUTE_PARAMETER.containsKey("key_pic_file_name") ? BackupObject.EXECUTE_PARAMETER.getString("key_pic_file_name") : "";
        int backupLocation = BackupObject.EXECUTE_PARAMETER.containsKey("key_media_backup_location") ? BackupObject.EXECUTE_PARAMETER.getInt("key_media_backup_location") : 0;
        // The 3D data step of each picture runs only when the Fyusion SDK is installed.
        setEncrypted(isFyuseSdkInstalled(context));
        return backupMediaFiles(context, storeHandler, callback, obj, secFile, 503, backupLocation);
    }

    @Override
    public int onRestore(Context context, StoreHandler storeHandler, Handler.Callback callback, Object obj) {
        // As in backup, a missing ActionFlag counts as 1.
        int actionFlag = BackupObject.EXECUTE_PARAMETER.containsKey("ActionFlag") ? BackupObject.EXECUTE_PARAMETER.getInt("ActionFlag", 1) : 1;
        String secFile = "";
        int restoreMode;
        // Flags 2 and 4 restore from the StoreHandler file path with mode 0 (an empty name when
        // the handler is null); other flags read key_pic_file_name with mode 1.
        if (actionFlag != 2 && actionFlag != 4) {
            if (BackupObject.EXECUTE_PARAMETER.containsKey("key_pic_file_name")) {
                secFile = BackupObject.EXECUTE_PARAMETER.getString("key_pic_file_name");
            } else {
                BackupLog.logInfo("BackupMedia", "default secFile");
            }
            restoreMode = 1;
        } else {
            secFile = storeHandler != null ? storeHandler.getFilePath() : secFile;
            restoreMode = 0;
        }
        int restoreLocation = BackupObject.EXECUTE_PARAMETER.containsKey("key_media_restore_location") ? BackupObject.EXECUTE_PARAMETER.getInt("key_media_restore_location") : 0;
        // Set before either restore path runs, so doFileRestore and buildContentUri see the flag
        // for this run.
        setEncrypted(isFyuseSdkInstalled(context));
        String restoreMethod = BackupObject.EXECUTE_PARAMETER.containsKey("cmcc_restore_method") ? BackupObject.EXECUTE_PARAMETER.getString("cmcc_restore_method", "restore_normal") : "restore_normal";
        if (restoreMethod.equals("restore_cmcc")) {
            BackupLog.logInfo("BackupMedia", "PHOTO goto cmcc process");
            // Photos from the /photo backup folder go to /DCIM/Camera with the .jpg filter.
            return restoreMediaBackupFile(context, storeHandler, callback, obj, "/photo", "/DCIM/Camera", photoExtensions);
        }
        return restoreEncryptedMedia(context, new BackupTaskParams(secFile, 503, restoreLocation, restoreMode, null, callback, obj, storeHandler));
    }

    @Override
    public int doFileCopy(MediaFile backupFile, Context context, byte[] buf) {
        // A null file is reported as failure (-1).
        if (backupFile == null) {
            return -1;
        }
        String destFileName = backupFile.getNewPath();
        String fyuseTagId = MediaFileUtil.readFyuseTagId(backupFile.getPath());
        if (fyuseTagId != null) {
            BackupLog.logInfo("BackupMedia", backupFile.getPath(), ", tagId = ", fyuseTagId, ", picFilePath = ", destFileName);
        }
        // Pictures without a tag id, or any picture while the flag is off, return 1 at once;
        // otherwise the 3D copy result decides, e.g. an abort yields 0.
        int backupResult = fyuseTagId != null && getEncrypted() ? copyFyuseFile(backupFile, context, buf, fyuseTagId) : 1;
        // Any result other than 1 deletes the picture already written at the new path, so a
        // picture is not kept without its 3D data.
        if (backupResult != 1 && destFileName != null) {
            if (!SdCardFileUtils.getSdCardFile(destFileName).delete()) {
                BackupLog.logInfo("BackupMedia", "delete backup picture source file fail = ", destFileName);
            }
        }
        return backupResult;
    }

    public final int copyFyuseFile(MediaFile backupFile, Context context, byte[] buf, String tagId) {
        // The descriptor is keyed by the tag id of the source picture; a null here (flag off, no
        // tag, or provider file not found) fails the copy with -1.
        ParcelFileDescriptor parcelFileDescriptor = openFyuseDescriptor(context, backupFile.getPath(), false);
        if (parcelFileDescriptor == null) {
            return -1;
        }
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        int backupResult = -1;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;

        // The destination folder is derived from the picture name, not from its new path.
        String destFilePath = backupFile.getName();
        if (destFilePath == null) {
            closeDescriptor(parcelFileDescriptor);
            return -1;
        }
        // Keeps everything up to and including /media and appends the hidden folder; e.g. for
        // /sd/media/photo/a.jpg the index is 3, substring(0, 9) gives /sd/media, and the folder
        // becomes /sd/media/.fyusion_backup_data.
        int index = destFilePath.indexOf("/media");
        if (index != -1) {
            destFilePath = destFilePath.substring(0, index + 6) + "/.fyusion_backup_data";
        }
        // 在sd卡中创建.fyusion_backup_data隐藏目录，文件夹已存在则无需创建
        File destDir = SdCardFileUtils.getSdCardFile(destFilePath);
        // Fails only when the folder is missing and mkdir cannot create it; mkdir does not create
        // parent folders, and the descriptor is closed on each early return.
        if (!(destDir.exists() || destDir.mkdir())) {
            closeDescriptor(parcelFileDescriptor);
            return -1;
        }
        // Data goes first to <tagId>temp.tmp, and finalizeTempFile gives it the bare tag id name
        // only on success, so a partial copy never takes the final name.
        File tempDestFile = recreateFile(destFilePath + File.separator + tagId + "temp" + ".tmp");
        int closeResult;
        try {
            fileInputStream = SdCardFileUtils.getSdCardFileInputStream(backupFile.getPath(), fileDescriptor);
            fileOutputStream = SdCardFileUtils.getSdCardFileOutputStream(tempDestFile);
            // Copies buffer by buffer until end of stream or abort; reaching end of stream sets
            // -1, which the check after sync turns into 1.
            while (true) {
                int readLength = fileInputStream.read(buf);
                if (readLength < 0) {
                    backupResult = -1;
                    break;
                } else if (BackupObject.isAbort()) {
                    backupResult = 0;
                    break;
                } else {
                    fileOutputStream.write(buf, 0, readLength);
                }
            }
            // Forces the written bytes to storage before success is judged.
            fileOutputStream.getFD().sync();
            // Success needs the loop to have ended at end of stream (an abort leaves 0) and a
            // further read to confirm -1.
            if (backupResult != 0 && fileInputStream.read(buf) == -1) {
                backupResult = 1;
            }
        } catch (FileNotFoundException fe) {
            // A missing file leaves the result at -1; other errors give 0 if the run was aborted
            // and -1 otherwise.
            BackupLog.logError("BackupMedia", "executeFyusionFileCopy FileNotFoundException");
        } catch (Exception e) {
            BackupLog.logError("BackupMedia", "copy3dToFile Exception");
            if (BackupObject.isAbort()) {
                backupResult = 0;
            }
        } finally {
            // The value closeStreams returns for the copy result becomes the method's result and
            // decides below whether the temp file is kept.
            closeResult = closeStreams(backupResult, fileInputStream, fileOutputStream);
            closeDescriptor(parcelFileDescriptor);
        }
        finalizeTempFile(tempDestFile, destFilePath, closeResult, tagId);
        return closeResult;
    }

    public final File recreateFile(String destFilePath) {
        File destFile = SdCardFileUtils.getSdCardFile(destFilePath);
        // An existing file is deleted first; the returned File is only a handle, and nothing is
        // created on disk here.
        if (destFile.exists()) {
            if (!destFile.delete()) {
                BackupLog.logInfo("BackupMedia", "copyToFile:3d destFile delete fail first!");
            }
            destFile = SdCardFileUtils.getSdCardFile(destFilePath);
        }
        return destFile;
    }

    public final String buildContentUri(Context context, String name) {
        // Returns null while the flag is off, so every provider access is skipped then; otherwise
        // the URI is the provider base plus the tag id read from the file.
        if (!getEncrypted() || TextUtils.isEmpty(name)) {
            return null;
        }
        String tagId = MediaFileUtil.readFyuseTagId(name);
        if (TextUtils.isEmpty(tagId)) {
            return null;
        }
        return "content://com.fyusion.fyuse.contentprovider/" + tagId;
    }

    public final void finalizeTempFile(File tempDestFile, String destFilePath, int closeResult, String tagId) {
        // Any result other than 1 removes the temp file; 1 renames it to destFilePath/tagId.
        if (closeResult != 1) {
            if (!tempDestFile.delete()) {
                BackupLog.logInfo("BackupMedia", "copyToFile:3d destFile delete fail second!");
            }
        } else if (!tempDestFile.renameTo(SdCardFileUtils.getSdCardFile(destFilePath + File.separator + tagId))) {
            BackupLog.logInfo("BackupMedia", "rename:3d destFile delete fail!");
        }
    }

    //对图片进行恢复
    @Override
    public int doFileRestore(MediaFile restoreFile, Context context, byte[] buf) {
        // Stays -1 unless the stored 3D file exists and restoreToFile succeeds.
        int fileNum = -1;
        if (restoreFile == null) {
            return -1;
        }
        String picFilePath = restoreFile.getNewPath();
        String tagId = MediaFileUtil.readFyuseTagId(picFilePath);
        BackupLog.logInfo("BackupMedia", ", tagId = ", tagId, ", picFilePath = ", picFilePath);
        // No tag id, or the flag off, means there is no 3D data to bring back, so the picture
        // counts as restored (1).
        if (tagId == null || !getEncrypted()) {
            return 1;
        }
        String srcPath = restoreFile.getPath();
        // Mirrors the backup layout, with the hidden folder after /media in the source path and
        // the tag id as the file name; e.g. /sd/media/photo/a.jpg gives
        // /sd/media/.fyusion_backup_data/<tagId>.
        String fyuseFilePath = srcPath.substring(0, srcPath.indexOf("/media") + 6) + "/" + ".fyusion_backup_data" + File.separator + tagId;
        BackupLog.logInfo("BackupMedia", "restoreFyuseFilePath = ", fyuseFilePath);
        if (SdCardFileUtils.getSdCardFile(fyuseFilePath).exists()) {
            fileNum = restoreToFile(fyuseFilePath, context, buf, picFilePath);
        }
        // On success the provider is queried for the tag; on failure the restored picture is
        // deleted so it does not remain without its 3D data, and only with an empty path is a
        // warning logged instead.
        if (1 == fileNum) {
            queryFyuseData(context, picFilePath);
        } else if (!TextUtils.isEmpty(picFilePath)) {
            if (!SdCardFileUtils.getSdCardFile(picFilePath).delete()) {
                BackupLog.logInfo("BackupMedia", "delete restore picture source file fail = ", picFilePath);
            }
        } else {
            BackupLog.logWarn("BackupMedia", "restoreFyusionFiles result = ", Integer.valueOf(fileNum));
        }
        return fileNum;
    }

    /**
     * Runs a query on the provider URI for the picture's tag; the rows are not read, errors are
     * logged, and the cursor is closed in finally.
     */
    public final void queryFyuseData(Context context, String picFilePath) {
        String fileUri = buildContentUri(context, picFilePath);
        if (TextUtils.isEmpty(fileUri)) {
            return;
        }
        BackupLog.logInfo("BackupMedia", "queryFyuseData URI:", fileUri);
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(fileUri);
            if (uri != null) {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
            }
        } catch (IllegalArgumentException e) {
            BackupLog.logError("BackupMedia", "queryFyuseData error,message:", e.getMessage());
        } catch (Exception e2) {
            BackupLog.logError("BackupMedia", "queryFyuseData error");
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * 将备份目录中的3D数据文件写回Fyusion ContentProvider
     *
     * @return 恢复结果，1表示成功
     */
    public final int restoreToFile(String srcFile, Context context, byte[] buf, String destFile) {
        // Opens the provider descriptor for writing, keyed by the tag id read from destFile.
        ParcelFileDescriptor parcelFileDescriptor = openFyuseDescriptor(context, destFile, true);
        if (parcelFileDescriptor == null) {
            return -1;
        }
        FileOutputStream fileOutputStream = SdCardFileUtils.getSdCardFileOutputStream(destFile, parcelFileDescriptor.getFileDescriptor());
        int restoreResult = -1;
        FileInputStream fileInputStream = null;
        int stateFlag;
        try {
            fileInputStream = SdCardFileUtils.getSdCardFileInputStream(srcFile);
            // Returning here still runs finally, which closes whatever was opened.
            if (fileOutputStream == null || fileInputStream == null) {
                return -1;
            }
            while (true) {
                int readLength = fileInputStream.read(buf);
                if (readLength < 0) {
                    restoreResult = -1;
                    break;
                } else if (BackupObject.isAbort()) {
                    restoreResult = 0;
                    break;
                } else {
                    fileOutputStream.write(buf, 0, readLength);
                }
            }
            fileOutputStream.getFD().sync();
            // As in copyFyuseFile, 1 needs the loop to end at end of stream and a further read to
            // return -1, while an abort leaves 0.
            if (restoreResult != 0 && fileInputStream.read(buf) == -1) {
                restoreResult = 1;
            }
        } catch (IOException e) {
            BackupLog.logError("BackupMedia", " restore3dToFile IOException");
            // Errors map to 0 when the run was aborted and to -1 otherwise.
            restoreResult = BackupObject.isAbort() ? 0 : -1;
        } catch (Exception ex) {
            BackupLog.logError("BackupMedia", " restore3dToFile Exception");
            restoreResult = BackupObject.isAbort() ? 0 : -1;
        } finally {
            stateFlag = closeStreams(restoreResult, fileInputStream, fileOutputStream);
            closeDescriptor(parcelFileDescriptor);
        }
        // Only logs; nothing is deleted here.
        if (stateFlag != 1) {
            BackupLog.logInfo("BackupMedia", "restoreToFile:3d destFile delete fail second!");
        }
        return stateFlag;
    }

    /**
     * 打开Fyusion ContentProvider提供的文件描述符
     *
     * @param filePath 图片文件路径，用于读取tagId
     */
    public final ParcelFileDescriptor openFyuseDescriptor(Context context, String filePath, boolean isWrite) {
        // A null URI means the flag is off or no tag id exists, and callers treat the null
        // descriptor as failure.
        String fileUri = buildContentUri(context, filePath);
        if (TextUtils.isEmpty(fileUri)) {
            return null;
        }
        BackupLog.logInfo("BackupMedia", "getFyuseDataStream URI:", fileUri);
        try {
            Uri uri = Uri.parse(fileUri);
            // Write mode serves restore and read mode serves backup.
            String accessMode = isWrite ? "w" : "r";
            return context.getContentResolver().openFileDescriptor(uri, accessMode);
        } catch (FileNotFoundException e) {
            BackupLog.logError("BackupMedia", "getFileDataStream FileNotFoundException");
            return null;
        }
    }

    /**
     * 关闭文件描述符
     *
     * @param parcelFileDescriptor 待关闭的文件描述符
     */
    public final void closeDescriptor(ParcelFileDescriptor parcelFileDescriptor) {
        // Logs on every call, even for null; a close error is logged and not rethrown.
        BackupLog.logInfo("BackupMedia", "closeParcelFileDescriptor start!");
        if (parcelFileDescriptor != null) {
            try {
                parcelFileDescriptor.close();
            } catch (IOException e) {
                BackupLog.logError("BackupMedia", "close ParcelFileDescriptor error");
            }
        }
    }

    /**
     * 关闭Cursor
     *
     * @param cursor 待关闭的Cursor
     */
    public final void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
