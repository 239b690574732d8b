package backup.attachment;

import app.archive.tar.TarTask;
import app.backup.file2.BackupRetryPolicy;
import app.log.BackupLog;
import c.c.c.b.backup.store.StoreHandler;

import com.huawei.android.backup.service.logic.BackupObject;

/**
 * One folder copy into tar archives: the archiving runs on the retry pool and the request waits
 * until CopyFileCallback marks it finished.
 */
public class FolderCopyRequest {
    public volatile boolean copyFinished;

    public final TarTask tarTask;

    /**
     * The store is handed each finished archive (CopyFileCallback): an encrypting one encrypts it
     * in place.
     */
    public FolderCopyRequest(String srcPath, String destPath, String moduleName, StoreHandler store) {
        this.tarTask = new TarTask(srcPath, destPath, moduleName, store, new CopyFileCallback(this));
    }

    public static boolean setCopyFinished(FolderCopyRequest request, boolean isFinished) {
        request.copyFinished = isFinished;
        return isFinished;
    }

    /**
     * Archives the folder and waits for the end of the copy; an abort cancels the archiving.
     */
    public void copy() {
        this.copyFinished = false;
        BackupRetryPolicy.getInstance().execute(tarTask);
        while (!this.copyFinished) {
            if (BackupObject.isAbort()) {
                tarTask.cancel();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                BackupLog.logError("CommonModuleCopyFile", "copy wait interrupted");
                return;
            }
        }
    }
}
