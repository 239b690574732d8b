/*
 * Reads the id of the connected USB device without waiting and posts it under "device_id_string"
 * with what set to 5. The message is obtained from and sent through the same wait handler.
 */
package app.backup.peripheral;

import android.os.Bundle;
import android.os.Message;

import app.backup.storage.StorageVolumeUtil;

import com.huawei.android.backup.base.activity.peripheral.BackupToUsbActivity;

/**
 * 获取连接USB设备的SN
 *
 */
public class UsbDeviceIdTask implements Runnable {
    public final BackupToUsbActivity activity;

    public UsbDeviceIdTask(BackupToUsbActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String snId = StorageVolumeUtil.getDeviceId(3);
        Message message = BackupToUsbActivity.getWaitHandler(activity).obtainMessage();
        Bundle data = new Bundle();
        data.putString("device_id_string", snId);
        message.setData(data);
        message.what = 5;
        BackupToUsbActivity.getWaitHandler(activity).sendMessage(message);
    }
}
