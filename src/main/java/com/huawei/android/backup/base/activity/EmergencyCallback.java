/*
 * Runs when the emergency activity's service binding completes. Without a remote service, it
 * finishes the activity with a failed result. Otherwise it checks for mounted external storage,
 * and then either warns that none is present or hands the client id and service to the pending
 * operation and starts it.
 */
package com.huawei.android.backup.base.activity;

import com.huawei.android.backup.base.ResourceIds;
import com.huawei.android.backup.permission.StorageUtils;
import com.huawei.android.common.config.DialogHelper;
import com.huawei.android.service.CompletionListener;

class EmergencyCallback implements CompletionListener {
    final EmergencyActivity activity;

    EmergencyCallback(EmergencyActivity emergencyActivity) {
        activity = emergencyActivity;
    }

    @Override
    public void onComplete() {
        // A null service leaves nothing to run, so the activity ends with false.
        if (activity.remoteService == null) {
            activity.finishWithResult(false);
        } else {
            boolean hasMicroSd = StorageUtils.isStorageMounted(activity, 3);
            boolean hasSdCard = StorageUtils.isStorageMounted(activity, 4);
            // If neither storage type is mounted, the alert gets the activity as its listener and
            // the operation is not started.
            if (!hasMicroSd && !hasSdCard) {
                DialogHelper.showAlertDialog(activity, activity.getStringById(ResourceIds.String.dialog_title),
                    activity.getStringById(ResourceIds.String.alert_no_sd), activity,
                    211, 1, false, false);
            } else if (activity.operation != null) {
                activity.operation.setService(activity.clientId, activity.remoteService);
                activity.operation.start();
            }
            // Cleared after either storage branch once a service exists.
            activity.resultHandler = null;
        }
    }
}
