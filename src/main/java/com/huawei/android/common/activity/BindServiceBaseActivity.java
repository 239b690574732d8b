/*
 * Extends BaseActivity so that each screen starts and binds the backup logic service on create,
 * gets a client id from a process-wide counter, and registers a callback that forwards service
 * events to its RemoteObserver. bindRemoteService builds the callback, the connection and the
 * client id before binding. onServiceConnected then registers the callback, which either flags the
 * service as occupied or fires connectionListener, and calls onServiceReady. onResume re-registers
 * the callback and disableResponses unregisters it, while finish and onDestroy share a single
 * unbind through the unbound flag. StateListener events open timeout, initial-failure or restart
 * dialogs.
 */
package com.huawei.android.common.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.android.backup.backupRemoteService.IRemoteClientCallback;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.backupRemoteService.IRemoteServiceCallback;
import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.ResourceIds;
import app.backup.storage.StorageVolumeUtil;
import app.backup.media.load.NasMonitor;
import app.common.ui.DialogUtil;
import app.log.BackupLog;
import app.ui.util.UiUtil;
import app.observer.RemoteObserver;
import app.observer.StateListener;
import app.observer.TriggerListener;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import java.security.InvalidParameterException;

/**
 * 绑定备份服务的基础Activity
 */
public abstract class BindServiceBaseActivity extends BaseActivity implements StateListener {
    private static final String TAG = "BindServiceBaseActivity";

    /**
     * Process-wide counter for client ids, guarded by the class lock; it starts at 1 and wraps
     * from above 998 back to 2.
     */
    private static int mClientCounter = 1;

    protected int storageType;

    public IRemoteService remoteService = null;
    protected IRemoteServiceCallback serviceCallback;
    protected ServiceConnection serviceConnection;

    public int clientId;

    /**
     * Set by registerCallback when the service answers -2 and cleared on any other answer; finish
     * reads it.
     */
    protected boolean serviceOccupied = false;

    /**
     * True only between a successful bindService and unbindFromService, so unbindService is called
     * only for a live binding.
     */
    private volatile boolean isBound;

    public TriggerListener connectionListener;

    public RemoteObserver responseHandler;

    /**
     * 是否已主动解绑服务，用于区分主动解绑与服务意外断开
     */
    private volatile boolean activityDestroyed = false;

    /**
     * Makes finish and onDestroy unbind at most once, whichever of them runs first.
     */
    private volatile boolean unbound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initService();
    }

    protected void initService() {
        bindRemoteService();
    }

    /**
     * Takes the current counter as this activity's id and advances it, all under the class lock.
     * Example: counter 5 gives clientId 5 and leaves 6; counter 999 is first reset to 2, giving id
     * 2 and leaving 3. Nothing is assigned if no connection was created.
     */
    private void assignClientId() {
        synchronized (BindServiceBaseActivity.class) {
            // 分配clientId并递增计数
            if (serviceConnection != null) {
                clientId = nextClientCounter();
                setClientCounter(clientId + 1);
            }
        }
    }

    private void setClientCounter(final int val) {
        synchronized (BindServiceBaseActivity.class) {
            mClientCounter = val;
        }
    }

    /**
     * get next client counter number
     *
     * @return 获取ID值
     */
    private int nextClientCounter() {
        // The wrap is the only change made here; otherwise the counter is returned unchanged.
        synchronized (BindServiceBaseActivity.class) {
            if (mClientCounter > 998) {
                BackupLog.logInfo(TAG, "Take care, now clientCounter = ", mClientCounter);

                // 超过上限后从2重新开始计数
                mClientCounter = 2;
            }
            return mClientCounter;
        }
    }

    protected void onBeforeBind() {

    }

    /**
     * 启动并绑定备份服务
     */
    public void bindRemoteService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), BackupLogicService.class.getName()));

        // The counter is still 1 only before the first id in the process is assigned, so the
        // service is started explicitly just once. Later binds rely on BIND_AUTO_CREATE, and after
        // a wrap the counter restarts at 2, so this does not repeat.
        if (nextClientCounter() <= 1) {
            startService(intent);
        }

        getResponseHandler();

        // CallbackForwarder captures responseHandler now. A later reassignment of that field is not
        // seen by it, so responseHandler must be set before this call.
        createServiceCallback();

        createServiceConnection();

        // The id is assigned after the connection exists, because assignClientId does nothing
        // without one.
        assignClientId();

        onBeforeBind();

        // Runs after onBeforeBind, so a connectionListener set there is cleared before binding.
        clearListener();

        // If an overridden create method leaves either field null, binding is skipped and isBound
        // keeps its value.
        if (serviceConnection == null || serviceCallback == null) {
            return;
        }

        BackupLog.logInfo(TAG, "bindService start");
        // bindService returns false when the service cannot be bound; isBound is then false and
        // unbindFromService will not call unbindService.
        isBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 响应不监听设置
     */
    public void disableResponses() {
        // Pauses the observer and unregisters the callback but keeps the binding; onResume
        // reverses both.
        isTop = false;
        if (responseHandler != null) {
            responseHandler.setRunning(false);
            if (remoteService != null) {
                try {
                    remoteService.unregisterCallback(clientId, serviceCallback);
                } catch (RemoteException ex) {
                    BackupLog.logError(TAG, "setResponseOff fail, RemoteException");
                }
            }
        }
    }

    /**
     * 解绑定服务
     */
    public void unbindFromService() {
        BackupLog.logInfo(TAG, "unBindService");
        // Unregisters only once the service has connected and a callback exists.
        if (remoteService != null && serviceCallback != null) {
            try {
                remoteService.unregisterCallback(clientId, serviceCallback);
                // The fields are cleared only when unregistering succeeds; after a RemoteException
                // they keep their values.
                remoteService = null;
                serviceCallback = null;
            } catch (RemoteException ex) {
                BackupLog.logError(TAG, "unregisterCallback error.");
            }
        }

        if (serviceConnection == null || !isBound) {
            return;
        }

        isBound = false;
        // Marks the coming disconnect as intended, so onServiceDisconnected does not report an
        // error state.
        activityDestroyed = true;
        BackupLog.logInfo(TAG, "unBindService start");
        unbindService(serviceConnection);
    }

    protected void createServiceConnection() {
        // 创建服务连接
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A null name is let through; any other class name is rejected without storing the
                // binder.
                if (name != null && !BackupLogicService.class.getName().equals(name.getClassName())) {
                    BackupLog.logError(TAG, "Class name illegality.");
                    return;
                }
                remoteService = IRemoteService.Stub.asInterface(service);
                // registerCallback runs before onServiceReady, so subclasses see serviceOccupied
                // already set.
                registerCallback();
                onServiceReady();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                remoteService = null;
                // Without an earlier unbindFromService, the loss of the service is unexpected and
                // the observer is given state 1052.
                if (activityDestroyed) {
                    BackupLog.logInfo(TAG, "mConnection onServiceDisconnected : activity onDestroy.");
                } else {
                    BackupLog.logInfo(TAG, "mConnection onServiceDisconnected : service state error!");
                    // 通知界面服务状态异常
                    if (responseHandler != null) {
                        responseHandler.setState(1052);
                    }
                }
            }
        };
    }

    public RemoteObserver getResponseHandler() {
        return responseHandler;
    }

    /**
     * Wraps the current responseHandler; with a null handler the forwarder drops every callback.
     */
    protected IRemoteServiceCallback createServiceCallback() {
        serviceCallback = new CallbackForwarder(this.responseHandler);
        return serviceCallback;
    }

    /**
     * 注册服务的回带接口
     */
    public void registerCallback() {
        // error starts at 0, so a missing callback or a RemoteException counts as success and
        // still fires connectionListener; only a returned -2 marks the service as occupied.
        int error = 0;
        if (serviceCallback != null) {
            try {
                error = remoteService.registerCallback(clientId, 1, serviceCallback);
            } catch (RemoteException ex) {
                BackupLog.logError(TAG, "registerCallback error.");
            }
        }

        if (error == -2) {
            BackupLog.logError(TAG, "Service is occupied");
            serviceOccupied = true;
            onServiceOccupied();
        } else {
            // 通知界面服务可以响应了
            serviceOccupied = false;

            if (connectionListener != null) {
                connectionListener.onTrigger();
            }
        }
    }

    protected void onServiceOccupied() {

    }

    public void clearListener() {
        connectionListener = null;
    }

    @Override
    public void onComplete() {
        BackupLog.logError(TAG, "onServiceDisconnect");

        // The restart dialog is shown only when storageType still has a storage path and, for
        // storageType 8, NasMonitor also reports a connection; otherwise the disconnect is
        // ignored.
        if (!StorageVolumeUtil.hasStoragePath(getApplicationContext(), storageType)) {
            return;
        }

        if (storageType == 8 && !NasMonitor.isNasConnected()) {
            return;
        }

        showServiceErrorDialog();
    }

    @Override
    public void finish() {
        if (!serviceOccupied) {
            BackupLog.logInfo(TAG, "Service not occupied");
        }
        // Shares the unbound flag with onDestroy, since both may run for the same activity.
        if (!unbound) {
            unbindFromService();
            unbound = true;
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 响应监听设置
        if (responseHandler != null) {
            // Re-registers with the same client id on every resume, undoing disableResponses;
            // while remoteService is still null, onServiceConnected does the registering instead.
            responseHandler.setRunning(true);
            if (remoteService != null) {
                try {
                    remoteService.registerCallback(clientId, 1, serviceCallback);
                } catch (RemoteException e) {
                    BackupLog.logError(TAG, "onResume registerCallback fail");
                }
            }
        }
    }

    private void showServiceTimeOutDialog() {
        HwDialogInterface dialog = WidgetBuilder.createDialog(this);
        dialog.setMessage(getResources().getString(ResourceIds.StringIds.sc_request_timeout));
        dialog.setPositiveButton(getResources().getString(ResourceIds.StringIds.btn_ok), new CancelOnClickListener());

        try {
            dialog.show();
        } catch (InvalidParameterException ex) {
            BackupLog.logError(TAG, " showServiceTimeOutDialog InvalidParameterException: Unable to add window");
        } catch (Exception ex) {
            BackupLog.logError(TAG, " showServiceTimeOutDialog Exception: Unable to add window");
        }
    }

    private void showInitialFailDialog() {
        // Shown only while this activity is the top one in the application's list.
        if (!HwBackupBaseApplication.getInstance().isTopActivity(this)) {
            return;
        }

        HwDialogInterface dialog = WidgetBuilder.createDialog(this);
        dialog.setMessage(getResources().getString(ResourceIds.StringIds.service_state_error));
        dialog.setPositiveButton(getResources().getString(ResourceIds.StringIds.btn_ok), new CancelOnClickListener());

        try {
            dialog.show();
        } catch (InvalidParameterException ex) {
            BackupLog.logError(TAG, " showInitialFailDialog InvalidParameterException: Unable to add window");
        } catch (Exception ex) {
            BackupLog.logError(TAG, " showInitialFailDialog Exception: Unable to add window");
        }
    }

    protected void showServiceErrorDialog() {
        HwDialogInterface dialog = WidgetBuilder.createDialog(this);
        dialog.setMessage(getResources().getString(ResourceIds.StringIds.system_err_need_restart_app));
        dialog.setPositiveButton(getResources().getString(ResourceIds.StringIds.btn_ok), new RestartOnClickListener());
        // Not cancelable, so the only way out is the button that finishes all activities.
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (InvalidParameterException ex) {
            BackupLog.logError(TAG, " showServiceErrorDialog InvalidParameterException: Unable to add window");
        } catch (Exception ex) {
            BackupLog.logError(TAG, " showServiceErrorDialog Exception: Unable to add window");
        }
    }

    @Override
    protected void onDestroy() {
        BackupLog.logInfo(TAG, "onDestroy");

        if (responseHandler != null) {
            responseHandler.reset();
        }

        DialogUtil.dismissDialog(this);

        if (!unbound) {
            unbindFromService();
            unbound = true;
        }

        super.onDestroy();
    }

    @Override
    public void onEnable() {
        BackupLog.logError(TAG, "onServiceTimeOut");

        showServiceTimeOutDialog();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onDisable() {
        BackupLog.logError(TAG, "onServiceInitFail");

        showInitialFailDialog();
    }

    /**
     * 停止其他client操作
     */
    protected void forceStopOtherClients() {
        if (remoteService != null) {
            try {
                // Passes 0, where onAbortRequested passes this client's own id.
                remoteService.abortDoing(0);
            } catch (RemoteException ex) {
                BackupLog.logError(TAG, "forceStopOtherClientConnection fail, RemoteException");
            }
        }
    }

    @Override
    public void onAbortRequested() {
        if (remoteService != null) {
            try {
                // Asks the service to abort work for this activity's clientId; BaseActivity calls
                // this from its user-switch receiver.
                remoteService.abortDoing(clientId);
            } catch (RemoteException ex) {
                BackupLog.logError(TAG, "forceStopClientConnection fail, RemoteException");
            }
        }
    }

    protected void onServiceReady() {

    }

    /**
     * Opens the network settings, so that the task can start again once the network is back.
     */
    protected void restartTask() {
        UiUtil.jumpToNetSettings(this);
    }

    /**
     * 将服务回调转发给RemoteObserver
     */
    public static class CallbackForwarder extends IRemoteServiceCallback.Stub {
        private RemoteObserver listener;

        public CallbackForwarder(RemoteObserver listener) {
            this.listener = listener;
        }

        /**
         * Runs on a binder thread; the three ints are packed into RemoteObserver.Counts and passed
         * on with the package name, result bundle and extra client callback.
         */
        @Override
        public void callback(final int type, final int errorType, final int category, final String pkgName,
            final Bundle results, IRemoteClientCallback extra) throws RemoteException {
            if (listener != null) {
                listener.sendRequest(new RemoteObserver.Counts(type, errorType, category), pkgName, results, extra);
            }
        }
    }

    private static class RestartOnClickListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The same shutdown as the user-switch receiver without the abort: set
            // restartRequired, then finish all tracked activities.
            BaseActivity.setAppReady(true);
            HwBackupBaseApplication.getInstance().finishAllActivities();
        }
    }

    private static class CancelOnClickListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            BackupLog.logInfo(TAG, "setNegativeButton cancel");
        }
    }
}
