/*
 * Select-all toggle for the restore grid: after the checking flag is set, an all-checked grid has
 * its checked state cleared and message 2 sent; otherwise message 66 goes out, all modules are
 * marked checked and message 1 follows.
 */
package app.backup.ui.callback;

import com.huawei.android.backup.base.fragment.RestoreGridSelectFragment;

public class RestoreSelectAllRunnable implements Runnable {
    public final RestoreGridSelectFragment fragment;

    public RestoreSelectAllRunnable(RestoreGridSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        RestoreGridSelectFragment.setChecking(fragment, true);
        if (fragment.isAllChecked()) {
            RestoreGridSelectFragment.getWorker(fragment).clearCheckedState();
            RestoreGridSelectFragment.getHandler(fragment).sendEmptyMessage(2);
        } else {
            // Message 66 is queued before the worker starts marking modules.
            RestoreGridSelectFragment.getHandler(fragment).sendEmptyMessage(66);
            RestoreGridSelectFragment.getWorker(fragment).setAllModulesChecked();
            RestoreGridSelectFragment.getHandler(fragment).sendEmptyMessage(1);
        }
    }
}
