/*
 * Walks a source directory recursively and writes its contents into a series of tar files in
 * destPath, each named from srcDirName plus a rising index. After each regular file the current
 * tar is checked against a limit of 100 MB or 400 files; once that is reached, the tar is reported
 * through onTarCompleted and a new one is opened. Entry names are relative to the source
 * directory, and an optional map from paths to modes sets entry modes and adds directory entries.
 * A volatile flag set by cancel is checked before each entry and unwinds the walk through
 * TarCanceledException to run, which ends with onFinish on every path.
 */
package app.archive.tar;

import static app.backup.storage.IoUtils.closeQuietly;

import c.c.c.b.backup.store.StoreHandler;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

public final class TarTask implements Runnable {

    public final String srcPath;

    public final String destPath;

    public final TarListener listener;

    public final String moduleName;

    /**
     * Sum of the file lengths copied into the current tar, without header bytes; cleared on
     * rotation.
     */
    public long currentTarSize;

    /**
     * Regular files fully copied into the current tar; directory entries are not counted.
     */
    public int currentTarFileCount;

    public String tarFilePath;

    public TarArchiveOutputStream tarStream;

    public final File srcDirFile;

    public final File destDirFile;

    public final String srcDirName;

    public StoreHandler extraInfo;

    /**
     * Keyed by File.getPath(); when the map is non-null, every directory also gets its own entry.
     */
    public HashMap<String, Integer> fileModes;

    public volatile boolean cancelled;

    /**
     * Index for the next tar name, increased by openNextTar.
     */
    public int tarIndex;

    public TarTask(String sourcePath, String destPath, String moduleName, StoreHandler extras,
            TarListener listener) {
        this.srcPath = sourcePath;
        this.destPath = destPath;

        this.destDirFile = SdCardFileUtils.getSdCardFile(this.destPath);
        this.srcDirFile = SdCardFileUtils.getSdCardFile(this.srcPath);
        // For source "/sd/photos" the name prefix is "photos".
        srcDirName = srcDirFile.getName();
        this.listener = listener;
        this.moduleName = moduleName;
        extraInfo = extras;
    }

    public TarTask(String sourcePath, String destPath, String moduleName, StoreHandler extras,
            TarListener listener, HashMap<String, Integer> fileModes) {
        this.srcPath = sourcePath;
        this.destPath = destPath;

        this.destDirFile = SdCardFileUtils.getSdCardFile(this.destPath);
        this.srcDirFile = SdCardFileUtils.getSdCardFile(this.srcPath);
        // Here the module name also serves as the tar file name prefix
        srcDirName = moduleName;
        this.listener = listener;
        this.moduleName = moduleName;
        extraInfo = extras;
        this.fileModes = fileModes;
    }

    @Override
    public void run() {
        BackupLog.logInfo("TarTask", "TarTask start. mSrcFilePath = ", srcPath, ", mDestFilePath = ",
                destPath, ", mModuleName = ", moduleName);
        listener.onStart();

        try {
            // The first tar is opened before listing, so it exists on disk even if the source
            // cannot be listed.
            openNextTar();

            File[] list = srcDirFile.listFiles();
            if (list == null) {
                BackupLog.logError("TarTask", "TarTask files is null");
                return;
            }
            for (File file : list) {
                // Interrupts are checked only between top-level children, so a subdirectory
                // already started is walked to the end first.
                if (Thread.interrupted()) {
                    return;
                }
                // Only a direct child named CallRecord is skipped, and only for this module.
                if ("soundrecorder".equals(moduleName)
                        && "CallRecord".equals(file.getName())) {
                    BackupLog.logInfo("TarTask", "sound recorder do not tar {SrcPath}/CallRecord.");
                    continue;
                }
                // Top-level children get an empty prefix, so entry names start inside the source
                // directory.
                addEntry(file, "");
            }
            closeQuietly(tarStream);
            // A tar that rotation has just opened may hold nothing, and it is then not reported.
            if (currentTarFileCount > 0 || currentTarSize > 0) {
                listener.onTarCompleted(tarFilePath, currentTarFileCount, currentTarSize, extraInfo);
            }
        } catch (TarCanceledException e) {
            BackupLog.logError("TarTask", "TarTask mIsCanceled");
            listener.onCancel();
        } finally {
            // Closing again here covers the early returns and cancellation; onFinish follows on
            // every path, cancellation included.
            closeQuietly(tarStream);
            listener.onFinish();
        }

        BackupLog.logInfo("TarTask", "TarTask end.");
    }

    public void cancel() {
        cancelled = true;
    }

    private static class TarCanceledException extends Exception {
    }

    public interface TarListener {
        void onStart();

        void onTarCompleted(String tarPath, long currentTarFileCount, long currentTarSize, StoreHandler extraInfo);

        void onError(String tarPath, IOException exception);

        void onFinish();

        void onCancel();
    }

    /**
     * The cancel check here also covers directories, which reach their children only through this
     * method.
     */
    public final boolean addEntry(File file, String prefix) throws TarCanceledException {
        if (cancelled) {
            throw new TarCanceledException();
        }
        
        if (file.isDirectory()) {
            return addDirectory(file, prefix);
        } else {
            return addRegularFile(file, prefix);
        }
    }

    /**
     * Returns false if no tar is open, or on a read or header error after calling onError. A file
     * is counted only after it has been copied in full.
     */
    public final boolean addRegularFile(File file, String prefix) throws TarCanceledException {
        if (cancelled) {
            throw new TarCanceledException();
        }
        if (tarStream == null) {
            return false;
        }

        boolean isSuccess;

        TarArchiveEntry entry;
        BufferedInputStream inputStream = null;
        // Bytes promised by the header but not yet written; it stays 0 if the failure comes before
        // putArchiveEntry.
        long unwritten = 0;

        try {
            long fileSize = file.length();

            entry = new TarArchiveEntry(prefix + file.getName());
            entry.setSize(fileSize);

            if (fileModes != null && fileModes.get(file.getPath()) != null) {
                entry.setMode(fileModes.get(file.getPath()));
            }

            tarStream.putArchiveEntry(entry);
            unwritten = fileSize;

            inputStream = new BufferedInputStream(SdCardFileUtils.getSdCardFileInputStream(file));

            byte[] buffer = new byte[16384];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                tarStream.write(buffer, 0, bytesRead);
                unwritten -= bytesRead;
            }

            // Counted by the length read before copying, which is the size written in the header.
            currentTarSize += fileSize;
            currentTarFileCount++;
            isSuccess = true;
        } catch (IOException ex) {
            isSuccess = false;
            listener.onError(tarFilePath, ex);
            try {
                // Pads with zeros up to the header size so the entry can still be closed and later
                // entries stay aligned; a 50000-byte file that fails after 32768 bytes gets 17232
                // zero bytes, written as 16384 and then 848.
                padEntry(unwritten);
            } catch (IOException padEx) {
                BackupLog.logError("TarTask", "pad entry failed");
            }
        } finally {
            closeQuietly(inputStream);
            try {
                tarStream.closeArchiveEntry();
            } catch (IOException ex) {
                listener.onError(tarFilePath, ex);
            }

            // Runs after every file, failed or not.
            rotateIfLimitReached();
        }
        return isSuccess;
    }

    private void padEntry(long count) throws IOException {
        byte[] zeros = new byte[16384];
        while (count > 0) {
            int n = (int) Math.min(zeros.length, count);
            tarStream.write(zeros, 0, n);
            count -= n;
        }
    }

    /**
     * At 104,000,000 bytes, adding a 2,000,000-byte file gives 106,000,000, which passes 104857600
     * (100 × 1024 × 1024), so a tar can go over the limit by up to one file.
     */
    public final void rotateIfLimitReached() {
        // Start a new tar file once it holds 100 MB or 400 files
        if (currentTarSize >= 104857600L || currentTarFileCount >= 400) {
            closeQuietly(tarStream);
            listener.onTarCompleted(tarFilePath, currentTarFileCount, currentTarSize, extraInfo);
            // If less than 100 MB is free on the destination volume, an error is reported and the
            // thread sleeps for one second, once, then opens the next tar regardless.
            if (destDirFile.getFreeSpace() < 104857600L) {
                try {
                    BackupLog.logError("TarTask", "Waiting thread.interrupt or size available ...... mCurrentTarSize = ",
                            currentTarSize, ", mCurrentTarFileCount = ", currentTarFileCount);
                    listener.onError(String.valueOf(17), new IOException());
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException ex) {
                    BackupLog.logError("TarTask", "waiting for enough free space be interrupt");
                }
            }

            // The counters are cleared before opening, so the new tar starts empty.
            currentTarFileCount = 0;
            currentTarSize = 0;

            openNextTar();
        }
    }

    /**
     * Returns false if the directory cannot be listed, if no tar is open, or if any child failed;
     * every child is still tried because entryStatus is computed before it is combined.
     */
    public final boolean addDirectory(File dir, String prefix) throws TarCanceledException {
        File[] children = dir.listFiles();

        if (children == null || tarStream == null) {
            return false;
        }

        // A directory gets its own entry when modes are kept or when it is empty
        if (fileModes != null) {
            try {
                // The trailing separator marks the entry as a directory in the archive.
                TarArchiveEntry entry = new TarArchiveEntry(prefix + dir.getName() + File.separator);
                if (fileModes.get(dir.getPath()) != null) {
                    entry.setMode(fileModes.get(dir.getPath()));
                }
                tarStream.putArchiveEntry(entry);
                tarStream.closeArchiveEntry();
            } catch (IOException ex) {
                if (listener != null) {
                    listener.onError(tarFilePath, ex);
                }
            }
        } else if (children.length == 0) {
            try {
                TarArchiveEntry entry = new TarArchiveEntry(prefix + dir.getName() + File.separator);
                tarStream.putArchiveEntry(entry);
                tarStream.closeArchiveEntry();
            } catch (IOException ex) {
                if (listener != null) {
                    listener.onError(tarFilePath, ex);
                }
            }
        }

        boolean status = true;
        for (File child : children) {
            // Children of "dir" under prefix "a/" get the prefix "a/dir/".
            boolean entryStatus = addEntry(child, prefix + dir.getName() + File.separator);
            status = status && entryStatus;
        }

        return status;
    }

    /**
     * Closes the current tar and opens the next; destPath "/sd/bk", srcDirName "photos" and
     * tarIndex 0 give "/sd/bk/photos0.tar", and tarIndex becomes 1. An open failure is reported
     * through onError.
     */
    public final void openNextTar() {
        try {
            closeQuietly(tarStream);

            tarFilePath = destPath + File.separator + srcDirName + tarIndex + ".tar";
            tarIndex++;
            File destFile = SdCardFileUtils.getSdCardFile(this.destPath);
            if (!destFile.exists() && !destFile.mkdirs()) {
                BackupLog.logError("TarTask", "mkdirs failed.");
            }

            tarStream = new TarArchiveOutputStream(SdCardFileUtils
                    .getSdCardFileOutputStream(tarFilePath));
            tarStream.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);
        } catch (FileNotFoundException e) {
            listener.onError(tarFilePath, e);
        }
    }
}
