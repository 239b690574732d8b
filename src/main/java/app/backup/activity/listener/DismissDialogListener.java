/*
 * Dialog click handler that dismisses the swipe adapter's current dialog if one is set. A missing
 * adapter or dialog is simply skipped, and the clicked dialog passed in is not used.
 */
package app.backup.activity.listener;

import android.content.DialogInterface;

import com.huawei.android.backup.base.activity.FileListActivity;
import com.huawei.android.backup.base.adapter.SwipeListAdapter;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    public final FileListActivity activity;

    public DismissDialogListener(FileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SwipeListAdapter adapter = activity.swipeAdapter;
        if (adapter != null) {
            HwDialogInterface adapterDialog = adapter.mDialog;
            if (adapterDialog != null) {
                adapterDialog.dismiss();
            }
        }
    }
}
