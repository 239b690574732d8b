/*
 * Runs a background service that checks on a timer whether an automatic backup to SD card, OTG USB
 * storage or a shared folder may start, and posts messages to autoBackupHandler when it may.
 * onCreate and onStartCommand load the "config_info" settings, register BackupReceiver and, when
 * the storage type and battery allow it, ScreenAndBatteryReceiver, and then start a Timer whose
 * BackupCheckTimerTask calls isCanBackup for the stored storage type. When the check passes, the
 * task takes a partial wake lock and posts DELAY_BACKUP five minutes ahead. Power disconnect, USB
 * detach, screen and battery broadcasts change the shared fields isUserPresent, isCharging,
 * isBackuping and wakeLock, which the timer thread, the receivers and PollingHandler (through the
 * static accessors) all touch. onDestroy cancels pending messages, unregisters both receivers,
 * stops the timer and kills the process.
 */
package com.huawei.android.backup.base.schedule;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BadParcelableException;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;

import backup.prefs.BackupPrefs;
import app.backup.autoschedule.AutoBackupServiceProtocol;
import app.backup.autoschedule.BatteryUtils;
import app.backup.autoschedule.PollingHandler;
import app.sharefolder.ShareFolderUtil;
import app.backup.storage.BackupMateUtils;
import app.backup.storage.PreferenceStore;
import app.backup.storage.ReceiverRegistrar;
import app.backup.storage.StorageVolumeUtil;
import app.backup.storage.WifiNetworkBinder;
import app.log.BackupLog;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 定时备份的服务
 */
public class PollingAutoBackupService extends Service {
    private static final String TAG = "PollingAutoBackupService";

    /**
     * These action strings are matched with equals against intent.getAction(), so each must match
     * the platform action exactly.
     */
    private static final String BATTERY_CHANGED = "android.intent.action.BATTERY_CHANGED";
    private static final String ACTION_POWER_DISCONNECTED = "android.intent.action.ACTION_POWER_DISCONNECTED";
    private static final String ACTION_USB_DEVICE_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    private static final String ACTION_SCREEN_ON = "android.intent.action.SCREEN_ON";
    private static final String ACTION_SCREEN_OFF = "android.intent.action.SCREEN_OFF";
    private static final String ACTION_USER_PRESENT = "android.intent.action.USER_PRESENT";
    private static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    // 存储类型：SD卡 / OTG / 共享文件夹
    private static final int AUTO_BACKUP = 3;
    /**
     * These values are compared with the stored "cur_backupstoragetype" int. Only AUTO_USB sets
     * BackupMateUtils setup to true in isCanBackup, and only the OTG check accepts battery level
     * without the power check.
     */
    private static final int AUTO_USB = 4;
    private static final int AUTO_BACKUP_SHARED_FILE = 8;

    // 校验存储设备时使用的设备类型
    private static final int AUTO_BACKUPSD = 0;
    /**
     * AUTO_BACKUPOTG has the same value as AUTO_BACKUP but is used only as the device-kind
     * argument of StorageVolumeUtil.identifyDevice, so the two must not be mixed.
     */
    private static final int AUTO_BACKUPOTG = 3;

    // handler 消息
    private static final int DELAY_BACKUP = 3203;
    /**
     * The timer task posts DELAY_BACKUP and onUserPresent posts SDCARD_USBBACKUP with arg1 = 1.
     * Power disconnect, USB detach and onDestroy remove both kinds.
     */
    private static final int SDCARD_USBBACKUP = 3204;

    /**
     * 300000 ms is 5 minutes from a passed check to DELAY_BACKUP, 15000 ms is the 15 s wait before
     * the first timer run, and 180000 ms is the 3 minute period between runs.
     */
    private static final long DELAY_BACKUP_TIME = 300000L;
    private static final long TIMER_DELAY_TIME = 15000L;
    private static final long TIMER_PERIOD_TIME = 180000L;

    /**
     * Compared with the raw "level" extra of the battery broadcast, not scaled by any "scale"
     * extra.
     */
    private static final int MIN_PERCENT = 5;
    /**
     * Both thresholds are compared with the float from BatteryUtils.getBatteryLevel, so a reading
     * of 0.74 fails and 0.75 passes.
     */
    private static final float PHONE_BATTERY_SCALE = 0.75F;
    private static final float MIN_CAN_BACKUP_PERCENT = 0.75F;

    /**
     * 604800000 ms is seven days, the SD card gap. 86400000 ms is one day, the gap for the shared
     * folder and for non-mate OTG in isNotInBackupTime.
     */
    private static final long BACKUP_INTERVAL = 604800000L;
    private static final long SHARED_FILE_BACKUPINTERVAL = 86400000L;

    // 备份相关配置参数
    public BackupPrefs settings = null;

    // 当前存储设备类型
    public int storageType = -1;

    // 上次备份时间
    public long lastBackupTime = -1L;

    // 定时器
    public Timer backupTimer = null;

    // context
    public Context appContext = null;

    // 广播
    public BroadcastReceiver backupReceiver = null;

    // 广播
    public BroadcastReceiver observerReceiver = null;

    /**
     * Set from BatteryUtils.isPowerOkForBackup when receivers are registered and on charging
     * BATTERY_CHANGED broadcasts. onUserPresent and screen off read it to decide whether to post
     * or remove SDCARD_USBBACKUP.
     */
    public boolean isCharging = false;

    /**
     * This holds the screen-on state. It is refreshed from isScreenOn before each check and
     * cleared on screen off. A true value blocks every automatic backup type.
     */
    public boolean isUserPresent = false;

    /**
     * Read by the timer task before posting, cleared with compareAndSet on power disconnect and
     * USB detach, and shared with PollingHandler through getBackupRunning. While it is true the
     * timer task keeps the wake lock after a failed check.
     */
    public AtomicBoolean isBackuping = new AtomicBoolean(false);
    /**
     * Every release path sets this back to null, so a null value means no lock is held.
     */
    public PowerManager.WakeLock wakeLock = null;

    // 备份handler
    public final Handler autoBackupHandler = new PollingHandler(this);

    /**
     * The service state that PollingHandler reads and changes for the backup results it handles.
     */
    public static AtomicBoolean getBackupRunning(PollingAutoBackupService service) {
        return service.isBackuping;
    }

    /**
     * This returns null until getSettings has run in onCreate.
     */
    public static BackupPrefs getSettings(PollingAutoBackupService service) {
        return service.settings;
    }

    public static PowerManager.WakeLock getWakeLock(PollingAutoBackupService service) {
        return service.wakeLock;
    }

    /**
     * This lets PollingHandler replace or clear the lock. Other paths only release a non-null
     * value, so the handler must keep that rule.
     */
    public static void setWakeLock(PollingAutoBackupService service, PowerManager.WakeLock lock) {
        service.wakeLock = lock;
    }

    public static int getStorageType(PollingAutoBackupService service) {
        return service.storageType;
    }

    /**
     * Because this goes through isCanBackup, it also refreshes isUserPresent from the screen state
     * and switches the BackupMateUtils setup flag.
     */
    public static boolean canBackupType(PollingAutoBackupService service, int type) {
        return service.isCanBackup(type);
    }

    /**
     * 这是BroadcastReceiver处理函数
     *
     */
    public class BackupReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((context == null) || (intent == null)) {
                BackupLog.logDebug(TAG, "context or intent is empty");
                return;
            }
            // The type is read from settings on each broadcast rather than from the storageType
            // field, so it follows the current setting.
            int scheduleType = settings.getInt("cur_backupstoragetype");
            String action = intent.getAction();

            if (BATTERY_CHANGED.equals(action)) {
                // 收到电量变化通知事件以及初始启动时会走到这里,通过该通知可以感知到手机充电状态变化
                BackupLog.logInfo(TAG, "action power ACTION_BATTERY_CHANGED.");
                handleBatteryChanged(intent);
            } else if (ACTION_POWER_DISCONNECTED.equals(action)) {
                // 充电线拔出事件
                BackupLog.logInfo(TAG, "action power disconnected.");
                // Only SD card and shared-folder backups are tied to external power. OTG backup is
                // left running when the charger is removed.
                if ((scheduleType == AUTO_BACKUP) || (scheduleType == AUTO_BACKUP_SHARED_FILE)) {
                    autoBackupHandler.removeMessages(DELAY_BACKUP);
                    autoBackupHandler.removeMessages(SDCARD_USBBACKUP);
                    // compareAndSet clears the flag only if it was set, leaving a false value as
                    // it is.
                    isBackuping.compareAndSet(true, false);
                    AutoBackupServiceProtocol.getInstance().abortBackup(2);
                    // The lock is set to null after release so that later release paths skip it
                    // and never release it twice.
                    if (null != wakeLock) {
                        wakeLock.release();
                        wakeLock = null;
                        BackupLog.logInfo(TAG, "release wakeLock by ACTION_POWER_DISCONNECTED");
                    }
                }
            } else if (ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // OTG拔出事件
                BackupLog.logInfo(TAG, "ACTION_USB_DEVICE_DETACHED");
                if (scheduleType == AUTO_USB) {
                    autoBackupHandler.removeMessages(DELAY_BACKUP);
                    autoBackupHandler.removeMessages(SDCARD_USBBACKUP);
                    isBackuping.compareAndSet(true, false);
                    AutoBackupServiceProtocol.getInstance().abortBackup(4);
                    // The backup-mate flag is read before teardown because, when it is true, the
                    // service stops itself below.
                    boolean isBackupMate = settings
                            .getBoolean("cur_storytype_isbackupmate",
                                    false);
                    if (null != wakeLock) {
                        wakeLock.release();
                        wakeLock = null;
                        BackupLog.logInfo(TAG, "release wakeLock by ACTION_USB_DEVICE_DETACHED");
                    }
                    // stopSelf leads to onDestroy, which unregisters the receivers, stops the
                    // timer and kills the process.
                    if (isBackupMate) {
                        stopSelf();
                    }
                }
            } else {
                // CONNECTIVITY_ACTION is registered for this receiver but takes this branch and is
                // only logged.
                BackupLog.logInfo(TAG, "do not care action");
            }
        }
    }

    /**
     * 处理充电状态
     *
     * @param intent the State
     */
    public final void handleBatteryChanged(Intent intent) {
        if (null == intent) {
            return;
        }

        // The default is BATTERY_STATUS_UNKNOWN. On a bad parcel the status
        // becomes 0, which matches neither charging state, so the low-battery branch runs.
        int iStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
        try {
            iStatus = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
        } catch (BadParcelableException e) {
            BackupLog.logError(TAG, "get data error");
            iStatus = 0;
        }
        // registerObserverReceiver returns early when a receiver already exists, so repeated
        // charging broadcasts register it once.
        if ((BatteryManager.BATTERY_STATUS_CHARGING == iStatus) || (BatteryManager.BATTERY_STATUS_FULL == iStatus)) {
            // 充电场景注册, 非充电场景 如电量剩余低于5%的取消
            registerObserverReceiver();
        } else {
            // The level defaults to 0, so a missing extra or a bad parcel gives 0 < 5 and aborts
            // the backup. A level of 4 also aborts, and 5 does not.
            int iBatteryPercent = 0;
            try {
                iBatteryPercent = intent.getIntExtra("level", 0);
            } catch (BadParcelableException e) {
                BackupLog.logError(TAG, "get data error");
            }
            // 非充电 && 电池电量少于5%的时候取消备份流程
            if (iBatteryPercent < MIN_PERCENT) {
                AutoBackupServiceProtocol.getInstance().abortBackup(3);
            }
        }
    }

    /**
     * Tracks charging, screen-off and unlock broadcasts. An unlock stops a pending OTG, SD or
     * shared-folder run unless charging, or OTG with enough battery, lets it go on.
     */
    public class ScreenAndBatteryReceiver extends BroadcastReceiver {
        /**
         * The message is posted with zero delay, so the handler runs it as soon as the main queue
         * reaches it.
         */
        public final void sendDelayedBackupMessage() {
            Message msg = Message.obtain();
            msg.what = SDCARD_USBBACKUP;
            msg.arg1 = 1;
            autoBackupHandler.sendMessageDelayed(msg, 0);
        }

        public final void onUserPresent() {
            // The wake lock is released first because, once the user is present, the timer check
            // fails until the screen goes off again.
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
                BackupLog.logInfo(TAG, "release wakeLock by user present");
            }

            // Setting this to true makes every isCanBackup branch fail, unless a later isScreenOn
            // refresh or a screen-off broadcast clears it.
            isUserPresent = true;
            if (isCharging) {
                // 充电中
                sendDelayedBackupMessage();
                BackupLog.logInfo(TAG, "SD or NAS sendMessageDelayed isUserPresent,isCharging,breaked time = ",
                        0);
            } else if (settings.getInt("cur_backupstoragetype") == AUTO_USB
                    && BatteryUtils.getBatteryLevel(appContext) >= PHONE_BATTERY_SCALE) {
                // 电池电量不少于75%
                sendDelayedBackupMessage();
                BackupLog.logInfo(TAG, "OTG sendMessageDelayed isUserPresent breaked time = ",
                        0);
            } else {
                // The abort is paired with removing any queued SDCARD_USBBACKUP, so no run starts
                // after the user unlocks.
                AutoBackupServiceProtocol.getInstance().abortBackup(1);
                autoBackupHandler.removeMessages(SDCARD_USBBACKUP);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ((context == null) || (intent == null)) {
                return;
            }

            String action = intent.getAction();
            if (BATTERY_CHANGED.equals(action)) {
                // 收到电量变化通知事件以及初始启动时会走到这里,通过该通知可以感知到手机充电状态变化
                int iStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
                try {
                    // On a bad parcel the status stays BATTERY_STATUS_UNKNOWN, which hits the
                    // default case and leaves isCharging unchanged.
                    iStatus = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
                } catch (BadParcelableException e) {
                    BackupLog.logError(TAG, "get data error");
                }

                switch (iStatus) {
                    case BatteryManager.BATTERY_STATUS_FULL:
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        // 充电
                        isCharging = BatteryUtils.isPowerOkForBackup(appContext);
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        // 非充电
                        isCharging = false;
                        break;
                    default:
                        break;
                }
            } else if (ACTION_SCREEN_ON.equals(action)) {
                // Screen on only logs. isUserPresent is refreshed from isScreenOn at the next
                // isCanBackup call instead.
                BackupLog.logInfo(TAG, "action screen on.");
            } else if (ACTION_SCREEN_OFF.equals(action)) {
                BackupLog.logInfo(TAG, "action screen off.");
                // Clearing the flag lets the next timer check pass the screen condition.
                isUserPresent = false;
                if (isCharging) {
                    // Queued SDCARD_USBBACKUP messages are removed only while charging. Otherwise
                    // they stay in the queue.
                    autoBackupHandler.removeMessages(SDCARD_USBBACKUP);
                    BackupLog.logInfo(TAG, "removeMessages ACTION_SCREEN_OFF");
                }
            } else if (ACTION_USER_PRESENT.equals(action)) {
                BackupLog.logInfo(TAG, "action user present");
                onUserPresent();
            } else {
                BackupLog.logInfo(TAG, "do not care action");
            }
        }
    }

    /**
     * 查看屏幕是否是点亮状态
     *
     * @return true 屏幕点亮则返回 true
     */
    public boolean isScreenOn() {
        boolean screenOn = false;
        Object powerManager = getSystemService(Context.POWER_SERVICE);
        // The instanceof check also covers a null service. The method then returns false, which
        // the checks treat as screen off.
        if (powerManager instanceof PowerManager) {
            screenOn = ((PowerManager) powerManager).isScreenOn();
        }
        return screenOn;
    }

    /**
     * TimerTask 实现
     *
     */
    private class BackupCheckTimerTask extends TimerTask {
        /**
         * 如果等待启动备份消息未执行且当前未在备份，则开始启动备份消息
         */
        public final void startDelayedBackup() {
            // Runs on the Timer thread. With a 3 minute period and a 5 minute delay, a run at 15 s
            // posts for 5 min 15 s, and the run at 3 min 15 s finds that message still queued and
            // only logs.
            if (!autoBackupHandler.hasMessages(DELAY_BACKUP) && !isBackuping.get()) {
                BackupLog.logInfo(TAG, "start delay Backuping now, and wakeLock.acquire...");
                // Only one wake lock is kept. It is held until a failed check, user present, power
                // disconnect, OTG detach or onDestroy releases it. Each of those sets it to null, so
                // it is never released twice.
                if (null == wakeLock) {
                    Object powerManager = getSystemService(Context.POWER_SERVICE);
                    if (powerManager instanceof PowerManager) {
                        // A partial wake lock keeps the CPU running with the screen off. It is
                        // acquired with no timeout, so one of the release paths must free it.
                        wakeLock = ((PowerManager) powerManager).newWakeLock(
                                PowerManager.PARTIAL_WAKE_LOCK,
                                BackupCheckTimerTask.class.getName());
                        wakeLock.acquire();
                    }
                }
                // The backup message is sent five minutes later rather than at once. A failed
                // check before then removes it.
                autoBackupHandler.sendEmptyMessageDelayed(DELAY_BACKUP, DELAY_BACKUP_TIME);
            } else {
                BackupLog.logInfo(TAG, "waiting for Backuping now...");
            }
        }

        @Override
        public void run() {
            BackupLog.logInfo(TAG, "timer starting...");
            // 判断是否满足备份条件
            if (isCanBackup(storageType)) {
                startDelayedBackup();
            } else {
                // Removing the pending message here cancels a run when conditions change between
                // ticks, for example when the screen turns on.
                autoBackupHandler.removeMessages(DELAY_BACKUP);
                // The lock is kept while a backup is running, so a failed check in the middle of a
                // backup does not let the CPU sleep.
                if ((null != wakeLock) && !isBackuping.get()) {
                    wakeLock.release();
                    wakeLock = null;
                    BackupLog.logInfo(TAG, "release wakeLock by failed check");
                }
                BackupLog.logInfo(TAG, "cannot backup now not satisfy....");
            }
        }
    }

    /**
     * 启动服务时读取上次备份时间，注册广播接收器并刷新定时器
     *
     * @param intent the intent to start
     * @param flags  start mode
     * @param startId the start id
     * @return the result
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BackupLog.logInfo(TAG, "onStartCommand ...");
        // Settings are reloaded on each start, so lastBackupTime below comes from the current
        // preferences.
        getSettings();
        // 如果有上次备份时间，获取
        if (settings.contains("last_backup_time")) {
            lastBackupTime = settings.getLong("last_backup_time");
            BackupLog.logInfo(TAG, "lastBackup time is ...", lastBackupTime);
        }

        // A null intent returns before the receivers and timer are set up here. In that case only
        // the onCreate setup applies.
        if (null == intent) {
            return START_STICKY;
        }

        // 注册广播接收器
        registerReceiver();

        // This refreshes the field that the timer task passes to isCanBackup.
        storageType = settings.getInt("cur_backupstoragetype");
        BackupLog.logInfo(TAG, "storageType = ", storageType);

        // 是否是亮屏状态
        isUserPresent = isScreenOn();
        // registerTimer cancels any existing timer, so each start resets the 15 s wait before the
        // first check.
        registerTimer();

        return START_STICKY;
    }

    /**
     * 获取备份参数
     *
     */
    public final void getSettings() {
        // Each call builds a new BackupPrefs over "config_info" and replaces the field, so the
        // check methods read it again each time.
        settings = new BackupPrefs(getApplicationContext(), "config_info");
    }

    /**
     * 判断是否正在备份或恢复
     *
     * @return the running result
     */
    public final boolean isUsingBackupService() {
        // This reads a separate "config_info_service" store. While its is_backing_or_restoring
        // flag is true, every storage check returns false.
        PreferenceStore serviceConfig = new PreferenceStore(getApplicationContext(), "config_info_service");
        boolean isBackingOrRestoring = serviceConfig.getBoolean("is_backing_or_restoring");
        return isBackingOrRestoring;
    }

    /**
     * 返回备份的条件
     *
     * @param type 备份存储介质 3：卡存储 4：OTG存储 8：共享文件夹
     * @return boolean true 可以备份
     */
    public final boolean isCanBackup(int type) {
        BackupLog.logInfo(TAG, "isCanBackup type = ", type);

        // 是否是亮屏状态
        isUserPresent = isScreenOn();

        // Each branch sets the BackupMateUtils setup flag before checking, so only the OTG path
        // leaves it true.
        if (type == AUTO_BACKUP) {
            BackupMateUtils.setBackupMateSetup(false);
            return isSdIsBackupReady();
        } else if (type == AUTO_USB) {
            BackupMateUtils.setBackupMateSetup(true);
            return isUsbAutoCanBackup();
        } else if (type == AUTO_BACKUP_SHARED_FILE) {
            BackupMateUtils.setBackupMateSetup(false);
            return isShareFileCanBackup();
        } else {
            // 不应该存在如下情况
            BackupLog.logInfo(TAG, "do not care type");
            return false;
        }
    }

    /**
     * 判断当前时间是否不在每日自动备份时间段内
     *
     * @return the result
     */
    public final boolean judgeTime() {
        // The result is true when the current time is outside the daily window. With the default
        // 22:00 to 07:00 window, 15:00 gives true from scenario 2, 23:30 gives false, and 07:30
        // gives true from the last end-hour check.
        boolean timeNotARealTimeBackup = false; // 是否在备份时间段之外
        Calendar rightNow = Calendar.getInstance();
        int currentHour = rightNow.get(Calendar.HOUR_OF_DAY);
        int currentMinute = rightNow.get(Calendar.MINUTE);

        // 每日备份时间区域
        int startHour = settings.getInt("autobackup_start_hour", 22);
        int startMinute = settings.getInt("autobackup_start_minute", 0);
        int endHour = settings.getInt("autobackup_end_hour", 7);
        int endMinute = settings.getInt("autobackup_end_minute", 0);

        BackupLog.logInfo(TAG, "currentHour = ", currentHour, "currentMinute = ", currentMinute,
                " ;startHour = ", startHour, " ;startMinute = ", startMinute,
                " ;endHour = ", endHour, ";endMinute =", endMinute);

        // 情景1，结束小时大于开始小时，且当前小时在该区间之外
        if ((endHour > startHour) && ((currentHour < startHour) || (currentHour > endHour))) {
            timeNotARealTimeBackup = true;
            return timeNotARealTimeBackup;
        }
        // 情景2，当前小时大于结束小时且小于开始小时
        if ((currentHour < startHour) && (currentHour > endHour)) {
            timeNotARealTimeBackup = true;
            return timeNotARealTimeBackup;
        }

        // 情景3，开始与结束在同一小时且开始分钟小于结束分钟，如23:20-23:30
        if ((endHour == startHour) && (startMinute < endMinute) && (currentHour == startHour) && (
                (currentMinute < startMinute) || (currentMinute > endMinute))) {
            timeNotARealTimeBackup = true;
            return timeNotARealTimeBackup;
        }
        // 情景4，开始与结束在同一小时，当前分钟在结束分钟与开始分钟之间
        if (endHour == startHour && currentHour == startHour &&
                currentMinute > endMinute && currentMinute < startMinute) {
            timeNotARealTimeBackup = true;
            return timeNotARealTimeBackup;
        }
        // 情景5，分钟数较小时
        if (currentHour == startHour && currentMinute < startMinute) {
            timeNotARealTimeBackup = true;
            return timeNotARealTimeBackup;
        }
        if (currentHour == endHour && currentMinute > endMinute) {
            timeNotARealTimeBackup = true;
            return timeNotARealTimeBackup;
        }

        return timeNotARealTimeBackup;
    }

    /**
     * 判断距离上次备份是否不足一天
     *
     * @return if not in backup time
     */
    public final boolean isNotInBackupTime() {
        // The result is true when less than one day has passed since the last backup or when no
        // backup is recorded. For example, a gap of 20 hours is 72000000 ms, below 86400000, so
        // the result is true.
        if (settings.contains("last_backup_time")) {
            lastBackupTime = settings.getLong("last_backup_time");
            long timeGap = System.currentTimeMillis() - lastBackupTime;
            if (timeGap < SHARED_FILE_BACKUPINTERVAL) {
                BackupLog.logInfo(TAG, "time not enough..", timeGap);
                return true;
            }
            return false;
        }
        BackupLog.logInfo(TAG, "!schedulePreferences.isExist.");
        // When no backup is recorded, lastBackupTime is set to minus seven days and the check
        // still fails.
        lastBackupTime = -(BACKUP_INTERVAL);
        return true;
    }

    /**
     * 检查是否是否符合备份要求(USB)
     *
     * @return true or false
     */
    public final boolean isUsbAutoCanBackup() {
        getSettings();
        // USB availability is read before the in-use check but only acted on after it.
        boolean isUsbOnLine = StorageVolumeUtil.isExternalStorageUsable(this, AUTO_USB);

        // 判断正在使用备份恢复
        if (isUsingBackupService()) {
            BackupLog.logInfo(TAG, "OthersUsingBackupLogicService...");
            return false;
        }

        // USB不在线情况
        if (!isUsbOnLine) {
            BackupLog.logInfo(TAG, "!isUsbOnLine...");
            return false;
        }

        // 是否为同一存储设备
        if (!StorageVolumeUtil.identifyDevice(
                settings.getString("cur_backupsdcid"),
                null,
                AUTO_BACKUPOTG, settings.getString("encrypt_did_salt"))) {
            BackupLog.logInfo(TAG, "!IS_SAME_USBOTG");
            return false;
        }
        // 是否处于灭屏阶段
        if (isUserPresent) {
            BackupLog.logInfo(TAG, "!isUserPresent...");
            return false;
        }
        // 是否为OTG备份
        if (settings.getInt("cur_backupstoragetype") != AUTO_USB) {
            BackupLog.logInfo(TAG, "!USBOTG...");
            return false;
        }

        boolean isHwUsb = settings.getBoolean(
                "cur_storytype_isbackupmate", false);
        BackupLog.logInfo(TAG, "isUsbAutoCanBackup: isHwUsb = ", isHwUsb);
        // Backup-mate devices must be inside the daily time window. Other OTG storage instead
        // needs at least one day since the last backup.
        if (isHwUsb) {
            // 判断是否在规定时间段内
            if (judgeTime()) {
                BackupLog.logInfo(TAG, "time not enough..");
                return false;
            }
        } else {
            if (isNotInBackupTime()) {
                return false;
            }
        }

        // Unlike the SD card and shared-folder checks, no charging check is made here, only a
        // battery reading of at least 0.75.
        float batteryLevel = BatteryUtils.getBatteryLevel(getApplicationContext());
        if (batteryLevel < MIN_CAN_BACKUP_PERCENT) {
            BackupLog.logInfo(TAG, "power not enough ..", batteryLevel);
            return false;
        }

        return true;
    }

    /**
     * 到达备份时间后，是否满足所有条件可以开启备份的处理函数
     *
     * @return true or false
     */
    public final boolean isSdIsBackupReady() {
        boolean isAutoCanBackup = true;

        getSettings();
        // The checks stop at the first failure, so later ones, such as the battery reads, run only
        // when the earlier ones pass.
        boolean isSdInserted = StorageVolumeUtil.isExternalStorageUsable(this, AUTO_BACKUP);

        // 判断正在使用备份恢复
        if (isUsingBackupService()) {
            BackupLog.logInfo(TAG, "OthersUsingBackupLogicService...");
            return false;
        }
        // 判断SD卡是否在线
        if (!isSdInserted) {
            BackupLog.logInfo(TAG, "!isSdInserted");
            return false;
        }

        // 是否为SD卡备份
        if (settings.getInt("cur_backupstoragetype") != AUTO_BACKUP) {
            BackupLog.logInfo(TAG, "!IS_AUTO_BACKUP");
            return false;
        }

        // 是否为同一存储设备
        if (!StorageVolumeUtil.identifyDevice(
                settings.getString("cur_backupsdcid"),
                null,
                AUTO_BACKUPSD, settings.getString("encrypt_did_salt"))) {
            BackupLog.logInfo(TAG, "!IS_SAME_SDCARD");
            return false;
        }
        // 是否处于灭屏阶段
        if (isUserPresent) {
            BackupLog.logInfo(TAG, "isUserPresent");
            return false;
        }

        // 上次备份时间是否为本周以前
        if (settings.contains("last_backup_time")) {
            lastBackupTime = settings.getLong("last_backup_time");
            long timeGap = System.currentTimeMillis() - lastBackupTime;
            if (timeGap < BACKUP_INTERVAL) {
                BackupLog.logInfo(TAG, "time not enough...", timeGap);
                return false;
            }
            // The power state from BatteryUtils must pass as well as the battery level, so the SD
            // card backs up only when both hold.
            isAutoCanBackup = BatteryUtils.isPowerOkForBackup(getApplicationContext());
            if (!isAutoCanBackup) {
                BackupLog.logInfo(TAG, "!isCharging...");
                return false;
            }

            float batteryLevel = BatteryUtils.getBatteryLevel(getApplicationContext());
            if (batteryLevel < MIN_CAN_BACKUP_PERCENT) {
                BackupLog.logInfo(TAG, "power not enough..", batteryLevel);
                return false;
            }
            return true;
        } else {
            // 从来没备份过
            lastBackupTime = -(BACKUP_INTERVAL);
            // With no recorded backup, this check never lets an SD card backup start.
            return false;
        }
    }

    /**
     * 是否满足共享文件夹备份条件
     *
     * @return true: 满足   false： 不满足
     */
    public final boolean isShareFileCanBackup() {
        // There is no storage presence or device identity check here, only the service, screen,
        // type, one-day gap and power conditions.
        getSettings();
        // 判断正在使用备份恢复
        if (isUsingBackupService()) {
            BackupLog.logInfo(TAG, "OthersUsingBackupLogicService...");
            return false;
        }
        // 是否处于亮屏阶段
        if (isUserPresent) {
            BackupLog.logInfo(TAG, "!isUserPresent...");
            return false;
        }
        // 是否为共享文件夹备份
        if (settings.getInt("cur_backupstoragetype") != AUTO_BACKUP_SHARED_FILE) {
            BackupLog.logInfo(TAG, "!SHARED_FILE...");
            return false;
        }

        // 上次备份时间是否为一天以前
        if (settings.contains("last_backup_time")) {
            lastBackupTime = settings.getLong("last_backup_time");
            long timeGap = System.currentTimeMillis() - lastBackupTime;
            if (timeGap < SHARED_FILE_BACKUPINTERVAL) {
                BackupLog.logInfo(TAG, "time not enough...", timeGap);
                return false;
            }

            boolean isAutoCanBackup = BatteryUtils.isPowerOkForBackup(getApplicationContext());
            if (!isAutoCanBackup) {
                BackupLog.logInfo(TAG, "!isCharging...");
                return false;
            }

            float batteryLevel = BatteryUtils.getBatteryLevel(getApplicationContext());
            if (batteryLevel < MIN_CAN_BACKUP_PERCENT) {
                BackupLog.logInfo(TAG, "power not enough...", batteryLevel);
                return false;
            }
            return true;
        } else {
            // 从来没备份过
            lastBackupTime = -(BACKUP_INTERVAL);
            return false;
        }
    }

    /**
     * 注册网络、电量及插拔存储设备广播接收器
     */
    public final void registerReceiver() {
        // The null guard keeps repeated onStartCommand calls from registering a second
        // BackupReceiver.
        if (null == backupReceiver) {
            // BroadCast
            backupReceiver = new BackupReceiver();
            IntentFilter usbFilter = new IntentFilter();
            usbFilter.addAction(CONNECTIVITY_ACTION);
            usbFilter.addAction(BATTERY_CHANGED);
            usbFilter.addAction(ACTION_POWER_DISCONNECTED);
            usbFilter.addAction(ACTION_USB_DEVICE_DETACHED);
            ReceiverRegistrar.registerReceiver(this, backupReceiver, usbFilter);

            // isCharging is set before the observer is registered, since ScreenAndBatteryReceiver
            // reads it on unlock.
            isCharging = BatteryUtils.isPowerOkForBackup(this);
            registerObserverReceiver();
        }
    }

    /**
     * 注册亮灭屏及电量广播接收器
     */
    public final void registerObserverReceiver() {
        // 根据存储类型决定是否注册
        if (null == observerReceiver) {
            // This local shadows the storageType field and does not update it.
            int storageType = settings.getInt("cur_backupstoragetype");
            // OTG registers only when the battery reading is at least 0.75. The SD card registers
            // regardless of charging, and the shared folder registers only when the power state
            // check passes.
            if ((storageType == AUTO_USB)
                    && (BatteryUtils.getBatteryLevel(this) >= PHONE_BATTERY_SCALE)) {
                observerReceiver = new ScreenAndBatteryReceiver();
                BackupLog.logInfo(TAG, "registerReceiver is OTG 75...");
            } else if ((storageType == AUTO_BACKUP) || ((storageType
                    == AUTO_BACKUP_SHARED_FILE) && BatteryUtils.isPowerOkForBackup(this))) {
                BackupLog.logInfo(TAG, "registerReceiver isCharging");
                observerReceiver = new ScreenAndBatteryReceiver();
            } else {
                BackupLog.logInfo(TAG, "do not care storage type");
            }

            // When no case matches, the field stays null, so a later charging BATTERY_CHANGED can
            // register it through handleBatteryChanged.
            if (null != observerReceiver) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ACTION_SCREEN_ON);
                intentFilter.addAction(ACTION_SCREEN_OFF);
                intentFilter.addAction(ACTION_USER_PRESENT);
                intentFilter.addAction(BATTERY_CHANGED);
                ReceiverRegistrar.registerReceiver(this, observerReceiver, intentFilter);
            }
        } else {
            BackupLog.logInfo(TAG, "registerObserverReceiver observerReceiver is exist");
        }
    }

    /**
     *  刷新定时器
     * 每过3分钟检查一次备份条件
     */
    public final void registerTimer() {
        // The old timer is cancelled first, so only one timer thread runs checks.
        if (null != backupTimer) {
            backupTimer.cancel();
            backupTimer = null;
        }
        backupTimer = new Timer("autoBackupTimer");

        backupTimer.schedule(new BackupCheckTimerTask(), TIMER_DELAY_TIME, TIMER_PERIOD_TIME);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        BackupLog.logInfo(TAG, "onCreate ...");
        // 获取应用上下文
        appContext = this.getApplicationContext();

        // 获取备份相关的参数
        getSettings();
        // 初始化
        AutoBackupServiceProtocol.getInstance().init(this, autoBackupHandler);

        // registerReceiver reads settings, so it must come after getSettings.
        registerReceiver();

        // 外部存储设备类型
        if (null != settings) {
            this.storageType = settings.getInt("cur_backupstoragetype");
            BackupLog.logInfo(TAG, "storageType = ", storageType);
        }

        // This compares the storageType field, which is still -1 when settings were not loaded.
        if (AUTO_BACKUP_SHARED_FILE == storageType) {
            // 共享文件夹备份且Wifi已连接时，将网络绑定到wifi
            if (ShareFolderUtil.isWifiConnected(this.getApplicationContext())) {
                BackupLog.logInfo(TAG, "Wifi is connected, will bind Network to wifi.");
                WifiNetworkBinder wifiNetworkBinder = new WifiNetworkBinder();
                // The process network is bound to Wi-Fi only when Wi-Fi is already connected at
                // creation.
                wifiNetworkBinder.bindToWifi(this.getApplicationContext(), true);
            }
        }

        // 是否是亮屏状态
        isUserPresent = isScreenOn();
        // The screen state is taken before the timer starts, so the first check 15 s later sees a
        // current value.
        registerTimer();
    }

    @Override
    public void onDestroy() {
        // The lock is released before the teardown below because killProcess ends the process
        // without further cleanup.
        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }
        BackupLog.logInfo(TAG, "Service:onDestroy(), wakeLock.release.");
        super.onDestroy();

        autoBackupHandler.removeMessages(DELAY_BACKUP);
        autoBackupHandler.removeMessages(SDCARD_USBBACKUP);
        BackupLog.logInfo(TAG, "autoBackupHandler removeMessages...");
        // Pending messages are removed before the abort so no queued backup starts during
        // teardown.
        AutoBackupServiceProtocol.getInstance().abortBackup(-1);

        // unRegisterMobileReceiver also stops the timer.
        unRegisterMobileReceiver();
        unRegisterUsbAutoReceiver();

        // Killing the process also ends the Timer thread and any work still running in it.
        Process.killProcess(Process.myPid());
    }

    /**
     * 停止定时器
     */
    public final void stopTimer() {
        BackupLog.logInfo(TAG, "stopTimer");
        if (null != backupTimer) {
            backupTimer.cancel();
            backupTimer = null;
        }
    }

    /**
     * UnRegister Mobile Receiver
     */
    public final void unRegisterMobileReceiver() {
        // The field is set to null after unregistering, so a second call does not unregister
        // twice.
        if (null != observerReceiver) {
            unregisterReceiver(observerReceiver);
            observerReceiver = null;
        }

        stopTimer();
    }

    /**
     * unRegister Usb Auto Receiver
     */
    public final void unRegisterUsbAutoReceiver() {
        // This is also null-guarded, so teardown can be repeated without unregistering a receiver
        // twice.
        if (null != backupReceiver) {
            unregisterReceiver(backupReceiver);
            backupReceiver = null;
        }
    }
}
