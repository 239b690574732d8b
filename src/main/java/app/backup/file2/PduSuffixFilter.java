/*
 * Same test as PduFilter: non-null names ending in ".pdu", matched case-sensitively.
 */
package app.backup.file2;

import java.io.File;
import java.io.FilenameFilter;

public final class PduSuffixFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name != null && name.endsWith(".pdu");
    }
}
