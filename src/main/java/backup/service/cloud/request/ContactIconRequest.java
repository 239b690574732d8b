package backup.service.cloud.request;

import android.os.Bundle;
import android.os.Handler;

import backup.service.cloud.exception.CloudException;

import com.huawei.android.backup.service.cloud.common.processor.IProcessor;

/**
 * Get the request for contact avatar
 *
 */
public final class ContactIconRequest extends CloudRequest {
    /**
     * Initialize the processor and callback
     *
     * @param processor Processor that actually processes this request
     * @param callback  Asynchronous callback method
     */
    public ContactIconRequest(IProcessor processor, Handler.Callback callback, int userId) {
        super(processor, callback, userId);
    }

    /**
     * Turn an exception into a callback message
     */
    public final void handleException(CloudException ex) {
        if (ex == null || cancelled) {
            return;
        }

        // -4 and -3 both map to 27 and -11 is silent; any other code reports 25.
        switch (ex.errorCode) {
            case -11:
                break;
            case -4:
            case -3:
                sendMessage(27, 0, 0, null, null);
                break;
            case -2:
                sendMessage(17, 0, 0, null, null);
                break;
            default:
                sendMessage(25, 0, 0, null, null);
                break;
        }
    }

    @Override
    public void execute() {
        if (processor == null || cancelled) {
            return;
        }
        try {
            // Fetch the contact icons
            Bundle bundle = processor.process();
            // The bundle may be null, and then 24 is sent with no data attached.
            sendMessage(24, 0, 0, null, bundle);
        } catch (CloudException ex) {
            handleException(ex);
        }
    }
}
