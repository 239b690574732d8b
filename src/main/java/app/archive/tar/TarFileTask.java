/*
 * Worker threads take finished file batches from the shared list returned by
 * TarFileSelector.getCompletedBatches() and write each batch into its own numbered tar under
 * destDir, reporting progress through TaskListener. Several instances can run at once. The static
 * lock guards the shared file counter and the count of running workers, while the batch list's own
 * monitor is used both to take batches and to wait for new ones. The first worker to start while
 * the controller is not paused calls onStart and pauses it, and the last worker to leave calls
 * onFinish and resets it. Entry timings are gathered per tar and summed per worker for logging.
 */
package app.archive.tar;

import static app.backup.storage.IoUtils.closeQuietly;

import android.os.Process;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

public class TarFileTask implements Runnable {
    /**
     * Shared by every instance and incremented only under lock, so no two workers produce the same
     * tar name.
     */
    public static int fileIndex = 0;
    public final TaskListener listener;
    /**
     * Number of workers currently inside run, changed only under lock; when it reaches zero, the
     * last worker may report onFinish.
     */
    public static Integer runningCount = 0;
    public static final Object lock = new Object();
    public TarArchiveOutputStream tarStream;
    public String tarFilePath;
    public String basePath;
    /**
     * Copy buffer reused for every file this worker writes, reading up to 16384 bytes at a time.
     */
    public byte[] buffer = new byte[16384];
    public BufferedInputStream inputStream;
    public FileInputStream fileInput;
    public final TaskState controller;
    public TarArchiveEntry entry;
    /**
     * Millisecond timers: the prepare, write and close times cover the current tar and are cleared
     * after it is closed, while the Sum fields accumulate over the worker's whole run.
     */
    public long entryStart = 0, prepareTime = 0, writeTime = 0, closeTime = 0, writeDirTime = 0,
            prepareTimeSum = 0, writeTimeSum = 0, closeTimeSum = 0;
    public String fileName;
    public String destDir;

    /**
     * basePath is stripped from each file's canonical path to form entry names, and its last path
     * component becomes the prefix of every tar name.
     */
    public TarFileTask(String path, String destDir, TaskListener listener, TaskState controller) {
        this.basePath = path;
        this.destDir = destDir;
        File file = new File(basePath);
        this.fileName = file.getName();
        this.listener = listener;
        this.controller = controller;
    }

    /**
     * Takes at most one batch per call; if another worker already took the last batch, it returns
     * without doing anything.
     */
    public final void processNextTarList() {
        TarBatch currentBatch = null;
        // Checking and removing under the list's monitor keeps two workers from taking the same
        // batch.
        synchronized (TarFileSelector.getCompletedBatches()) {
            if (!TarFileSelector.getCompletedBatches().isEmpty()) {
                currentBatch = TarFileSelector.getCompletedBatches().get(0);
                TarFileSelector.getCompletedBatches().remove(0);
            }
        }
        if (currentBatch != null) {
            long cost_time_single_file = System.currentTimeMillis();
            List<File> fileToTar = currentBatch.getFiles();
            synchronized (lock) {
                // For example, destDir "/sd/out", fileName "media" and fileIndex 3 give
                // "/sd/out/media3.tar", and the counter moves on to 4.
                tarFilePath = destDir + File.separator + fileName + fileIndex++ + ".tar";
            }
            try {
                openTarStream();
            } catch (FileNotFoundException ex) {
                BackupLog.logError("TarFileThreadAsc", "File not found,tarFilePath = ", tarFilePath);
                this.listener.onError(tarFilePath, ex);
            }
            // openTarStream nulls the field before opening, so a failed open shows up here and the
            // batch is dropped after onError.
            if (tarStream == null) {
                BackupLog.logInfo("TarFileThreadAsc", "tarArchiveOutputStream is null, return");
                return;
            }
            tarStream.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);
            for (File file : fileToTar) {
                try {
                    addFileToTar(file);
                } catch (CanceledException cex) {
                    BackupLog.logError("TarFileThreadAsc", "WeChatTarTask Canceled");
                    this.listener.onCancel();
                }
            }
            finishTarFile(currentBatch, cost_time_single_file);
        }
    }

    /**
     * Closing the stream writes the tar trailer, so the size passed to onTarCreated is read from
     * disk only afterwards; the count is the batch size and includes files that failed to copy.
     */
    public final void finishTarFile(TarBatch currentBatch, long cost_time_single_file) {
        try {
            tarStream.close();
            this.listener.onTarCreated(tarFilePath, currentBatch.getFiles().size(),
                    new File(tarFilePath).length());
        } catch (IOException ex) {
            BackupLog.logError("TarFileThreadAsc", "Tar close error,tarFilePath = ", tarFilePath);
            this.listener.onError(tarFilePath, ex);
        }
        BackupLog.logDebug("TarFileThreadAsc", "WeChatTarTask: ", fileName, "-",
                Thread.currentThread().getName(), "-", fileIndex, ".tar",
                ", cost_time_single_file = ", (System.currentTimeMillis() - cost_time_single_file),
                ", tar_file_count = ", currentBatch.getFiles().size(),
                ", tar_file_size = ", currentBatch.getPackageSize(),
                ", queue_size = ", TarFileSelector.getCompletedBatches().size(),
                ", prepareTarEntryTime = ", prepareTime, ", writeTarTime = ", writeTime,
                ", closeTarFileTime = ", closeTime, ", writeTarDirTime = ", writeDirTime);
        // Per-tar times are added to the worker totals and then cleared, so the next tar's log
        // line starts from zero.
        prepareTimeSum = prepareTimeSum + prepareTime;
        writeTimeSum = writeTimeSum + writeTime;
        closeTimeSum = closeTimeSum + closeTime;
        prepareTime = 0;
        writeTime = 0;
        closeTime = 0;
    }

    /**
     * Any stream left from an earlier batch is closed first, and the field is nulled so a failed
     * open leaves it null.
     */
    public final void openTarStream() throws FileNotFoundException {
        closeQuietly(tarStream);
        tarStream = null;
        File destFile = SdCardFileUtils.getSdCardFile(destDir);
        // A failed mkdirs is only logged; the open below then fails with FileNotFoundException,
        // which the caller handles.
        if (!destFile.exists() && !destFile.mkdirs()) {
            BackupLog.logError("TarFileThreadAsc", "mkdirs failed.");
        }
        tarStream = new TarArchiveOutputStream(SdCardFileUtils.getSdCardFileOutputStream(
                tarFilePath));
        // GNU long-name mode lets entry names exceed the 100-character tar header name field.
        tarStream.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);
    }

    @Override
    public void run() {
        BackupLog.logDebug("TarFileThreadAsc", "WeChatTarTask: starting a thread");
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        // The first worker to find the controller unpaused announces the start, and pausing it
        // makes later workers skip onStart; runningCount records every worker.
        synchronized (lock) {
            if (!controller.isPaused()) {
                this.listener.onStart();
                controller.pause();
            }
            runningCount++;
        }
        long cost_time_start = System.currentTimeMillis();
        // The loop ends only when the list is empty and the controller reports done; otherwise the
        // worker waits on the list's monitor until another thread notifies it.
        while (true) {
            synchronized (TarFileSelector.getCompletedBatches()) {
                if (TarFileSelector.getCompletedBatches().isEmpty() && controller.isDone()) {
                    break;
                }
                try {
                    if (TarFileSelector.getCompletedBatches().isEmpty()) {
                        BackupLog.logInfo("TarFileThreadAsc", "WeChatTarTask: ",
                                Thread.currentThread().getName(), ": wait for tar list");
                        // wait releases the monitor so other threads can use the list meanwhile;
                        // after waking, processNextTarList may still find the list empty, and the
                        // loop checks again.
                        TarFileSelector.getCompletedBatches().wait();
                    }
                } catch (InterruptedException ex) {
                    BackupLog.logError("TarFileThreadAsc", "Interrupted,tarFilePath = ", tarFilePath);
                    // An interrupt is reported but does not end the loop.
                    this.listener.onError(tarFilePath, ex);
                }
            }
            processNextTarList();
        }
        BackupLog.logInfo("TarFileThreadAsc", "WeChatTarTask: ", Thread.currentThread().getName(),
                ", cost_time = ", (System.currentTimeMillis() - cost_time_start),
                ", prepareTarEntryTimeSum = ", prepareTimeSum, ", writeTarFileTimeSum = ",
                writeTimeSum + ", closeTarFileTimeSum = ", closeTimeSum);
        synchronized (lock) {
            runningCount--;
            // Waking every waiter lets workers blocked in wait see the done state and leave as
            // well.
            if (TarFileSelector.getCompletedBatches().isEmpty()) {
                synchronized (TarFileSelector.getCompletedBatches()) {
                    BackupLog.logInfo("TarFileThreadAsc", "WeChatTarTask: ",
                            Thread.currentThread().getName(), ": finished and notify others!");
                    TarFileSelector.getCompletedBatches().notifyAll();
                }
            }
            // The last running thread reports the end of the whole job
            if (controller.isPaused() && runningCount == 0) {
                this.listener.onFinish();
                controller.reset();
            }
        }
    }

    /**
     * Removes every occurrence of basePath, after collapsing "//" to "/", from the canonical path;
     * for base "/sd/app" and file "/sd/app/a/b.jpg" the entry name is "/a/b.jpg". A null file or a
     * canonicalization error yields "".
     */
    public final String getRelativePath(File file) {
        if (file != null) {
            try {
                String relativePath = file.getCanonicalPath();
                return relativePath.replace(basePath.replace("//", "/"), "");
            } catch (IOException e) {
                BackupLog.logDebug("TarFileThreadAsc", "getRelativePath error");
            }
        }
        return "";
    }

    /**
     * Only sets the controller's cancel state; addFileToTar checks it before each file.
     */
    public void cancel() {
        synchronized (controller) {
            controller.cancel();
        }
    }

    /**
     * Time spent opening the file and adding the header, copying the data, and closing goes into
     * prepareTime, writeTime and closeTime. IO errors are reported through onError and do not stop
     * the batch.
     */
    public final void addFileToTar(File file) throws CanceledException {
        if (controller.isCancelled()) {
            throw new CanceledException();
        }
        try {
            entryStart = System.currentTimeMillis();
            fileInput = SdCardFileUtils.getSdCardFileInputStream(file);
            inputStream = new BufferedInputStream(fileInput);
            entry = new TarArchiveEntry(getRelativePath(file));
            long fileSize = file.length();
            // The header size is the file length taken before copying, and the bytes written must
            // match it for the entry to close.
            entry.setSize(fileSize);
            tarStream.putArchiveEntry(entry);
            prepareTime += (System.currentTimeMillis() - entryStart);
            entryStart = System.currentTimeMillis();
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                tarStream.write(buffer, 0, bytesRead);
            }
            writeTime += (System.currentTimeMillis() - entryStart);
        } catch (IOException ex) {
            BackupLog.logError("TarFileThreadAsc", "File IO error,tarFilePath = ", tarFilePath);
            this.listener.onError(tarFilePath, ex);
        } finally {
            // A started entry is closed in every case so the stream can accept the next one. The fields
            // are nulled so no stream from an earlier file is kept.
            try {
                entryStart = System.currentTimeMillis();
                closeQuietly(inputStream);
                closeQuietly(fileInput);
                inputStream = null;
                fileInput = null;
                if (entry != null) {
                    tarStream.closeArchiveEntry();
                }
                entry = null;
                closeTime += (System.currentTimeMillis() - entryStart);
            } catch (IOException ex1) {
                BackupLog.logError("TarFileThreadAsc", "File close error,tarFilePath = ", tarFilePath);
                this.listener.onError(tarFilePath, ex1);
            }
        }
    }

    private static class CanceledException extends Exception {
    }

    /**
     * Callbacks for one job shared by all workers: onStart and onFinish come from the first and
     * last worker, onTarCreated comes once per tar, and onError carries the tar path in use.
     */
    public interface TaskListener {
        void onStart();
        void onTarCreated(String tarPath, long count, long size);
        void onError(String tarPath, Exception e);
        void onFinish();
        void onCancel();
    }
}
