/*
 * Accepts an entry only when it is named exactly "apk", resolves to a directory, and that
 * directory lists at least one name passing BackupFileHelper.createApkFilter.
 */
package app.backup.file2;

import app.log.SdCardFileUtils;

import java.io.File;
import java.io.FilenameFilter;

public final class ApkDirFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        if (name == null) {
            return false;
        }
        String dirName = "apk";
        if (!dirName.equals(name)) {
            return false;
        }
        File file = SdCardFileUtils.getSdCardFile(dir, name);
        if (!file.isDirectory()) {
            return false;
        }
        String[] fileList = file.list(BackupFileHelper.createApkFilter());
        // File.list returns null for an unreadable directory, which is treated the same as an
        // empty one.
        return fileList != null && fileList.length > 0;
    }
}
