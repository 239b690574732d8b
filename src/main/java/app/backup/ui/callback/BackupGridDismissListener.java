/*
 * Dialog callback for the backup grid fragment: a dismissal in any mode opens the outer medium
 * selection, while button clicks are ignored, so dismissal is the only event that acts.
 */
package app.backup.ui.callback;

import android.view.View;

import app.common.ui.DialogUtil;

import com.huawei.android.backup.base.fragment.BackupGridSelectFragment;

public class BackupGridDismissListener implements DialogUtil.DialogCallback {
    public final BackupGridSelectFragment fragment;

    public BackupGridDismissListener(BackupGridSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(int mode) {
        BackupGridSelectFragment.openOuterMediumSelection(fragment);
    }

    @Override
    public void onButtonClick(int mode, View view, int which) {
    }
}
