/*
 * Click handler that calls showKeyboardLater on the activity's password edit field.
 */
package app.backup.activity.listener;

import android.view.View;

import com.huawei.android.backup.base.activity.BackupEncryptActivity;

public class EncryptPasswordListener implements View.OnClickListener {
    public final BackupEncryptActivity activity;

    public EncryptPasswordListener(BackupEncryptActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BackupEncryptActivity.showKeyboardLater(activity, BackupEncryptActivity.getPasswordEdit(activity));
    }
}
