/*
 * Accepts names ending with ".apk" after lowercasing in Locale.ENGLISH, so "Base.APK" passes
 * whatever the device locale; null is rejected.
 */
package app.backup.file2;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

public final class ApkFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        if (name == null) {
            return false;
        }
        name = name.toLowerCase(Locale.ENGLISH);
        return name.endsWith(".apk");
    }
}
