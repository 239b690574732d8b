/*
 * Opens the system package installer for an APK file on the SD card and listens for package-added
 * broadcasts so that a subclass can react when an install completes. The constructor registers an
 * ApkInstallReceiver bound to this instance. installApk then launches the installer activity for
 * the file. unregister releases the receiver registered in the constructor and is meant to be
 * called once the installer is no longer needed.
 */
package app.backup.media.load;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.io.File;

import app.backup.storage.ReceiverRegistrar;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

/**
 * It's used to install apk files
 */
public abstract class ApkInstaller {
    public Context context;

    public BroadcastReceiver receiver;

    public ApkInstaller(Context context) {
        this.context = context;
        // The "package" data scheme is needed because ACTION_PACKAGE_ADDED broadcasts carry a
        // package: URI, and a filter with no data scheme would not match them.
        IntentFilter pFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        pFilter.addDataScheme("package");
        receiver = new ApkInstallReceiver(this);
        ReceiverRegistrar.registerReceiver(this.context, receiver, pFilter);
    }

    public abstract void onInstallFinished(String issuccess);

    public void installApk(String fileapk) {
        String backupApkPath = fileapk;
        File backupApk = SdCardFileUtils.getSdCardFile(backupApkPath);
        // A missing file only logs and returns, so no installer activity is started by this call.
        if (!backupApk.exists()) {
            BackupLog.logError("AppInstallCaller", backupApkPath, " is not exist!");
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final Uri uri = Uri.fromFile(backupApk);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            BackupLog.logError("AppInstallCaller", "installApk fail");
        }
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }
}
