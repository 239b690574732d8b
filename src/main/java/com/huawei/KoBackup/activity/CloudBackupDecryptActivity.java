/*
 * Stores decrypt mode and the typed password in the settings singleton, then opens the cloud
 * module menu for a result with request code 1, reusing the inherited intent.
 */
package com.huawei.KoBackup.activity;

import com.huawei.KoBackup.base.activity.BackupDecryptActivity;
import com.huawei.KoBackup.base.util.SettingsManager;

public class CloudBackupDecryptActivity extends BackupDecryptActivity {
    @Override
    protected void navigateToModuleMenu() {
        this.intent.setClass(this, CloudModuleMenuActivity.class);
        SettingsManager.getInstance().setDecryptMode(true);
        SettingsManager.getInstance().setPassword(this.passwordEdit.getText().toString());
        startActivityForResult(this.intent, 1);
    }
}
