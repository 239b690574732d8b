/*
 * Relays tar-copy events to a FolderCopyRequest; both terminal events end up in the same static
 * FolderCopyRequest.setCopyFinished call, and each completed tar only probes the optional store
 * handler before logging.
 */
package backup.attachment;

import app.archive.tar.TarTask;
import app.log.BackupLog;
import c.c.c.b.backup.store.StoreHandler;

import java.io.IOException;

/**
 * Listens to a tar copy and marks its FolderCopyRequest finished when the copy ends or fails;
 * cancel and start only log.
 */
public class CopyFileCallback implements TarTask.TarListener {
    /**
     * Holds the request whose finished flag the terminal callbacks set.
     */
    public final FolderCopyRequest task;

    public CopyFileCallback(FolderCopyRequest request) {
        this.task = request;
    }

    @Override
    public void onCancel() {
        BackupLog.logInfo("CommonModuleCopyFile", "onCancel");
    }

    @Override
    public void onFinish() {
        BackupLog.logInfo("CommonModuleCopyFile", "onFinish");
        FolderCopyRequest.setCopyFinished(this.task, true);
    }

    @Override
    public void onStart() {
        BackupLog.logInfo("CommonModuleCopyFile", "onStart");
    }

    @Override
    public void onTarCompleted(String tarPath, long currentTarFileCount, long currentTarSize,
        StoreHandler storeHandler) {
        if (storeHandler != null) {
            // The tableExists result is discarded, and a null handler skips the call entirely.
            storeHandler.tableExists(tarPath);
        }
        BackupLog.logInfo("CommonModuleCopyFile", "onItemFinish");
    }

    @Override
    public void onError(String tarPath, IOException exception) {
        BackupLog.logError("CommonModuleCopyFile", "onError");
        // An error sets the same flag as a normal finish, so the flag alone cannot tell success
        // from failure.
        FolderCopyRequest.setCopyFinished(this.task, true);
    }
}
