/*
 * Runs its processor, if there is one, as a cloud request and then reports message 18 to the
 * callback.
 */
package backup.service.cloud.request;

import android.os.Handler;

import backup.service.cloud.exception.CloudException;
import app.log.BackupLog;

import com.huawei.android.backup.service.cloud.common.processor.IProcessor;

/**
 * Clear the user-cancelled request of cloud endpoints
 *
 */
public final class ClearCancelFlagRequest extends CloudRequest {
    public ClearCancelFlagRequest(IProcessor processor, Handler.Callback callback, int userId) {
        super(processor, callback, userId);
    }

    @Override
    public void execute() {
        if (processor != null) {
            try {
                processor.process();
            } catch (CloudException e) {
                BackupLog.logError("ReqClearCancelFlag", "NetDiskException");
            }
        }
        // This is outside the try, so a missing or failing processor still reports 18, unless the
        // request was cancelled.
        sendMessage(18, 0, 0, null, null);
    }
}
