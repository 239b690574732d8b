package backup.service.cloud.request;

import android.os.Handler;

import backup.service.cloud.exception.CloudException;
import app.log.BackupLog;

import com.huawei.android.backup.service.cloud.common.processor.IProcessor;

/**
 * User login operation requests
 *
 */
public final class UserAuthRequest extends CloudRequest {
    /**
     * Set parameters of processor and callback method
     *
     * @param processor Processor that actually processes this request
     * @param callback  Asynchronous callback method
     */
    public UserAuthRequest(IProcessor processor, Handler.Callback callback, int userId) {
        super(processor, callback, userId);
    }

    /**
     * Convert exceptions throws into message processing information
     */
    public final void handleException(CloudException ex) {
        if (ex == null || cancelled) {
            return;
        }
        // Unknown codes map to 27, the same as -3, unlike the other requests; -11 is silent.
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
                BackupLog.logError("ReqAuth", "Default exception");
                sendMessage(27, 0, 0, null, null);
                break;
        }
    }

    @Override
    public void execute() {
        if (processor == null || cancelled) {
            return;
        }
        try {
            processor.process();
            // 26 is sent only when process returns normally, and the returned bundle is ignored.
            sendMessage(26, 0, 0, null, null);
        } catch (CloudException ex) {
            handleException(ex);
        }
    }
}
