/*
 * Stand-in for the framework extension's storage volume helper: on this host a volume's internal
 * path is its public path.
 */
package com.huawei.android.os.storage;

import android.os.storage.StorageVolume;

/**
 * Reads extra facts about a storage volume.
 */
public class StorageVolumeEx {
    public static String getInternalPath(StorageVolume volume) {
        return volume.getPath();
    }
}
