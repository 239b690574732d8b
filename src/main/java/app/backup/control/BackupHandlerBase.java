package app.backup.control;

import android.content.Context;
import android.os.Handler;

import com.huawei.android.backup.service.logic.BackupObject;

/**
 * Contract for per-module backup handlers. Each operation is driven by a BackupCommand, and
 * getModuleNames lists the modules a handler covers.
 */
public abstract class BackupHandlerBase {
    public abstract void backupModule(BackupCommandHandler.BackupCommand backupCommand);

    public abstract void cancelModule(BackupCommandHandler.BackupCommand backupCommand);

    public abstract void clearModule(BackupCommandHandler.BackupCommand backupCommand);

    public abstract BackupObject getBackupObject(String moduleName, Handler.Callback callback);

    public abstract String[] getModuleNames();

    public abstract void handleModule(BackupCommandHandler.BackupCommand backupCommand);

    /**
     * The enabled flag applies to the single named file.
     */
    public abstract void handleModuleFile(BackupCommandHandler.BackupCommand backupCommand, String fileName, boolean enabled);

    /**
     * The enabled flag applies to the command's module option.
     */
    public abstract void handleModuleOption(BackupCommandHandler.BackupCommand backupCommand, boolean enabled);

    public abstract void initBackup(Context context, String moduleName, Handler.Callback callback);

    public abstract void restoreModule(BackupCommandHandler.BackupCommand backupCommand);
}
