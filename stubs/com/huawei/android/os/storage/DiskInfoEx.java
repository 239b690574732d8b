/*
 * Stand-in for the framework extension's disk info: tells a removable disk's kind from the
 * platform's StorageVolume.
 */
package com.huawei.android.os.storage;

import android.os.storage.StorageVolume;

/**
 * The disk behind a volume.
 */
public class DiskInfoEx {
    private final StorageVolume volume;

    public DiskInfoEx(StorageVolume volume) {
        this.volume = volume;
    }

    /**
     * A removable volume that is not the primary one counts as a memory card.
     */
    public boolean isSd() {
        return volume.isRemovable() && !volume.isPrimary();
    }

    /**
     * Whether the disk is a partner USB device of the given kind; this host has none.
     */
    public boolean isUsbPartner(int kind) {
        return false;
    }
}
