/*
 * Runs cloud requests one at a time on a lazily started looper thread. Each send method picks a
 * processor builder by request id, has it create a processor, wraps that processor in a request
 * subclass, and enqueues the request as message 0 on the thread's handler. The handler records the
 * running request under a shared lock so that abortRequests can cancel it from another thread.
 * stopThread quits the looper, so the next enqueue starts a fresh thread.
 */
package com.huawei.android.backup.service.cloud.common.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.huawei.android.backup.service.cloud.common.processor.IProcessor;
import com.huawei.android.backup.service.cloud.common.processor.IProcessorBuilder;
import com.huawei.android.backup.service.utils.AppFilterUtils;
import com.huawei.backup.util.BackupLog;

/**
 * The Executor of requests with queue(single thread).
 */
public class RequestExecutor {
    /**
     * Set by the worker thread once its looper is prepared; it is volatile so that startThread's
     * polling loop sees the assignment.
     */
    private static volatile Handler handler = null;
    private static volatile Thread thread = null;
    /**
     * Guards thread creation and currentRequest, which the worker writes and abortRequests reads.
     */
    private static final Object lock = new Object();
    private static CloudRequest currentRequest = null;
    private static SparseArray<IProcessorBuilder> processorBuilders = new SparseArray<IProcessorBuilder>();
    // loads the known processor builder implementations
    static {
        AppFilterUtils.loadClass("com.huawei.android.backup.service.cloud.dbank.ProcessorBuilderDBank");
        AppFilterUtils.loadClass("com.huawei.android.backup.service.cloud.mock.ProcessorBuilderMock");
    }

    public static boolean sendUserAuth(Context context, AuthParams auth, Handler.Callback callback) {
        // // 1. process params
        IProcessorBuilder builder = getBuilder(auth.getRequestId());
        // The user id is set on the builder, which every request with this id shares, before the
        // processor is created from it.
        builder.setUserId(auth.getUserId());
        // // 2. create processor
        // // authentication
        IProcessor processor = builder.createUserAuthProc(context, auth.getAccount(), auth.getAuthToken());
        // // 3. send and queue request
        CloudRequest request = new UserAuthRequest(processor, callback, auth.getRequestId());
        return enqueue(request);
    }

    public static boolean sendDeleteBackup(int requestId, Context context, String[] backupPhoneFileGroup,
        Handler.Callback callback) {
        // // 2. create processor
        IProcessor processor = getBuilder(requestId).createDelBackupProc(context, backupPhoneFileGroup);
        // // 3. send and queue request
        CloudRequest request = new DeleteBackupRequest(processor, callback, requestId);
        return enqueue(request);
    }

    public static boolean sendListBackup(int requestId, Context context, String backupPhoneName,
        Handler.Callback callback) {
        // // 2. create processor
        IProcessorBuilder builder = getBuilder(requestId);
        IProcessor processor = builder.createListBackupProc(context, backupPhoneName);
        // // 3. send and queue request
        CloudRequest request = new ListBackupRequest(processor, callback, requestId, backupPhoneName);
        return enqueue(request);
    }

    public static boolean sendDownload(Context context, String[] backupPhoneFileGroup, RequestParams params,
        Handler.Callback callback) {
        // // 2. create processor
        IProcessor processor = getBuilder(params.getRequestId()).createDownloadProc(context, params.getAccount(),
            params.getAuthToken(), backupPhoneFileGroup, params.getExtraInfo());
        // // 3. send and queue request
        CloudRequest request = new ReqDownLoad(processor, callback, params.getRequestId());
        return enqueue(request);
    }

    public static boolean abortRequests(Handler.Callback callback) {
        BackupLog.debug("CloudThread", "abortLooper");
        if (thread == null) {
            return true;
        }
        // // remove requests still waiting in the queue
        if (null != handler) {
            // Drops every request still waiting as message 0, so only the one already running is
            // left, and that one is cancelled below.
            handler.removeMessages(0);
        }
        // Stays -1 when nothing is running, which selects the fallback builder.
        int requestId = -1;
        synchronized (lock) {
            if (null != currentRequest) {
                currentRequest.cancel();
                requestId = currentRequest.getRequestId();
            }
        }
        // Queued after the purge, so the single worker thread runs it only once the cancelled
        // request's execute has returned.
        IProcessor processor = getBuilder(requestId).createClearCancelFlagProc();
        CloudRequest request = new ClearCancelFlagRequest(processor, callback, requestId);
        return enqueue(request);
    }

    public static boolean sendContactIcon(Context context, RequestParams params, Handler.Callback callback) {
        int requestId = params.getRequestId();
        IProcessor processor = getBuilder(requestId).createGetContactIconProc(context, params.getAccount(),
            params.getAuthToken(), params.getExtraInfo());
        CloudRequest request = new ContactIconRequest(processor, callback, requestId);
        return enqueue(request);
    }

    public static void stopThread() {
        if (handler != null) {
            Looper looper = handler.getLooper();
            // Cleared before the looper quits, so later enqueue calls wait for a new handler
            // instead of using this one. With thread also set to null, the next enqueue builds a
            // new thread.
            handler = null;
            if (looper != null) {
                looper.quit();
            }
        }
        thread = null;
    }

    /**
     * to put param request to extra queue to process with looper.
     * 
     * @param request param
     */
    public static boolean enqueue(CloudRequest request) {
        // Returns false for a null request, or when the worker's handler is not ready in time; in
        // either case the request was not queued.
        if (null == request || !startThread()) {
            return false;
        }
        // Message what 0 is the id that abortRequests purges.
        Message.obtain(handler, 0, request).sendToTarget();
        return true;
    }

    /**
     * start the thread to prepare handler and looper of the thread.
     * 
     * @return result
     */
    private static boolean startThread() {
        synchronized (lock) {
            // // 1
            if (null == thread) {
                thread = createThread();
            }
            // // 2
            if (Thread.State.NEW == thread.getState()) {
                thread.start();
            }
        }
        // // 3
        int countLooper = 0;
        // Polls every 5 ms and gives up with false after 101 sleeps, about 505 ms. An interruption
        // is logged and the wait continues.
        while (null == handler) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                BackupLog.warn("CloudThread", "InterruptedException");
            }
            countLooper += 1;
            if (countLooper > 100) {
                return false;
            }
        }
        return true;
    }

    private static Thread createThread() {
        Thread t = new Thread() {
            public void run() {
                Looper.prepare();
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        CloudRequest request;
                        // currentRequest is published under the lock so that abortRequests cancels
                        // exactly the request being executed. It is cleared afterwards, so a later
                        // abort finds nothing to cancel.
                        synchronized (lock) {
                            currentRequest = (CloudRequest) msg.obj;
                            request = currentRequest;
                        }
                        if (request != null) {
                            request.execute();
                        }
                        synchronized (lock) {
                            currentRequest = null;
                        }
                    }
                };
                Looper.loop();
            }
        };
        return t;
    }

    private static IProcessorBuilder getBuilder(int requestId) {
        IProcessorBuilder builder = processorBuilders.get(requestId);
        // An id without its own builder falls back to the one registered under -1.
        if (builder == null) {
            builder = processorBuilders.get(-1);
        }
        return builder;
    }

    public static void registerBuilder(int requestId, IProcessorBuilder builder) {
        // A later registration under the same id replaces the earlier builder.
        processorBuilders.put(requestId, builder);
    }
}
