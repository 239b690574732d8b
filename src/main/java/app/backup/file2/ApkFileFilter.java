/*
 * Case-insensitive ".apk" name test written as one expression; null names are rejected.
 */
package app.backup.file2;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

public final class ApkFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return (name != null) && name.toLowerCase(Locale.ENGLISH).endsWith(".apk");
    }
}
