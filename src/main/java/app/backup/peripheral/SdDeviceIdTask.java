/*
 * Reads the id of the connected SD device right away, with no wait for storage. It posts the id to
 * the activity's handler under "device_id_string" with what set to 5, the same shape as the Mate
 * and USB tasks.
 */
package app.backup.peripheral;

import android.os.Bundle;
import android.os.Message;

import app.backup.storage.StorageVolumeUtil;

import com.huawei.android.backup.base.activity.peripheral.BackupToSdActivity;

/**
 * 获取连接SD设备的SN
 *
 */
public class SdDeviceIdTask implements Runnable {
    public final BackupToSdActivity activity;

    public SdDeviceIdTask(BackupToSdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String snId = StorageVolumeUtil.getDeviceId(0);
        Message message = BackupToSdActivity.getHandler(activity).obtainMessage();
        Bundle data = new Bundle();
        data.putString("device_id_string", snId);
        message.setData(data);
        message.what = 5;
        BackupToSdActivity.getFileHandler(activity).sendMessage(message);
    }
}
