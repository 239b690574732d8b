/*
 * Chooses between a welcome page and the main backup page, and decides where to go once the
 * welcome step ends. initData2 reads the caller flags from the intent and the agreement state from
 * configStore. It then places either MainBackupFragment under tag "Tab" or WelcomeBaseFragment
 * under tag "Welcome" in backup_content. When the welcome flow finishes, doOnWelcomeDone returns
 * to the mate alert or emergency screen, shows encryption tips for a pending auto backup, or shows
 * the main page. The isActivityCreating flag stops initData2 from running twice until onDestroy
 * resets it.
 */
package com.huawei.KoBackup;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.text.TextUtils;

import hwbackup.core.backup.base.app.utils.MateBackupUtil;
import hwbackup.core.backup.base.dialog.AgreementDialog;
import hwbackup.core.backup.state.BackupStateHelper;
import app.backup.file2.BackupFileHelper;
import app.log.BackupLog;
import app.ui.util.BackupFlags;
import app.ui.util.UiUtil;
import app.util.AppUtil;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.activity.EncryptTipsDialogActivity;
import com.huawei.android.backup.base.activity.HwMateAlertActivity;
import com.huawei.android.backup.base.activity.InitializeBaseActivity;
import com.huawei.android.backup.base.fragment.MainBackupFragment;
import com.huawei.android.backup.base.fragment.WelcomeBaseFragment;

/**
 * InitializeActivity
 * shows the welcome page or the main backup page according to the situation
 */

public class InitializeActivity extends InitializeBaseActivity {
    /**
     * Read from the intent in initData2; when true, doOnWelcomeDone opens HwMateAlertActivity
     * instead of the main page.
     */
    public boolean isFromMateAlertActivity;

    /**
     * Read from the is_from_emergency extra that EmergencyBackupActivity sets; when true,
     * doOnWelcomeDone reopens that activity with is_emergency_welcome_done.
     */
    public boolean isFromEmergencyActivity;

    /**
     * Created on first use in handleAgreement and reused after that; onDestroy releases it only if
     * it was created.
     */
    public AgreementDialog agreementDialog;

    /**
     * True when the version from UiUtil is above the stored agreement_version, which defaults to
     * 1, so a version of 2 against nothing stored gives true. It is recomputed in initData2 and
     * onConfigurationChanged.
     */
    public boolean isAgreementUpdated;

    /**
     * Stays true from the first initData2 call until onDestroy, so later calls return early.
     */
    public boolean isActivityCreating = false;

    @Override
    public void onIntentReceived(Intent intent) {
        // USB and media events are ignored while an agreement is pending or updated, so that the
        // main page never replaces the welcome page, and off TV, where no USB entry is shown.
        if (intent == null || showAgreementDialog || isAgreementUpdated || !UiUtil.isTvCharacteristic()) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Any other action is ignored; each of these four builds a fresh MainBackupFragment.
        if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)
                || "android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)
                || "android.intent.action.MEDIA_EJECT".equals(action)
                || "android.intent.action.MEDIA_MOUNTED".equals(action)) {
            showMainBackupFragment();
        }
    }

    @Override
    public void handleAgreement(boolean isPad) {
        if (!BackupFileHelper.isDbank(getApplicationContext())) {
            return;
        }
        if (AppUtil.shouldShowAgreementDialog(getApplicationContext())) {
            if (agreementDialog == null) {
                agreementDialog = new AgreementDialog(this);
            }
            agreementDialog.show(isPad);
        } else if (!isPad) {
            skipAgreement();
        }
    }

    /**
     * Starts EncryptTipsDialogActivity from the application context, which needs
     * FLAG_ACTIVITY_NEW_TASK because that context is not an activity; hasEncrypt is passed as the
     * backup_mate_has_encrypt extra.
     */
    public final void showEncryptTips(String hasEncrypt) {
        Intent intent = new Intent(HwBackupBaseApplication.getInstance()
                .getApplicationContext(), EncryptTipsDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("backup_mate_has_encrypt", hasEncrypt);
        HwBackupBaseApplication.getInstance().getApplicationContext().startActivity(intent);
    }

    @Override
    public void doOnWelcomeDone() {
        super.doOnWelcomeDone();
        BackupLog.info("InitializeActivity", "doOnWelcomeDone");
        // The mate alert check comes before the emergency check, so it wins when both flags are
        // set; each branch finishes this activity and returns.
        if (isFromMateAlertActivity) {
            Intent intent = new Intent(this, HwMateAlertActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }
        if (isFromEmergencyActivity) { // from emergency
            Intent intent = new Intent(this, EmergencyBackupActivity.class);
            intent.putExtra("is_emergency_welcome_done", true);
            startActivity(intent);
            finish();
            return;
        }

        // A non-empty pending auto backup type replaces the main page with encryption tips, and
        // the activity finishes in that branch whether or not tips were shown.
        String encryptInfo = BackupFlags.getPendingAutoBackupType();
        if (encryptInfo.isEmpty()) {
            showMainBackupFragment();
        } else {
            if (MateBackupUtil.isMateWindowSupported()) {
                // With mate window support, tips appear only when show_mate_window_dialog is
                // stored as false; a stored true, or no value (default true), shows nothing here.
                if (!configStore.getBoolean("show_mate_window_dialog", true)) {
                    showEncryptTips(encryptInfo);
                }
            } else {
                showEncryptTips(encryptInfo);
            }
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BackupLog.info("InitializeActivity", "onConfigurationChanged");

        // Agreement state is read again so that a configuration change while an agreement is
        // pending does not put the main page in place of the welcome page.
        showAgreementDialog = configStore.getBoolean("show_agreement_dialog", true);
        isAgreementUpdated = UiUtil.getAgreementVersion(this)
                > configStore.getInt("agreement_version", 1);
        boolean isShowTab = showAgreementDialog || isAgreementUpdated;
        // A configuration change rebuilds the main fragment only on EMUI 3.0 with orientation
        // support and no agreement pending.
        if (isEmui30 && supportOrientation && !isShowTab) {
            setContentView(R.layout.act_main_no_tab);
            Fragment toFragment = new MainBackupFragment();
            Bundle args = new Bundle();
            args.putInt("key_version_attr", 11);
            toFragment.setArguments(args);

            Fragment fromFragment = getFragmentManager()
                    .findFragmentByTag("Tab");
            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();
            BackupLog.info("InitializeActivity", "onConfigurationChanged,fromFragment = ", fromFragment);
            // The old fragment is hidden first; replace then clears backup_content and adds the
            // new fragment under the same "Tab" tag.
            if (fromFragment != null) {
                transaction.hide(fromFragment);
            }
            transaction.replace(R.id.backup_content, toFragment, "Tab");
            // commitAllowingStateLoss lets the transaction run even after instance state has been
            // saved, so it cannot throw here, but the change may be lost on restore.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        BackupLog.info("InitializeActivity", "InitializeActivity onDestroy");
        isActivityCreating = false;
        if (agreementDialog != null) {
            agreementDialog.release();
        }
        // Backup state is synced on destroy only when no agreement dialog was pending.
        if (!showAgreementDialog) {
            BackupStateHelper.syncState(getApplicationContext());
        }
        super.onDestroy();
    }

    @Override
    public void initData2() {
        // The layout is set before the guard, so a repeated call still resets the content view but
        // does nothing else.
        setContentView(R.layout.act_main_no_tab);
        BackupLog.info("InitializeActivity", "isActivityCreating = ", isActivityCreating);
        if (isActivityCreating) {
            return;
        } else {
            isActivityCreating = true;
        }
        Intent intent = getIntent();
        if (intent != null) {
            // If reading the extras throws BadParcelableException, it is logged and both flags
            // keep their earlier values, which are false on a first run.
            try {
                isFromMateAlertActivity = intent.getBooleanExtra(
                        "isFromMateAlertActivity", false);
                isFromEmergencyActivity = intent.getBooleanExtra("is_from_emergency", false);
            } catch (BadParcelableException e) {
                BackupLog.info("InitializeActivity", "get data error");
            }
        }
        isAgreementUpdated = UiUtil.getAgreementVersion(this)
                > configStore.getInt("agreement_version", 1);
        BackupLog.info("InitializeActivity", "initView, isFromMateAlertActivity = ",
                isFromMateAlertActivity, ", isAgreementUpdated = ",
                isAgreementUpdated, ", isShowAgreement = ", showAgreementDialog,
                "isFromEmergencyActivity = ",isFromEmergencyActivity);
        // The main page is shown directly only when neither a first agreement nor an updated one
        // is pending; otherwise WelcomeBaseFragment is placed under tag "Welcome".
        if (!showAgreementDialog && !isAgreementUpdated) {
            Fragment toFragment = new MainBackupFragment();
            Bundle args = new Bundle();
            args.putInt("key_version_attr", 11);
            toFragment.setArguments(args);
            Fragment fromFragment = getFragmentManager().findFragmentByTag(
                    "Tab");
            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();
            if (fromFragment != null) {
                transaction.remove(fromFragment);
            }
            transaction.replace(R.id.backup_content, toFragment, "Tab")
                    .commitAllowingStateLoss();
            // The same follow-up order as in showMainBackupFragment: refresh the view, sync backup
            // state, then report that the main view is shown.
            refreshMainView();
            BackupStateHelper.syncState(getApplicationContext());
            onMainViewShown();
        } else {
            WelcomeBaseFragment welcomeFragment = new WelcomeBaseFragment();
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.backup_content, welcomeFragment, "Welcome")
                    .commitAllowingStateLoss();
        }
        // The base initData2 runs last, after the fragment transaction has been queued.
        super.initData2();
    }

    /**
     * Reached from doOnWelcomeDone and from USB or media intents. It builds a MainBackupFragment
     * with key_version_attr 11 and removes both the "Tab" and "Welcome" fragments if they exist,
     * so neither page stays behind. It then refreshes the view, syncs backup state and calls
     * onMainViewShown.
     */
    public final void showMainBackupFragment() {
        BackupLog.info("InitializeActivity", "doOnWelcomeDone, autoBackupType isEmpty");
        Fragment toFragment = new MainBackupFragment();
        Bundle args = new Bundle();
        args.putInt("key_version_attr", 11);
        toFragment.setArguments(args);
        FragmentManager fm = getFragmentManager();
        Fragment fromFragment = fm.findFragmentByTag("Tab");
        Fragment welcomeFragment = fm.findFragmentByTag("Welcome");
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        if (fromFragment != null) {
            transaction.remove(fromFragment);
        }
        if (welcomeFragment != null) {
            transaction.remove(welcomeFragment);
        }
        transaction.replace(R.id.backup_content, toFragment, "Tab")
                .commitAllowingStateLoss();
        refreshMainView();
        BackupStateHelper.syncState(getApplicationContext());
        onMainViewShown();
    }
}
