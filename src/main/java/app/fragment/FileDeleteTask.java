/*
 * Background deletion step started by DeleteConfirmListener. It deletes the selected backed-up
 * paths for the fragment's module type, removes the returned paths from the fragment and reports
 * how many there were.
 */
package app.fragment;

import app.backup.media.BackedMediaFileManager;
import app.report.BiReportUtils;

import com.huawei.android.common.fragment.MediaLeafSelectFragment;

import java.util.List;

public class FileDeleteTask implements Runnable {
    public final DeleteConfirmListener task;

    public FileDeleteTask(DeleteConfirmListener task) {
        this.task = task;
    }

    @Override
    public void run() {
        List<String> result = BackedMediaFileManager.deleteBackedPaths(
            this.task.fragment.moduleType,
            this.task.selectedItems);

        MediaLeafSelectFragment.removeFiles(this.task.fragment, result);
        if (result != null) {
            BiReportUtils.reportDeleteMediaFile(
                this.task.fragment.getModuleName(this.task.fragment.moduleType),
                result.size());
        }
        // This message is sent even when deletion returned null, so whatever waits for message 0
        // is always signalled.
        this.task.fragment.handler.sendEmptyMessage(0);
    }
}
