/*
 * Backs up and verifies the non-media modules of a command in one store opened under the "info"
 * name, and moves module objects into a new session. backup opens and checks the store, runs each
 * module and sums their counts, then closes the store and deletes the output when nothing was
 * saved. verifyBackupFiles reads the stored module map and checks modules until one fails. Both
 * methods consult BackupCommandHandler.isAborted and report through the command's callback.
 */
package app.backup.control;

import app.backup.file2.BackupFileHelper;
import app.log.SdCardFileUtils;
import c.c.c.b.backup.store.StoreHandler;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.model.BackupFileModuleInfo;
import com.huawei.android.backup.service.utils.BackupConstant;

import java.util.HashMap;

public class MediaInfoBackupHandler extends HapBranchController {
    /**
     * The begin, restore-cleanup and finish hooks are empty, so this handler does nothing at those
     * stages.
     */
    @Override
    public void onBackupBegin(BackupCommandHandler.BackupCommand command) {
    }

    @Override
    public void onRestoreCleanup(BackupCommandHandler.BackupCommand command) {
    }

    @Override
    public void onBackupFinish(BackupCommandHandler.BackupCommand command) {
    }

    @Override
    public void processModule(BackupCommandHandler.BackupCommand command, String newSession) {
        for (String module : getBackupModuleNames()) {
            BackupObject obj = createBackupObject(module, command.callback);
            // Any module for which createBackupObject returns null is skipped.
            if (obj != null) {
                obj.toNewSession(command.context, module, newSession);
            }
        }
    }

    @Override
    public void backup(BackupCommandHandler.BackupCommand command) {
        StoreHandler storHandlerForInfo = BackupFileHelper.openBackupWithCheck(
            command.backupPath, command.backupFileName, "info", "storHandlerForInfo", command.callback);
        if (!checkBackupFile(storHandlerForInfo, command)) {
            return;
        }
        int backupCount = 0;
        for (String module : command.modules) {
            if (BackupConstant.BackupObject.BACKUP_MEDIA_SET.contains(module)) {
                continue;
            }
            int result = backupOneModule(command, command.backupPath, command.backupFileName, module, storHandlerForInfo);
            // A negative result ends the loop and sets the total to -1, so the output is deleted
            // below. For example, results of 2 and then -1 give -1, not 1.
            if (result < 0) {
                backupCount = -1;
                break;
            }
            backupCount += result;
            // On abort the store is closed and the method returns before the deletion check and
            // message 4, so any partial output stays in place.
            if (BackupCommandHandler.isAborted()) {
                storHandlerForInfo.close();
                return;
            }
        }
        storHandlerForInfo.close();
        // A total of 0 also counts: if every module returns 0, nothing is kept.
        if (backupCount <= 0) {
            BackupFileHelper.deleteRecursive(SdCardFileUtils.getSdCardFile(command.backupPath, command.backupFileName));
        }
        BackupCommandHandler.sendMessage(command.callback, 4);
    }

    @Override
    public void verifyBackupFiles(BackupCommandHandler.BackupCommand command) {
        StoreHandler storHandlerForInfo = BackupFileHelper.openBackupObject(
            command.backupPath, command.backupFileName, null, "info", "storHandlerForInfo", command.callback);
        if (storHandlerForInfo == null || !checkEnvironment(command.context, storHandlerForInfo)) {
            return;
        }
        HashMap<String, BackupFileModuleInfo> moduleMapForInfo = readModuleInfoMap(storHandlerForInfo);
        for (String module : command.modules) {
            if (!BackupConstant.BackupObject.BACKUP_MEDIA_SET.contains(module)
                && !backupModule(command, storHandlerForInfo, moduleMapForInfo, module)) {
                break;
            }
        }
        storHandlerForInfo.close();
        // Message 5 is sent only on abort. A normal finish sends nothing here.
        if (BackupCommandHandler.isAborted()) {
            BackupCommandHandler.sendMessage(command.callback, 5);
        }
    }
}
