/*
 * Shows an encryption choice screen with a check box plus cancel and done controls before a
 * backup. Their handlers are separate listener classes that reach back into this activity through
 * the static accessors. startBackupByType reads the backup_mate_has_encrypt extra and opens the
 * data selection screen, starts the polling auto backup service, or returns result 102 or 103 to
 * the caller. After app-lock authentication, onActivityResult stores the locked apps and then
 * continues with that step. appContext is set before super.onCreate, and configPrefs is created in
 * initData3.
 */
package com.huawei.android.backup.base.activity;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import app.backup.activity.listener.EncryptTipsCheckListener;
import app.backup.activity.listener.EncryptTipsCloseListener;
import app.backup.activity.listener.EncryptTipsConfirmListener;
import app.log.BackupLog;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.ui.util.ViewUtils;
import app.util.AppUtil;

import backup.prefs.BackupPrefs;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.schedule.PollingAutoBackupService;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.activity.GridSelectDataActivity;

import java.util.List;

public class EncryptTipsChooseActivity extends BaseActivity {
    private static final String TAG = "EncryptTipsChooseActivity";

    private static final String APPLOCK_ACTION = "huawei.intent.action.APPLOCK_AUTH_PASSWORD";

    private static final String APPLOCK_PACKAGE = "com.huawei.systemmanager";

    /**
     * Request code that links startAppLockAuth to onActivityResult.
     */
    private static final int APPLOCK_AUTH = 110;

    public Context appContext;

    public CheckBox encryptCheckBox;

    public TextView encryptTextView;

    public TextView cancelTextView;

    public TextView doneTextView;

    /**
     * Set through setLockedApps; written to preferences only when app-lock authentication does not
     * return RESULT_OK.
     */
    public List<String> lockedApps;

    public BackupPrefs configPrefs;

    public static TextView getEncryptTextView(EncryptTipsChooseActivity activity) {
        return activity.encryptTextView;
    }

    public static CheckBox getEncryptCheckBox(EncryptTipsChooseActivity activity) {
        return activity.encryptCheckBox;
    }

    public static BackupPrefs getConfigPrefs(EncryptTipsChooseActivity activity) {
        return activity.configPrefs;
    }

    public static Context getAppContext(EncryptTipsChooseActivity activity) {
        return activity.appContext;
    }

    public static void runBackupByType(EncryptTipsChooseActivity activity) {
        activity.startBackupByType();
    }

    /**
     * Returns the list it just stored.
     */
    public static List setLockedApps(EncryptTipsChooseActivity activity, List lockedAppList) {
        activity.lockedApps = lockedAppList;
        return lockedAppList;
    }

    @Override
    public void onBackupAction(String mode) {
        /* do nothing */
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it is available to anything the base onCreate triggers.
        appContext = getApplicationContext();
        super.onCreate(savedInstanceState);
        BackupLog.logInfo(TAG, "onCreate");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == APPLOCK_AUTH) {
            configPrefs.remove("locked_apps");
            if (resultCode != RESULT_OK && lockedApps != null) {
                StringBuffer lockedAppsStr = new StringBuffer();
                for (String eachLockedApp : lockedApps) {
                    lockedAppsStr.append(eachLockedApp);
                    lockedAppsStr.append(";");
                }
                configPrefs.putString("locked_apps", lockedAppsStr.toString());
            }
            startBackupByType();
        }
    }

    @Override
    public void initViews() {
        actionBar = getActionBar();
        String title = getString(StringIds2.backup_encrypt_for_media);
        if (title != null && actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void initData3() {
        setContentView(LayoutRes.activity_encrypt_tips_choose);
        BackupLog.logInfo(TAG, "onCreate");
        encryptCheckBox = ViewUtils.findActivityView(this, IdRes.choose_encrypt_checkBox);
        cancelTextView = ViewUtils.findActivityView(this, IdRes.choose_encrypt_cancel);
        doneTextView = ViewUtils.findActivityView(this, IdRes.choose_encrypt_done);
        encryptTextView = ViewUtils.findActivityView(this, IdRes.choose_encrypt_text);

        // Kept if already set; otherwise opened on the application context.
        if (configPrefs == null) {
            configPrefs = new BackupPrefs(appContext, "config_info");
        }
        // Listeners are bound only after all four views are found, since each binding dereferences
        // its view.
        bindCheckListener();
        bindCancelListener();
        bindDoneListener();
    }

    public final void bindCheckListener() {
        encryptCheckBox.setOnCheckedChangeListener(new EncryptTipsCheckListener(this));
    }

    public final void bindCancelListener() {
        cancelTextView.setOnClickListener(new EncryptTipsCloseListener(this));
    }

    public final void bindDoneListener() {
        doneTextView.setOnClickListener(new EncryptTipsConfirmListener(this));
    }

    /**
     * Dispatches on backup_mate_has_encrypt. One-key backup finishes the tracked activities and
     * opens GridSelectDataActivity in a new task with fixed action, storage, auto-backup and
     * backup-friend extras. Auto backup starts PollingAutoBackupService by class name and
     * finishes. Normal and set-auto backups return 102 and 103 to the caller. Any other value,
     * including null, leaves the screen open.
     */
    public final void startBackupByType() {
        Intent backupMateIntent = getIntent();
        // Without an intent there is no type to act on.
        if (null == backupMateIntent) {
            return;
        }
        String autoBackupType = backupMateIntent.getStringExtra("backup_mate_has_encrypt");
        BackupLog.logInfo(TAG, "startOneKeyBackup, autoBackupType = ", autoBackupType);
        if ("type_one_key_backup".equals(autoBackupType)) {
            HwBackupBaseApplication.getInstance().finishAllActivities();
            Intent sendMateIntent = new Intent(this, GridSelectDataActivity.class);
            sendMateIntent.putExtra("key_action", 113);
            sendMateIntent.putExtra("key_storage", 4);
            sendMateIntent.putExtra("key_autobackup", true);
            sendMateIntent.putExtra("key_backup_friend", true);
            sendMateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(sendMateIntent);
        } else if ("type_auto_backup".equals(autoBackupType)) {
            Intent backupIntent = new Intent();
            backupIntent.setClassName(this, PollingAutoBackupService.class.getName());
            startService(backupIntent);
            finish();
        } else if ("type_normal_backup".equals(autoBackupType)) {
            setResult(102);
            finish();
        } else if ("type_set_auto_backup".equals(autoBackupType)) {
            setResult(103);
            finish();
        } else {
            BackupLog.logInfo(TAG, "do nothing");
        }
    }

    /**
     * Builds the app-lock request for APPLOCK_PACKAGE and picks its hint. With isScreenLock, the
     * hint follows the lock screen type: 1 or 2 password, 3 or 4 PIN, 5 pattern, any other value
     * password. Without it, the general app-lock tip is used. If no activity handles the request,
     * it is only logged and the backup step is not reached, since only onActivityResult continues
     * it.
     */
    public void startAppLockAuth(boolean isScreenLock) {
        Intent authAppLockIntent = new Intent(APPLOCK_ACTION);
        authAppLockIntent.setPackage(APPLOCK_PACKAGE);
        if (isScreenLock) {
            int lockScreenType = AppUtil.getLockScreenPasswordType(appContext);
            switch (lockScreenType) {
                case 1:
                case 2:
                    authAppLockIntent.putExtra("input_hint",
                        getString(StringIds2.backup_app_lock_tips_lockscreen_password));
                    break;
                case 5:
                    authAppLockIntent.putExtra("input_hint",
                        getString(StringIds2.backup_app_lock_tips_lockscreen_pattern));
                    break;
                case 3:
                case 4:
                    authAppLockIntent.putExtra("input_hint",
                        getString(StringIds2.backup_app_lock_tips_lockscreen_pin));
                    break;
                default:
                    authAppLockIntent.putExtra("input_hint",
                        getString(StringIds2.backup_app_lock_tips_lockscreen_password));
                    break;
            }
        } else {
            authAppLockIntent.putExtra("input_hint", getString(StringIds2.backup_app_lock_tips));
        }
        try {
            startActivityForResult(authAppLockIntent, APPLOCK_AUTH);
        } catch (ActivityNotFoundException e) {
            BackupLog.loge(TAG, "fail to start activity for result");
        }
    }
}
