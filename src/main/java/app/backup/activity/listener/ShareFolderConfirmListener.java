/*
 * Click handler that calls stopScan on the add-share-folder activity.
 */
package app.backup.activity.listener;

import android.view.View;

import com.huawei.android.backup.base.activity.AddShareFolderActivity;

public class ShareFolderConfirmListener implements View.OnClickListener {

    public final AddShareFolderActivity activity;

    public ShareFolderConfirmListener(AddShareFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stopScan();
    }

}
