/*
 * Binder callback for a legacy package install that stores the reported return code on the
 * installer task and then marks the task finished.
 */
package app.backup.install;

import android.content.pm.IPackageInstallObserver;
import android.os.RemoteException;

public class InstallResultObserver extends IPackageInstallObserver.Stub {
    public final BaseBackupInstaller installTask;

    public InstallResultObserver(BaseBackupInstaller task) {
        this.installTask = task;
    }

    public void packageInstalled(String packageName, int returnCode) throws RemoteException {
        // The code is stored before the finished flag so a waiter that sees the flag reads it.
        BaseBackupInstaller.setResultCode(this.installTask, returnCode);
        BaseBackupInstaller.setInstallFinished(this.installTask, true);
    }
}
