package backup.service.cloud.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import app.backup.file2.BackupFileHelper;

import com.huawei.android.backup.backupRemoteService.IRemoteClientCallback;
import com.huawei.android.backup.service.cloud.common.processor.IProcessor;

/**
 * Cloud business processing
 *
 */
public abstract class CloudRequest {
    /**
     * Processor that handles this request
     */
    public final IProcessor processor;

    /**
     * Callback instance when sending messages
     */
    public final Handler.Callback callback;

    /**
     * abortLooper reads this key to build the clear-flag processor from the same builder.
     */
    public final int userId;

    /**
     * Indication that the request is cancelled
     */
    public volatile boolean cancelled;

    /**
     * To execute the backup and restore processing process
     */
    public abstract void execute();

    /**
     * Method of assigning parameters
     *
     * @param processor Processor instance to implement a specific method
     * @param callback  Asynchronous callback method
     * @param userId    Key of the processor builder used for this request
     */
    public CloudRequest(IProcessor processor, Handler.Callback callback, int userId) {
        this.processor = processor;
        this.callback = callback;
        this.userId = userId;
    }

    /**
     * Cancel request
     */
    public final void cancel() {
        // The flag is set before processor.cancel so every later sendMessage is suppressed. cancel
        // runs on the caller of abortLooper while execute runs on the worker thread.
        this.cancelled = true;
        if (processor != null) {
            processor.cancel();
        }
    }

    public final int getUserId() {
        return this.userId;
    }

    /**
     * Send messages to the calling process
     *
     * @param what    What parameters of a message
     * @param arg1    Arg1 parameters of a message
     * @param arg2    Arg2 parameters of a message
     * @param obj     Obj parameters of a message
     * @param bundle  Parameters needed to create a message
     */
    public void sendMessage(int what, int arg1, int arg2, Object obj, Bundle bundle) {
        // A cancelled request sends nothing, not even error results.
        if (callback == null || cancelled) {
            return;
        }

        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        // obj and the bundle are set only when non-null, otherwise the obtained message keeps its
        // defaults.
        if (obj != null) {
            msg.obj = obj;
        }
        if (bundle != null) {
            msg.setData(bundle);
        }
        // The callback runs directly on the calling thread, usually the worker thread, and not
        // through a Handler queue.
        callback.handleMessage(msg);
    }

    /**
     * Remote callback that reposts or cancels the request
     */
    public static class RemoteCallback extends IRemoteClientCallback.Stub {
        public final CloudRequest request;

        /**
         * Constructor of constructor method
         *
         * @param request Request class
         */
        public RemoteCallback(CloudRequest request) {
            this.request = request;
        }

        /**
         * Callbacks from remote servers
         *
         * @param result Operation Results
         * @throws RemoteException Remote Call Exception
         */
        @Override
        public void callback(int result) throws RemoteException {
            // 0 reposts the same request object, 1 cancels it and flushes pending directories, and
            // any other value is ignored.
            if (result == 0) {
                // Post the request again
                CloudThread.postRequest(request);
            } else if (result == 1) {
                // Cancel the request
                if (null != request) {
                    request.cancel();
                }
                BackupFileHelper.deletePendingDirs();
            }
        }
    }
}
