/*
 * Application subclass whose overrides each call straight through to HwBackupBaseApplication, so
 * creation and activity tracking (add, list, contains, remove, finish all) behave exactly as in
 * the base class.
 */
package com.huawei.KoBackup;

import android.app.Activity;

import com.huawei.android.backup.base.HwBackupBaseApplication;

import java.util.List;

/**
 * HwBackupApplication
 */
public class HwBackupApplication extends HwBackupBaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void addActivity(Activity activity) {
        super.addActivity(activity);
    }

    @Override
    public List<Activity> getActivityList() {
        return super.getActivityList();
    }

    @Override
    public void finishAllActivities() {
        // finishAllActivities is reached from EmergencyBackupActivity through
        // HwBackupBaseApplication.getInstance.
        super.finishAllActivities();
    }

    @Override
    public boolean containsActivity(Activity activity) {
        return super.containsActivity(activity);
    }

    @Override
    public void removeActivity(Activity activity) {
        super.removeActivity(activity);
    }
}
