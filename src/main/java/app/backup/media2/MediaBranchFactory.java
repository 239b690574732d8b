/*
 * Creates media backup branches by key: the key picks a class name from the constant map, and that
 * class is built reflectively with its no-argument constructor.
 */
package app.backup.media2;

import com.huawei.android.backup.service.utils.BackupConstant;

import app.log.BackupLog;

/**
 * 媒体分支工厂
 */
public class MediaBranchFactory {
    public static MediaBackupHandler createBranch(String key) {
        String value = BackupConstant.MEDIA_BRANCH_CLASSES.get(key);
        try {
            return (MediaBackupHandler) Class.forName(value).newInstance();
        } catch (ClassNotFoundException e) {
            BackupLog.logError("MediaBranchFactory", "ClassNotFoundException error.");
        } catch (IllegalAccessException e) {
            BackupLog.logError("MediaBranchFactory", "IllegalAccessException error.");
        } catch (InstantiationException e) {
            BackupLog.logError("MediaBranchFactory", "InstantiationException error.");
        }
        // Reached on any of the three caught reflection failures, so callers must handle a null
        // branch.
        return null;
    }
}
