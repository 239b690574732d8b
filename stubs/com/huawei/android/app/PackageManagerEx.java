/*
 * Stand-in for the framework extension's package manager backup sessions. The host has no
 * package manager service that copies app data, so every session start is refused (-1), which
 * the callers treat as a failed session.
 */
package com.huawei.android.app;

import android.os.IBackupSessionCallback;

/**
 * Package manager backup sessions.
 */
public class PackageManagerEx {
    public static int startBackupSession(IBackupSessionCallback callback) {
        return -1;
    }

    public static int executeBackupTask(int sessionId, String command) {
        return -1;
    }

    public static int finishBackupSession(int sessionId) {
        return -1;
    }
}
