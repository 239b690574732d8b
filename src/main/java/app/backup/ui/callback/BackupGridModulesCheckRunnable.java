/*
 * Toggles select-all for the backup grid after raising the fragment's checking flag. If a checked
 * state exists, it clears the worker's checked state, removes each module from the fragment's
 * selection and posts message 2. Otherwise it posts message 66, adds each module to the selection,
 * marks all modules checked in the worker and posts message 1.
 */
package app.backup.ui.callback;

import app.cache.model.BaseModule;
import app.log.BackupLog;

import com.huawei.android.backup.base.fragment.BackupGridSelectFragment;

public class BackupGridModulesCheckRunnable implements Runnable {
    public final BackupGridSelectFragment fragment;

    public BackupGridModulesCheckRunnable(BackupGridSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        BackupGridSelectFragment.setCheckingFlag(fragment, true);
        if (BackupGridSelectFragment.hasCheckedState(fragment)) {
            BackupGridSelectFragment.getBaseWorker(fragment).clearCheckedState();
            int size = BackupGridSelectFragment.getModuleData(fragment).size();
            int i = 0;
            while (i < size) {
                BaseModule baseModule = BackupGridSelectFragment.getModuleItems(fragment).get(i);
                BackupGridSelectFragment.removeModuleSelection(fragment, baseModule);
                i++;
            }
            BackupGridSelectFragment.getHandler(fragment).sendEmptyMessage(2);
            // Returning here keeps the select-all branch below from running after a clear.
            return;
        }
        BackupGridSelectFragment.getUiHandler(fragment).sendEmptyMessage(66);
        // Message 66 is queued before any module is added or marked checked.
        int size = BackupGridSelectFragment.getModuleSnapshot(fragment).size();
        BackupLog.logInfo("BackupGridSelectFragment", "setAllModulesChecked, size = " + size);
        int i = 0;
        while (i < size) {
            BaseModule baseModule = BackupGridSelectFragment.getModuleCopy(fragment).get(i);

            BackupGridSelectFragment.addModuleSelection(fragment, baseModule);
            i++;
        }
        BackupGridSelectFragment.getWorker(fragment).setAllModulesChecked();
        BackupGridSelectFragment.getEventHandler(fragment).sendEmptyMessage(1);
    }
}
