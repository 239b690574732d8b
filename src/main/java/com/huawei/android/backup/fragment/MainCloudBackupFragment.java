/*
 * Cloud variant of the main screen: the base fragment's requirement dialog, backup, restore and
 * settings actions are pointed at the cloud activities.
 */
package com.huawei.android.backup.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.huawei.KoBackup.R;
import com.huawei.android.backup.activity.CloudMediumSelectionActivity;
import com.huawei.android.backup.activity.CloudMediumSelectionRestoreActivity;
import com.huawei.android.backup.activity.CloudSettingsActivity;
import com.huawei.android.backup.base.fragment.MainBackupFragment;
import com.huawei.android.backup.base.ui.ViewUtil;
import com.huawei.android.common.config.DialogHelper;

/**
 * first UI fragment
 *
 */
public class MainCloudBackupFragment extends MainBackupFragment {
    @Override
    public void showRequirementDialog(int actionId) {
        // Fills the app name into the cloud requirement text before the message view is built.
        String content = String.format(
                getResources().getString(R.string.cloud_operation_require),
                getResources().getString(R.string.app_name));

        View actionData = ViewUtil.createMessageView(hostActivity, content);
        // The checkbox from the created view is stored in the inherited dialogCheckBox field.
        dialogCheckBox = (CheckBox) actionData
                .findViewById(R.id.dialog_checkbox_id);
        // The answer returns to this fragment under the given actionId; the buttons are agree and
        // cancel, and both trailing flags are false.
        DialogHelper.showViewDialog(hostActivity, getString(R.string.dialog_title),
                actionData, this, actionId,
                getString(R.string.agree_btn), getString(R.string.cancel), false, false);
    }

    @Override
    public void startBackup() {
        // Each start method does nothing when hostActivity is null. Backup opens the cloud
        // selection screen, restore opens the cloud restore list and settings opens
        // CloudSettingsActivity.
        Intent intent = new Intent();
        if (hostActivity != null) {
            intent.setClass(hostActivity, CloudMediumSelectionActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void startRestore() {
        Intent intent = new Intent();
        if (hostActivity != null) {
            intent.setClass(hostActivity, CloudMediumSelectionRestoreActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void openSettings() {
        Intent intent = new Intent();
        if (hostActivity != null) {
            intent.setClass(hostActivity, CloudSettingsActivity.class);
            startActivity(intent);
        }
    }
}
