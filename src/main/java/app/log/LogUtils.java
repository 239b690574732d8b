package app.log;

import java.util.List;

/**
 * Debug logging of whole lists.
 */
public final class LogUtils {
    private LogUtils() {
    }

    /**
     * Logs the list's size and each entry; a null list is logged as such.
     */
    public static void logList(List<?> list) {
        if (list == null) {
            BackupLog.d("LogUtils", "list is null");
            return;
        }
        BackupLog.d("LogUtils", "list size = ", list.size());
        for (Object item : list) {
            BackupLog.d("LogUtils", item);
        }
    }
}
