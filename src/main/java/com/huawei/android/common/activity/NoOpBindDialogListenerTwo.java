/*
 * A second dialog button handler whose click performs no action of its own; the stored
 * BindServiceBaseActivity reference is not read.
 */
package com.huawei.android.common.activity;

import android.content.DialogInterface;

class NoOpBindDialogListenerTwo implements DialogInterface.OnClickListener {
    final BindServiceBaseActivity activity;
    
    NoOpBindDialogListenerTwo(BindServiceBaseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //do nothing
    }
}
