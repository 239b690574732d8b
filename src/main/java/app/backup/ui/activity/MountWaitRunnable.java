/*
 * Waits on a background thread for the device path to exist and the device to mount, polling every
 * 200 ms. It then posts 2000 to the activity's handler if both hold, or 2002 otherwise.
 */
package app.backup.ui.activity;

import app.backup.storage.BackupMateUtils;
import app.backup.storage.StorageVolumeUtil;
import app.log.BackupLog;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.common.activity.GridSelectDataActivity;

public class MountWaitRunnable implements Runnable {
    public final GridSelectDataActivity activity;

    public MountWaitRunnable(GridSelectDataActivity gridSelectDataActivity) {
        this.activity = gridSelectDataActivity;
    }

    @Override
    public void run() {
        BackupLog.logInfo("GridSelectDataActivity", "mate has been mounted and waits for getting its path.");
        // The count is decremented before each check, and the loop goes on while it is zero or
        // more. That gives at most 301 polls, from 299 down to -1, about 60 seconds of sleep.
        int retryTime = 300;
        boolean hasDevice = false;
        try {
            boolean isMounted;
            // Poll until the device path exists and it is mounted, or the retries run out.
            do {
                Thread.sleep(200L);
                retryTime--;
                hasDevice = StorageVolumeUtil.hasStoragePath(HwBackupBaseApplication.getInstance(), 4);
                isMounted = BackupMateUtils.isDevMounted();
            } while ((!hasDevice || !isMounted) && retryTime >= 0);
            BackupLog.logInfo("GridSelectDataActivity", "wait mounting... hasDevice = ", Boolean.valueOf(hasDevice), ", isMounted = ", Boolean.valueOf(isMounted), ", retryTime = ", Integer.valueOf(retryTime));
        } catch (InterruptedException e) {
            BackupLog.logError("GridSelectDataActivity", "interrupted exception");
        }
        // The mount state is read again here rather than reused, so an interrupted wait still
        // reports the current state. hasDevice stays false if the interrupt came before the first
        // check.
        if (hasDevice && BackupMateUtils.isDevMounted()) {
            GridSelectDataActivity.getHandler(this.activity).sendEmptyMessage(2000);
        } else {
            GridSelectDataActivity.getHandler(this.activity).sendEmptyMessage(2002);
        }
    }
}
