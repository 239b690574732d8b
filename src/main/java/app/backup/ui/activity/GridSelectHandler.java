/*
 * Handles the grid activity's messages. MountWaitRunnable sends 2000 when the device is mounted
 * and 2002 when it is not, and ControlThreadWaiter sends 2001. The cases update the grid fragment
 * and storage manager, recheck prepared data or show the unavailable dialog.
 */
package app.backup.ui.activity;

import android.os.Handler;
import android.os.Message;

import app.backup.storage.BackupMateUtils;
import app.backup.storage.StorageVolumeUtil;
import app.log.BackupLog;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.common.activity.GridSelectDataActivity;

public class GridSelectHandler extends Handler {
    public final GridSelectDataActivity activity;

    public GridSelectHandler(GridSelectDataActivity gridSelectDataActivity) {
        this.activity = gridSelectDataActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        BackupLog.logInfo("GridSelectDataActivity", "msg.what = ", Integer.valueOf(msg.what));
        int what = msg.what;
        if (what == 2000) {
            // On a successful mount, the mount dialog closes and the fragment gets the available
            // size for volume type 4 before its selection state refreshes.
            GridSelectDataActivity.invokeCloseMountedDialog(this.activity);
            this.activity.gridFragment.setNasAvailableSize(StorageVolumeUtil.getAvailableSize(HwBackupBaseApplication.getInstance(), 4));
            this.activity.gridFragment.updateSelectionState();
            BackupMateUtils.disableContinueOnekeyBackup();
            // With no service yet, the handler reposts 2000 to itself and returns. The UI steps
            // above therefore rerun on each pass until the service is bound.
            if (this.activity.remoteService == null) {
                BackupLog.logInfo("GridSelectDataActivity", "mService is null");
                sendEmptyMessage(2000);
                return;
            } else if (this.activity.storageManager != null) {
                this.activity.storageManager.setRemoteService(this.activity.clientId, this.activity.remoteService);
                this.activity.storageManager.applyModuleSelection();
            }
        } else if (what == 2001) {
            this.activity.checkMateDataPrepared();
        } else if (what != 2002 || GridSelectDataActivity.hasUnavailableDialogOf(this.activity)) {
            BackupLog.logInfo("GridSelectDataActivity", "nothing to do");
        } else {
            GridSelectDataActivity.invokeShowUnavailableDialog(this.activity);
        }
    }
}
