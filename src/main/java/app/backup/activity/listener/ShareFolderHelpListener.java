/*
 * Click handler that logs a how-to request and calls onScanEnd on the activity; the handler itself
 * opens nothing else.
 */
package app.backup.activity.listener;

import android.view.View;

import app.log.BackupLog;

import com.huawei.android.backup.base.activity.AddShareFolderActivity;

public class ShareFolderHelpListener implements View.OnClickListener {

    public final AddShareFolderActivity activity;

    public ShareFolderHelpListener(AddShareFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BackupLog.logInfo("AddShareFolderActivity", "How to add ShareFolder");
        activity.onScanEnd();
    }
}
