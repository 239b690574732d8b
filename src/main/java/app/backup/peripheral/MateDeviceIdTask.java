/*
 * Polls for up to about ten seconds until a storage path of the connected Mate device shows up,
 * then reads the device id and posts it to the activity's handler under the "device_id_string" key
 * with what set to 5. It is meant to run off the UI thread, since it sleeps between polls.
 */
package app.backup.peripheral;

import android.os.Bundle;
import android.os.Message;

import app.backup.storage.StorageVolumeUtil;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.peripheral.BackupToMateActivity;

/**
 * 获取连接Mate设备的SN
 *
 */
public class MateDeviceIdTask implements Runnable {
    public final BackupToMateActivity activity;

    public MateDeviceIdTask(BackupToMateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BackupLog.logInfo("BackupToMateActivity", "Mate waits for getting its SN id.");
        // The counter is checked for 50 down to 0 and then once more at -1 before the loop breaks.
        // That gives 52 checks and 51 sleeps of 200 ms, about 10.2 s when no device appears.
        int retryTime = 50; // 10s
        // wait until the Mate storage is available before reading its id
        boolean isHasDevice = false;
        try {
            do {
                isHasDevice = StorageVolumeUtil.hasStoragePath(activity.getApplicationContext(), 4);
                BackupLog.logInfo("BackupToMateActivity",
                        "Mate wait for SN`id, isHasDevice = ", isHasDevice,
                        ", retryTime = ", retryTime);
                if (isHasDevice || retryTime < 0) {
                    break;
                }
                // sleep 0.2s
                Thread.sleep(200);
                retryTime--;
            } while (true);
        } catch (InterruptedException e) {
            BackupLog.logError("BackupToMateActivity", "InterruptedException, = ", e.getMessage());
            // An interrupt ends the task with no message posted, so the activity receives no id.
            return;
        }
        // This runs whether or not the device appeared, so after a timeout whatever getDeviceId
        // returns is still sent.
        String SNId = StorageVolumeUtil.getDeviceId(3);
        Message message = BackupToMateActivity.getHandler(activity).obtainMessage();
        Bundle data = new Bundle();
        data.putString("device_id_string", SNId);
        message.setData(data);
        message.what = 5;
        BackupToMateActivity.getFileHandler(activity).sendMessage(message);
    }
}
