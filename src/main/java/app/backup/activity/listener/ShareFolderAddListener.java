/*
 * Click handler that starts a scan by calling startScan2 on the add-share-folder activity.
 */
package app.backup.activity.listener;

import android.view.View;

import com.huawei.android.backup.base.activity.AddShareFolderActivity;

public class ShareFolderAddListener implements View.OnClickListener {

    public final AddShareFolderActivity activity;

    public ShareFolderAddListener(AddShareFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startScan2();
    }
}
