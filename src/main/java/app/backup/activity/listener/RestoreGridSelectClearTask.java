/*
 * Deletes all media data under the activity's save path, then posts message 9 to the UI handler.
 * Handling that message marks the restore cancelled and confirms the delete once data is loaded.
 */
package app.backup.activity.listener;

import app.backup.media.load.MediaModuleWorker;

import com.huawei.android.backup.base.activity.RestoreGridSelectActivity;

public class RestoreGridSelectClearTask implements Runnable {
    public final RestoreGridSelectActivity activity;

    public RestoreGridSelectClearTask(RestoreGridSelectActivity restoreGridSelectActivity) {
        this.activity = restoreGridSelectActivity;
    }

    @Override
    public void run() {
        MediaModuleWorker.getInstance().deleteAllMediaData(RestoreGridSelectActivity.getSavePath(activity));
        RestoreGridSelectActivity.getUiHandler(activity).sendEmptyMessage(9);
    }
}
