/*
 * Checks media files, then loads media module status from the backup worker and sends message 0 to
 * the timer handler, in that order.
 */
package app.backup.ui.callback;

import app.log.BackupLog;

import com.huawei.android.backup.base.fragment.BackupGridSelectFragment;

public class BackupGridMediaCheckRunnable implements Runnable {
    public final BackupGridSelectFragment fragment;

    public BackupGridMediaCheckRunnable(BackupGridSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            fragment.checkMediaFiles();
            BackupGridSelectFragment.getBackupWorker(fragment).loadMediaModuleStatus();
            BackupGridSelectFragment.getTimerHandler(fragment).sendEmptyMessage(0);
        } catch (InterruptedException unused) {
            BackupLog.logError("BackupGridSelectFragment", "checkedMediaFiles interrupted.");
        }
    }
}
