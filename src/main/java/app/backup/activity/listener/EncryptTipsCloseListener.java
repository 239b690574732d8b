/*
 * Click handler that only finishes the encryption tips activity; no preference is written and no
 * backup is started.
 */
package app.backup.activity.listener;

import android.view.View;

import com.huawei.android.backup.base.activity.EncryptTipsChooseActivity;

public class EncryptTipsCloseListener implements View.OnClickListener {
    public final EncryptTipsChooseActivity activity;

    public EncryptTipsCloseListener(EncryptTipsChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
