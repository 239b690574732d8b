/*
 * Background runnable that, after a device is mounted, polls every 200 ms until
 * StorageVolumeUtil.hasStoragePath with 4 reports a path. It then starts the backup on the
 * fragment whether or not the path appeared, unless the thread was interrupted.
 */
package app.fragment;

import app.backup.storage.StorageVolumeUtil;
import app.log.BackupLog;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.common.fragment.AbsGridSelectFragment;

public class MountWaitTask implements Runnable {
    public final AbsGridSelectFragment fragment;
    public MountWaitTask(AbsGridSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        BackupLog.logInfo("AbsGridSelectFragment", "mate has been mounted and waits for getting its path.");
        boolean result = false;
        // timeout is decremented before each check and the loop stops once it drops below zero.
        // That allows at most 51 checks (49 down to -1), or about 10.2 s of sleeping.
        int timeout = 50;
        do {
            try {
                Thread.sleep(200L);
                timeout--;
                result = StorageVolumeUtil.hasStoragePath(HwBackupBaseApplication.getInstance(), 4);
                BackupLog.logInfo("AbsGridSelectFragment", "Mounted ok, wait exist path...... hasDevice = ", Boolean.valueOf(result),
                    ", retryTime = ", Integer.valueOf(timeout));
            } catch (InterruptedException exception) {
                BackupLog.logError("AbsGridSelectFragment", "interrupted error");
                // An interrupted thread returns without starting the backup.
                return;
            }
        } while (!result && timeout >= 0);
        this.fragment.startBackup();
    }
}
