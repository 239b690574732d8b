/*
 * Deletes the media data under the parent directory of the pending record path, then sends message
 * 1 to the activity's UI handler. Nothing happens when no pending name is set.
 */
package app.backup.activity.listener;

import app.backup.media.load.MediaModuleWorker;

import com.huawei.android.backup.base.activity.FileListActivity;

import java.io.File;

public class DeleteFileTask implements Runnable {

    public final FileListActivity activity;

    public DeleteFileTask(FileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (FileListActivity.getPendingFileName() != null) {
            // keep only the parent directory of the pending path
            int index = FileListActivity.getPendingFileName().lastIndexOf(File.separator);
            // A path with no separator is used as it is. For example, "/a/b/rec" becomes "/a/b".
            // The shortened value replaces the stored one, so each run trims one more level.
            if (index != -1) {
                FileListActivity.setPendingFileName(
                    FileListActivity.getPendingFileName().substring(0, index));
            }

            MediaModuleWorker.getInstance().deleteAllMediaData(FileListActivity.getPendingFileName());
            FileListActivity.getUiHandler(activity).sendEmptyMessage(1);
        }
    }
}
