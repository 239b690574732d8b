/*
 * View action listener for the more-file list. On any action it asks the hosting
 * BackupToOutsideDeviceActivity to show its delete-record dialog for the given backup file. The
 * source view and the mark argument are not read.
 */
package app.fragment;

import android.app.Activity;
import android.view.View;

import backup.model.BackupFileInfo;
import app.observer.ViewActionListener;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;
import com.huawei.android.common.fragment.MoreFileListFragment;

public class OutsideDeviceItemClickListener implements ViewActionListener {
    public final MoreFileListFragment fragment;
    public OutsideDeviceItemClickListener(MoreFileListFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onViewAction(View source, BackupFileInfo backupFileInfo, int mark) {
        Activity activity = this.fragment.getActivity();
        // Any other host activity, or a detached fragment whose getActivity returns null, yields
        // null and the action is dropped.
        BackupToOutsideDeviceActivity outsideDeviceActivity =
            (activity instanceof BackupToOutsideDeviceActivity) ?
                (BackupToOutsideDeviceActivity) activity : null;
        if (outsideDeviceActivity != null) {
            outsideDeviceActivity.showDeleteRecordDialog(backupFileInfo);
        }
    }
}
