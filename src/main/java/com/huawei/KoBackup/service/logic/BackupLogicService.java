package com.huawei.KoBackup.service.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import app.backup.control.BackupCommandHandler;
import app.backup.file2.PowerKitManager;
import app.backup.remote.BackupRemoteStub;
import app.backup.remote.KeepAliveTask;
import app.backup.remote.RestoreMessageHandler;
import app.backup.remote.ResultMessageHandler;
import app.log.BackupLog;
import backup.service.BackupServiceContext;
import backup.service.cloud.request.CloudThread;
import backup.service.cloud.request.DownloadParams;

import com.huawei.android.backup.backupRemoteService.IRemoteClientCallback;
import com.huawei.android.backup.backupRemoteService.IRemoteServiceCallback;
import com.huawei.android.backup.service.utils.BackupConstant;

import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bound service behind the backup screens and outside callers. Its binder, BackupRemoteStub,
 * turns each call into an engine command; the engine's messages come back through ControlCallback
 * and go to the client's registered IRemoteServiceCallback as
 * callback(what, arg1, arg2, text, data, client).
 */
public class BackupLogicService extends Service {
    private static final String TAG = "BackupLogicService";

    /**
     * Messages that end a command.
     */
    private static final int[] END_MESSAGES = {4, 5, 12, 33, 34, 43, 44, 1055, 1061};

    private final Map<Integer, IRemoteServiceCallback> callbackMap = new ConcurrentHashMap<>();

    private int currentBindingAppId = -1;

    private int taskStatus = 0;

    private BackupRemoteStub binder;

    private Timer keepAliveTimer;

    @Override
    public void onCreate() {
        super.onCreate();
        BackupServiceContext.setContext(getApplicationContext());
        binder = new BackupRemoteStub(this);
        // The power kit keeps the process alive for half an hour a request; the task asks again
        // each half hour while the service lives.
        PowerKitManager.getInstance().init(this);
        keepAliveTimer = new Timer(true);
        keepAliveTimer.schedule(new KeepAliveTask(this), 0L, 1800000L);
    }

    @Override
    public void onDestroy() {
        keepAliveTimer.cancel();
        PowerKitManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        currentBindingAppId = -1;
        return super.onUnbind(intent);
    }

    /**
     * True when another app holds the service: its client ids are its app id times 1000.
     */
    public static boolean isBoundByOtherApp(BackupLogicService service, int clientId) {
        int appId = clientId / 1000;
        return service.currentBindingAppId != -1 && service.currentBindingAppId != appId;
    }

    public static void setCurrentBindingAppId(BackupLogicService service, int appId) {
        service.currentBindingAppId = appId;
    }

    public static int getCurrentBindingAppId(BackupLogicService service) {
        return service.currentBindingAppId;
    }

    public static void setTaskStatus(BackupLogicService service, int status) {
        service.taskStatus = status;
    }

    public static Map<Integer, IRemoteServiceCallback> getCallbackMap(BackupLogicService service) {
        return service.callbackMap;
    }

    public static void startBackup(BackupLogicService service, int clientId, String path, String subPath,
        String[] modules, Bundle extras) {
        BackupLog.logInfo(TAG, "startBackup, modules = ", modules.length);
        BackupCommandHandler.BackupCommand command = new BackupCommandHandler.BackupCommand(service, path,
            subPath, modules, service.new ControlCallback(clientId, subPath));
        command.setExtras(extras);
        BackupCommandHandler.backupModules(command);
    }

    /**
     * Backs up with the password EncryptManager already holds; the command carries no extras, so
     * that setting stays.
     */
    public static boolean startEncryptedBackup(BackupLogicService service, String backupDir, String backupName,
        String[] modules, int clientId) {
        if (backupDir == null || backupName == null || modules == null || modules.length == 0) {
            return false;
        }
        BackupCommandHandler.backupModules(new BackupCommandHandler.BackupCommand(service, backupDir, backupName,
            modules, service.new ControlCallback(clientId, backupName)));
        return true;
    }

    public static boolean startRestore(BackupLogicService service, int clientId, String path, String subPath,
        String[] modules, Bundle extras) {
        if (path == null || subPath == null || modules == null) {
            return false;
        }
        if (path.endsWith("/__online_temp__")) {
            // A cloud record's modules are downloaded first; RestoreMessageHandler restores them
            // when the download ends.
            DownloadParams params = new DownloadParams(0, path, subPath, extras.getBoolean("key_is_encrypt"));
            return CloudThread.startDownload(service, modules, params,
                new RestoreMessageHandler(service, clientId, path, subPath, modules, extras));
        }
        BackupCommandHandler.BackupCommand command = new BackupCommandHandler.BackupCommand(service, path,
            subPath, modules, service.new ControlCallback(clientId, subPath));
        command.setExtras(extras);
        BackupCommandHandler.restoreModules(command);
        return true;
    }

    public static boolean getRestoreFilesSize(BackupLogicService service, int clientId, String path) {
        return path != null && BackupCommandHandler.getRestoreOldApkFilesSize(service, path,
            createOldApkSizeCallback(service, clientId, path));
    }

    public static Handler.Callback createOldApkSizeCallback(BackupLogicService service, int clientId, String path) {
        return new ResultMessageHandler(service, clientId, path);
    }

    /**
     * Tells whether a message of a cloud record's download ends the command: the download failed
     * (9). The download's callback hands each message on to its own client. While the download
     * asks the client whether to try again (11), the command stays under way until it ends.
     */
    public boolean processMessage(Message msg) {
        BackupCommandHandler.setAwaitingClient(msg.what == 11);
        if (msg.what != 9) {
            return false;
        }
        taskStatus = 0;
        return true;
    }

    /**
     * Carries the engine's messages of one client to its callback. onMessage may change or
     * swallow a message first.
     */
    public class ControlCallback implements Handler.Callback {
        public final int clientId;

        public String path;

        public ControlCallback(int clientId) {
            this(clientId, null);
        }

        public ControlCallback(int clientId, String path) {
            this.clientId = clientId;
            this.path = path;
        }

        /**
         * Returns true when the message was handled here and must not reach the client.
         */
        public boolean onMessage(Message msg) {
            return false;
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (!onMessage(msg)) {
                forward(msg);
            }
            return true;
        }

        /**
         * Sends msg to the client's callback; true when it ends a command.
         */
        public boolean forward(Message msg) {
            IRemoteServiceCallback callback = callbackMap.get(clientId);
            if (callback != null) {
                String text = msg.obj == null ? null : String.valueOf(msg.obj);
                IRemoteClientCallback client = null;
                // A message that asks the client (retry or cancel) carries its answer callback.
                if (msg.obj instanceof BackupConstant.MsgData) {
                    text = ((BackupConstant.MsgData) msg.obj).getMessage();
                    client = ((BackupConstant.MsgData) msg.obj).getCallback();
                }
                try {
                    callback.callback(msg.what, msg.arg1, msg.arg2, text, msg.peekData(), client);
                } catch (RemoteException e) {
                    BackupLog.logError(TAG, "client callback failed.");
                }
            }
            for (int end : END_MESSAGES) {
                if (end == msg.what) {
                    taskStatus = 0;
                    BackupCommandHandler.setAwaitingClient(false);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A ControlCallback for the cloud requests, which also keeps the backup's path, folder and
     * modules for the step that follows.
     */
    public class CloudCallback extends ControlCallback {
        public String subPath;

        public String[] modules;

        public CloudCallback(int clientId) {
            this(clientId, null, null, null);
        }

        public CloudCallback(int clientId, String path, String subPath) {
            this(clientId, path, subPath, null);
        }

        public CloudCallback(int clientId, String path, String subPath, String[] modules) {
            super(clientId, path);
            this.subPath = subPath;
            this.modules = modules;
        }
    }
}
