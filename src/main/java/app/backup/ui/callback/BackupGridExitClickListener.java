package app.backup.ui.callback;

import android.app.Activity;
import android.content.DialogInterface;

import com.huawei.android.backup.base.fragment.BackupGridSelectFragment;

public class BackupGridExitClickListener implements DialogInterface.OnClickListener {
    public final BackupGridSelectFragment fragment;

    public BackupGridExitClickListener(BackupGridSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The settings page gets the completed selection back; a detached fragment sets no result
        // and finishes nothing.
        fragment.finishWithResult(true);
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
