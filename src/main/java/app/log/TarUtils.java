package app.log;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

/**
 * Plain tar files of a folder: entries are named from the folder's own name down, and carry the
 * mode given for each file's path.
 */
public final class TarUtils {
    private TarUtils() {
    }

    /**
     * A mode text in decimal, such as "432" for 0660; an empty one gives the tar default 0644.
     */
    public static int parseMode(String mode) {
        return mode == null || mode.isEmpty() ? TarArchiveEntry.DEFAULT_FILE_MODE : Integer.parseInt(mode);
    }

    /**
     * Writes the folder's files into the tar, each with its mode from modes when given.
     */
    public static void tar(File srcDir, File destTar, Map<String, Integer> modes) throws IOException {
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(destTar))) {
            out.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);
            addEntries(out, srcDir, srcDir.getName() + "/", modes);
        }
    }

    private static void addEntries(TarArchiveOutputStream out, File dir, String prefix, Map<String, Integer> modes)
        throws IOException {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            File child = children[i];
            if (child.isDirectory()) {
                addEntries(out, child, prefix + child.getName() + "/", modes);
                continue;
            }
            TarArchiveEntry entry = new TarArchiveEntry(child, prefix + child.getName());
            Integer mode = modes == null ? null : modes.get(child.getPath());
            if (mode != null) {
                entry.setMode(mode);
            }
            out.putArchiveEntry(entry);
            Files.copy(child.toPath(), out);
            out.closeArchiveEntry();
        }
    }

    /**
     * Unpacks the tar into the folder and puts each written file's path with its mode into
     * entries; false when the tar cannot be read or an entry leaves the folder.
     */
    public static boolean untar(File srcTar, File destDir, Map<String, Integer> entries) {
        try (TarArchiveInputStream in = new TarArchiveInputStream(new FileInputStream(srcTar))) {
            String root = destDir.getCanonicalPath() + File.separator;
            for (TarArchiveEntry entry = in.getNextTarEntry(); entry != null; entry = in.getNextTarEntry()) {
                File dest = new File(destDir, entry.getName());
                if (!dest.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    dest.mkdirs();
                    continue;
                }
                dest.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(dest)) {
                    copy(in, out);
                }
                entries.put(dest.getPath(), entry.getMode());
            }
            return true;
        } catch (IOException e) {
            BackupLog.logError("TarUtils", "untar failed");
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16384];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }
}
