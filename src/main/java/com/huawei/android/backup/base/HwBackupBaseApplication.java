/*
 * Application subclass that holds process-wide UI state: a static singleton, a stack of open
 * activities, an int state and a current index. onCreate sets the singleton, gives it to
 * SdCardFileUtils, and reads the stored user suffix and agreement flag unless ArrayUtils reports
 * the config as locked. It then resets the encrypt config and creates the activity list.
 * Activities register themselves with addActivity and removeActivity, and the last item in the
 * list is treated as the top of the stack. finishAllActivities closes all of them from top to
 * bottom.
 */
package com.huawei.android.backup.base;

import android.app.Activity;

import backup.prefs.BackupPrefs;
import app.ui.util.UiUtil;
import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupFileHelper;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import com.huawei.android.backup.common.application.HwBackupServiceBaseApplication;
import com.huawei.android.bi.bopd.BopdBiDateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作的APP Application
 * <p>
 *
 */
public class HwBackupBaseApplication extends HwBackupServiceBaseApplication {
    /**
     * Set in onCreate only if it is still null, so it stays null until the Application is created.
     */
    public static HwBackupBaseApplication instance;
    /**
     * A value of 3 means ready for isReady; the field starts out in that state.
     */
    public int state = 3;
    public int currentIndex = 0;
    /**
     * Ordered from oldest to newest; the last element counts as the top activity. It is null until
     * onCreate runs.
     */
    public List<Activity> activities;

    /**
     * 获取Context
     *
     * @return HwBackupApplication的Context
     */
    public static HwBackupBaseApplication getInstance() {
        return instance;
    }

    /**
     * 判断Activity是否在ActivityList的栈顶
     *
     * @param activity 待判定的Activity
     * @return true：Activity是ActivityList的栈顶元素，false: Activity不是ActivityList的栈顶元素
     */
    public boolean isTopActivity(Activity activity) {
        // The contains check also makes sure the list is non-empty before the last element is
        // read, so get never sees index -1.
        if ((this.activities != null) && (this.activities.contains(activity))
                && (this.activities.get(this.activities.size() - 1).equals(activity))) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The first instance is kept and any later one is ignored.
        if (instance == null) {
            instance = this;
        }
        SdCardFileUtils.setContext(instance);

        readConfig:
        if (!ArrayUtils.isConfigLocked()) {
            BackupPrefs config;
            try {
                config = new BackupPrefs(this, "config_info");
            } catch (IllegalStateException e) {
                BackupLog.logError("HwBackupBaseApplication", "onCreate, get sp error");
                // Leaving the block here skips only the stored config reads; the encrypt config
                // reset and the creation of activities still run.
                break readConfig;
            }
            boolean agreementDialogFirstTime = config.getBoolean("show_agreement_dialog", true);
            String userSuffix = config.getString("encrypt_salt");
            BackupFileHelper.setUserSuffix(userSuffix);
            // Stored BI data is reported only after the agreement dialog has been shown at least
            // once, meaning the stored flag is false.
            if (!agreementDialogFirstTime) {
                BopdBiDateUtils.reportAllBopdBiData(instance);
            }
        }
        // This runs even when the config block was skipped or broken out of; a preferences failure
        // is logged and does not stop startup.
        try {
            UiUtil.resetEncryptConfig();
        } catch (IllegalStateException e) {
            BackupLog.logError("HwBackupBaseApplication", "onCreate, get sp error");
        }
        // The list is created after the config work, so addActivity calls made earlier are
        // silently dropped.
        if (activities == null) {
            activities = new ArrayList<Activity>();
        }
    }

    /**
     * finishAllActivities
     */
    public void finishAllActivities() {
        if (activities == null) {
            return;
        }
        // Goes from newest to oldest and then clears the list, so entries that removeActivity
        // would drop during finish do not affect the loop.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
        activities.clear();
    }

    /**
     * 获取当前所有Activity
     *
     * @return 当前所有Activity
     */
    public List<Activity> getActivities() {
        return activities;
    }

    public List<Activity> getActivityList() {
        return getActivities();
    }

    /**
     * Whether the activity is in the list.
     */
    public boolean containsActivity(Activity activity) {
        return activities != null && activities.contains(activity);
    }

    /**
     * 设置当前状态
     *
     * @param state 当前状态
     */

    public void setState(int state) {
        this.state = state;
    }

    /**
     * 判断当前状态是否为就绪
     *
     * @return true:已就绪，false:未就绪
     */
    public boolean isReady() {
        return state == 3;
    }

    /**
     * 将Activity添加到ActivityList
     *
     * @param activity 待添加的Activity
     */
    public void addActivity(Activity activity) {
        // The add is ignored while the list is still null, before onCreate.
        if (this.activities != null) {
            activities.add(activity);
        }
    }

    /**
     * 将Activity移出ActivityList
     *
     * @param activity 待移除的Activity
     */
    public void removeActivity(Activity activity) {
        // The contains check makes a call with an unknown activity do nothing.
        if ((this.activities != null) && (this.activities.contains(activity))) {
            this.activities.remove(activity);
        }
    }

    /**
     * 获取当前Index
     *
     * @return 当前Index
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 设置当前Index
     *
     * @param index 当前Index
     */
    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }
}
