/*
 * Receives calls from the bound backup service over Binder and passes each one, with all its
 * arguments unchanged, to the owning activity's service helper.
 */
package com.huawei.android.common.activity;

import android.os.Bundle;

import com.huawei.android.backup.backupRemoteService.IRemoteClientCallback;
import com.huawei.android.backup.backupRemoteService.IRemoteServiceCallback;

class BindRemoteServiceCallback extends IRemoteServiceCallback.Stub {
    final BindServiceBaseActivity activity;

    BindRemoteServiceCallback(BindServiceBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(int action, int key, int value, String pkg, Bundle classNames, IRemoteClientCallback callbackID) {
        // When the activity has no service helper, the callback is dropped without logging or
        // error.
        if (activity.serviceHelper != null) {
            activity.serviceHelper.handleCallback(action, key, value, pkg, classNames, callbackID);
        }
    }
}
