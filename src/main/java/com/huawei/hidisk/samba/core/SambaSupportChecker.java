package com.huawei.hidisk.samba.core;

import com.huawei.hidisk.samba.dynamiclink.MountInterface;

/**
 * Tells whether this device can mount shared folders.
 */
public final class SambaSupportChecker {
    private SambaSupportChecker() {
    }

    /**
     * @return 0 when the system mounts CIFS shares, otherwise the mount manager's error code
     */
    public static int check() {
        return MountInterface.getInstance().isSupportedCifs();
    }
}
