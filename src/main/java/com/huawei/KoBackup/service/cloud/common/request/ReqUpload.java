/*
 * Runs an upload processor with the same flow as ReqDownLoad but its own message codes: a start
 * message, process(), a done message, progress forwarded from the installed callback, and an error
 * message chosen by CloudException code. The -2 path sends a message that holds this request, then
 * reports event 22 with the exception headers.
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

public final class ReqUpload extends BaseRequest {
    public ReqUpload(IProcessor builder, Handler.Callback backup, int obj) {
        super(builder, backup, obj);
    }

    @Override
    public void execute() {
        // Nothing runs without a processor or once canceled.
        if (processor != null && !canceled) {
            if (processor instanceof ISetProgressInfoCallback) {
                ((ISetProgressInfoCallback) processor).setProgressCallback(new UploadProgressCallback());
            }
            try {
                sendMessage(2, 0, 0, null, null);
                processor.process();
                sendMessage(3, 0, 0, null, null);
            } catch (CloudException e) {
                // Other exception types are not caught and propagate out of execute.
                handleError(e);
            }
        }
    }

    private void handleError(CloudException ex) {
        if (ex != null && !canceled) {
            switch (ex.errorCode) {
                // -11 ends handling with no message, as on the download path.
                case -11:
                    return;
                case -3:
                    sendMessage(27, 0, 0, null, null);
                    return;
                case -2:
                    sendMessage(6, 0, 0, new BackupConstant.MsgData(null, new BaseRequest.RequestHolder(this)), null);
                    ex.addHeader("S-FUNCTION", ex.getFunctionName());
                    ex.addHeader("S-EXTENTION", AppEnvironment.getExtension());
                    ex.addHeader("S-APPID", "48050");
                    // The server address defaults to unknown when the exception carries none.
                    if (!ex.getHeaders().has("S-SERVERIP")) {
                        ex.addHeader("S-SERVERIP", "unknown");
                    }
                    LogUtil.reportEvent(AppEnvironment.getContext(), 22, ex.getHeaders().toString());
                    return;
                default:
                    sendMessage(4, 0, 0, null, null);
                    return;
            }
        }
    }

    private class UploadProgressCallback implements IProgressCallback {
        private UploadProgressCallback() {
        }

        @Override
        public void onProgress(String mdFileName, int total, int process) {
            // Progress is forwarded on every call regardless of the canceled flag, with process
            // before total.
            ReqUpload.this.sendMessage(5, process, total, mdFileName, null);
        }
    }
}
