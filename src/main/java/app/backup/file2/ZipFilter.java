/*
 * Accepts names ending with ".zip" after English-locale lowercasing, so "Data.ZIP" passes; null
 * names are rejected.
 */
package app.backup.file2;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

public final class ZipFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        if (name == null) {
            return false;
        }
        name = name.toLowerCase(Locale.ENGLISH);
        return name.endsWith(".zip");
    }
}
