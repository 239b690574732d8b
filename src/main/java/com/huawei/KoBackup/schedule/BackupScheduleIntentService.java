/*
 * Handles scheduling intents on IntentService's worker thread and reads the action from the extra
 * named "BackupScheduleIntentService". Time and time-zone changes reschedule only when
 * BackupScheduler.needsReschedule says so. The scheduler's own receiver action always reschedules.
 * After any of these actions, and also when the action is missing, the process kills itself if the
 * application reports no activities.
 */
package com.huawei.KoBackup.schedule;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.huawei.KoBackup.base.KoBackupBaseApplication;

public class BackupScheduleIntentService extends IntentService {

    public BackupScheduleIntentService() {
        super("BackupScheduleIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String action = extras.getString("BackupScheduleIntentService");
                KoBackupBaseApplication application = KoBackupBaseApplication.getInstance();
                // With no application instance there is nothing to schedule with, and the process
                // is left running; unknown actions skip the final kill check.
                if (action == null || application == null) {
                    if (application != null && !application.hasActivities()) {
                        Process.killProcess(Process.myPid());
                    }
                    return;
                }
                BackupScheduler scheduler = new BackupScheduler(application);
                if ("android.intent.action.TIME_SET".equals(action) || "android.intent.action.TIMEZONE_CHANGED".equals(action)) {
                    if (scheduler.needsReschedule()) {
                        scheduler.schedule(application);
                    }
                } else if ("intent.action.backup.BackupScheduleReceiver".equals(action)) {
                    scheduler.schedule(application);
                }
                if ("android.intent.action.TIME_SET".equals(action) || "android.intent.action.TIMEZONE_CHANGED".equals(action) || "intent.action.backup.BackupScheduleReceiver".equals(action)) {
                    if (!KoBackupBaseApplication.getInstance().hasActivities()) {
                        Process.killProcess(Process.myPid());
                    }
                }
            }
        }
    }
}
