package backup.service.cloud.request;

import android.os.Bundle;
import android.os.Handler;

import backup.service.cloud.exception.CloudException;
import app.log.BackupLog;

import com.huawei.android.backup.service.cloud.common.processor.IProcessor;

import java.util.List;

/**
 * To delete the request of backup cloud data
 *
 */
public final class DelBackupRequest extends CloudRequest {
    /**
     * The construction method of the constructor uses the parameter attribute assignment.
     *
     * @param processor Processor that actually processes this request
     * @param callback  Asynchronous callback method
     */
    public DelBackupRequest(IProcessor processor, Handler.Callback callback, int userId) {
        super(processor, callback, userId);
    }

    /**
     * Turn an exception raised while deleting into a callback message
     */
    public final void handleException(CloudException ex) {
        // A cancelled request reports nothing and -11 is silent; -3 maps to 27, -2 to 17, and any
        // other code to 16.
        if (ex == null || cancelled) {
            return;
        }
        switch (ex.errorCode) {
            case -11:
                break;
            case -3:
                sendMessage(27, 0, 0, null, null);
                break;
            case -2:
                sendMessage(17, 0, 0, null, null);
                break;
            default:
                sendMessage(16, 0, 0, null, null);
                break;
        }
    }

    @Override
    public void execute() {
        if (processor == null || cancelled) {
            return;
        }
        try {
            // Run the delete
            Bundle bundle = processor.process();
            // Each id in success sends 14 and each id in fail sends 15; a null bundle skips both.
            if (bundle != null) {
                // Successful processing
                List<String> successList = bundle.getStringArrayList("success");
                if (successList != null) {
                    for (String id : successList) {
                        sendMessage(14, 0, 0, id, null);
                    }
                }

                // processing failed
                List<String> failList = bundle.getStringArrayList("fail");
                if (failList != null) {
                    for (String id : failList) {
                        sendMessage(15, 0, 0, id, null);
                    }
                }
            }
            // The closing 16 is sent once, even when the bundle was null.
            sendMessage(16, 0, 0, null, null);
        } catch (CloudException ex) {
            handleException(ex);
        } catch (ArrayIndexOutOfBoundsException e) {
            BackupLog.logError("ReqDelBackup", "doRequest found ArrayIndexOutOfBoundsException.");
            sendMessage(16, 0, 0, null, null);
        }
    }
}
