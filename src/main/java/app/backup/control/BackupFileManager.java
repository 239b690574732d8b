package app.backup.control;

import app.backup.storage.IoUtils;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * File helpers of the backup branches: copies a file and names the backup files a branch collects.
 */
public class BackupFileManager {
    public static boolean copyFile(File src, File dest) {
        if (src == null || dest == null) {
            return false;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            fis = SdCardFileUtils.getSdCardFileInputStream(src);
            fos = SdCardFileUtils.getSdCardFileOutputStream(dest);
            in = fis.getChannel();
            out = fos.getChannel();
            long size = in.size();
            long position = 0;
            // Transfers in chunks of at most 30 MB.
            long maxTransferSize = 31457280L;
            while (position < size) {
                long count;
                long tempSize = size - position;
                if (tempSize > maxTransferSize) {
                    count = maxTransferSize;
                } else {
                    count = tempSize;
                }
                tempSize = out.transferFrom(in, position, count);
                // Stops if no byte was moved, so a short or stalled channel cannot make the loop
                // spin forever. The length check below then reports the partial copy.
                if (tempSize == 0) {
                    break;
                }
                position += tempSize;
            }
        } catch (FileNotFoundException e2) {
            BackupLog.logError("ControlBranch", "copyFile FileNotFoundException.");
            return false;
        } catch (IOException e3) {
            BackupLog.logError("ControlBranch", "copyFile IOException.");
        } finally {
            IoUtils.closeQuietly(fis);
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
        // Unless a file could not be opened, success is decided by comparing lengths after all
        // streams are closed. A failure is logged and not rethrown. An empty source with an empty
        // or new destination counts as a success.
        long srcSize = src.length();
        long destSize = dest.length();
        if (srcSize == destSize) {
            return true;
        }
        BackupLog.logError("ControlBranch", "copyFile false, Excepted Length = ", Long.valueOf(srcSize), ",but Actual = ", Long.valueOf(destSize));
        return false;
    }

    /**
     * One collected backup file, identified only by its name.
     */
    static class FileEntry {
        public String fileName;

        public FileEntry(String fileName) {
            this.fileName = fileName;
        }
    }
}
