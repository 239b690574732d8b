/*
 * Forwards the scheme-specific part of each received intent's data URI to the installer passed in
 * at construction.
 */
package app.backup.media.load;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands the package name of each package-added broadcast to its installer.
 */
public class ApkInstallReceiver extends BroadcastReceiver {
    public final ApkInstaller installer;

    public ApkInstallReceiver(ApkInstaller installer) {
        this.installer = installer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or one without data is dropped, so the installer hears nothing for it.
        Uri data = intent == null ? null : intent.getData();
        if (data != null) {
            installer.onInstallFinished(data.getSchemeSpecificPart());
        }
    }
}
