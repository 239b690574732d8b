package app.backup.install;

import com.huawei.android.backup.service.logic.BackupObject;

/**
 * Base of the modules that back up and restore installed apps.
 */
public abstract class BaseBackupInstaller extends BackupObject {
}
