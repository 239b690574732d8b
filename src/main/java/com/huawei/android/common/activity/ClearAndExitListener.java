/*
 * Dialog button handler that opens settings through the activity and then finishes it, so the
 * activity closes once settings are launched.
 */
package com.huawei.android.common.activity;

import android.content.DialogInterface;

class ClearAndExitListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    
    ClearAndExitListener(BaseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openSettings();
        activity.finish();
    }
}
