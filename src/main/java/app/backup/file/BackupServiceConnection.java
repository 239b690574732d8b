/*
 * Connects Android service binding to a BackupExecuteOperation. Once the expected service class
 * connects, it stores the remote interface on the operation, sets the share-folder mount path when
 * the storage type is 8, marks the run as automatic and starts loading. Setup failures are
 * reported through abortWithMessage, while a wrong class name is only logged. Disconnection clears
 * the running flag and the remote interface.
 */
package app.backup.file;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.android.backup.backupRemoteService.IRemoteService;

import app.log.BackupLog;
import app.log.StorageVolumeUtil;

/**
 * 连接远程服务类
 */
public class BackupServiceConnection implements ServiceConnection {
    /**
     * Holds the backup operation this connection reports to; every callback reads and writes its
     * state.
     */
    public final BackupExecuteOperation manager;

    public BackupServiceConnection(BackupExecuteOperation manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        if (className == null || service == null) {
            manager.abortWithMessage("doAutoBackup: className and service can not be null.", 105);
            return;
        }
        BackupLog.logInfo("BackupExecuteOperation", "onServiceConnected");
        // A connection from any other component class is logged and ignored, leaving remoteService
        // unset and not aborting.
        if (!BackupLogicService.class.getName().equals(className.getClassName())) {
            BackupLog.logError("BackupExecuteOperation", "Class name illegality.");
            return;
        }
        manager.remoteService = IRemoteService.Stub.asInterface(service);
        if (manager.remoteService == null) {
            manager.abortWithMessage("doAutoBackup: mService can not be null.", 105);
            return;
        }
        // Only storage type 8 needs the cached storage path; an empty path or a failed remote call
        // aborts before loadData.
        if (manager.storageType == 8) {
            String[] pathList = new String[]{StorageVolumeUtil.getCachedStoragePath()};
            if (TextUtils.isEmpty(pathList[0])) {
                manager.abortWithMessage("doAutoBackup: ShareFolderCurMountPath can not be null or empty.", 105);
                return;
            }
            try {
                manager.remoteService.setShareFolderCurMountPath(StorageVolumeUtil.getCachedStoragePath());
            } catch (RemoteException e) {
                manager.abortWithMessage("doAutoBackup: setShareFolderCurMountPath fail.", 105);
                return;
            }
        }
        // Set just before loadData, and only when every earlier step succeeded.
        manager.isAutoBackup = true;
        manager.loadData(manager.remoteService, manager.storageType);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Both fields are reset without calling abortWithMessage, so a lost connection produces
        // only the log line below.
        manager.backupRunning = false;
        manager.remoteService = null;
        BackupLog.logError("BackupExecuteOperation", "mConnection onServiceDisconnected : service state error!");
    }
}
