/*
 * Closes a Closeable while skipping null, and logs an IOException instead of throwing it; close is
 * the same call under another name.
 */
package app.backup.storage;

import app.log.BackupLog;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams, channels and readers without throwing.
 */
public final class IoUtils {
    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is caught, so an unchecked exception from close still propagates.
            closeable.close();
        } catch (IOException e) {
            BackupLog.logError("IoUtils", "close failed.");
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }
}
