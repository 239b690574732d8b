package app.backup.file2;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the folders in a backup location: each backup record is a folder of its own.
 */
public final class DirectoryFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file != null && file.isDirectory();
    }
}
