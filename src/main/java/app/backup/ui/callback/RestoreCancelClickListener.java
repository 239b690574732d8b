/*
 * Cancel button of the delete dialog: dismisses that dialog if the fragment still holds one and
 * does nothing else.
 */
package app.backup.ui.callback;

import android.content.DialogInterface;

import com.huawei.android.backup.base.fragment.RestoreGridSelectFragment;

public class RestoreCancelClickListener implements DialogInterface.OnClickListener {
    public final RestoreGridSelectFragment fragment;

    public RestoreCancelClickListener(RestoreGridSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // A null delete dialog is skipped, so a click with no dialog makes no call.
        if (RestoreGridSelectFragment.getDeleteDialog(fragment) != null) {
            RestoreGridSelectFragment.getDeleteDialog(fragment).dismiss();
        }
    }
}
