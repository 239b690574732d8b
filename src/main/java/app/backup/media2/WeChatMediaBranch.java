/*
 * WeChat media branch: it reports zero count and size for stats, backs up files under code 517
 * using a file name and location read from the shared execute parameters, and restores from a
 * MicroMsg folder beside the store file.
 */
package app.backup.media2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.model.BackupFileModuleInfo;

import c.c.c.b.backup.store.StoreHandler;

import java.io.File;

/**
 * 微信多媒体分支
 */
public class WeChatMediaBranch extends MediaBackupHandler {
    @Override
    public Bundle getModuleInfo(Context context, int type, boolean isOnlyQueryPhone, String rootPath) {
        return buildEmptyStats();
    }

    public Bundle getEmptyStats() {
        return buildEmptyStats();
    }

    @Override
    public BackupFileModuleInfo buildBackupFileModuleInfo() {
        return new BackupObject.BackupMediaModuleInfo();
    }

    /**
     * Shared by the module-info, total and public getter paths so each reports ModuleCount 0 and
     * ModuleSize 0.
     */
    public final Bundle buildEmptyStats() {
        Bundle statsData = new Bundle();
        statsData.putInt("ModuleCount", 0);
        statsData.putLong("ModuleSize", 0L);
        return statsData;
    }

    @Override
    public int onBackup(Context context, StoreHandler storeHandler, Handler.Callback callback, Object listener) {
        // Both parameters are optional; without them the name stays empty and the location is 0.
        String name = "";
        if (BackupObject.EXECUTE_PARAMETER.containsKey("key_wechat_file_name")) {
            name = BackupObject.EXECUTE_PARAMETER.getString("key_wechat_file_name");
        }

        int backupLocation = 0;
        if (BackupObject.EXECUTE_PARAMETER.containsKey("key_media_backup_location")) {
            backupLocation = BackupObject.EXECUTE_PARAMETER.getInt("key_media_backup_location");
        }
        return backupMediaFiles(context, storeHandler, callback, listener, name,
                517, backupLocation);
    }

    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, long totalBytes, int totalCount) {
        return buildEmptyStats();
    }

    @Override
    public int onRestore(Context context, StoreHandler storeHandler, Handler.Callback callback, Object listener) {
        String rootDir = "";
        // With a store path of /a/b/data.tar the root becomes /a/b/MicroMsg; a null handler leaves
        // it empty.
        if (storeHandler != null) {
            String path = storeHandler.getFilePath();
            String plugin = path.substring(0, path.lastIndexOf(File.separator)) + File.separator + "MicroMsg";
            rootDir = plugin;
        }
        // Restore uses the same code 517 as backup.
        return restoreMediaFiles(context, callback, listener, rootDir,
                517, 2, 2, storeHandler);
    }

    /**
     * Variant that passes the handler class into the media module info.
     */
    @Override
    public BackupFileModuleInfo buildBackupFileModuleInfo(Class<? extends BackupObject> handler) { return new BackupObject.BackupMediaModuleInfo(handler); }

    @Override
    public int getBackupData(String key, Bundle taskInfo) {
        // No backup data is counted for any key or task.
        return 0;
    }
}
