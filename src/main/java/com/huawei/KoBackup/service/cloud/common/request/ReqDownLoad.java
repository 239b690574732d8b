/*
 * Runs a download processor and reports its progress through sendMessage: one message before
 * process(), one after it returns, progress messages from an installed callback, and a message
 * chosen by code when a CloudException escapes. No message is sent once the inherited canceled
 * flag is set. The -2 case also files an event report built from the exception's headers.
 */
package com.huawei.KoBackup.service.cloud.common.request;

import android.os.Handler;

import com.huawei.KoBackup.service.AppEnvironment;
import com.huawei.KoBackup.service.cloud.common.CloudException;
import com.huawei.KoBackup.service.cloud.common.processor.IProcessor;
import com.huawei.KoBackup.service.cloud.common.processor.IProgressCallback;
import com.huawei.KoBackup.service.cloud.common.processor.ISetProgressInfoCallback;
import com.huawei.KoBackup.service.utils.BackupConstant;
import com.huawei.KoBackup.service.utils.LogUtil;

public final class ReqDownLoad extends BaseRequest {
    public ReqDownLoad(IProcessor builder, Handler.Callback backup, int obj) {
        super(builder, backup, obj);
    }

    @Override
    public void execute() {
        // Without a processor, or after cancellation, execute returns and sends no message at all.
        if (processor != null && !canceled) {
            // Only processors that accept a progress callback get one; others run without progress
            // messages.
            if (processor instanceof ISetProgressInfoCallback) {
                ((ISetProgressInfoCallback) processor).setProgressCallback(new DownloadProgressCallback());
            }
            try {
                sendMessage(7, 0, 0, null, null);
                processor.process();
                sendMessage(8, 0, 0, null, null);
            } catch (CloudException e) {
                // Only CloudException is caught here; any other exception propagates to the
                // caller, and the completion message is not sent.
                handleError(e);
            }
        }
    }

    private void handleError(CloudException ex) {
        if (ex != null && !canceled) {
            switch (ex.errorCode) {
                // DownLoadBackup throws -11 when it sees the abort flag between modules; the
                // request then ends without any message.
                case -11:
                    return;
                case -3:
                    sendMessage(27, 0, 0, null, null);
                    return;
                case -2:
                    sendMessage(11, 0, 0, new BackupConstant.MsgData(null, new BaseRequest.RequestHolder(this)), null);
                    ex.addHeader("S-FUNCTION", ex.getFunctionName());
                    ex.addHeader("S-EXTENTION", AppEnvironment.getExtension());
                    ex.addHeader("S-APPID", "48050");
                    // S-SERVERIP is present only when the thrower added it, as DownLoadBackup does
                    // after an IOException; otherwise it is set to unknown.
                    if (!ex.getHeaders().has("S-SERVERIP")) {
                        ex.addHeader("S-SERVERIP", "unknown");
                    }
                    LogUtil.reportEvent(AppEnvironment.getContext(), 23, ex.getHeaders().toString());
                    return;
                default:
                    sendMessage(9, 0, 0, null, null);
                    return;
            }
        }
    }

    private class DownloadProgressCallback implements IProgressCallback {
        private DownloadProgressCallback() {
        }

        @Override
        public void onProgress(String mdFileName, int total, int process) {
            if (!ReqDownLoad.this.canceled) {
                // The arguments go as process then total, the reverse of the callback's parameter
                // order.
                ReqDownLoad.this.sendMessage(10, process, total, mdFileName, null);
            }
        }
    }
}
