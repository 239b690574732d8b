/*
 * A Runnable that resolves the type 4 storage root through the receiver's context and creates the
 * default backup directories under a fixed subpath of that root. A null root is logged, and
 * nothing is created.
 */
package app.backup.autoschedule;

import app.backup.file2.BackupFileHelper;
import app.backup.storage.StorageVolumeUtil;
import app.log.BackupLog;

import com.huawei.android.backup.base.schedule.BackupMateStaticReciver;

public class DefaultDirCreator implements Runnable {
    public final BackupMateStaticReciver receiver;

    public DefaultDirCreator(BackupMateStaticReciver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        String ex = StorageVolumeUtil.getStoragePath(BackupMateStaticReciver.getContext(receiver), 4);
        if (ex == null) {
            BackupLog.logInfo("BackupMateStaticReciver", "get hwMate rootPath fail!");
            return;
        }
        String defaultDir = ex + "/Huawei/Backup";
        BackupLog.logInfo("BackupMateStaticReciver", "defaultDir = ", defaultDir);
        BackupFileHelper.createDefaultDirs(defaultDir);
    }
}
