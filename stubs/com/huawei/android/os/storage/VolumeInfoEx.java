/*
 * Stand-in for the framework extension's volume info: wraps a platform StorageVolume.
 */
package com.huawei.android.os.storage;

import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

/**
 * A mounted volume and the disk it lives on.
 */
public class VolumeInfoEx {
    private final StorageVolume volume;

    private final StorageManager sm;

    public VolumeInfoEx(StorageVolume volume, StorageManager sm) {
        this.volume = volume;
        this.sm = sm;
    }

    public DiskInfoEx getDisk() {
        return new DiskInfoEx(volume, sm);
    }
}
