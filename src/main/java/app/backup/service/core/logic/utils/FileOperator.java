package app.backup.service.core.logic.utils;

import java.io.File;
import java.io.IOException;

/**
 * Prepares the folders and files that a module writes.
 */
public final class FileOperator {
    private FileOperator() {
    }

    /** Makes the folder and its parents; returns whether it exists afterwards. */
    public static boolean ensureDirectory(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    /** Replaces the file with an empty one. */
    public static boolean prepareFile(File file) throws IOException {
        if (file.exists() && !file.delete()) {
            return false;
        }
        return file.createNewFile();
    }
}
