/*
 * Routes scan and storage messages for the backup record screen. Mount and scan messages go to the
 * activity first, and handling stops here when it reports them done. The rest are matched by code
 * to refresh the view, report a missing shared folder, start a scan or check the service.
 */
package app.backup.activity.listener;

import android.os.Handler;
import android.os.Message;

import app.resource.drawable.StringIds2;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;

public class ScanHandler extends Handler {
    public final BackupToOutsideDeviceActivity activity;

    public ScanHandler(BackupToOutsideDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int msgId = msg.what;
        BackupLog.logInfo("BackupToOutsideDeviceActivity", "scanHandler message.what = ", msgId);
        // Order matters: a code claimed by either dispatcher never reaches the switch below, even
        // if it matches one of its cases.
        if (BackupToOutsideDeviceActivity.dispatchMountMessage(activity, msg)) {
            return;
        }
        if (BackupToOutsideDeviceActivity.dispatchScanMessage(activity, msg)) {
            return;
        }
        switch (msgId) {
            case 288:
                activity.refreshView();
                activity.updateTitle();
                activity.closeConnectingDialog();
                break;
            // 519 and 520 get the same handling: show the missing shared folder message, refresh
            // the title and close the connecting dialog.
            case 519:
                activity.showMessage(activity.getString(StringIds2.sharedfolder_not_exist));
                activity.updateTitle();
                activity.closeConnectingDialog();
                break;
            case 520:
                activity.showMessage(activity.getString(StringIds2.sharedfolder_not_exist));
                activity.updateTitle();
                activity.closeConnectingDialog();
                break;
            // 1101 is the code WaitAbortRunnable sends once an abort has finished; here it starts
            // a new file scan.
            case 1101:
                activity.startFileScan();
                break;
            case 1102:
                BackupToOutsideDeviceActivity.checkServiceRunning(activity);
                break;
            default:
                BackupLog.logInfo("BackupToOutsideDeviceActivity", "scanHandler not process this message");
                break;
        }
    }
}
