/*
 * Reacts to storage-change broadcasts by logging them and passing the intent's action string to
 * the activity's setTitleText. Mounts flagged by the file manager are skipped.
 */
package com.huawei.android.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.b.a.log.BackupLog;

class SdCardChangeReceiver extends BroadcastReceiver {
    final BaseActivity activity;
    SdCardChangeReceiver(BaseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (BackupLog.isInfoEnabled()) {
            BackupLog.logInfo("BaseActivity"," recv sd change receiver");
        }
        // The action is passed on unchanged, so setTitleText receives whatever the intent carries,
        // including null.
        String action = intent.getAction();
        // The extra defaults to false when absent, so only broadcasts that set it to true can be
        // skipped.
        boolean isModifyByFileMgr = intent.getBooleanExtra("filemanager.flag", false);
        // mounts reported by the file manager are ignored
        if(isModifyByFileMgr && Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            return ;
        }
        activity.setTitleText(action);
    }
    
}
