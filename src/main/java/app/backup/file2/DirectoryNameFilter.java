package app.backup.file2;

import app.log.SdCardFileUtils;

import java.io.File;
import java.io.FilenameFilter;

public final class DirectoryNameFilter implements FilenameFilter {
    /**
     * Accepts only names that resolve to an existing directory under dir. Null names are rejected.
     */
    @Override
    public boolean accept(File dir, String name) {
        if (name == null) {
            return false;
        }
        // Create a new File object with the parent dir and the name of the file to be checked
        File file = SdCardFileUtils.getSdCardFile(dir, name);
        return file.isDirectory();
    }
}
