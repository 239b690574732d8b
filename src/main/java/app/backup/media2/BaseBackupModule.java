package app.backup.media2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.model.BackupFileModuleInfo;

import app.log.BackupLog;
import c.c.c.b.backup.store.StoreHandler;

/**
 * Document backup and restore module; the SD branch reports under its own id. The video module
 * takes the same steps with its own type, name, folder and extensions.
 */
public class BaseBackupModule extends MediaBackupHandler {
    /**
     * Only these extensions are counted in a backup folder.
     */
    public static String[] docExtensions = {".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf", ".txt"};

    private final int moduleType;

    private final String name;

    private final String[] extensions;

    private final String fileNameKey;

    public BaseBackupModule() {
        this(506, "doc", docExtensions);
    }

    protected BaseBackupModule(int moduleType, String name, String[] extensions) {
        this.moduleType = moduleType;
        this.name = name;
        this.extensions = extensions;
        this.fileNameKey = "key_" + name + "_file_name";
    }

    @Override
    public Bundle getModuleInfo(Context context, int modelType, boolean isInternal, String encryptPath) {
        return getBackupModuleBundle(context, modelType, moduleType, isInternal, encryptPath);
    }

    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, long totalSize, int count) {
        return getModuleBundleByName(context, moduleType, name);
    }

    @Override
    public int getBackupData(String path, Bundle src) {
        return countBackupFiles(path, "/" + name, extensions);
    }

    @Override
    public BackupFileModuleInfo buildBackupFileModuleInfo() {
        return new BackupObject.BackupMediaModuleInfo();
    }

    @Override
    public BackupFileModuleInfo buildBackupFileModuleInfo(Class<? extends BackupObject> moduleClass) {
        return new BackupObject.BackupMediaModuleInfo(moduleClass);
    }

    /**
     * Unlike photo backup, no ActionFlag is checked, so every flag runs the backup. The name and
     * location default to empty and 0.
     */
    @Override
    public int onBackup(Context context, StoreHandler storeHandler, Handler.Callback callback, Object obj) {
        String secFile = BackupObject.EXECUTE_PARAMETER.containsKey(fileNameKey)
            ? BackupObject.EXECUTE_PARAMETER.getString(fileNameKey) : "";
        int backupLocation = BackupObject.EXECUTE_PARAMETER.containsKey("key_media_backup_location") ? BackupObject.EXECUTE_PARAMETER.getInt("key_media_backup_location") : 0;
        return backupMediaFiles(context, storeHandler, callback, obj, secFile, moduleType, backupLocation);
    }

    @Override
    public int onRestore(Context context, StoreHandler storeHandler, Handler.Callback callback, Object obj) {
        // ActionFlag defaults to 1. Flags 2 and 4 take the source path from storeHandler, or an
        // empty string if it is null, and pass mode 0. Every other flag reads the module's file name key
        // and passes mode 1.
        int restoreType = BackupObject.EXECUTE_PARAMETER.containsKey("ActionFlag") ? BackupObject.EXECUTE_PARAMETER.getInt("ActionFlag", 1) : 1;
        String srcFileName = "";
        int restoreExternal;
        if (restoreType != 2 && restoreType != 4) {
            if (BackupObject.EXECUTE_PARAMETER.containsKey(fileNameKey)) {
                srcFileName = BackupObject.EXECUTE_PARAMETER.getString(fileNameKey);
            } else {
                BackupLog.logInfo("BackupMedia", "srcFile default value");
            }
            restoreExternal = 1;
        } else {
            srcFileName = storeHandler != null ? storeHandler.getFilePath() : srcFileName;
            restoreExternal = 0;
        }
        int restoreLocation = BackupObject.EXECUTE_PARAMETER.containsKey("key_media_restore_location") ? BackupObject.EXECUTE_PARAMETER.getInt("key_media_restore_location") : 0;
        // Passes a null path, with the same module type used for backup and item counts.
        return restoreEncryptedMedia(context, new BackupTaskParams(srcFileName, moduleType, restoreLocation,
            restoreExternal, null, callback, obj, storeHandler));
    }
}
