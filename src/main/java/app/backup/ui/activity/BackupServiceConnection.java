/*
 * Binds an activity to the remote backup service. On connect it turns the binder into the remote
 * interface, stores it on the activity, registers the activity's callback and tells the activity
 * that binding finished. On disconnect it clears that reference and, unless the activity is
 * unbinding, pushes state 1052 to the activity's response handler.
 */
package app.backup.ui.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.log.BackupLog;

import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.common.activity.BindServiceBaseActivity;

public class BackupServiceConnection implements ServiceConnection {
    public final BindServiceBaseActivity activity;

    public BackupServiceConnection(BindServiceBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // A null component name is accepted as well. Any class name other than the logic service's
        // is logged and ignored, which leaves remoteService unchanged.
        if (name == null || BackupLogicService.class.getName().equals(name.getClassName())) {
            // The interface is stored first so it is already in place when registerCallback and
            // onServiceBound run right after.
            this.activity.remoteService = IRemoteService.RemoteServiceStub.asInterface(service);
            this.activity.registerCallback();
            this.activity.onServiceBound();
            return;
        }
        BackupLog.logError("BindServiceBaseActivity", "Class name illegality.");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared on every disconnect, so code that checks remoteService for null, such as
        // ExecuteTaskCallback and GridSelectHandler, sees the loss.
        this.activity.remoteService = null;
        if (BindServiceBaseActivity.isUnbinding(this.activity)) {
            BackupLog.logInfo("BindServiceBaseActivity", "mConnection onServiceDisconnected : activity onDestroy.");
            return;
        }
        BackupLog.logInfo("BindServiceBaseActivity", "mConnection onServiceDisconnected : service state error!");
        if (this.activity.responseHandler != null) {
            this.activity.responseHandler.setState(1052);
        }
    }
}
