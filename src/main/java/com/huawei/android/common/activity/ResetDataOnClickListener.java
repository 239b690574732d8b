/*
 * Dialog button handler that resets shared state: it re-enables the static BaseActivity flag and
 * runs the application-wide cleanup. The stored activity itself is not touched.
 */
package com.huawei.android.common.activity;

import android.content.DialogInterface;

import com.huawei.android.backup.base.HwBackupBaseApplication;

class ResetDataOnClickListener implements DialogInterface.OnClickListener {
    final BindServiceBaseActivity activity;
    ResetDataOnClickListener(BindServiceBaseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseActivity.setEnabled(true);
        HwBackupBaseApplication.getInstance().cleanup();
    }
}
