/*
 * On message 0, sets the activity's pendingFlag and shows the student model tip dialog with the
 * stored callback registered; other message codes are ignored.
 */
package app.backup.ui.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.common.ui.DialogUtil;
import app.resource.drawable.StringIds2;

import com.huawei.android.common.activity.BaseActivity;

public class ModelTipHandler extends Handler {
    public final BaseActivity activity;
    public final Context context;
    public final DialogUtil.Callback dialogListener;

    public ModelTipHandler(BaseActivity baseActivity, Context context, DialogUtil.Callback callback) {
        this.activity = baseActivity;
        this.context = context;
        this.dialogListener = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            // The flag is set before the dialog is shown, so it is already true by the time the
            // dialog's listener can fire.
            this.activity.pendingFlag = true;
            DialogUtil.showDialogAndRegister(this.context, null, this.context.getString(StringIds2.student_model_tip_2), this.dialogListener, 517, 1, false, false);
        }
    }
}
