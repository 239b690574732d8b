/*
 * Walks a directory tree on its own thread and splits the non-empty files, plus .nomedia files,
 * into batches of about 100 MiB. Each closed batch goes into a static list shared by every
 * selector instance, kept sorted by ascending file count, and threads waiting on that list are
 * notified. Cancellation through the shared TaskState stops the walk. When the walk ends the state
 * is marked done and waiters are woken again, so consumers can tell that no more batches will
 * arrive.
 */
package app.archive.tar;

import app.log.BackupLog;
import app.log.SdCardFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class TarFileSelector implements Runnable {
    /**
     * Static, so batches from all selectors share one queue; guard it by synchronizing on the list
     * itself.
     */
    public static final ArrayList<TarBatch> completedBatches = new ArrayList<TarBatch>();
    /**
     * Counts closed batches across all instances and is never reset here.
     */
    public static int batchCount = 0;
    public String sourcePath;
    public volatile TarBatch currentBatch; // 当前正在处理的文件批次
    public long currentSize = 0L;
    public long currentFileCount = 0L;
    public long currentPackageSize = 0L;
    public final TaskState state;
    public TarFileTask.TaskListener callback;
    public TarFileSelector(String sourcePath, TarFileTask.TaskListener callback, TaskState state) {
        this.sourcePath = sourcePath;
        this.callback = callback;
        this.state = state;
    }

    // for ascending queue to get a batch of files
    public static ArrayList<TarBatch> getCompletedBatches() {
        // The lock is released on return, so callers must hold it themselves while reading the
        // list or waiting on it.
        synchronized (completedBatches) {
            return completedBatches;
        }
    }

    public final void selectFile(File file) throws TaskCancelledException {
        // 任务取消时立即停止选择
        if (state.isCancelled()) {
            throw new TaskCancelledException();
        }

        if (file == null) {
            return;
        }

        // 初始化batch
        if (this.currentBatch == null) {
            this.currentBatch = new TarBatch();
        }

        // 处理目录时递归添加文件
        if (file.isDirectory()) {
            selectDirectory(file);
        }

        // 如果是文件，则直接添加到当前批次
        if (file.isFile()) {
            this.addFileToBatch(file);
        }
    }

    public final void selectDirectory(File dir) throws TaskCancelledException {
        if (dir == null) {
            return;
        }

        // listFiles returns null when the directory cannot be read, and such folders are skipped.
        File[] files = dir.listFiles();
        if (files != null && files.length != 0) {
            for (File file : files) {
                this.selectFile(file);
            }
        }
    }

    @Override
    public void run() {
        // -19 on Android's nice scale, where lower values get more CPU.
        android.os.Process.setThreadPriority(-19);

        File rootFile = SdCardFileUtils.getFile(sourcePath);
        try {
            selectFile(rootFile);
        } catch (TaskCancelledException e) {
            // After a cancel, the partly filled batch is still closed and queued below.
            callback.onCancel();
        }
        if (currentBatch != null) {
            this.closeBatch();
            synchronized (completedBatches) {
                completedBatches.add(currentBatch);
                Collections.sort(completedBatches); // 加入批次并按升序重新排序
                completedBatches.notifyAll(); // 通知所有等待者。
                BackupLog.info("TarFileSelectorAsc", "WeChatTarTask: tar_file_list_size = ", Integer.valueOf(currentBatch.getFiles().size()));
                this.currentSize = 0L;
                this.currentFileCount = 0L;
                this.currentPackageSize = 0L;
                this.currentBatch = null; // 为下一次selectFile做准备
            }
        }
        // Marked done after the last batch is queued, and waiters are then woken even if no batch
        // was added.
        synchronized (state) {
            state.markDone();
        }
        synchronized (completedBatches) {
            completedBatches.notifyAll();
        }
    }

    public final void addFileToBatch(File file) throws TaskCancelledException {
        // 任务取消时立即停止对批次累加
        if (state.isCancelled()) {
            throw new TaskCancelledException();
        }

        if (file == null) {
            return;
        }

        long fileSize = file.length();
        if (0L == fileSize && !".nomedia".equals(file.getName())) { // 非.nomedia的空文件，忽略掉，不加入到batch中。
            return;
        }

        // Only reachable when a single file larger than the limit formed the batch, since the
        // split below fires only when at least one file is already present.
        if (this.currentSize > 104857600L) {
            BackupLog.debug("TarFileSelectorAsc", Long.valueOf(currentPackageSize), Long.valueOf(currentPackageSize));
        }

        // 超过100M（100*1024*1024）时封包
        if (this.currentFileCount > 0L && this.currentSize + fileSize > 104857600L) {
            this.closeBatch();
            synchronized (completedBatches) {
                completedBatches.add(currentBatch);
                Collections.sort(completedBatches); // 加入批次并按升序重新排序
                completedBatches.notifyAll(); // 通知所有等待者。
                BackupLog.debug("TarFileSelectorAsc", "WeChatTarTask: tar_file_list_size = ", Integer.valueOf(currentBatch.getFiles().size()), ", tar_file_size = ", Long.valueOf(currentBatch.getFileSize()), ", tar_package_size = ", Long.valueOf(currentPackageSize));
            }

            // 初始化batch.reset
            currentSize = 0L;
            currentFileCount = 0L;
            currentPackageSize = 0L;
            currentBatch = new TarBatch();
        }

        currentBatch.addFile(file);
        currentSize += file.length();
        currentFileCount += 1;
    }

    public final void closeBatch() {
        // Package size here is only overhead: 512 bytes per file plus 1024, so 3 files give 2560.
        // The file bytes are kept separately in fileSize.
        this.currentPackageSize += (2 + currentFileCount) * 512;
        this.currentBatch.setSizes(currentSize, currentFileCount, currentPackageSize);
        ++batchCount;
    }

    private static class TaskCancelledException extends Exception {
        public TaskCancelledException() {
        }
    }
}
