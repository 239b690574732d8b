/*
 * Stand-in for the device maker's storage volume extension (not served by any registry). It reads
 * Android's StorageVolume.
 */
package com.huawei.android.os.storage;

import android.os.storage.StorageVolume;

/**
 * Access to a volume's path as the system mounts it.
 */
public final class StorageVolumeEx {
    private StorageVolumeEx() {
    }

    public static String getInternalPath(StorageVolume volume) {
        return volume.getInternalPath();
    }
}
