/*
 * Supplies a default SD-card clone path and decides which folder names the backup skips.
 */
package app.backup.file2;

import app.log.BackupLog;

import java.util.ArrayList;
import java.util.List;

/**
 * SDCard Utility
 *
 */
public class SdCardUtil {
    /**
     * Filled once in the static block.
     */
    public static final List<String> excludedFolders = new ArrayList<>(3);

    static {
        excludedFolders.add("soundrecorder");
        excludedFolders.add("sns");
        excludedFolders.add("callRecorder");
    }

    /**
     * 获取SDCard父目录或默认路径
     *
     * @param parentPath 父目录
     * @return 父目录或默认路径
     */
    public static String getParentPathOrDefault(String parentPath) {
        if (parentPath == null || parentPath.isEmpty()) {
            BackupLog.logError("BackupSdCardUtil", "parentPath is empty");
            // Used for both null and empty input.
            parentPath = "/SDCardClone";
        }
        return parentPath;
    }

    /**
     * 判断文件是否为不备份的目录
     *
     * @param file 文件名
     * @return 是否为不备份的目录
     */
    public static boolean isExcludedFolder(String file) {
        // Exact, case-sensitive match on the name, so "SoundRecorder" is not excluded.
        return excludedFolders.contains(file);
    }

}
