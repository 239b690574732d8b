/*
 * Runs when service binding finishes for the NAS backup screen. If a bind listener is still
 * registered, it pushes the cached share-folder mount path to the service, marks the bind as
 * succeeded and signals the bind handler with 1102. In every case it then clears the listener and
 * calls onBindFinished.
 */
package app.backup.peripheral;

import android.os.RemoteException;
import android.text.TextUtils;

import app.log.BackupLog;
import app.log.StorageVolumeUtil;
import app.observer.TriggerListener;

import com.huawei.android.backup.base.activity.peripheral.BackupToNasActivity;

/**
 * BackupToNasActivity中使用的绑定服务后的回调
 *
 */
public class NasBindCallback implements TriggerListener {
    public final BackupToNasActivity activity;

    public NasBindCallback(BackupToNasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTrigger() {
        if (BackupToNasActivity.getBindListener(activity) != null) {
            BackupLog.logInfo("BackupToNasActivity", "bindSucceed");
            try {
                BackupLog.logInfo("BackupToNasActivity",
                        "onBindSucceed: StorageVolumeUtil.getShareFolderMountPath():",
                        StorageVolumeUtil.getCachedStoragePath());
                // The path is pushed only when a service exists and the cached path is non-empty,
                // so an empty path leaves the service's current path untouched.
                if (BackupToNasActivity.getService(activity) != null
                        && !TextUtils.isEmpty(StorageVolumeUtil.getCachedStoragePath())) {
                    BackupToNasActivity
                            .getBoundService(activity)
                            .setShareFolderCurMountPath(StorageVolumeUtil.getCachedStoragePath());
                }
            } catch (RemoteException e) {
                BackupLog.logError("BackupToNasActivity",
                        "onBindSucceed: mService setShareFolderCurMountPath has error");
            }
            // This is outside the try, so a RemoteException while setting the path still counts
            // the bind as succeeded.
            BackupToNasActivity.setBindSucceed(activity, true);
            BackupToNasActivity.getBindHandler(activity).sendEmptyMessage(1102);
        }
        // Runs even when the listener was already null, so this cleanup happens on every trigger.
        BackupToNasActivity.setBindListener(activity, null);
        BackupToNasActivity.onBindFinished(activity);
    }
}
