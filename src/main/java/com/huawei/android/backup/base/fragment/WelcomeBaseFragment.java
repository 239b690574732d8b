/*
 * Hosts the welcome content as a child fragment and turns button clicks into the activity's
 * result. On creation it caches the activity, clears the action bar title and places either the
 * China-region or the oversea welcome fragment in its container, as RegionHelper decides. On a
 * configuration change it replaces the child with a fresh instance of the region's type, carrying
 * over the oversea page index. onViewReady receives the clicked button: cancel finishes the
 * activity, while agree sets result 41 with an event code and records the agreement through the
 * activity and in preferences.
 */
package com.huawei.android.backup.base.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.log.BackupLog;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import backup.prefs.BackupPrefs;
import app.ui.util.ViewCallback;
import app.backup.file2.RegionHelper;

import com.huawei.android.backup.base.activity.InitializeBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * welcome base fragment
 *
 **/
public class WelcomeBaseFragment extends Fragment implements ViewCallback {
    private static final String TAG = "WelcomeBaseFragment";

    /**
     * Set in onCreateView; finishActivity, onViewReady and recordAgreement use it, so they must
     * run after that.
     */
    public Activity activity;
    /**
     * The child currently shown; onViewReady picks the event code by its type and
     * onConfigurationChanged reads its page index.
     */
    public Fragment contentFragment;

    /**
     * Closes the host activity without setting a result; used for the home action.
     */
    public final void finishActivity() {
        Intent data = new Intent();
        data.putExtra("result_code_welcome_activity_event", 0);
        activity.finish();
    }

    public final void clearActionBarTitle() {
        ActionBar actionBar = activity.getActionBar();

        // The activity may have no action bar, in which case nothing is cleared.
        if (actionBar != null) {
            actionBar.setTitle("");
        }
    }

    public final void initContentFragment() {
        boolean isChina = RegionHelper.isChinaRegion();
        BackupLog.i(TAG, "isChinaVersion = ", isChina);

        if (isChina) {
            contentFragment = new WelcomeFragment();
        } else {
            contentFragment = new WelcomeFragmentOversea();
        }

        // The child fragment manager keeps the content nested in this fragment, and replace drops
        // any earlier child in the same container.
        FragmentManager contentFragmentManager = getChildFragmentManager();
        FragmentTransaction contentFragmentTransaction = contentFragmentManager.beginTransaction();
        contentFragmentTransaction.replace(IdRes.fragment_welcome_base, contentFragment);
        // Allowing state loss lets the transaction be committed even after state was saved; it is
        // applied later rather than at once.
        contentFragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The child is always rebuilt, not reused; the oversea one gets the page it was on, so a
        // rotation on page 2 stays on page 2.
        boolean isChina = RegionHelper.isChinaRegion();
        if (isChina) {
            contentFragment = new WelcomeFragment();
        } else {
            if (contentFragment instanceof WelcomeFragmentOversea) {
                int pageIndex = ((WelcomeFragmentOversea) contentFragment).getPageIndex();
                contentFragment = new WelcomeFragmentOversea(pageIndex);
            } else {
                contentFragment = new WelcomeFragmentOversea();
            }
        }
        FragmentManager contentFragmentManager = getChildFragmentManager();
        FragmentTransaction contentFragmentTransaction = contentFragmentManager.beginTransaction();
        contentFragmentTransaction.replace(IdRes.fragment_welcome_base, contentFragment);
        // Committed now rather than later, so the new child is in place before this callback
        // returns.
        contentFragmentTransaction.commitNowAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        BackupLog.i(TAG, "onCreateView");

        activity = getActivity();

        View rootView = null;
        if (inflater != null) {
            rootView = inflater.inflate(LayoutRes.fragment_welcome_base, null);
        }

        clearActionBarTitle();
        initContentFragment();

        return rootView;
    }

    @Override
    public void onDestroy() {
        BackupLog.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }

        int itemId = item.getItemId();
        // The home button finishes the activity; other items go to the default handling.
        if (itemId == android.R.id.home) {
            finishActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewReady(View view) {
        // A null view is logged and ignored.
        if (view == null) {
            BackupLog.e(TAG, "onButtonClick: view is null.");
            return;
        }

        final int id = view.getId();

        Intent data = new Intent();

        // Cancel only finishes the activity; no result is set on this path.
        if (id == IdRes.cancel_button) {
            data.putExtra("result_code_welcome_activity_event", 0);
            activity.finish();
        } else if (id == IdRes.agree_button) {
            // The event code follows the child type, 2 for the oversea page and 1 for the China
            // page, both under result code 41; the activity is not finished here.
            if (contentFragment instanceof WelcomeFragmentOversea) {
                data.putExtra("result_code_welcome_activity_event", 2);
                activity.setResult(41, data);
                recordAgreement(2);
            } else if (contentFragment instanceof WelcomeFragment) {
                BackupLog.i(TAG, "onButtonClick, welcomeFragment");
                data.putExtra("result_code_welcome_activity_event", 1);
                activity.setResult(41, data);
                recordAgreement(1);
            } else {
                BackupLog.i(TAG, "welcomeFragment instanceof error");
            }
        } else {
            BackupLog.i(TAG, "do nothing.");
        }
    }

    /**
     * Records the agreement only when the host is an InitializeBaseActivity: code 2 calls its
     * oversea callback and any other code its China callback. It then stores the current time,
     * formatted year-month-day hour:minute:second in the default time zone, under agreement_time
     * in the config_info preferences.
     */
    public final void recordAgreement(int resultCode) {
        if (activity instanceof InitializeBaseActivity) {
            if (resultCode == 2) {
                ((InitializeBaseActivity) activity).onAgreeOverseasWelcome();
            } else {
                ((InitializeBaseActivity) activity).onAgreeChinaWelcome();
            }

            BackupPrefs prefs = new BackupPrefs(activity, "config_info");
            String agreementTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            prefs.putString("agreement_time", agreementTime);
            BackupLog.i(TAG, "agreementTime = ", agreementTime);
        }
    }
}
