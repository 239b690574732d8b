/*
 * Dialog button handler that closes only the adapter's confirmation dialog and leaves any progress
 * dialog as it is.
 */
package com.huawei.android.backup.base.activity;

import android.content.DialogInterface;

class ProgressDismissListener implements DialogInterface.OnClickListener {
    final FileListActivity activity;

    ProgressDismissListener(FileListActivity fileListActivity) {
        activity = fileListActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // There is no null check, so confirmDialog must exist when this listener fires.
        activity.adapter.confirmDialog.dismiss();
    }
}
