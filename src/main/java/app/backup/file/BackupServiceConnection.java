package app.backup.file;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.android.backup.backupRemoteService.IRemoteService;

import app.backup.file2.ArrayUtils;
import app.log.BackupLog;
import app.log.StorageVolumeUtil;

/**
 * 连接远程服务类
 */
public class BackupServiceConnection implements ServiceConnection {
    /**
     * Holds the backup operation this connection reports to; every callback reads and writes its
     * state through static BackupExecuteOperation accessors.
     */
    public final BackupExecuteOperation manager;

    public BackupServiceConnection(BackupExecuteOperation manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Null arguments abort the run with code 105, so the manager hears of the failure.
        if (className == null || service == null) {
            BackupExecuteOperation.abortWithMessage(manager, "doAutoBackup: className and service can not be null.", 105);
            return;
        }
        BackupLog.logInfo("BackupExecuteOperation", "onServiceConnected");
        // A binder from any other service class only logs and returns, without aborting or storing
        // the service.
        if (!BackupLogicService.class.getName().equals(className.getClassName())) {
            BackupLog.logError("BackupExecuteOperation", "Class name illegality.");
            return;
        }
        BackupExecuteOperation.setRemoteService(manager, IRemoteService.Stub.asInterface(service));
        // asInterface can yield null, so the stored service is checked before any remote call.
        if (BackupExecuteOperation.getRemoteService(manager) == null) {
            BackupExecuteOperation.abortWithMessage(manager, "doAutoBackup: mService can not be null.", 105);
            return;
        }
        // Storage type 8 needs the cached share folder mount path pushed to the service before any
        // data loads; a missing path or failed call aborts with 105.
        if (BackupExecuteOperation.getStorageType(manager) == 8) {
            String[] pathList = new String[]{StorageVolumeUtil.getCachedStoragePath()};
            if (ArrayUtils.isEmpty(pathList)) {
                BackupExecuteOperation.abortWithMessage(manager, "doAutoBackup: ShareFolderCurMountPath can not be null or empty.", 105);
                return;
            }
            try {
                BackupExecuteOperation.getRemoteService(manager).setShareFolderCurMountPath(StorageVolumeUtil.getCachedStoragePath());
            } catch (RemoteException e) {
                BackupExecuteOperation.abortWithMessage(manager, "doAutoBackup: setShareFolderCurMountPath fail.", 105);
                return;
            }
        }
        // The auto-backup flag is set before loadData starts.
        BackupExecuteOperation.setAutoBackup(manager, true);
        BackupExecuteOperation.loadData(manager, BackupExecuteOperation.getRemoteService(manager), BackupExecuteOperation.getStorageType(manager));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clears the running flag and the stored service, so later code sees no remote service
        // instead of a dead binder.
        BackupExecuteOperation.setBackupRunning(manager, false);
        BackupExecuteOperation.setRemoteService(manager, null);
        BackupLog.logError("BackupExecuteOperation", "mConnection onServiceDisconnected : service state error!");
    }
}
