/*
 * Receives the broadcast for a PackageInstaller session result, reads the legacy status extra from
 * the intent and stores it as the installer task's result code before marking the task finished. A
 * null intent records result code 0.
 */
package app.backup.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import app.backup.storage.ContentProviderInvoker;

import app.log.BackupLog;

public class InstallResultReceiver extends BroadcastReceiver {
    public final BaseBackupInstaller installTask;

    public InstallResultReceiver(BaseBackupInstaller task) {
        this.installTask = task;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // If the reflective read fails, this key stays null and is still passed to getIntExtra
            // below.
            String EXTRA_LEGACY_STATUS = null;
            try {
                // PackageInstaller.EXTRA_LEGACY_STATUS is hidden, so it is read by reflection
                EXTRA_LEGACY_STATUS = (String) ContentProviderInvoker.wrap(PackageInstaller.class).field("EXTRA_LEGACY_STATUS").get();
            } catch (ReflectiveOperationException e) {
                BackupLog.logError("BackupInstallApp", "failed to get PackageInstaller.EXTRA_LEGACY_STATUS");
            }
            // A missing extra gives 0, the same value recorded for a null intent.
            BaseBackupInstaller.setResultCode(this.installTask, intent.getIntExtra(EXTRA_LEGACY_STATUS, 0));
        } else {
            BaseBackupInstaller.setResultCode(this.installTask, 0);
        }
        // Set last: the waiting install thread reads the result code as soon as it sees the flag.
        BaseBackupInstaller.setInstallFinished(this.installTask, true);
        // The logged value is read back from the task, so it shows what the waiting thread will
        // see.
        BackupLog.logInfo("BackupInstallApp", "onReceive installFinishBroadCast installResultCode = ", Integer.valueOf(BaseBackupInstaller.getResultCode(this.installTask)));
    }
}
