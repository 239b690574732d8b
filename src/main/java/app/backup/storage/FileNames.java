package app.backup.storage;

/**
 * Checks and tidies file paths.
 */
public final class FileNames {
    private FileNames() {
    }

    /**
     * The path with each run of separators made one; null stays null.
     */
    public static String normalize(String path) {
        return path == null ? null : path.replaceAll("/{2,}", "/");
    }

    /**
     * True when the file, or a folder on its path, is hidden: its name starts with a dot.
     */
    public static boolean isHidden(String path) {
        return path != null && (path.startsWith(".") || path.contains("/."));
    }

    /**
     * The name's suffix from its last dot on (".tar"), or null when it has none.
     */
    public static String getFileSuffix(String name) {
        int index = name == null ? -1 : name.lastIndexOf('.');
        return index < 0 ? null : name.substring(index);
    }

    /**
     * The user part of a backup folder's name, after its "__"; null when it has none.
     */
    public static String extractBackupName(String folderName) {
        int index = folderName == null ? -1 : folderName.indexOf("__");
        return index < 0 ? null : folderName.substring(index + 2);
    }
}
