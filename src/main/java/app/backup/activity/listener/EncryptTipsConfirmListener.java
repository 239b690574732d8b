/*
 * Saves the media-encryption choice, then either starts the backup directly or first asks for
 * app-lock authentication. Authentication is considered only when clone verification is supported,
 * locked apps exist and the app-lock action can be handled. The lock password type then picks the
 * authentication mode.
 */
package app.backup.activity.listener;

import android.view.View;

import app.backup.storage.CollectionUtils;
import app.util.AppUtil;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.EncryptTipsChooseActivity;

public class EncryptTipsConfirmListener implements View.OnClickListener {
    public final EncryptTipsChooseActivity activity;

    public EncryptTipsConfirmListener(EncryptTipsChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The checkbox state is saved together with a marker that the choice has been made, before
        // any branch below runs.
        EncryptTipsChooseActivity.getConfigPrefs(activity).putBoolean("is_mate_encrypt_media",
            EncryptTipsChooseActivity.getEncryptCheckBox(activity).isChecked());
        EncryptTipsChooseActivity.getConfigPrefs(activity).putBoolean("is_setted_mate_encrypt_media", true);
        if (AppUtil.isCloneVerifySupported(EncryptTipsChooseActivity.getAppContext(activity))
                && CollectionUtils.isNotEmpty(
                    AppUtil.getLockedAppList(EncryptTipsChooseActivity.getAppContext(activity)))) {
            // Without a handler for the app-lock action, the backup runs with no authentication.
            if (!AppUtil.canHandleAction(EncryptTipsChooseActivity.getAppContext(activity),
                "huawei.intent.action.APPLOCK_AUTH_PASSWORD")) {
                EncryptTipsChooseActivity.runBackupByType(activity);
                return;
            }
            // The locked app list is stored on the activity before authentication starts.
            EncryptTipsChooseActivity.setLockedApps(activity,
                AppUtil.getLockedAppList(EncryptTipsChooseActivity.getAppContext(activity)));
            int type = AppUtil.getAppLockPasswordType(EncryptTipsChooseActivity.getAppContext(activity));
            // Type 1 starts authentication with false. Type 2 starts it with true only when
            // lock-screen verification is supported. Any other case, such as type 3 or type 2
            // without support, runs the backup directly and logs the type.
            if (type == 1) {
                activity.startAppLockAuth(false);
            } else if (AppUtil.isCloneVerifyLockScreenSupported(EncryptTipsChooseActivity.getAppContext(activity))
                    && type == 2) {
                activity.startAppLockAuth(true);
            } else {
                EncryptTipsChooseActivity.runBackupByType(activity);
                BackupLog.logInfo("EncryptTipsChooseActivity", "this app lock type not support: ", type);
            }
        } else {
            EncryptTipsChooseActivity.runBackupByType(activity);
        }
    }
}
