/*
 * Backs up contacts into one vCard file, and restores them from it, by delegating to the base
 * class. The file path is the store handler's file path plus BackupFiles.contactFileSuffix. Backup
 * returns 2 for a null handler, a failed prepareBackup or a caught exception; restore returns 5
 * for a null handler.
 */
package app.backup.contact;

import android.content.Context;
import android.os.Handler;

import app.backup.file2.BackupFileHelper;
import app.backup.file2.BackupFiles;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import c.c.c.b.backup.store.StoreHandler;

import java.io.File;

/**
 * Backup and restore contact using vCard format file.
 */
public class BackupContactVCardCmcc extends BackupContactVCardBase {
    @Override
    public int onBackup(Context context, StoreHandler storeHandler, Handler.Callback callback, Object cookie) {
        int result = 2;
        if (storeHandler == null) {
            return result;
        }

        if (!super.prepareBackup(callback, cookie)) {
            return result;
        }

        try {
            File vFile = SdCardFileUtils.getSdCardFile(storeHandler.getFilePath() + BackupFiles.contactFileSuffix);

            // The parent folder is recreated before writing. The record total is stored only when
            // startBackup returns without throwing.
            BackupFileHelper.recreateDir(vFile.getParentFile());

            result = super.startBackup(context, vFile, callback, cookie);

            backupFileModuleInfo.setRecordTotal(this.getRecordCount());
        } catch (IllegalArgumentException iae) {
            BackupLog.logError("BackupContactVCardCmccImp", "backup contact error");
        } catch (Exception e) {
            BackupLog.logError("BackupContactVCardCmccImp", "backup contact error");
        }
        return result;
    }

    @Override
    public int onRestore(Context context, StoreHandler storeHandler, Handler.Callback callback, Object cookie) {
        if (storeHandler == null) {
            return 5;
        }
        File vFile = SdCardFileUtils.getSdCardFile(storeHandler.getFilePath() + BackupFiles.contactFileSuffix);
        return super.restoreContacts(context, vFile, callback, cookie);
    }
}
