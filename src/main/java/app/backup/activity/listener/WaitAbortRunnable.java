/*
 * Polls the bound logic service every 500 ms until it stops reporting that its control thread is
 * aborting. If the service is still running, it then clears the activity's loading flag and asks
 * the refresh handler for a new scan with code 1101. It ends early without doing either if the
 * remote service is gone or the poll count runs out.
 */
package app.backup.activity.listener;

import android.os.RemoteException;

import app.util.AppUtil;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;

public class WaitAbortRunnable implements Runnable {
    public final BackupToOutsideDeviceActivity activity;

    public WaitAbortRunnable(BackupToOutsideDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // wait until the logic service has finished aborting its control thread
        boolean others = true;
        // 360 polls of 500 ms each bound the wait to about 180 seconds of sleep.
        int iCount = 360;
        while (others) {
            try {
                // A null remote service ends the runnable at once, skipping the running check and
                // the rescan.
                if (BackupToOutsideDeviceActivity.getRemoteService(activity) == null) {
                    return;
                }
                // The sleep and countdown still run after this returns false, so even an immediate
                // false costs one 500 ms pause before the loop ends.
                others = BackupToOutsideDeviceActivity.getBoundService(activity).isControlThreadAborting();

                BackupLog.logInfo("BackupToOutsideDeviceActivity", "waitAbortThread Others aborting LogicService.");
                Thread.sleep(500L);

                iCount--;
                // On timeout it returns directly, so the loading flag is left as it is and no
                // rescan is requested.
                if (iCount <= 0) {
                    BackupLog.logInfo("BackupToOutsideDeviceActivity", "waitAbortThread, timeout 60s.");
                    return;
                }
            } catch (InterruptedException ir) {
                // An interrupt is logged and polling goes on without counting that pass; a
                // RemoteException leaves the loop and falls through to the service check.
                BackupLog.logError("BackupToOutsideDeviceActivity", "waitAbortThread InterruptedException.");
            } catch (RemoteException remoteEx) {
                BackupLog.logError("BackupToOutsideDeviceActivity", "waitAbortThread RemoteException.");
                break;
            }
        }
        if (!AppUtil.isServiceRunning(activity.getApplicationContext(),
            "com.huawei.KoBackup.service.logic.BackupLogicService")) {
            BackupLog.logError("BackupToOutsideDeviceActivity", "waitAbortThread, service is not running.");
        } else {
            BackupLog.logInfo("BackupToOutsideDeviceActivity", "waitAbortThread over, isGettingRecord = false.");
            BackupToOutsideDeviceActivity.setLoadingFiles(activity, false);
            activity.refreshHandler.sendEmptyMessage(1101);
        }
    }
}
