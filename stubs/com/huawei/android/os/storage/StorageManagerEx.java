/*
 * Stand-in for the device maker's storage manager extension (not served by any registry). It reads
 * Android's own StorageManager, so the host's volumes are the ones the app sees.
 */
package com.huawei.android.os.storage;

import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;

/**
 * Static access to the storage manager's volume list and volume lookup.
 */
public final class StorageManagerEx {
    private StorageManagerEx() {
    }

    /**
     * Returns every storage volume the storage manager knows.
     */
    public static StorageVolume[] getVolumeList(StorageManager sm) {
        return sm.getVolumeList();
    }

    /**
     * Returns the volume with the given file system UUID, or null when none matches.
     */
    public static VolumeInfoEx findVolumeByUuid(StorageManager sm, String fsUuid) {
        VolumeInfo info = sm.findVolumeByUuid(fsUuid);
        return info == null ? null : new VolumeInfoEx(info);
    }
}
