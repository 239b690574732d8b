/*
 * Flips one module's check state in the backup grid, recounts the checked files for the captured
 * type index and sends message 0 to the fragment's message handler.
 */
package app.backup.ui.callback;

import app.backup.media.load.MediaModuleWorker;
import app.cache.model.BaseModule;

import com.huawei.android.backup.base.fragment.BackupGridSelectFragment;

public class BackupGridItemUpdateRunnable implements Runnable {
    public final BackupGridSelectFragment fragment;
    public final BaseModule item;
    public final boolean checked;
    public final int index;

    public BackupGridItemUpdateRunnable(BackupGridSelectFragment fragment, BaseModule item, boolean checked, int index) {
        this.fragment = fragment;
        this.item = item;
        this.checked = checked;
        this.index = index;
    }

    @Override
    public void run() {
        // Stores the inverse of the captured flag, so checked must hold the state before the tap;
        // true unchecks the item and false checks it.
        BackupGridSelectFragment.getDataWorker(fragment).setModuleChecked(this.item, !this.checked);
        MediaModuleWorker instance = MediaModuleWorker.getInstance();
        BackupGridSelectFragment.setMediaCount(fragment, instance.countCheckedFilesOfType(this.index));
        BackupGridSelectFragment.getMessageHandler(fragment).sendEmptyMessage(0);
    }
}
