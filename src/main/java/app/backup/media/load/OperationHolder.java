/*
 * Holds a remote service and a task id, set together by setRemoteService, so abortTask can ask
 * that service to abort that task. With no service set it does nothing, and a RemoteException is
 * logged rather than thrown.
 */
package app.backup.media.load;

import android.os.RemoteException;

import app.log.BackupLog;

import com.huawei.android.backup.backupRemoteService.IRemoteService;

public class OperationHolder {
    public IRemoteService remoteService = null;

    public int taskId = 0;

    public void setRemoteService(int taskId, IRemoteService service) {
        this.remoteService = service;
        this.taskId = taskId;
    }

    public int getTaskId() {
        return taskId;
    }

    public void abortTask() {
        try {
            if (remoteService != null) {
                remoteService.abortDoing(this.taskId);
            }
        } catch (RemoteException e) {
            BackupLog.logError("Operation", "abortDoing fail");
        }

    }
}
