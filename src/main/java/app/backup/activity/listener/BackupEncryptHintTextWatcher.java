/*
 * Enables the completion view of the encrypt hint screen only while the watched text is non-empty.
 * It does this through the onTextChanged hook of InputRuleTextWatcher, whose constructor receives
 * the rule input value.
 */
package app.backup.activity.listener;

import android.text.Editable;

import app.backup.common.InputRuleTextWatcher;

import com.huawei.android.backup.base.activity.BackupEncryptHintActivity;

public class BackupEncryptHintTextWatcher extends InputRuleTextWatcher {
    public final BackupEncryptHintActivity activity;

    public BackupEncryptHintTextWatcher(BackupEncryptHintActivity backupEncryptHintActivity, int ruleInput) {
        super(ruleInput);
        this.activity = backupEncryptHintActivity;
    }
    @Override
    public void onTextChanged(Editable editable, boolean hasInputFilterLimited) {
        // A null editable returns early and leaves the completion view in whatever state it
        // already had.
        if (editable == null) {
            return;
        }
        if (editable.length() > 0) {
            activity.completeTextView.setEnabled(true);
        } else {
            activity.completeTextView.setEnabled(false);
        }
    }
}
