/*
 * Storage-change receiver: for each non-null intent, it reads the file manager flag and forwards
 * the intent and its action to the activity. Mount broadcasts that carry that flag are skipped.
 */
package app.backup.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;

import app.log.BackupLog;

import com.huawei.android.common.activity.BaseActivity;

public class SdCardReceiver extends BroadcastReceiver {
    public final BaseActivity activity;

    public SdCardReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BackupLog.logInfo("BaseActivity", " onReceive sd change");
        if (intent != null) {
            String action = intent.getAction();
            BackupLog.logInfo("BaseActivity", " registerSdCardReceiver: action = ", action);
            boolean isFileFlag = false;
            boolean shouldHandle = false;
            try {
                // Reading the extra can fail on bad parcel data. The flag then stays false, so the
                // intent is handled as usual.
                isFileFlag = intent.getBooleanExtra("filemanager.isFileFlag", false);
            } catch (BadParcelableException e) {
                BackupLog.logInfo("BaseActivity", "get data error");
            }
            // Mount broadcasts flagged by the file manager are ignored.
            if (!(isFileFlag && "android.intent.action.MEDIA_MOUNTED".equals(action))) {
                shouldHandle = true;
            }
            // The whole intent is passed first, then its action.
            if (shouldHandle) {
                this.activity.onIntentReceived(intent);
                this.activity.onBackupAction(action);
            }
        }
    }
}
