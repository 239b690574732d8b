/*
 * Dialog button handler that closes the owning activity whenever it is pressed, whichever dialog
 * or button triggered it.
 */
package com.huawei.android.common.activity;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    FinishOnClickListener(BaseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
