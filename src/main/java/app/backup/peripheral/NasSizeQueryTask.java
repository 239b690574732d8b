/*
 * Queries the NAS for available and total space on a worker thread and posts both values to the
 * activity with what set to 513. It stops at once if there is no cached storage path or no command
 * task.
 */
package app.backup.peripheral;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import app.log.BackupLog;
import app.log.StorageVolumeUtil;
import app.sharefolder.ShareFolderUtil;

import com.huawei.android.backup.base.activity.peripheral.BackupToNasActivity;

/**
 * 备份NAS 查询空间的线程
 *
 */
public class NasSizeQueryTask implements Runnable {
    public final BackupToNasActivity activity;

    public NasSizeQueryTask(BackupToNasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(StorageVolumeUtil.getCachedStoragePath())
                || ShareFolderUtil.ensureCmdTask() == null) {
            return;
        }

        long remainSize = -1;
        long nasTotalSize = -1;
        // get remain and total size up to 3 times while either is still -1
        int tryCount = 3;
        boolean hasSize = false;
        // The loop repeats only while either value is -1 and stops after three tries. Values of 0,
        // for example, end the loop after one try because neither is -1, yet hasSize is false.
        while (!(remainSize != -1 && nasTotalSize != -1)) {
            remainSize = ShareFolderUtil.getAvailableSpace();
            nasTotalSize = ShareFolderUtil.getTotalSpace();
            BackupLog.logInfo("BackupToNasActivity", "getHomeNASAvailbleAndTotalSize, remainSize = ",
                    remainSize, ", nasTotalSize = ", nasTotalSize);
            // Only values strictly greater than zero count. For example, remainSize 0 and total
            // 500 gives false, and nothing is posted.
            hasSize = remainSize > 0 && nasTotalSize > 0;
            tryCount--;
            if (tryCount <= 0) {
                break;
            }
        }
        boolean isInvailedValue = !hasSize;
        // The message is sent only with positive sizes and a present size handler, so a failed
        // query leaves the activity without a size message.
        if (!isInvailedValue && BackupToNasActivity.getSizeHandler(activity) != null) {
            Message message = BackupToNasActivity.getSizeResultHandler(activity).obtainMessage();
            message.what = 513;
            Bundle data = new Bundle();
            data.putLong("available_size", remainSize);
            data.putLong("total_size", nasTotalSize);
            message.setData(data);
            message.sendToTarget();
        }
    }
}
