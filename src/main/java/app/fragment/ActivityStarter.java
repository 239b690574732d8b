/*
 * Runnable that starts a stored intent from a MediaLeafSelectFragment when it runs, so the launch
 * can be posted for later. If no activity matches the intent, the failure is logged instead of
 * being thrown.
 */
package app.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import app.log.BackupLog;

import com.huawei.android.common.fragment.MediaLeafSelectFragment;

public class ActivityStarter implements Runnable {
    public final MediaLeafSelectFragment fragment;
    public final Intent intent;

    public ActivityStarter(MediaLeafSelectFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public void run() {
        try {
            this.fragment.startActivity(this.intent);
        } catch (ActivityNotFoundException exception) {
            BackupLog.logError("MediaLeafSelectFragment", "activity no found");
        }
    }
}
