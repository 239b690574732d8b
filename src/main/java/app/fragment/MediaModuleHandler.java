/*
 * Handler for the media module fragment. Message 0 restarts loader 1 with the fragment as its
 * callbacks, message 1 is handed to the fragment's static deliverMessage, and other codes are
 * logged at debug level.
 */
package app.fragment;

import android.os.Handler;
import android.os.Message;

import app.log.BackupLog;

import com.huawei.android.common.fragment.MediaModuleSelectFragment;

public class MediaModuleHandler extends Handler {
    public final MediaModuleSelectFragment fragment;
    public MediaModuleHandler(MediaModuleSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        int what = message.what;
        if (what == 0) {
            // Restarting the loader needs an attached fragment, so a detached fragment skips the
            // reload.
            if (this.fragment.isAdded()) {
                this.fragment.getLoaderManager().restartLoader(1, null, this.fragment);
            }
        } else if (what == 1) {
            MediaModuleSelectFragment.deliverMessage(this.fragment, message);
        } else {
            BackupLog.logDebug("MediaModuleSelectFragment", "msg do not need handle ");
        }
    }
}
