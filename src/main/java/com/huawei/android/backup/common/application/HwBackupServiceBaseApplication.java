/*
 * Keeps a static reference to the first Application object created, so other code can reach the
 * app and its context; both getters return null until onCreate has run.
 */
package com.huawei.android.backup.common.application;

import android.app.Application;
import android.content.Context;

/**
 * 全局application类
 */
public class HwBackupServiceBaseApplication extends Application {
    private static HwBackupServiceBaseApplication instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the first onCreate stores itself, so any later instance leaves the reference
        // unchanged.
        if (instance == null) {
            instance = this;
        }
    }

    public static HwBackupServiceBaseApplication getInstance() {
        return instance;
    }

    /**
     * The application's context, the same object as getInstance.
     */
    public static Context getAppContext() {
        return instance;
    }
}
