package app.common.lister;

import app.log.SdCardFileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists what a backup folder holds.
 */
public final class BackupFileLister {
    private BackupFileLister() {
    }

    /**
     * The names of the entries directly in dir; empty when it is missing.
     */
    public static List<String> listPaths(String dir) {
        String[] names = SdCardFileUtils.getSdCardFile(dir).list();
        return names == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(names));
    }
}
