package app.backup.ui.callback;

import com.huawei.android.backup.base.fragment.RestoreGridSelectFragment;

public class RestoreSelectAllRunnable implements Runnable {
    public final RestoreGridSelectFragment fragment;

    public RestoreSelectAllRunnable(RestoreGridSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The checking flag is raised first; if all are checked everything is unselected,
        // otherwise message 66 precedes select-all and message 1.
        RestoreGridSelectFragment.setChecking(fragment, true);
        if (fragment.isAllChecked()) {
            RestoreGridSelectFragment.getWorkerCopy(fragment).unselectAllModules();
            RestoreGridSelectFragment.getCallbackHandler(fragment).sendEmptyMessage(2);
        } else {
            RestoreGridSelectFragment.getUiHandler(fragment).sendEmptyMessage(66);
            RestoreGridSelectFragment.getBaseWorker(fragment).selectAllModules();
            RestoreGridSelectFragment.getMessageHandler(fragment).sendEmptyMessage(1);
        }
    }
}
