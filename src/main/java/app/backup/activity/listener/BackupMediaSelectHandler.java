/*
 * Hands the media selection data to the activity's leaf fragment once that fragment reports it is
 * created, and otherwise re-posts a retry. Each message first merges the selected items into the
 * deselected list. It then either delivers that list or clears the activity's handler queue and
 * schedules message 0 again after 500 ms.
 */
package app.backup.activity.listener;

import android.os.Handler;
import android.os.Message;

import com.huawei.android.backup.base.activity.BackupMediaSelectDataActivity;

public class BackupMediaSelectHandler extends Handler {
    public final BackupMediaSelectDataActivity activity;

    public BackupMediaSelectHandler(BackupMediaSelectDataActivity backupMediaSelectDataActivity) {
        this.activity = backupMediaSelectDataActivity;
    }
    @Override
    public void handleMessage(Message message) {
        boolean needSendWaitStopMessageNow = false;
        BackupMediaSelectDataActivity.getDeselectedItems(activity)
                .addAll(BackupMediaSelectDataActivity.getSelectedItems(activity));
        if (activity.leafFragment.isActivityCreated()) {
            needSendWaitStopMessageNow = true;
            // An empty list is passed to handleData as null rather than as an empty collection.
            activity.leafFragment.handleData(BackupMediaSelectDataActivity.getDeselectedItems(activity).isEmpty() ? null :
                    BackupMediaSelectDataActivity.getDeselectedItems(activity));
        }
        // Fragment not ready yet: retry after a short delay
        if (!needSendWaitStopMessageNow) {
            // Clearing that handler's pending messages first keeps repeated retries from stacking
            // up before the new delayed one is sent.
            BackupMediaSelectDataActivity.getHandler(activity).removeCallbacksAndMessages(null);
            BackupMediaSelectDataActivity.getHandler(activity).sendEmptyMessageDelayed(0, 500);
        }
    }
}
