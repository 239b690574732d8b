package backup.service.cloud.request;

import android.os.Bundle;
import android.os.Handler;

import backup.service.cloud.exception.CloudException;

import com.huawei.android.backup.service.cloud.common.processor.IProcessor;

/**
 * Get a list of backup data for cloud data
 *
 */
public final class ListBackupRequest extends CloudRequest {
    /**
     * This is sent back as msg.obj with the result so the callback knows which cloud path was
     * listed.
     */
    public final String folder;

    /**
     * Initialize the processor and callback
     *
     * @param processor Processor that actually processes this request
     * @param callback  Asynchronous callback method
     * @param folder    Acquisition Path in Cloud
     * @param userId    Key of the processor builder
     */
    public ListBackupRequest(IProcessor processor, Handler.Callback callback, int userId, String folder) {
        super(processor, callback, userId);
        this.folder = folder;
    }

    /**
     * Turn an exception into a callback message
     */
    public final void handleException(CloudException ex) {
        if (ex == null || cancelled) {
            return;
        }
        // -11 is silent, -3 maps to 27 and -2 to 17; any other code reports 13.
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
                sendMessage(13, 0, 0, null, null);
                break;
        }
    }

    @Override
    public void execute() {
        if (processor == null || cancelled) {
            return;
        }
        try {
            // A null bundle still sends 12, carrying only the folder.
            Bundle bundle = processor.process();

            // Notify the finished result to front-end display callback
            sendMessage(12, 0, 0, folder, bundle);
        } catch (CloudException ex) {
            handleException(ex);
        }
    }
}
