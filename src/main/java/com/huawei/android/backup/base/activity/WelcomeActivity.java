/*
 * Shows a welcome screen hosting one of two fragments, chosen by a boolean intent extra, and
 * reports the user's choice to the caller as result code 41 with an integer event extra. initView
 * reads the flag that readIntentExtras sets, so the extra only takes effect if it is read first.
 * The fragment shown is kept in currentFragment, which onButtonClick checks to pick the agreed
 * event. Back, the home item and the cancel button all finish with event 0, and a configuration
 * change swaps in a fresh fragment.
 */
package com.huawei.android.backup.base.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MenuItem;
import android.view.View;

import com.huawei.base.common.log.LogUtil;
import com.huawei.android.backup.base.ResourceIds;
import com.huawei.android.backup.base.fragment.WelcomeFragment;
import com.huawei.android.backup.base.fragment.WelcomeFragmentOversea;
import com.huawei.android.backup.base.uihelp.ButtonClickListener;
import com.huawei.android.common.activity.BaseActivity;

public class WelcomeActivity extends BaseActivity implements ButtonClickListener {
    private Fragment currentFragment;
    /**
     * Defaults to true, so a missing intent or extra selects WelcomeFragment.
     */
    private boolean isDbankVersion = true;

    @Override
    protected void setupActionBar() {
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true when the home item was handled here, otherwise whatever the superclass
        // returns.
        boolean isCancelled = true;
        if (item.getItemId() == android.R.id.home) {
            finishCancelled();
        } else {
            isCancelled = super.onOptionsItemSelected(item);
        }
        return isCancelled;
    }

    private void finishCancelled() {
        Intent intent = new Intent();
        intent.putExtra("result_code_welcome_activity_event", 0);
        // Result 41 with event 0 is the same cancelled result the cancel button sends.
        setResult(41, intent);
        finish();
    }

    @Override
    protected void initView() {
        setContentView(ResourceIds.Layout.activtity_welcome);
        if (this.isDbankVersion) {
            this.currentFragment = new WelcomeFragment();
        } else {
            this.currentFragment = new WelcomeFragmentOversea();
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(ResourceIds.Id.welcome_fragment, this.currentFragment);
        // Back presses never pop this entry, because onBackPressed is overridden to finish with a
        // cancelled result.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            this.isDbankVersion = intent.getBooleanExtra("key_is_dbank_version", true);
        }
    }

    /**
     * Left empty so no title is set, matching the blank action bar title.
     */
    @Override
    protected void setTitle(String title) {
    }

    @Override
    public void onButtonClick(View view) {
        if (view == null) {
            LogUtil.warn("WelcomeActivity", "onButtonClick: view is null.");
            return;
        }
        int id = view.getId();
        Intent intent = new Intent();
        // Event codes: 0 = cancelled, 1 = agreed (default version), 2 = agreed (overseas version)
        if (id == ResourceIds.Id.cancel_button) {
            intent.putExtra("result_code_welcome_activity_event", 0);
            setResult(41, intent);
            finish();
        } else if (id == ResourceIds.Id.agree_button) {
            // The agreed event follows the type of fragment actually shown, not the flag: the
            // overseas fragment gives 2 and WelcomeFragment gives 1.
            if (this.currentFragment instanceof WelcomeFragmentOversea) {
                intent.putExtra("result_code_welcome_activity_event", 2);
                setResult(41, intent);
            } else if (this.currentFragment instanceof WelcomeFragment) {
                intent.putExtra("result_code_welcome_activity_event", 1);
                setResult(41, intent);
            } else {
                // No result is set on this path, yet the activity still finishes below.
                LogUtil.info("WelcomeActivity", "welcomeFragment instanceof error");
            }
            finish();
        } else {
            LogUtil.info("WelcomeActivity", "do nothing.");
        }
    }

    @Override
    public void onBackPressed() {
        finishCancelled();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The default version always gets a new WelcomeFragment, so any state it held is dropped.
        if (this.isDbankVersion) {
            this.currentFragment = new WelcomeFragment();
        } else if (this.currentFragment instanceof WelcomeFragmentOversea) {
            // Recreate the overseas fragment while keeping its current state
            this.currentFragment = new WelcomeFragmentOversea(((WelcomeFragmentOversea) this.currentFragment).getCurrentState());
        } else {
            this.currentFragment = new WelcomeFragmentOversea();
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(ResourceIds.Id.welcome_fragment, this.currentFragment);
        // Applies the replace at once, even after state is saved, and without a back stack entry,
        // unlike initView.
        fragmentTransaction.commitNowAllowingStateLoss();
    }
}
