/*
 * Stand-in for the device maker's disk info extension (not served by any registry). It wraps
 * Android's DiskInfo.
 */
package com.huawei.android.os.storage;

import android.os.storage.DiskInfo;

/**
 * The kind of a physical disk.
 */
public class DiskInfoEx {
    private final DiskInfo disk;

    public DiskInfoEx(DiskInfo disk) {
        this.disk = disk;
    }

    public boolean isSd() {
        return disk.isSd();
    }

    /**
     * Tells whether the disk is a vendor backup companion device. Android's DiskInfo has no such
     * flag, so a plain disk is never one.
     */
    public boolean isUsbPartner(int type) {
        return false;
    }
}
