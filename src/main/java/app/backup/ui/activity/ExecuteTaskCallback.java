/*
 * Runs once the service connection is ready. It hands the remote service and client id to the
 * activity's operation, then starts a restore for action 114 or a backup for action 113. With no
 * service, the activity simply finishes. After the remote call is attempted, the activity's
 * connectionListener is cleared.
 */
package app.backup.ui.activity;

import android.os.RemoteException;

import app.log.BackupLog;
import app.observer.TriggerListener;

import com.huawei.android.common.activity.ExecuteActivity;

public class ExecuteTaskCallback implements TriggerListener {
    public final ExecuteActivity activity;

    public ExecuteTaskCallback(ExecuteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTrigger() {
        // Nothing can run without a bound service, so the activity finishes. This return comes
        // before the try block, so connectionListener is left as it was.
        if (this.activity.remoteService == null) {
            this.activity.finish();
            return;
        }
        if (ExecuteActivity.getOperation(this.activity) != null) {
            ExecuteActivity.getOperation(this.activity).setRemoteService(this.activity.clientId, this.activity.remoteService);
        }
        // For a backup, the path derived from the auto-backup setting is stored as the delete
        // parent path, which doBackup below uses as its target. The operation's task id is also
        // applied to the activity.
        if (ExecuteActivity.getAction(this.activity) == 113) {
            ExecuteActivity.setDeleteParentPath(this.activity, ExecuteActivity.getBackupPath(this.activity, ExecuteActivity.getAutoBackup(this.activity)));
            ExecuteActivity.applyTaskId(this.activity, ExecuteActivity.getOperation(this.activity).getTaskId());
        }
        try {
            if (ExecuteActivity.getAction(this.activity) == 114) {
                // A restore reads from the save path and file name. Both branches pass the
                // operation's logic names and the activity's extras.
                this.activity.remoteService.doRestore(this.activity.clientId, ExecuteActivity.getSavePath(this.activity), ExecuteActivity.getFileName(this.activity), ExecuteActivity.getOperation(this.activity).getLogicNames(), ExecuteActivity.getExtras(this.activity));
            } else if (ExecuteActivity.getAction(this.activity) == 113) {
                this.activity.remoteService.doBackup(this.activity.clientId, ExecuteActivity.getDeleteParentPath(this.activity), ExecuteActivity.getDeleteFileName(this.activity), ExecuteActivity.getOperation(this.activity).getLogicNames(), ExecuteActivity.getExtras(this.activity));
            } else {
                // Any other action value makes no remote call.
                BackupLog.logInfo("ExecuteActivity", "do not deal action");
            }
        } catch (RemoteException e) {
            BackupLog.logError("ExecuteActivity", "RemoteException");
        } catch (Exception e) {
            // Unexpected errors close the activity unless the state flag holds. A RemoteException is
            // only logged and keeps the activity open.
            if (!ExecuteActivity.getStateFlag(this.activity)) {
                this.activity.finish();
            }
            BackupLog.logError("ExecuteActivity", "Exception");
        } finally {
            // Runs in finally, so the listener is released whether the call returned or threw.
            this.activity.connectionListener = null;
        }
    }
}
