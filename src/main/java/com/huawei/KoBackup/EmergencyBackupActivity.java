/*
 * Sends the user on to InitializeActivity once backup is allowed, and keeps the screen in
 * immersive mode each time the activity resumes. Permission results are only logged, and they are
 * skipped entirely when isDbank returns true. InitializeActivity reads the is_from_emergency extra
 * set here and, after its welcome page, starts this activity again with is_emergency_welcome_done.
 */
package com.huawei.KoBackup;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Window;

import app.backup.file2.BackupFileHelper;
import app.log.BackupLog;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.activity.EmergencyBaseBackupActivity;

/**
 * class for emergency
 */
public class EmergencyBackupActivity extends EmergencyBaseBackupActivity {
    @Override
    public void onBackupAllowed() {
        Intent intent = new Intent(this, InitializeActivity.class);
        boolean isBackupVersion = BackupFileHelper.isDbank(this);
        intent.putExtra("key_is_dbank_version", isBackupVersion);
        // Every tracked activity is finished before the new one starts, so no earlier backup
        // screen stays on the stack beneath InitializeActivity.
        HwBackupBaseApplication.getInstance().finishAllActivities();
        intent.putExtra("is_from_emergency", true);
        startActivity(intent);
    }

    public final void hideSystemUi() {
        Window window = getWindow();
        if (window != null) {
            int uiVisibility = window.getDecorView().getSystemUiVisibility();
            // hide the navigation bar in immersive mode
            uiVisibility |= 0x400b02;
            window.getDecorView().setSystemUiVisibility(uiVisibility);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (BackupFileHelper.isDbank(this)) {
            return;
        }
        if (grantResults != null && permissions != null) {
            // Each result is matched with the permission at the same index, so the permissions
            // array must be at least as long as grantResults.
            for (int i = 0, length = grantResults.length; i < length; i++) {
                // A denied result is logged. Other results are not acted on.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    BackupLog.warn("EmergencyBackupActivity", permissions[i], " was denied!!");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flags are applied again on every return to the foreground, not only on first
        // display.
        hideSystemUi();
    }
}
