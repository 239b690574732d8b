package app.backup.file2;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the plain files in a folder, whose change times tell when the folder last changed.
 */
public final class FileAttributeWriter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file != null && file.isFile();
    }
}
