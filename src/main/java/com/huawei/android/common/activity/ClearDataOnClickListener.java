/*
 * Dialog button handler that only opens settings through the activity; unlike
 * ClearAndExitListener, it leaves the activity running.
 */
package com.huawei.android.common.activity;

import android.content.DialogInterface;

class ClearDataOnClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    ClearDataOnClickListener(BaseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openSettings();
    }
}
