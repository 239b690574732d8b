/*
 * Waits for the activity's storage volume to appear, then asks the file helper for the temporary
 * backup files. It polls StorageVolumeUtil, sleeping 100 ms after each miss, and gives up silently
 * after too many misses. Once the volume exists, it resets the temp paths, sets the remote service
 * from the current task id and binder, and requests the temp files.
 */
package app.backup.activity.listener;

import app.backup.file.BackupFileOperation;
import app.backup.storage.StorageVolumeUtil;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;

public class BackupToOutsideDeviceStorageWaitTask implements Runnable {
    public final BackupToOutsideDeviceActivity activity;

    public BackupToOutsideDeviceStorageWaitTask(BackupToOutsideDeviceActivity backupToOutsideDeviceActivity) {
        this.activity = backupToOutsideDeviceActivity;
    }

    @Override
    public void run() {
        // Poll for the storage volume, sleeping 100 ms between checks
        int checkCnt = 0;
        while (true) {
            // checkCnt counts misses, so the loop allows up to 61 failed checks, about 6.1 seconds
            // of sleeping, before it breaks.
            if (checkCnt > 60) {
                break;
            }
            if (StorageVolumeUtil.hasStoragePath(activity.getApplicationContext(), activity.storageType)) {
                BackupLog.logInfo("BackupToOutsideDeviceActivity", "getTempBackupFiles: isStorageVolumeExist.");
                BackupFileOperation backupFileOperation = activity.helper;
                if (backupFileOperation == null) {
                    BackupLog.logError("BackupToOutsideDeviceActivity", "getTempBackupFiles: fileOperation == null.");
                    return;
                } else {
                    backupFileOperation.resetTempPaths();
                    activity.helper.setRemoteService(BackupToOutsideDeviceActivity.getCurrentTaskId(activity),
                            BackupToOutsideDeviceActivity.getRemoteBinder(activity));
                    activity.helper.requestTempBackupFiles();
                    return;
                }
            } else {
                checkCnt++;
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    // An interrupt is logged and treated like any other miss, and polling goes on.
                    BackupLog.logError("BackupToOutsideDeviceActivity", "sleep fail.");
                }
            }
        }
    }
}
