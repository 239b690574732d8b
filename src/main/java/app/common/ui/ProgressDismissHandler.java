/*
 * On message 2000 it closes the progress dialog if it is showing, then tells the target handler by
 * sending message 2000 with the result code as arg1 and 0 as arg2; other messages are ignored.
 */
package app.common.ui;

import android.os.Handler;
import android.os.Message;

import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;

public final class ProgressDismissHandler extends Handler {
    public final HwProgressDialogInterface progressDialog;
    public final Handler targetHandler;
    public final int resultCode;

    public ProgressDismissHandler(HwProgressDialogInterface progressDialog, Handler targetHandler,
        int resultCode) {
        this.progressDialog = progressDialog;
        this.targetHandler = targetHandler;
        this.resultCode = resultCode;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 2000) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // Pass the result code, clamped at zero, on to the caller's handler.
            if (this.targetHandler != null) {
                // For example, a result code of -3 is sent as 0, and 5 stays 5.
                int code = this.resultCode > 0 ? this.resultCode : 0;
                this.targetHandler.sendMessage(this.targetHandler.obtainMessage(2000, code, 0));
            }
        }
    }
}
