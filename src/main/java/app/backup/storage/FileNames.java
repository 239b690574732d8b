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
}
