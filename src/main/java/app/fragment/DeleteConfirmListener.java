/*
 * Dialog click listener that deletes the chosen media items. It shows a progress dialog on the
 * fragment, then runs a FileDeleteTask on a new thread named deleteFileThread. The listener
 * carries the fragment and the item list, and the task reads both back from it.
 */
package app.fragment;

import android.app.Activity;
import android.content.DialogInterface;

import app.resource.drawable.StringIds2;

import com.huawei.android.common.fragment.MediaLeafSelectFragment;
import com.huawei.cp3.widget.WidgetBuilder;

import java.util.List;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final List selectedItems;

    public final MediaLeafSelectFragment fragment;

    public DeleteConfirmListener(MediaLeafSelectFragment fragment, List items) {
        this.fragment = fragment;
        this.selectedItems = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        showProgress(this.fragment.getString(StringIds2.deleting));
        new Thread(new FileDeleteTask(this), "deleteFileThread").start();
    }

    public final void showProgress(String message) {
        Activity activity = this.fragment.getActivity();
        // On a detached fragment no dialog is created, but onClick still starts the deletion
        // thread.
        if (activity == null) {
            return;
        }
        this.fragment.progressDialog = WidgetBuilder.createProgressDialog(activity);
        this.fragment.progressDialog.setMessage(message);
        this.fragment.progressDialog.show();
    }
}
