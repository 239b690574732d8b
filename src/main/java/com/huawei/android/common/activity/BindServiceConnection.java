/*
 * Tracks the binding between a BindServiceBaseActivity and the backup logic service. On connect it
 * stores the service proxy in the activity and registers the activity's callback. On disconnect it
 * clears that proxy, and reports an error through the service helper unless the activity had asked
 * to unbind.
 */
package com.huawei.android.common.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.b.a.log.BackupLog;

class BindServiceConnection implements ServiceConnection {
    final BindServiceBaseActivity activity;
    
    BindServiceConnection(BindServiceBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        // Only a connection to BackupLogicService is accepted; for any other component,
        // remoteService stays as it was and no callback is registered.
        if (!BackupLogicService.class.getName().equals(componentName.getClassName())) { 
            BackupLog.logError("BindServiceBaseActivity","Class name illegality.");
            return;
        }
    
        // The proxy is stored before registration runs, so it is already in place when
        // registerCallbackWithService is called.
        activity.remoteService = IRemoteService.Stub.asInterface(service);
        activity.registerCallbackWithService();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        activity.remoteService = null;
        // While unbindPending is set, the drop is expected and only logged; no error is reported.
        if(activity.unbindPending) {
            if (BackupLog.isInfoEnabled()) {
                BackupLog.logInfo(
                      "BindServiceBaseActivity",
                      "mConnection onServiceDisconnected : activity onDestroy.");
            }
        } else {
            if (BackupLog.isInfoEnabled()) {
                BackupLog.logInfo(
                      "BindServiceBaseActivity",
                      "mConnection onServiceDisconnected : service state error!");
            }
            
            // report the lost connection as an error
            if(activity.serviceHelper != null) {
                activity.serviceHelper.handleError(1052);
            }
        }
    }
}
