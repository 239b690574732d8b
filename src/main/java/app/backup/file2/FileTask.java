/*
 * Runnable that passes its stored DirSizeCounter and file to DirSizeCounter.startScan when run, so
 * one scan step can be submitted to an executor.
 */
package app.backup.file2;

import java.io.File;

public class FileTask implements Runnable {

    public final BackupFileHelper.DirSizeCounter mWorker;

    public final File mFile;

    public FileTask(BackupFileHelper.DirSizeCounter worker, File aFile) {
        mWorker = worker;
        mFile = aFile;
    }

    @Override
    public void run() {
        BackupFileHelper.DirSizeCounter.startScan(mWorker, mFile);
    }
}
