/*
 * Text watcher for the encryption password input. On each change it refreshes the next button,
 * allows refocusing and checks the new text as a password, passing 0.
 */
package app.backup.activity.listener;

import android.text.Editable;

import app.backup.common.InputRuleTextWatcher;

import com.huawei.android.backup.base.activity.BackupEncryptActivity;

public class EncryptInputWatcher extends InputRuleTextWatcher {

    public final BackupEncryptActivity activity;

    public EncryptInputWatcher(BackupEncryptActivity activity, int flags) {
        // The flags are passed unchanged to InputRuleTextWatcher.
        super(flags);
        this.activity = activity;
    }

    @Override
    public void onTextChanged(Editable editable, boolean isCleanState) {
        BackupEncryptActivity.refreshNextButtonState(activity);
        BackupEncryptActivity.setReFocusAllowed(activity, true);
        BackupEncryptActivity.checkPassword(activity, editable.toString(), 0);
    }
}
