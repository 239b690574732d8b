/*
 * Marks every module checked through the fragment's worker, then sends message 1 to the fragment's
 * handler only after setAllModulesChecked returns.
 */
package app.backup.ui.callback;

import com.huawei.android.backup.base.fragment.RestoreGridSelectFragment;

public class RestoreModulesRunnable implements Runnable {
    public final RestoreGridSelectFragment fragment;

    public RestoreModulesRunnable(RestoreGridSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        RestoreGridSelectFragment.getWorker(fragment).setAllModulesChecked();
        RestoreGridSelectFragment.getHandler(fragment).sendEmptyMessage(1);
    }
}
