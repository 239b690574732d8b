/*
 * Shows at most one of two encryption prompts before a backup, chosen from config_info. The
 * general prompt appears when encrypt_enable is false, the media prompt when
 * is_setted_mate_encrypt_media is false, and otherwise the activity finishes at once. Confirming
 * forwards the backup_mate_has_encrypt extra to BackupEncryptActivity or EncryptTipsChooseActivity
 * respectively, and BackupFlags records which dialog was shown and that the page opened. If the
 * entry just below the newest in the application's activity list is already one of those two
 * screens, only the type is stored in BackupFlags as pending before the activity finishes.
 */
package com.huawei.android.backup.base.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.common.ui.DialogUtil;
import app.log.BackupLog;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.ui.util.BackupFlags;

import backup.prefs.BackupPrefs;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.common.activity.BaseActivity;

import java.util.List;

public class EncryptTipsDialogActivity extends BaseActivity {
    private static final String TAG = "EncryptTipsDialogActivity";

    /**
     * Dialog ids that onButtonClick uses to tell the two prompts apart.
     */
    private static final int DIALOG_ID_ENCRYPT = 777;

    private static final int DIALOG_ID_ENCRYPT_FOR_MEDIA = 778;

    @Override
    public void onBackupAction(String mode) {
        /* do nothing */
    }

    @Override
    public void initViews() {
        /* do nothing */
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackupLog.logInfo(TAG, "onCreate");

        // Avoids stacking a second encryption page; the type is left in BackupFlags as pending
        // instead.
        if (hasEncryptPageInBackStack()) {
            Intent intent = getIntent();
            if (intent != null) {
                String autoBackupType = intent.getStringExtra("backup_mate_has_encrypt");
                BackupFlags.setPendingAutoBackupType(autoBackupType);
            }
            finish();
            return;
        }

        setContentView(LayoutRes.activity_backup_mate_encrypt);
        BackupPrefs configPrefs = new BackupPrefs(getApplicationContext(), "config_info");
        // Both flags default to false, so with nothing stored the general encryption prompt is
        // shown.
        boolean isSettedMediaEncrpt = configPrefs.getBoolean("is_setted_mate_encrypt_media", false);
        boolean isEncrpt = configPrefs.getBoolean("encrypt_enable", false);
        BackupLog.logInfo(TAG, "isEncrypt = ", isEncrpt, ", isSettedMateEncryptMedia = ", isSettedMediaEncrpt);
        if (!isEncrpt) {
            showEncryptDialog();
        } else if (!isSettedMediaEncrpt) {
            showMediaEncryptDialog();
        } else {
            BackupLog.logInfo(TAG, "do not need show dialog, finish");
            finish();
        }
    }

    @Override
    public void onDestroy() {
        BackupLog.logInfo(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void initData3() {
        // Hides the action bar when one exists.
        ActionBar currentBar = getActionBar();
        if (currentBar != null) {
            currentBar.hide();
        }
    }

    /**
     * Checks the entry at index size - 2 of the application's activity list, one below the newest;
     * with fewer than two entries it returns false. Example: for [A, BackupEncryptActivity, this],
     * index 1 is checked and the result is true.
     */
    public final boolean hasEncryptPageInBackStack() {
        List<Activity> activityList = HwBackupBaseApplication.getInstance().getActivities();
        if (activityList == null || activityList.size() < 2) {
            return false;
        }
        Activity tempActivity = activityList.get(activityList.size() - 2);
        return (tempActivity instanceof BackupEncryptActivity) || (tempActivity instanceof EncryptTipsChooseActivity);
    }

    public final void showMediaEncryptDialog() {
        DialogUtil.showTextButtonDialog(this, getString(StringIds2.backup_encrypt_for_media),
            getString(StringIds2.encrypt_backup_mate_tips_for_media), getString(StringIds2.hwmate_define_backup_new),
            getString(StringIds2.cancel), this, DIALOG_ID_ENCRYPT_FOR_MEDIA, false, false);
        // The flag is set right after the dialog is requested, so BackupFlags reflects that the
        // prompt was shown.
        BackupFlags.setMediaEncryptDialogShown(true);
    }

    public final void showEncryptDialog() {
        DialogUtil.showTextButtonDialog(this, getString(StringIds2.backup_encrypt), getString(StringIds2.encrypt_backup_mate_tips),
            getString(StringIds2.hwmate_define_backup_new), getString(StringIds2.cancel), this,
            DIALOG_ID_ENCRYPT, false, false);
        BackupFlags.setEncryptDialogShown(true);
    }

    @Override
    public void onButtonClick(int dialogId, View view, int which) {
        BackupLog.logInfo(TAG, "processDialog, dialogId = ", dialogId);
        if (dialogId == DIALOG_ID_ENCRYPT) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Intent intent = getIntent();
                if (intent == null) {
                    finish();
                    return;
                }
                String autoBackupType = intent.getStringExtra("backup_mate_has_encrypt");
                Intent startIntent = new Intent(getApplicationContext(), BackupEncryptActivity.class);
                startIntent.putExtra("backup_mate_has_encrypt", autoBackupType);
                BackupFlags.setEncryptPageOpened(true);
                startActivity(startIntent);
                finish();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                finish();
            } else {
                BackupLog.logInfo(TAG, "onClick id is not process");
            }
        } else if (dialogId == DIALOG_ID_ENCRYPT_FOR_MEDIA) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Intent intent = getIntent();
                if (intent == null) {
                    finish();
                    return;
                }
                String autoBackupType = intent.getStringExtra("backup_mate_has_encrypt");
                Intent startIntent = new Intent(getApplicationContext(), EncryptTipsChooseActivity.class);
                startIntent.putExtra("backup_mate_has_encrypt", autoBackupType);
                BackupFlags.setEncryptPageOpened(true);
                startActivity(startIntent);
                BackupLog.logInfo(TAG, "start EncryptTipsChooseActivity");
                finish();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                finish();
            } else {
                BackupLog.logInfo(TAG, "onClick id is not process");
            }
        } else {
            BackupLog.logInfo(TAG, "not care dialogId");
        }
    }
}
