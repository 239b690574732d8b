/*
 * Keeps the encrypt screen's next button and password re-entry check up to date on each text
 * change, passing the activity and the current text to two static helpers of
 * BackupEncryptActivity.
 */
package app.backup.activity.listener;

import android.text.Editable;

import app.backup.common.InputRuleTextWatcher;

import com.huawei.android.backup.base.activity.BackupEncryptActivity;

public class BackupEncryptTextWatcher extends InputRuleTextWatcher {
    public final BackupEncryptActivity activity;

    public BackupEncryptTextWatcher(BackupEncryptActivity backupEncryptActivity, int ruleInput) {
        super(ruleInput);
        this.activity = backupEncryptActivity;
    }
    @Override
    public void onTextChanged(Editable editable, boolean hasInputFilterLimited) {
        // The button state is refreshed first, then the re-entry check receives the whole current
        // text as a String.
        BackupEncryptActivity.refreshNextButtonState(activity);
        BackupEncryptActivity.checkRePassword(activity, editable.toString());
    }
}
