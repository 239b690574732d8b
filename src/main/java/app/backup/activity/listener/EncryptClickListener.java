/*
 * Click handler that calls showKeyboardLater on the activity's repeat-password edit field.
 */
package app.backup.activity.listener;

import android.view.View;

import com.huawei.android.backup.base.activity.BackupEncryptActivity;

public class EncryptClickListener implements View.OnClickListener {
    public final BackupEncryptActivity activity;

    public EncryptClickListener(BackupEncryptActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BackupEncryptActivity.showKeyboardLater(activity, BackupEncryptActivity.getRePasswordEdit(activity));
    }
}
