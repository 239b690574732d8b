package app.common.scan;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks a folder tree.
 */
public final class FileScanner {
    private FileScanner() {
    }

    /**
     * The paths of all files below root, in its subfolders too; empty when root is missing.
     */
    public static List<String> listFilePaths(File root) {
        List<String> paths = new ArrayList<String>();
        File[] children = root == null ? null : root.listFiles();
        if (children == null) {
            return paths;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                paths.addAll(listFilePaths(child));
            } else {
                paths.add(child.getPath());
            }
        }
        return paths;
    }
}
