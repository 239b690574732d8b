/*
 * Dialog button handler whose click performs no action of its own; the stored BaseActivity
 * reference is not read.
 */
package com.huawei.android.common.activity;

import android.content.DialogInterface;

class NoOpBaseDialogListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    NoOpBaseDialogListener(BaseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //do nothing
    }
}
