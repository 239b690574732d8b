/*
 * Dialog click handler that logs on to a share-folder device. It shows a connecting progress,
 * stores the remember-password choice and starts the logon on the shared command task, with
 * results going to the activity's taskCallback. It then dismisses and clears the activity's mount
 * task and reports code 351.
 */
package app.backup.activity.listener;

import android.content.DialogInterface;

import app.sharefolder.ShareFolderUtil;
import app.report.BiReportUtils;

import com.huawei.android.backup.base.activity.AddShareFolderActivity;
import com.huawei.hidisk.samba.model.SambaDevice;
import com.huawei.hidisk.samba.task.SambaCmdTaskImpl;

public class SambaLogOnListener implements DialogInterface.OnClickListener {
    public final AddShareFolderActivity activity;
    public final SambaDevice device;

    public SambaLogOnListener(AddShareFolderActivity activity, SambaDevice device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null device skips the logon, but the mount task is still dismissed and the report is
        // still sent.
        if (device != null) {
            device.setUserName(device.getUserName());
            device.setPwd(device.getPwd());
            // Logon by IP is turned off before the connection starts.
            device.setLogOnbyIp(false);
            activity.showConnectingProgress(device);
            ShareFolderUtil.setRememberPassword(device.isRememberPWD());
            SambaCmdTaskImpl mCmdStask = ShareFolderUtil.ensureCmdTask();
            mCmdStask.logOn(activity.taskCallback, device, device.isRememberPWD());
        }
        if (activity.mountTask != null) {
            activity.mountTask.dismiss();
            activity.mountTask = null;
        }
        BiReportUtils.reportUsernameInput(351);
    }
}
