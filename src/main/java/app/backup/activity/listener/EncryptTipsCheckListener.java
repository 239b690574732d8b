/*
 * Swaps the explanatory text on the encryption choice screen as its toggle changes: the encrypted
 * tip when checked, the unencrypted tip when unchecked. The text view is looked up from the
 * activity on each change.
 */
package app.backup.activity.listener;

import android.widget.CompoundButton;

import app.resource.drawable.StringIds2;

import com.huawei.android.backup.base.activity.EncryptTipsChooseActivity;

public class EncryptTipsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final EncryptTipsChooseActivity activity;

    public EncryptTipsCheckListener(EncryptTipsChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            EncryptTipsChooseActivity.getEncryptTextView(activity).setText(StringIds2.media_encrypt_tips);
        } else {
            EncryptTipsChooseActivity.getEncryptTextView(activity).setText(StringIds2.media_unencrypt_tips);
        }
    }
}
