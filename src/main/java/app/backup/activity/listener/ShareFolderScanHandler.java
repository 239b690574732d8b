/*
 * Turns scan and logon messages for the add-share-folder screen into error messages. Each message
 * is first offered to the activity's two pre-processors, and if either consumes it nothing more
 * happens. For the known error codes, it closes the progress dialog and shows an error message
 * with a dialog id and a text.
 */
package app.backup.activity.listener;

import android.os.Handler;
import android.os.Message;

import app.resource.drawable.StringIds2;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.AddShareFolderActivity;

public class ShareFolderScanHandler extends Handler {
    public final AddShareFolderActivity activity;

    public ShareFolderScanHandler(AddShareFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int msgCase = msg.what;
        BackupLog.logInfo("AddShareFolderActivity", "Activity scanHandler receive --> ", msgCase);
        // Because of short-circuit evaluation, the second pre-processor runs only when the first
        // returns false.
        if (activity.preProcessScanMessageFirst(msg)
                || activity.preProcessScanMessageSecond(msg)) {
            return;
        }

        switch (msgCase) {
            // Codes 278, 279, 280 and 519 all show the sharedfolder_not_exist text with id 666.
            case 278:
            case 279:
            case 280:
                activity.dismissProgressDialog();
                activity.showErrorMessage(666,
                    activity.getResourceString(StringIds2.sharedfolder_not_exist));
                break;
            // Code 281 is the only one that uses id 667, together with the
            // net_cannot_use_dialog_tips text.
            case 281:
                activity.dismissProgressDialog();
                activity.showErrorMessage(667,
                    activity.getResourceString(StringIds2.net_cannot_use_dialog_tips));
                break;
            // Codes 288 and 517 show the same username_or_password_error text with id 666.
            case 288:
                activity.dismissProgressDialog();
                activity.showErrorMessage(666,
                    activity.getResourceString(StringIds2.username_or_password_error));
                break;
            case 517:
                activity.dismissProgressDialog();
                activity.showErrorMessage(666,
                    activity.getResourceString(StringIds2.username_or_password_error));
                break;
            // Code 518 shows the access_denied text with id 666.
            case 518:
                activity.dismissProgressDialog();
                activity.showErrorMessage(666,
                    activity.getResourceString(StringIds2.access_denied));
                break;
            case 519:
                activity.dismissProgressDialog();
                activity.showErrorMessage(666,
                    activity.getResourceString(StringIds2.sharedfolder_not_exist));
                break;
            // Unknown codes leave the progress dialog as it is.
            default:
                break;
        }
    }
}
