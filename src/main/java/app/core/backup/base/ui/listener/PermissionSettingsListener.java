/*
 * Dialog button handler that opens the system settings page for the activity's own package and
 * then finishes the activity. The dialog and the button index are ignored.
 */
package app.core.backup.base.ui.listener;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.log.BackupLog;

import com.huawei.android.backup.base.activity.InitializeBaseActivity;

/**
 * Opens this app's page in the system settings, where the denied permission can be granted, and
 * closes the initialize activity.
 */
public class PermissionSettingsListener implements DialogInterface.OnClickListener {
    public final InitializeBaseActivity activity;

    public PermissionSettingsListener(InitializeBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uri.fromParts("package", name, null) gives a package: URI, which is the form the
        // application-details settings action expects.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            BackupLog.logError("InitializeBaseActivity", "app settings not found");
        }
        // finish runs after the try, so the activity closes even when no settings screen could be
        // started and only a log line remains.
        activity.finish();
    }
}
