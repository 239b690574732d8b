/*
 * Routes messages from the backup service to the BackupFileOperation held as serviceHolder and to
 * messageCallback: directory lists, file summaries, single and full deletion results, and temp
 * files to delete. Each case still runs without an operation or a callback and skips whichever is
 * missing. For the list and summary steps, the reply is parsed into the operation before the
 * callback is told, so the callback sees the updated data.
 */
package app.backup.file;

import android.os.Bundle;
import android.os.Message;

import app.backup.media.load.ResponseService;
import app.log.BackupLog;
import backup.model.BackupFileInfo;

/**
 * 服务信息获取、与服务执行
 */
public class FileRespondHandler extends ResponseService {
    @Override
    public void handleOtherMessage(Message msg) {
        if (msg == null) {
            return;
        }

        int messageCode = msg.what;
        BackupFileOperation operation = getFileOperation();
        switch (messageCode) {
            case 15: {
                if (messageCallback != null) {
                    messageCallback.handleNotify(msg);
                }
            }
            break;
            case 18: {
                BackupLog.logInfo("GetFileRespondService", "all backup files delete done");
                notifyAllDeleted();
            }
            break;
            case 1071:
                handleBackupPathList(msg, operation);
                break;
            case 1072:
                BackupLog.logInfo("GetFileRespondService", "handleCommonMsg： get BackupFileSummary done.");
                // The callback is told even when no operation exists, so onStateChanged(true) does
                // not by itself show that the lists were parsed.
                if (operation != null) {
                    operation.parseBackupFileSummary(msg);
                }
                if (messageCallback != null) {
                    messageCallback.onStateChanged(true);
                }
                break;
            case 16:
                handleSingleDeleteResult(msg, operation);
                break;
            // The deletion runs on a new thread, so the try covers only starting it and not the
            // deletes themselves.
            case 1075: {
                Bundle data = msg.getData();
                if (operation != null) {
                    try {
                        operation.deleteTempFilesAsync(data);
                    } catch (IllegalArgumentException e) {
                        BackupLog.logError("GetFileRespondService", "deleteFile IllegalArgumentException.");
                    } catch (Exception e) {
                        BackupLog.logError("GetFileRespondService", "deleteFile Exception.");
                    }
                }
            }
            break;
            default:
                // do nothing
        }
    }

    /**
     * Null when serviceHolder is absent or of another type, which every case above tolerates.
     */
    public BackupFileOperation getFileOperation() {
        if (serviceHolder != null && serviceHolder instanceof BackupFileOperation) {
            return (BackupFileOperation) serviceHolder;
        }
        return null;
    }

    public final void notifyAllDeleted() {
        if (messageCallback != null) {
            messageCallback.handlePause();
        }
    }

    /**
     * The entry is looked up before it is removed, because after removal the lookup would fail.
     * msg.obj is then replaced by that entry, possibly null, so the callback receives a
     * BackupFileInfo instead of the original message data.
     */
    public final void handleSingleDeleteResult(Message msg, BackupFileOperation operation) {
        BackupLog.logInfo("GetFileRespondService", "one backup file delete success");
        BackupFileInfo finalBackupFileInfo = null;
        if (operation != null) {
            finalBackupFileInfo = operation.findFileInfoFromMessage(msg);
            operation.removeBackupFileInfo(finalBackupFileInfo);
        }
        if (messageCallback != null && msg != null) {
            msg.obj = finalBackupFileInfo;
            messageCallback.handleMessageFlagged(msg, true);
        }
    }

    /**
     * Parses first, so the directory list is stored before handleFinish runs.
     */
    public final void handleBackupPathList(Message msg, BackupFileOperation operation) {
        BackupLog.logInfo("GetFileRespondService", "handleCommonMsg： get GetBackupFilePathList done.");
        if (operation != null) {
            operation.parseBackupFileDirList(msg);
        }
        if (messageCallback != null) {
            messageCallback.handleFinish();
        }
    }

}
