/*
 * List item action handler that reports code 337 with two state values read from the activity,
 * then opens the delete-record dialog for the item.
 */
package app.backup.activity.listener;

import android.view.View;

import backup.model.BackupFileInfo;
import app.observer.ViewActionListener;
import app.report.BiReportUtils;

import com.huawei.android.backup.base.activity.FileListActivity;

public class FileItemClickListener implements ViewActionListener {

    public final FileListActivity activity;

    public FileItemClickListener(FileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onViewAction(View view, BackupFileInfo item, int position) {
        // Both values are read before the dialog opens, so the report reflects the state at click
        // time.
        int retryCount = FileListActivity.peekCurrentState(activity);
        int progressCount = FileListActivity.queryCurrentState(activity);
        BiReportUtils.reportSelectBackupRecord(337, retryCount, progressCount);
        FileListActivity.openDeleteRecordDialog(activity, item);
    }
}
