package app.backup.storage;

import app.log.BackupLog;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams without letting a failure escape.
 */
public final class IoUtils {
    private IoUtils() {
    }

    /**
     * Closes the stream; null is ignored and a failure is logged.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            BackupLog.logError("IoUtils", "close fail");
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }
}
