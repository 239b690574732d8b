/*
 * Receives the outcome of a NAS mount. It always dismisses the waiting dialog first. On success it
 * passes the cached mount path to the mount service and calls onMountSuccess. It then forwards the
 * raw result code to the mount result handler as the empty message's what value.
 */
package app.backup.peripheral;

import android.os.RemoteException;
import android.text.TextUtils;

import app.log.BackupLog;
import app.log.StorageVolumeUtil;
import app.sharefolder.ShareFolderUtil;

import com.huawei.android.backup.base.activity.peripheral.BackupToNasActivity;

/**
 * BackupToNasActivity中挂载nas后使用的监听类
 *
 */
public class NasMountListener implements ShareFolderUtil.ScanResultListener {
    public final BackupToNasActivity activity;

    public NasMountListener(BackupToNasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean result, int resultCode) {
        activity.dismissWaitingDialog();
        BackupLog.logInfo("BackupToNasActivity", "mount code:", resultCode," ,mount result：", result);
        if (result) {
            try {
                BackupLog.logInfo("BackupToNasActivity",
                        "onAutoBackupToNas: StorageVolumeUtil.getShareFolderMountPath():",
                        StorageVolumeUtil.getCachedStoragePath());
                // The path is set only when a mount service exists and the cached path is
                // non-empty. Otherwise this step is skipped and success is still reported.
                if (BackupToNasActivity.getMountService(activity) != null
                        && !TextUtils.isEmpty(StorageVolumeUtil.getCachedStoragePath())) {
                    BackupToNasActivity.getMountedService(activity)
                            .setShareFolderCurMountPath(StorageVolumeUtil.getCachedStoragePath());
                }
                // This sits inside the try, so a RemoteException from setting the path skips
                // onMountSuccess even though the mount succeeded.
                activity.onMountSuccess();
            } catch (RemoteException e) {
                BackupLog.logInfo("BackupToNasActivity",
                        "onAutoBackupToNas: mService setShareFolderCurMountPath has error");
            }
        }
        // The result code is forwarded for both success and failure, as long as the handler is
        // present.
        if (BackupToNasActivity.getMountHandler(activity) != null) {
            BackupToNasActivity.getMountResultHandler(activity).sendEmptyMessage(resultCode);
        }
    }
}
