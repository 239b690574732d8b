/*
 * Click handler for the next button on the medium-selection screen that routes by the currentGroup
 * code the adapter last wrote.
 */
package com.huawei.android.backup.activity;

import android.content.Intent;
import android.view.View;

import com.huawei.android.backup.base.activity.BackupToPcActivity;
import com.huawei.android.common.activity.GridSelectDataActivity;

class CloudMediumSelectionClickListener implements View.OnClickListener {
    final CloudMediumSelectionActivity activity;

    CloudMediumSelectionClickListener(CloudMediumSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Code 100 opens the computer backup screen; code 5 starts the MAIN entry of the named
        // package. Neither finishes this activity.
        if (this.activity.currentGroup == 100) {
            Intent intent = new Intent(this.activity, BackupToPcActivity.class);
            this.activity.startActivity(intent);
        } else if (this.activity.currentGroup == 5) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setPackage("com.huawei.android.ds");
            this.activity.startActivity(intent);
        } else {
            // Other codes open data selection with the action and storage code as extras, and only
            // this path finishes the activity.
            Intent intent = new Intent(this.activity, GridSelectDataActivity.class);
            intent.putExtra("key_action", this.activity.action);
            intent.putExtra("key_storage", this.activity.currentGroup);
            this.activity.startActivity(intent);
            this.activity.finish();
        }
    }
}
