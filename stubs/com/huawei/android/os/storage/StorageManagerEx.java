/*
 * Stand-in for the framework extension's storage manager helper: looks volumes up through the
 * platform's StorageManager.
 */
package com.huawei.android.os.storage;

import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.util.List;

/**
 * Finds storage volumes.
 */
public class StorageManagerEx {
    public static StorageVolume[] getVolumeList(StorageManager sm) {
        List<StorageVolume> volumes = sm.getStorageVolumes();
        return volumes.toArray(new StorageVolume[0]);
    }

    /**
     * Returns the volume whose file system UUID is fsUuid, or null.
     */
    public static VolumeInfoEx findVolumeByUuid(StorageManager sm, String fsUuid) {
        for (StorageVolume volume : sm.getStorageVolumes()) {
            if (fsUuid != null && fsUuid.equals(volume.getUuid())) {
                return new VolumeInfoEx(volume, sm);
            }
        }
        return null;
    }
}
