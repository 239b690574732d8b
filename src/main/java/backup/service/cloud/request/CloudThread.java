package backup.service.cloud.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import app.backup.file2.ArrayUtils;
import app.log.BackupLog;

import com.huawei.android.backup.service.cloud.common.processor.IProcessor;
import com.huawei.android.backup.service.cloud.common.processor.IProcessorBuilder;
import com.huawei.android.backup.service.cloud.common.request.ReqDownLoad;

/**
 * class CloudThread
 *
 */
public class CloudThread {
    /**
     * Current request object
     */
    public static CloudRequest currentRequest;

    /**
     * This guards currentRequest between the worker thread and abortLooper.
     */
    public static final Object lock = new Object();

    /**
     * The worker thread sets this; it is volatile so the polling loop in startThread sees the new
     * value.
     */
    public static volatile Handler handler = null;

    /**
     * thread handler
     */
    public static volatile Thread thread = null;

    /**
     * This is keyed by userId or type, and key -1 holds the fallback builder used by getBuilder.
     */
    public static SparseArray<IProcessorBuilder> builders = new SparseArray<IProcessorBuilder>();

    static {
        // Load the DBank and mock processor builder classes
        ArrayUtils.loadClass("com.huawei.android.backup.service.cloud.dbank.ProcessorBuilderDBank");
        ArrayUtils.loadClass("com.huawei.android.backup.service.cloud.mock.ProcessorBuilderMock");
    }

    public static Handler setHandler(Handler handler) {
        CloudThread.handler = handler;
        return CloudThread.handler;
    }

    public static CloudRequest getCurrentRequest() {
        return currentRequest;
    }

    /**
     * The handler is cleared before quitting so the next startThread waits for a fresh worker's
     * handler.
     */
    public static void stopLooper() {
        if (handler != null) {
            Looper looper = handler.getLooper();
            handler = null;
            if (looper != null) {
                looper.quit();
            }
        }
        thread = null;
    }

    public static Thread createThread() {
        return new Thread(new RequestLooper(), "HandleCloudRequestThread");
    }

    public static boolean startThread() {
        synchronized (lock) {
            if (thread == null) {
                thread = createThread();
            }
            // Only a NEW thread is started; a thread in any other state is kept as it is.
            if (thread.getState() == Thread.State.NEW) {
                thread.start();
            }
        }
        // This polls every 5 ms and gives up after 101 sleeps, roughly half a second, returning
        // false.
        int times = 0;
        while (handler == null) {
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the wait goes on and the counter still advances.
                BackupLog.logError("CloudThread", "InterruptedException");
            }
            // Give up if the handler is still missing after 100 waits
            if (++times > 100) {
                return false;
            }
        }
        return true;
    }

    public static Object getLock() {
        return lock;
    }

    public static boolean postRequest(CloudRequest request) {
        // Posting needs a live handler; what 0 is the code that abortLooper removes for queued
        // requests.
        if (request != null && startThread()) {
            // Add the request to the message queue
            Message.obtain(handler, 0, request).sendToTarget();
            return true;
        }
        return false;
    }

    public static CloudRequest setCurrentRequest(CloudRequest request) {
        currentRequest = request;
        return currentRequest;
    }

    /**
     * Carry out user login and authorization
     *
     * @param context        The context of the initiator
     * @param userAuthParams Authorization-related information
     * @param callback       Asynchronous callback method
     * @return whether the request was posted
     */
    public static boolean startUserAuth(Context context, UserAuthParams userAuthParams, Handler.Callback callback) {
        if (context == null || userAuthParams == null) {
            BackupLog.logError("CloudThread", "doUserAuth:param is invalid.");
            return false;
        }
        // The auth type serves as both the builder key and the request's userId.
        IProcessorBuilder builder = getBuilder(userAuthParams.getType());
        builder.setUserId(userAuthParams.getUserId());
        IProcessor processor =
                builder.createUserAuthProc(context, userAuthParams.getAuthInfo(), userAuthParams.getAuthExtra());
        UserAuthRequest request = new UserAuthRequest(processor, callback, userAuthParams.getType());
        return postRequest(request);
    }

    /**
     * Delete data from the cloud
     *
     * @param userId   User ID
     * @param context  The context of the initiator
     * @param backups  Name of deleted entry
     * @param callback Asynchronous callback method
     * @return whether the request was posted
     */
    public static boolean deleteBackupFiles(int userId, Context context, String[] backups, Handler.Callback callback) {
        // userId picks the builder and is stored on the request so abortLooper can reach the same
        // builder later.
        IProcessorBuilder builder = getBuilder(userId);
        IProcessor processor = builder.createDelBackupProc(context, backups);
        DelBackupRequest delBackupRequest = new DelBackupRequest(processor, callback, userId);
        return postRequest(delBackupRequest);
    }

    /**
     * Get a list of cloud platform backups
     *
     * @param userId   Cloud account authorized user identification
     * @param context  The context of the initiator
     * @param path     cloud path
     * @param callback Asynchronous callback method
     * @return whether the request was posted
     */
    public static boolean startListBackup(int userId, Context context, String path, Handler.Callback callback) {
        IProcessorBuilder builder = getBuilder(userId);
        IProcessor processor = builder.createListBackupProc(context, path);
        ListBackupRequest request = new ListBackupRequest(processor, callback, userId, path);
        return postRequest(request);
    }

    /**
     * Download data from the cloud
     *
     * @param context        The context of the initiator
     * @param ids            List of files to be downloaded
     * @param downloadParams Download parameters
     * @param callback       Asynchronous callback method
     * @return whether the request was posted
     */
    public static boolean startDownload(Context context, String[] ids, DownloadParams downloadParams,
        Handler.Callback callback) {
        if (downloadParams == null) {
            return false;
        }
        IProcessorBuilder builder = getBuilder(downloadParams.getType());
        IProcessor processor = builder.createDownloadProc(
                context, downloadParams.getPath(), downloadParams.getFolder(), ids, downloadParams.isSelected());
        return postRequest(new ReqDownLoad(processor, callback, downloadParams.getType()));
    }

    /**
     * Stop the current thread processing logic
     *
     * @param callback Asynchronous callback method
     * @return whether the request was posted
     */
    public static boolean abortLooper(Handler.Callback callback) {
        BackupLog.logDebug("CloudThread", "abortLooper");
        // With no worker thread there is nothing to abort, so true is returned without posting
        // anything.
        if (CloudThread.thread == null) {
            return true;
        }
        // Only queued messages are dropped here; the request already running is cancelled under
        // the lock below.
        if (handler != null) {
            // Remove the waiting message
            handler.removeMessages(0);
        }
        // -1 selects the fallback builder when no request is running.
        int userId = -1;
        synchronized (lock) {
            // Setting the current request flag to cancel
            if (currentRequest != null) {
                currentRequest.cancel();
                userId = currentRequest.getUserId();
            }
        }
        // The clear-flag request is queued behind the cancelled one, so it runs after that request
        // returns.
        IProcessor processor = getBuilder(userId).createClearCancelFlagProc();
        ClearCancelFlagRequest request = new ClearCancelFlagRequest(processor, callback, userId);
        return postRequest(request);
    }

    /**
     * Download contact icons
     *
     * @param context        The context of the initiator
     * @param downloadParams Downloading Contacts Avatar
     * @param callback       Asynchronous callback method
     * @return whether the request was posted
     */
    public static boolean startGetContactIcon(Context context, DownloadParams downloadParams, Handler.Callback callback) {
        if (context == null || downloadParams == null) {
            BackupLog.logError("CloudThread", "getIconFile:param is invalid.");
            return false;
        }
        IProcessorBuilder builder = getBuilder(downloadParams.getType());
        IProcessor processor = builder.createGetContactIconProc(
                context, downloadParams.getPath(), downloadParams.getFolder(), downloadParams.isSelected());
        ContactIconRequest contactIconRequest = new ContactIconRequest(processor, callback, downloadParams.getType());
        return postRequest(contactIconRequest);
    }

    /**
     * Unknown keys fall back to the builder registered under -1.
     */
    public static IProcessorBuilder getBuilder(int userId) {
        IProcessorBuilder builder = builders.get(userId);
        if (builder == null) {
            // Fall back to the default builder
            builder = builders.get(-1);
        }
        return builder;
    }

    /**
     * put replaces any builder already registered for the same key.
     */
    public static void registerBuilder(int userId, IProcessorBuilder builder) {
        builders.put(userId, builder);
    }
}
