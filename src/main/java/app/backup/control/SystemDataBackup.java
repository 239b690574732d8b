/*
 * A base for backup objects that build their module info as BackupSystemDataModuleInfo, with or
 * without the concrete class, and report module type 1; subclasses supply the rest of
 * BackupObject.
 */
package app.backup.control;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.model.BackupFileModuleInfo;

public abstract class SystemDataBackup extends BackupObject {
    @Override
    public BackupFileModuleInfo buildBackupFileModuleInfo() {
        return new BackupObject.BackupSystemDataModuleInfo();
    }

    @Override
    public BackupFileModuleInfo buildBackupFileModuleInfo(Class<? extends BackupObject> backupObject) {
        return new BackupObject.BackupSystemDataModuleInfo(backupObject);
    }

    @Override
    public int getModuleType() {
        // Every subclass reports 1 unless it overrides this again.
        return 1;
    }
}
