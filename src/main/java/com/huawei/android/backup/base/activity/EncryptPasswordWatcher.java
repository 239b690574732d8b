/*
 * Text watcher for the main password field of the encryption screen: on each update it refreshes
 * the next button, sets reFocusAllowed again, and validates the new text through checkPassword.
 */
package com.huawei.android.backup.base.activity;

import android.text.Editable;

import com.huawei.android.backup.base.info.BaseTextWatcher;

class EncryptPasswordWatcher extends BaseTextWatcher {
    final BackupEncryptActivity activity;

    EncryptPasswordWatcher(BackupEncryptActivity encryptActivity, int maxLength) {
        super(maxLength);
        activity = encryptActivity;
    }

    @Override
    public void onTextUpdated(Editable editable, boolean changed) {
        activity.updateNextButton();
        activity.reFocusAllowed = true;
        activity.checkPassword(editable.toString(), 0);
    }
}
