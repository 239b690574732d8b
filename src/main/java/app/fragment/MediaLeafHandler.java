/*
 * Handler for the media leaf fragment. Message 0 dismisses the progress dialog if one exists.
 * Message 1 polls the fragment's action until it equals 115 and then shows the empty view. Any
 * other code is only logged.
 */
package app.fragment;

import android.os.Handler;
import android.os.Message;

import app.log.BackupLog;

import com.huawei.android.common.fragment.MediaLeafSelectFragment;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;

public class MediaLeafHandler extends Handler {
    public final MediaLeafSelectFragment fragment;
    public MediaLeafHandler(MediaLeafSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        int what = message.what;
        BackupLog.logInfo("MediaLeafSelectFragment", "handleMessage msg.what = ", Integer.valueOf(what));
        if (what == 0) {
            // The dialog field can be null, for example when DeleteConfirmListener skipped
            // creating the dialog for a detached fragment.
            HwProgressDialogInterface progressDialog = this.fragment.progressDialog;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } else if (what == 1) {
            if (this.fragment.action == 115) {
                this.fragment.showEmptyView();
            } else {
                // Re-posts itself every 100 ms, with no retry limit, until action equals 115.
                sendEmptyMessageDelayed(1, 100L);
            }
        } else {
            BackupLog.logInfo("MediaLeafSelectFragment", "message do not need handle");
        }
    }
}
