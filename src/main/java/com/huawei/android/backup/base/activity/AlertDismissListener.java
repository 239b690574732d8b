/*
 * Dialog button handler that closes the file list adapter's progress dialog after any button of
 * its alert is clicked, skipping it when no progress dialog exists.
 */
package com.huawei.android.backup.base.activity;

import android.content.DialogInterface;

class AlertDismissListener implements DialogInterface.OnClickListener {
    final FileListActivity activity;

    AlertDismissListener(FileListActivity fileListActivity) {
        activity = fileListActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.adapter.progressDialog != null) {
            activity.adapter.progressDialog.dismiss();
        }
    }
}
