package com.huawei.hidisk.samba.scan;

import com.huawei.hidisk.samba.model.SambaDevice;
import com.huawei.hidisk.samba.task.TaskDealCallback;

import java.util.ArrayList;

/**
 * use for receive task result
 */
public abstract class ScanCallback {
    /**
     * BroadcastScanTask calls onDevicesFound only with a non-empty list and onComplete once per
     * run, even after errors; it never calls onStatus or onDeviceFound.
     */
    public ScanCallback() {
    }

    /**
     * Reports the task status
     * @param isDone Whether task has been completed
     * @param errCode Exception code
     * @param callback Task callback object
     */
    public abstract void onStatus(boolean isDone, int errCode, TaskDealCallback callback);

    /**
     * Task completed and stopped
     * @param isDone Whether task has been completed
     * @param errCode Exception code
     * @param callback Task callback object
     */
    public abstract void onComplete(boolean isDone, int errCode, TaskDealCallback callback);

    /**
     * Reports a single found device
     * @param device Found device
     * @param callback Task callback object
     */
    public abstract void onDeviceFound(SambaDevice device, TaskDealCallback callback);

    /**
     * Reports the devices found in one scan
     * @param devices Devices found this time
     * @param callback Task callback object
     */
    public abstract void onDevicesFound(ArrayList<SambaDevice> devices, TaskDealCallback callback);
}
