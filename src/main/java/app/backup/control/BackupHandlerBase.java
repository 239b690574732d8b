/*
 * Declares the operations each backup handler must supply: aborting backup or restore, deleting
 * the backup directory, gathering module information, running the backup and reporting path and
 * backup information. Seven operations take a BackupCommand from BackupCommandHandler,
 * newBackupObject and getBackupPathInfo take a module name and a Handler.Callback, and
 * getBackupModuleNames takes nothing. No shared state or call order is set here.
 */
package app.backup.control;

import android.content.Context;
import android.os.Handler;

import com.huawei.android.backup.service.logic.BackupObject;

/**
 * Contract for per-module backup handlers. Each operation is driven by a BackupCommand, and
 * getBackupModuleNames lists the modules a handler covers.
 */
public abstract class BackupHandlerBase {
    public abstract void abortBackup(BackupCommandHandler.BackupCommand backupCommand);

    public abstract void abortRestore(BackupCommandHandler.BackupCommand backupCommand);

    public abstract void deleteBackupDir(BackupCommandHandler.BackupCommand backupCommand);

    public abstract BackupObject newBackupObject(String moduleName, Handler.Callback callback);

    public abstract String[] getBackupModuleNames();

    public abstract void getBackupModulesInfoFast(BackupCommandHandler.BackupCommand backupCommand);

    /**
     * Unlike getBackupModulesInfoFast, this one also takes a file name and a flag, which
     * implementations interpret.
     */
    public abstract void getBackupModulesInfo(BackupCommandHandler.BackupCommand backupCommand, String fileName, boolean enabled);

    public abstract void backupData(BackupCommandHandler.BackupCommand backupCommand, boolean enabled);

    public abstract void getBackupPathInfo(Context context, String moduleName, Handler.Callback callback);

    public abstract void getBackupInfo(BackupCommandHandler.BackupCommand backupCommand);
}
