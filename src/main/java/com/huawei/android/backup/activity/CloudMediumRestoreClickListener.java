/*
 * Click handler on the restore medium screen that opens CloudFileListActivity for the chosen
 * restore type, or first asks for login.
 */
package com.huawei.android.backup.activity;

import android.content.Intent;
import android.view.View;

import com.huawei.android.backup.cloudservice.account.AccountInfo;

class CloudMediumRestoreClickListener implements View.OnClickListener {
    final CloudMediumSelectionRestoreActivity activity;

    CloudMediumRestoreClickListener(CloudMediumSelectionRestoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Restore type 5 needs a signed-in account; without one the activity's login flow runs and
        // no list screen opens.
        if (this.activity.restoreType == 5 && !AccountInfo.getInstance().isLoggedIn()) {
            this.activity.requestLogin();
            return;
        }
        Intent intent = new Intent(this.activity, CloudFileListActivity.class);
        intent.putExtra("key_storage", this.activity.restoreType);
        // Any action other than 113 is forwarded as 114.
        if (113 == this.activity.action) {
            intent.putExtra("key_action", 113);
        } else {
            intent.putExtra("key_action", 114);
        }
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
