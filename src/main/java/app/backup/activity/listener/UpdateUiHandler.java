/*
 * Handles update-check results posted to the activity. Depending on the message code, it closes
 * the progress dialog, shows a toast, or opens the update dialog with a changelog. Null messages
 * and unknown codes do nothing beyond the log.
 */
package app.backup.activity.listener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.resource.drawable.StringIds2;
import app.common.ui.DialogUtil;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.InitializeBaseActivity;

public class UpdateUiHandler extends Handler {

    public final InitializeBaseActivity activity;

    public UpdateUiHandler(InitializeBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        // Each non-null message is logged with its code, including codes the switch ignores.
        BackupLog.logInfo("InitializeBaseActivity", "UpdateUi message = ", msg.what);
        switch (msg.what) {
            // 28676 and 28678 dismiss and toast only when isSilentUpdateCheck is false. Otherwise
            // they do nothing.
            case 28676:
                if (!activity.isSilentUpdateCheck) {
                    DialogUtil.dismissDialog(activity);
                    Toast.makeText(activity.getApplicationContext(),
                        activity.getString(StringIds2.update_cannot_check),
                        Toast.LENGTH_SHORT).show();
                }
                break;
            case 28678:
                if (!activity.isSilentUpdateCheck) {
                    DialogUtil.dismissDialog(activity);
                    Toast.makeText(activity.getApplicationContext(),
                        activity.getString(StringIds2.is_the_newest_version),
                        Toast.LENGTH_SHORT).show();
                }
                break;
            // Code 28679 only closes the dialog, with no toast, and does not look at the silent
            // flag.
            case 28679:
                DialogUtil.dismissDialog(activity);
                break;
            // Code 28680 does not close the progress dialog. It shows the update dialog only when
            // the data bundle carries a changelog key, so a message without that key changes
            // nothing.
            case 28680: {
                Bundle data = msg.getData();
                if (data != null && data.containsKey("changelog")) {
                    activity.showUpdateDialog(data.getString("changelog"));
                }
                break;
            }
            // 28681 always dismisses and toasts, whatever isSilentUpdateCheck is.
            case 28681:
                DialogUtil.dismissDialog(activity);
                Toast.makeText(activity.getApplicationContext(),
                    activity.getString(StringIds2.check_apkfile_fail),
                    Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
