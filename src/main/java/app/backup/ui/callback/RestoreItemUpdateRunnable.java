/*
 * Flips one module's check state in the restore grid through the fragment's worker, then refreshes
 * the checked count for the captured type index and notifies the select-done handler.
 */
package app.backup.ui.callback;

import app.backup.media.load.MediaModuleWorker;
import app.cache.model.BaseModule;

import com.huawei.android.backup.base.fragment.RestoreGridSelectFragment;

public class RestoreItemUpdateRunnable implements Runnable {
    public final RestoreGridSelectFragment fragment;
    public final BaseModule item;
    public final boolean checked;
    public final int index;

    public RestoreItemUpdateRunnable(RestoreGridSelectFragment fragment, BaseModule item, boolean checked, int index) {
        this.fragment = fragment;
        this.item = item;
        this.checked = checked;
        this.index = index;
    }

    @Override
    public void run() {
        // Passing the inverse of the captured flag means a captured true unchecks the item and
        // false checks it, so checked must be the state before the tap.
        RestoreGridSelectFragment.getWorker(fragment).setModuleChecked(this.item, !this.checked);
        MediaModuleWorker instance = MediaModuleWorker.getInstance();
        // The checked count is recomputed for this type index, then selectDoneHandler receives message 0.
        RestoreGridSelectFragment.setCheckedCount(fragment, instance.countCheckedFilesOfType(this.index));
        fragment.selectDoneHandler.sendEmptyMessage(0);
    }
}
