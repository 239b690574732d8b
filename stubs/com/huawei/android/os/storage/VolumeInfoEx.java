/*
 * Stand-in for the framework extension's volume info: wraps a platform StorageVolume.
 */
package com.huawei.android.os.storage;

import android.os.storage.StorageVolume;

/**
 * A mounted volume and the disk it lives on.
 */
public class VolumeInfoEx {
    private final StorageVolume volume;

    public VolumeInfoEx(StorageVolume volume) {
        this.volume = volume;
    }

    public DiskInfoEx getDisk() {
        return new DiskInfoEx(volume);
    }
}
