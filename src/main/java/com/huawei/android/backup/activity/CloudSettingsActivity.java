/*
 * Settings screen that shows one of two preference fragments and runs the update check through a
 * cloud task helper. replaceFragment picks the fragment from the inherited useCloudPrefs flag.
 * checkForUpdate creates the helper on first use and reuses it afterwards, and onDestroy stops it.
 */
package com.huawei.android.backup.activity;

import android.widget.Toast;

import com.huawei.KoBackup.R;
import com.huawei.android.backup.base.activity.SettingsActivity;
import com.huawei.android.backup.update.CloudTaskHelper;
import com.huawei.android.backup.fragment.CloudCustomPrefsFragment;
import com.huawei.android.backup.fragment.CloudPrefsFragment;
import com.huawei.android.util.NetworkChecker;

public class CloudSettingsActivity extends SettingsActivity {
    private CloudTaskHelper cloudTask;

    @Override
    protected void replaceFragment() {
        // Only the cloud fragment receives cloudArgs and cloudExtra before it is committed; the
        // custom fragment is committed with no arguments.
        if (this.useCloudPrefs) {
            this.cloudPrefsFragment = CloudPrefsFragment.newInstance();
            this.cloudPrefsFragment.setCloudArgs(this.cloudArgs);
            this.cloudPrefsFragment.setCloudExtra(this.cloudExtra);
            getFragmentManager().beginTransaction().replace(android.R.id.content, this.cloudPrefsFragment).commit();
            return;
        }
        this.cloudCustomPrefsFragment = CloudCustomPrefsFragment.newInstance();
        getFragmentManager().beginTransaction().replace(android.R.id.content, this.cloudCustomPrefsFragment).commit();
    }

    @Override
    public void checkForUpdate() {
        // The toast appears before the network test, so it shows even when the check then fails
        // for lack of a network; 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this, getResources().getString(R.string.update_checking_now), 0).show();
        if (NetworkChecker.isNetworkAvailable(this)) {
            // The helper is built once and started again on later checks.
            if (this.cloudTask == null) {
                this.cloudTask = new CloudTaskHelper(this, false);
            }
            this.cloudTask.start();
            return;
        }
        onNetworkUnavailable();
    }

    /**
     * Runs the base class check, skipping the cloud helper path that the override adds.
     */
    public void checkForUpdateSuper() {
        super.checkForUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cloudTask is null unless a check ran while the network was available.
        if (this.cloudTask != null) {
            this.cloudTask.stop();
        }
    }
}
