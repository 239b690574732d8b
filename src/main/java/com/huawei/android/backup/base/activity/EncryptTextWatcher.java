/*
 * Text watcher for the confirmation field of the encryption screen: after each update it refreshes
 * the next button and then checks the current text through checkConfirmPassword.
 */
package com.huawei.android.backup.base.activity;

import android.text.Editable;

import com.huawei.android.backup.base.info.BaseTextWatcher;

class EncryptTextWatcher extends BaseTextWatcher {
    final BackupEncryptActivity activity;

    EncryptTextWatcher(BackupEncryptActivity encryptActivity, int maxLength) {
        super(maxLength);
        activity = encryptActivity;
    }

    @Override
    public void onTextUpdated(Editable editable, boolean changed) {
        activity.updateNextButton();
        activity.checkConfirmPassword(editable.toString());
    }
}
