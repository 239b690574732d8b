/*
 * Stand-in for the device maker's volume info extension (not served by any registry). It wraps
 * Android's VolumeInfo.
 */
package com.huawei.android.os.storage;

import android.os.storage.DiskInfo;
import android.os.storage.VolumeInfo;

/**
 * A mounted or known volume and the disk it lives on.
 */
public class VolumeInfoEx {
    private final VolumeInfo info;

    public VolumeInfoEx(VolumeInfo info) {
        this.info = info;
    }

    /**
     * Returns the disk of this volume, or null for a volume without one (such as emulated storage).
     */
    public DiskInfoEx getDisk() {
        DiskInfo disk = info.getDisk();
        return disk == null ? null : new DiskInfoEx(disk);
    }
}
