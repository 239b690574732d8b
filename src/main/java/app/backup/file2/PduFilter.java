/*
 * Accepts names ending in lowercase ".pdu"; the check is case-sensitive, so "A.PDU" fails.
 */
package app.backup.file2;

import java.io.File;
import java.io.FilenameFilter;

public final class PduFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return (name != null) && name.endsWith(".pdu");
    }
}
