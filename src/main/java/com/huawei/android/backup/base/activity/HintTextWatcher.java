/*
 * Text watcher for the password hint screen that keeps the complete button enabled only while the
 * hint field holds at least one character.
 */
package com.huawei.android.backup.base.activity;

import android.text.Editable;

import com.huawei.android.backup.base.info.BaseTextWatcher;

class HintTextWatcher extends BaseTextWatcher {
    final BackupEncryptHintActivity activity;

    HintTextWatcher(BackupEncryptHintActivity hintActivity, int maxLength) {
        super(maxLength);
        activity = hintActivity;
    }

    @Override
    public void onTextUpdated(Editable editable, boolean changed) {
        // Deleting all text, so the length drops to zero, disables the button again.
        if (editable.length() > 0) {
            activity.completeButton.setEnabled(true);
        } else {
            activity.completeButton.setEnabled(false);
        }
    }
}
