package com.huawei.hidisk.samba.task;

/**
 * Told when the watched shared-folder host changes state: 2 when it is back online, -1 when it
 * cannot be reached.
 */
public interface KeepAliveCallback {
    void serverStatusCallback(int msgType, String msg);
}
