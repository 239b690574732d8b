/*
 * Registers voice recordings as a backup module with type code 504 and hands its backup and
 * restore calls to the shared media handling in MediaBackupHandler. Backup reads the target file
 * name and location from the BackupObject.EXECUTE_PARAMETER bundle. If either is missing it uses
 * an empty name and location 0. Restore first picks its source from the ActionFlag value. It then
 * either takes the restore_cmcc path on the /recording folder or builds a BackupTaskParams for
 * restoreEncryptedMedia.
 */
package app.backup.media2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.model.BackupFileModuleInfo;

import app.log.BackupLog;
import c.c.c.b.backup.store.StoreHandler;

/**
 * 录音备份恢复模块
 */
public class AudioBackupModule extends MediaBackupHandler {
    /**
     * Suffix list passed both to countBackupFiles and to restoreMediaBackupFile, so the file count
     * and the restore_cmcc restore use the same set of audio types; as a public mutable static, a
     * change here affects both.
     */
    public static String[] audioExtensions = {".amr",".m4a", ".aac", ".3gpp"};

    @Override
    public Bundle getModuleInfo(Context context, int modelType, boolean isInternal, String encryptPath) {
        return getBackupModuleBundle(context, modelType, 504, isInternal, encryptPath);
    }

    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, long totalSize, int count) {
        return getModuleBundleByName(context, 504, "audio");
    }

    @Override
    public int getBackupData(String path, Bundle src) {
        // Counts files under the /recording subfolder of path with the audio suffixes; src is not
        // used.
        return countBackupFiles(path, "/recording", audioExtensions);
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
        String secFile = BackupObject.EXECUTE_PARAMETER.containsKey("key_audio_file_name") ? BackupObject.EXECUTE_PARAMETER.getString("key_audio_file_name") : "";
        int backupLocation = BackupObject.EXECUTE_PARAMETER.containsKey("key_media_backup_location") ? BackupObject.EXECUTE_PARAMETER.getInt("key_media_backup_location") : 0;
        return backupMediaFiles(context, storeHandler, callback, obj, secFile, 504, backupLocation);
    }

    @Override
    public int onRestore(Context context, StoreHandler storeHandler, Handler.Callback callback, Object obj) {
        // A missing ActionFlag is treated as 1, so the parameter-file branch below is the default.
        int restoreType = BackupObject.EXECUTE_PARAMETER.containsKey("ActionFlag") ? BackupObject.EXECUTE_PARAMETER.getInt("ActionFlag", 1) : 1;
        String srcFileName = "";
        int restoreExternal;
        // Flags 2 and 4 take the source from storeHandler and set mode 0; any other flag, e.g. the
        // default 1, reads key_audio_file_name and sets mode 1, keeping an empty name if the key
        // is absent.
        if (restoreType != 2 && restoreType != 4) {
            if (BackupObject.EXECUTE_PARAMETER.containsKey("key_audio_file_name")) {
                srcFileName = BackupObject.EXECUTE_PARAMETER.getString("key_audio_file_name");
            } else {
                BackupLog.logInfo("BackupMedia", "srcFile default value");
            }
            restoreExternal = 1;
        } else {
            // With a null storeHandler the name stays empty.
            srcFileName = storeHandler != null ? storeHandler.getFilePath() : srcFileName;
            restoreExternal = 0;
        }
        int restoreLocation = BackupObject.EXECUTE_PARAMETER.containsKey("key_media_restore_location") ? BackupObject.EXECUTE_PARAMETER.getInt("key_media_restore_location") : 0;
        // Any value other than restore_cmcc, including a missing key, falls through to the
        // encrypted restore below.
        String restoreMethod = BackupObject.EXECUTE_PARAMETER.containsKey("cmcc_restore_method") ? BackupObject.EXECUTE_PARAMETER.getString("cmcc_restore_method", "restore_normal") : "restore_normal";
        if (restoreMethod.equals("restore_cmcc")) {
            BackupLog.logInfo("BackupMedia", "AUDIO goto cmcc process");
            return restoreMediaBackupFile(context, storeHandler, callback, obj, "/recording", "/Recordings", audioExtensions);
        }

        // The path argument is null, and restoreExternal travels in the mode slot of
        // BackupTaskParams.
        return restoreEncryptedMedia(context, new BackupTaskParams(srcFileName, 504, restoreLocation, restoreExternal, null, callback, obj, storeHandler));
    }
}
