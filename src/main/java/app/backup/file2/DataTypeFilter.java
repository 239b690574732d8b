/*
 * Accepts only the exact, case-sensitive names Calendar, Contact, Sms and Mms; "sms", empty and
 * null names are rejected.
 */
package app.backup.file2;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

public final class DataTypeFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if ("Calendar".equals(name)
                || "Contact".equals(name)
                || "Sms".equals(name)
                || "Mms".equals(name)) {
            return true;
        }
        return false;
    }
}
