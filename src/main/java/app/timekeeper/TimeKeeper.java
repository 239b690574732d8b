/*
 * Counts failed attempts per key and enforces a growing lockout once the error count reaches
 * thresholds. It saves security, error count and stop time as JSON in SharedPreferences or
 * Settings.Secure. getOrCreateInstance caches one instance per key in a static map and loads saved
 * state on first use; the JSON constructor restarts any lockout still running. addErrorCount
 * raises the count and computes the chances left; at zero it calls triggerCountDown, which sets
 * stopTime on the elapsedRealtime clock and runs a TickTimer that sends TimeLeft values to
 * observers. reset, or onFinish of the current timer, clears the lockout and notifies observers.
 */
package app.timekeeper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import app.log.BackupLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeKeeper implements ITimeKeeper {
    /**
     * Used when security is 1: lockouts begin at 6, 9 and 12 errors, paired by index with waits of
     * one minute, one hour and one day.
     */
    public static final int[] DEFAULT_ERROR_THRESHOLDS = {6, 9, 12};
    /**
     * Used for any other security value, paired by index with SECURE_WAIT_MILLIS: 6, 9, 12 and 15
     * errors give waits of 1, 10, 30 and 60 minutes.
     */
    public static final int[] SECURE_ERROR_THRESHOLDS = {6, 9, 12, 15};
    public static final long[] DEFAULT_WAIT_MILLIS = {60000, 60000 * 60, 60000 * 60 * 24};
    public static final long[] SECURE_WAIT_MILLIS = {60000, 60000 * 10, 60000 * 30, 60000 * 60};
    private static final int STORAGE_SYSTEM = 0;
    private static final int STORAGE_SETTINGS_SECURE = 1;
    /**
     * Process-wide cache of instances by storage key, created lazily and guarded by the
     * TimeKeeper.class lock in getOrCreateInstance.
     */
    public static Map<String, TimeKeeper> instances;
    public final Context context;
    public final int storage;
    public final int userId;
    public final String key;
    public int security;
    public int errorCount;
    /**
     * Lockout end on the SystemClock.elapsedRealtime clock, in milliseconds; 0 means no lockout is
     * pending.
     */
    public long stopTime;
    public TimeLeft lastTimeLeft;
    /**
     * True from triggerCountDown until reset or the current timer's onFinish; while it is set,
     * addErrorCount throws and getRemainingChances returns 0.
     */
    public boolean countingDown;
    public CountDownTimer countDownTimer;
    public TimeKeeperObservers observers = new TimeKeeperObservers();
    /**
     * After the last threshold, every repeatPeriod-th further error brings the longest wait again.
     */
    public int repeatPeriod = 3;
    public int[] thresholds = SECURE_ERROR_THRESHOLDS;
    public long[] waitMillis = SECURE_WAIT_MILLIS;

    public TimeKeeper(Context appContext, String key, int storage, int security, int userId) {
        this.context = appContext.getApplicationContext();
        this.key = key;
        this.storage = storage;
        this.userId = userId;
        this.security = security;
        if (this.security == 1) {
            this.thresholds = DEFAULT_ERROR_THRESHOLDS.clone();
            this.waitMillis = DEFAULT_WAIT_MILLIS.clone();
        }
        this.errorCount = 0;
        this.stopTime = 0L;
    }

    /**
     * Restores state written by toJson. A malformed string, or a missing security, error or stop
     * key, becomes an IllegalArgumentException.
     */
    public TimeKeeper(Context appContext, String key, int storage, String json, int userId) {
        this.context = appContext.getApplicationContext();
        this.key = key;
        this.storage = storage;
        this.userId = userId;
        try {
            JSONObject jsonObj = new JSONObject(json);
            this.security = jsonObj.getInt("security");
            this.errorCount = jsonObj.getInt("error");
            this.stopTime = jsonObj.getLong("stop");
        } catch (JSONException ex) {
            throw new IllegalArgumentException("json is illegal.", ex);
        }
        if (this.security == 1) {
            this.thresholds = DEFAULT_ERROR_THRESHOLDS.clone();
            this.waitMillis = DEFAULT_WAIT_MILLIS.clone();
        }

        // stop is the lockout start, so once now has passed it, the time left is wait minus the
        // time since, which equals stopTime minus now. Example: wait 60000, stopTime 100000 and
        // now 70000 give stop 40000, past 30000 and left 30000.
        if (this.stopTime > 0L) {
            int i = getThresholdIndex();
            long wait;
            if (i < this.thresholds.length) {
                wait = this.waitMillis[i];
            } else {
                wait = this.waitMillis[(this.waitMillis.length - 1)];
            }
            long stop = this.stopTime - wait;

            long left;
            long now = SystemClock.elapsedRealtime();

            if (now >= stop) {
                long past = now - stop;
                if (past >= wait) {
                    BackupLog.logError("TimeKeeper", "this is error!");
                    left = 0L;
                } else {
                    left = wait - past;
                }
            } else {
                left = wait - now;
            }

            // A lockout with time left gets a fresh timer; an expired one is cleared in memory
            // only, without rewriting storage.
            if (left > 0L) {
                triggerCountDown(left);
            } else {
                this.stopTime = 0L;
            }
        }
    }

    /**
     * Shortcut for the SharedPreferences store; -10000 is the userId value the Settings.Secure
     * branches treat as no explicit user.
     */
    public static TimeKeeper getInstance(Context appContext, String key, int security) {
        return getOrCreateInstance(appContext, key, security, STORAGE_SYSTEM, -10000);
    }

    public static TimeKeeper getOrCreateInstance(Context appContext, String key, int security, int storageType, int userId) {
        String modifiedKey = "";
        // Secure storage requires the caller to hold WRITE_SECURE_SETTINGS (checkCallingPermission
        // returns 0 when granted), otherwise SecurityException. Its key gets the last package-name
        // segment as prefix: package a.b.c and key lock give c_lock.
        if (storageType == STORAGE_SETTINGS_SECURE) {
            if (appContext.checkCallingPermission("android.permission.WRITE_SECURE_SETTINGS") != 0) {
                throw new SecurityException("Access denied, must have permission android.permission.WRITE_SECURE_SETTINGS");
            }
            String packageName = appContext.getPackageName();
            if (packageName.length() > 0) {
                modifiedKey = packageName.substring(packageName.lastIndexOf(".") + 1) + "_" + key;
            }
        }
        BackupLog.logDebug("TimeKeeper", new Object[]{"getInstance key:", modifiedKey});
        // The class lock makes the lazy load of instances and the find-or-create step atomic, so
        // two callers with one key share one object.
        synchronized (TimeKeeper.class) {
            if (instances == null) {
                instances = loadInstancesFromPreferences(appContext);
            }
            TimeKeeper timeKeeper = instances.get(modifiedKey);
            // Lookup order is the cached instance, then saved Settings.Secure state for secure
            // storage, then a fresh instance; the result is cached.
            if (timeKeeper == null && storageType == 1) {
                timeKeeper = loadFromSettingsSecure(appContext, modifiedKey, userId);
                instances.put(modifiedKey, timeKeeper);
            }
            if (timeKeeper == null) {
                timeKeeper = new TimeKeeper(appContext, modifiedKey, storageType, security, userId);
                instances.put(modifiedKey, timeKeeper);
            }
            return timeKeeper;
        }
    }

    /**
     * Returns null when the stored value is absent or empty, or when its JSON does not parse (the
     * failure is logged).
     */
    public static TimeKeeper loadFromSettingsSecure(Context context, String key, int userId) {
        String jsonStr;
        if (userId == -10000) {
            jsonStr = Settings.Secure.getString(context.getContentResolver(), key);
        } else {
            jsonStr = Settings.Secure.getStringForUser(context.getContentResolver(), key, userId);
        }
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                return new TimeKeeper(context, key, STORAGE_SETTINGS_SECURE, jsonStr, userId);
            } catch (IllegalArgumentException ex) {
                BackupLog.logErrorWithCause("TimeKeeper", "getFromSettingsSecure", ex);
            }
        }
        return null;
    }

    /**
     * Rebuilds each instance saved in the timekeeper preferences under its saved key. Empty or
     * non-string values are skipped, and bad JSON is logged and skipped. A restored instance may
     * start its own countdown through the JSON constructor.
     */
    public static Map<String, TimeKeeper> loadInstancesFromPreferences(Context context) {
        SharedPreferences pref = context.getSharedPreferences("timekeeper", Context.MODE_PRIVATE);
        Map<String, ?> timerMap = pref.getAll();
        Map<String, TimeKeeper> timeKeepers = new HashMap();
        if (timerMap == null) {
            return timeKeepers;
        }
        for (Map.Entry<String, ?> entry : timerMap.entrySet()) {
            Map.Entry<String, ?> detailEntry = null;
            if ((entry instanceof Map.Entry)) {
                detailEntry = entry;
            }
            if ((detailEntry != null) &&
                    ((detailEntry.getKey() instanceof String))) {
                String key = detailEntry.getKey();
                Object value = detailEntry.getValue();

                if (((value instanceof String)) &&
                        (!((String) value).isEmpty())) {
                    try {
                        TimeKeeper timeKeeper = new TimeKeeper(context, key,
                                STORAGE_SYSTEM, (String) value, -10000);
                        timeKeepers.put(detailEntry.getKey(), timeKeeper);
                    } catch (IllegalArgumentException ex) {
                        BackupLog.logErrorWithCause("TimeKeeper", "getTimeKeeperMapFromFile", ex);
                    }
                }
            }
        }
        return timeKeepers;
    }

    @Override
    public synchronized void reset(Context context) {
        BackupLog.logInfo("TimeKeeper", "reset");
        this.countingDown = false;
        this.stopTime = 0L;
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
        this.errorCount = 0;
        this.observers.dispatchReset();
        clearStorage();
    }

    @Override
    public synchronized TimeLeft getTimeLeft() {
        long millisUntilFinished = 0L;
        if (this.countingDown) {
            millisUntilFinished = this.stopTime - SystemClock.elapsedRealtime();
        }
        return new TimeLeft(millisUntilFinished);
    }

    /**
     * Writes the three keys the JSON constructor reads back, so a saved instance round-trips.
     */
    public final synchronized JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("security", this.security);
            jsonObj.put("error", this.errorCount);
            jsonObj.put("stop", this.stopTime);
        } catch (JSONException ex) {
            BackupLog.logError("TimeKeeper", "toJson error");
        }
        return jsonObj;
    }

    /**
     * System storage removes the key with a synchronous commit. Secure storage writes an empty
     * string, which loadFromSettingsSecure treats as no saved state.
     */
    public final void clearStorage() {
        if (this.storage == STORAGE_SYSTEM) {
            SharedPreferences pref = this.context.getSharedPreferences("timekeeper", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(this.key);
            editor.commit();
        } else {
            String json = "";
            if (this.userId == -10000) {
                Settings.Secure.putString(this.context.getContentResolver(), this.key, json);
            } else {
                Settings.Secure.putStringForUser(this.context.getContentResolver(), this.key, json, this.userId);
            }
        }
    }

    public final void saveToStorage() {
        String json = toJson().toString();
        if (this.storage == STORAGE_SYSTEM) {
            SharedPreferences pref = this.context.getSharedPreferences("timekeeper", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(this.key, json);
            editor.commit();
        } else if (this.userId == -10000) {
            Settings.Secure.putString(this.context.getContentResolver(), this.key, json);
        } else {
            Settings.Secure.putStringForUser(this.context.getContentResolver(), this.key, json, this.userId);
        }
    }

    /**
     * Counts how many thresholds the error count strictly exceeds, scanning from the top. With 6,
     * 9, 12, 15: 6 errors give 0, 7 give 1, and 16 give 4, the table length.
     */
    public final synchronized int getThresholdIndex() {
        int i = this.thresholds.length - 1;
        while (i >= 0) {
            if (this.errorCount > this.thresholds[i]) {
                return i + 1;
            }
            i--;
        }
        return 0;
    }

    @Override
    public synchronized int getRemainingChances() {
        int remainingChances = 0;
        if (this.countingDown) {
            remainingChances = 0;
        } else {
            for (int i = 0; i < this.thresholds.length; i++) {
                if (this.errorCount < this.thresholds[i]) {
                    return this.thresholds[i] - this.errorCount;
                }
            }
            int j = this.errorCount - this.thresholds[(this.thresholds.length - 1)];
            j %= this.repeatPeriod;
            if (j > 0) {
                remainingChances = this.repeatPeriod - j;
            } else {
                remainingChances = this.repeatPeriod;
            }
        }
        return remainingChances;
    }

    @Override
    public void registerObserver(TimeObserver observer) {
        if (observer == null) {
            BackupLog.logError("TimeKeeper", "registerObserver fail: timeObserver is null");
        }
        this.observers.registerObserver(observer);
        synchronized (this) {
            BackupLog.logInfo("TimeKeeper", new Object[]{"registerObserver isCountingDown:", Boolean.valueOf(this.countingDown)});
            // A late registrant gets the current time left at once instead of waiting for the next
            // tick, which may be up to a minute away.
            if (this.countingDown) {
                long millisUntilFinished = this.stopTime - SystemClock.elapsedRealtime();
                observer.onTimeLeft(new TimeLeft(millisUntilFinished));
            }
        }
    }

    public final synchronized void triggerCountDown(long millisInFuture) {
        BackupLog.logDebug("TimeKeeper", new Object[]{"trigerCountDown millisInFuture=", Long.valueOf(millisInFuture)});
        if (millisInFuture > 0L) {
            this.stopTime = (SystemClock.elapsedRealtime() + millisInFuture);
            int timeUnit = toTimeUnit(millisInFuture);
            this.countingDown = true;
            setCountDownTimer(timeUnit);
        }
    }

    // 1: tick once per minute, 0: tick once per second
    public static int toTimeUnit(long millis) {
        // Minute ticks are used only from 61 seconds up: 61000 gives 60000 / 60000 = 1, while
        // 60000 gives 59000 / 60000 = 0, so second ticks.
        return (millis - 1000L) / 60000L > 0L ? 1 : 0;
    }

    public final synchronized void setCountDownTimer(int timeUnit) {
        BackupLog.logDebug("TimeKeeper", new Object[]{"setCountDownTimer timeUnit=", Integer.valueOf(timeUnit)});
        long millisUntilFinished = this.stopTime - SystemClock.elapsedRealtime();
        long extra = 1000L;
        int offset = 0;
        if (1 == timeUnit) {
            extra = 60000;
        }
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        if (timeUnit == 0) {
            // Pads the seconds timer so ticks fall about 200 ms past a whole second, which keeps
            // the division in onTick off the boundary. Example: 45300 ms left gives offset (1200 -
            // 300) % 1000 = 900 and a 46200 ms timer.
            long milliseconds = millisUntilFinished % 1000;

            offset = (int) ((1200L - milliseconds) % 1000);
        }
        this.countDownTimer = new TickTimer(millisUntilFinished + offset, extra, extra, timeUnit);
        this.countDownTimer.start();
    }

    @Override
    public synchronized int addErrorCount() {
        if (this.countingDown) {
            throw new IllegalStateException("It is counting donw, can not retry.");
        }
        this.errorCount += 1;
        int index = getThresholdIndex();
        int chance;
        long wait;
        if (index < this.thresholds.length) {
            chance = this.thresholds[index] - this.errorCount;
            wait = this.waitMillis[index];
        } else {
            // Beyond the last threshold, every repeatPeriod-th error locks out for the longest
            // wait: 18 errors give (18 - 15) % 3 = 0, chance 0 and a 60-minute wait.
            int remain = (this.errorCount - this.thresholds[(this.thresholds.length - 1)]);
            remain %= this.repeatPeriod;
            if (remain == 0) {
                chance = 0;
            } else {
                chance = this.repeatPeriod - remain;
            }
            wait = this.waitMillis[(this.waitMillis.length - 1)];
        }
        BackupLog.logInfo("TimeKeeper", new Object[]{"addErrorCount mErrorCount=", Integer.valueOf(this.errorCount), ", chance=", Integer.valueOf(chance)});
        if (chance <= 0) {
            triggerCountDown(wait);
        } else {
            this.stopTime = 0L;
        }
        // Saved after every error, so the count and any lockout are reloaded when
        // getOrCreateInstance next fills the cache.
        saveToStorage();
        return chance;
    }

    /**
     * CountDownTimer that reports each tick as a TimeLeft to the outer instance's observers and
     * switches from minute to second ticks near the end.
     */
    public class TickTimer extends CountDownTimer {

        public long interval;
        public int timeUnit;

        public TickTimer(long millisInFuture, long countDownInterval, long interVal, int timeUnit) {
            super(millisInFuture, countDownInterval);
            this.interval = interVal;
            this.timeUnit = timeUnit;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long extra = this.interval;
            if (extra == 0L) {
                BackupLog.logError("TimeKeeper", "onTick: extra is 0");
                return;
            }
            int remaining = (int) (millisUntilFinished / extra);
            if (this.timeUnit == 1) {
                BackupLog.logDebug("TimeKeeper", new Object[]{"onTick:", Long.valueOf(millisUntilFinished), "remaining:", Integer.valueOf(remaining + 1), " minute."});
                TimeKeeper.this.lastTimeLeft = new TimeLeft(millisUntilFinished);
            } else {
                BackupLog.logDebug("TimeKeeper", new Object[]{"onTick:", Long.valueOf(millisUntilFinished), "remaining:", Integer.valueOf(remaining), " second."});
                // 60 seconds or more are given as minutes and seconds.
                TimeKeeper.this.lastTimeLeft = new TimeLeft(millisUntilFinished, 0, remaining / 60, remaining % 60);
            }
            TimeKeeper.this.observers.dispatchTimeLeft(TimeKeeper.this.lastTimeLeft);
            // With one whole minute left (for example 95000 ms), minute ticks stop and a seconds
            // timer takes over, counting to the same stopTime.
            if ((remaining == 1) && (this.timeUnit != 0)) {
                BackupLog.logDebug("TimeKeeper", "onTick change interval from minute to second.");
                cancel();
                TimeKeeper.this.setCountDownTimer(0);
            }
        }

        @Override
        public void onFinish() {
            // Locks the outer instance, so the identity check and the clearing cannot interleave
            // with triggerCountDown or setCountDownTimer replacing the timer.
            synchronized (TimeKeeper.this) {
                // Only the current timer may end the lockout. stopTime is cleared, so the
                // saved JSON no longer holds a stop value.
                if (this == TimeKeeper.this.countDownTimer) {
                    BackupLog.logDebug("TimeKeeper", "onFinish");
                    TimeKeeper.this.countingDown = false;
                    TimeKeeper.this.stopTime = 0L;
                    TimeKeeper.this.observers.dispatchReset();
                    TimeKeeper.this.saveToStorage();
                    TimeKeeper.this.countDownTimer = null;
                } else {
                    BackupLog.logDebug("TimeKeeper", "onFinish from old CountDownTimer");
                }
            }
        }
    }
}
