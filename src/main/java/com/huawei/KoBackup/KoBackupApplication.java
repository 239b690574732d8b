/*
 * Application class whose lifecycle and activity-registry methods (register, unregister, list,
 * top-activity check, finish all, exit) each pass straight through to the base application class.
 */
package com.huawei.KoBackup;

import android.app.Activity;

import com.huawei.KoBackup.base.KoBackupBaseApplication;

import java.util.ArrayList;

/**
 * The overrides add no behavior of their own, so any change to activity tracking belongs in the
 * base class.
 */
public class KoBackupApplication extends KoBackupBaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void finishAllActivities() {
        super.finishAllActivities();
    }

    @Override
    public void exitApp() {
        super.exitApp();
    }

    @Override
    public void registerActivity(Activity activity) {
        super.registerActivity(activity);
    }

    @Override
    public void unregisterActivity(Activity activity) {
        super.unregisterActivity(activity);
    }

    @Override
    public ArrayList getActivities() {
        return super.getActivities();
    }

    @Override
    public boolean isTopActivity(Activity activity) {
        return super.isTopActivity(activity);
    }
}
