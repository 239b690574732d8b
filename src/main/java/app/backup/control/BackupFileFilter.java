/*
 * Accepts a backup folder entry only when it is a non-null file whose name ends in ".db", ".apk"
 * or ".xml"; the check is on the name alone.
 */
package app.backup.control;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter for backup files.
 */
public final class BackupFileFilter implements FileFilter {

    @Override
    public boolean accept(File pathname) {
        if (null == pathname) {
            return false;
        }
        String name = pathname.getName();
        if (name.endsWith(".db")
                || name.endsWith(".apk")
                || name.endsWith(".xml")) {
            return true;
        }
        return false;
    }

}
