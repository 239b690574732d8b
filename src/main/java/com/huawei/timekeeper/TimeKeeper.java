/*
 * Counts failed attempts per key and imposes lockouts that grow with the count: addError raises it
 * and, when no chances remain, starts a countdown whose deadline stopTime is on the
 * elapsedRealtime clock. Keepers sit in one static map filled from the "timekeeper" shared
 * preferences or, for settings-backed keys, from Settings.Secure, and each is saved as JSON with
 * security, error and stop fields. KeeperTimer drives the countdown through the keeper's
 * observable, and reloading a keeper resumes any lock still in force.
 */
package com.huawei.timekeeper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeKeeper {
    /**
     * The count reaching errorThresholds[i] locks for lockDurations[i] ms (1 min, 10 min, 30 min,
     * 1 h); past 15, every repeatInterval more errors relock for the last duration.
     */
    private static final int[] errorThresholds = new int[]{6, 9, 12, 15};
    private static final long[] lockDurations = new long[]{60000, 600000, 1800000, 3600000};
    TimeKeeperObservable observable;
    private final int storageType;
    boolean countingDown;
    private final Context context;
    private int errorCount;
    private final String key;
    /**
     * Keepers by storage key, shared process-wide and filled lazily under the class lock; entries
     * are only ever added.
     */
    private static Map keepers;
    private int repeatInterval;
    /**
     * Used when security is 1: 6, 9 and 12 errors lock for 1 min, 1 h and 24 h.
     */
    private static final int[] secureErrorThresholds = new int[]{6, 9, 12};
    private static final long[] secureLockDurations = new long[]{60000, 3600000, 86400000};
    private int security;
    CountDownTimer timer;
    private int[] thresholds;
    /**
     * Deadline of the running lock on SystemClock.elapsedRealtime, or 0 when none runs; time left
     * is this minus the current elapsed time.
     */
    long stopTime;
    private long[] durations;
    private final int userId;

    private static long getTimeUnit(int unitType) {
        return 1 == unitType ? 60000 : 1000;
    }

    /**
     * Always uses shared-preference storage and the default user; an already cached key is
     * returned as is, whatever security is passed.
     */
    public static TimeKeeper getInstance(Context context, String key, int security) {
        return getOrCreate(context, key, security, 0, -10000);
    }

    /**
     * Returns the cached keeper, else a loaded one, else a fresh one with no errors; storage type
     * 1 requires WRITE_SECURE_SETTINGS and keeps state in Settings.Secure.
     */
    private static TimeKeeper getOrCreate(Context context, String key, int security, int storageType, int userId) {
        if (1 == storageType) {
            if (context.checkCallingOrSelfPermission("android.permission.WRITE_SECURE_SETTINGS") != 0) {
                throw new SecurityException("Access denied, must have permission android.permission.WRITE_SECURE_SETTINGS");
            }
            String pkg = context.getPackageName();
            // Example: package a.b.app with key pin gives the settings key app_pin.
            key = pkg.substring(pkg.lastIndexOf(".") + 1) + "_" + key;
        }
        Log.d("TimeKeeper", "getInstance key:" + key);
        synchronized (TimeKeeper.class) {
            if (keepers == null) {
                keepers = loadAll(context);
            }
            TimeKeeper keeper = (TimeKeeper) keepers.get(key);
            if (keeper == null) {
                if (1 == storageType) {
                    keeper = loadFromSettings(context, key, userId);
                    keepers.put(key, keeper);
                }
            }
            if (keeper == null) {
                keeper = new TimeKeeper(context, key, storageType, security, userId);
                keepers.put(key, keeper);
            }
            return keeper;
        }
    }

    private TimeKeeper(Context context, String key, int storageType, int security, int userId) {
        this.observable = new TimeKeeperObservable();
        this.thresholds = errorThresholds;
        this.durations = lockDurations;
        this.repeatInterval = 3;
        this.context = context.getApplicationContext();
        this.key = key;
        this.storageType = storageType;
        this.userId = userId;
        this.security = security;
        if (1 == this.security) {
            setConfig(secureErrorThresholds, secureLockDurations, 3);
        } else {
            setConfig(errorThresholds, lockDurations, 3);
        }
        this.errorCount = 0;
        this.stopTime = 0;
    }

    /**
     * Rebuilds a keeper from saved JSON, turning a missing or mistyped field into
     * IllegalArgumentException, then reapplies the tiers for the saved security, as setConfig
     * changes are not stored.
     */
    private TimeKeeper(Context context, String key, int storageType, String jsonString, int userId) {
        this.observable = new TimeKeeperObservable();
        this.thresholds = errorThresholds;
        this.durations = lockDurations;
        this.repeatInterval = 3;
        this.context = context.getApplicationContext();
        this.key = key;
        this.storageType = storageType;
        this.userId = userId;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            this.security = jsonObject.getInt("security");
            this.errorCount = jsonObject.getInt("error");
            this.stopTime = jsonObject.getLong("stop");
        } catch (JSONException e) {
            throw new IllegalArgumentException("json is illegal.", e);
        }
        if (1 == this.security) {
            setConfig(secureErrorThresholds, secureLockDurations, 3);
        } else {
            setConfig(errorThresholds, lockDurations, 3);
        }
        if (this.stopTime > 0) {
            long maxDuration;
            int thresholdIndex = getThresholdIndex();
            if (thresholdIndex < this.thresholds.length) {
                maxDuration = this.durations[thresholdIndex];
            } else {
                maxDuration = this.durations[this.durations.length - 1];
            }
            // Example: a 600000 ms lock with stop 1000000 began at 400000; at elapsed 700000 it
            // has 300000 left, after a reboot at 100000 it has 500000 left, and from 1000000 on
            // none.
            long sinceBootStart = this.stopTime - maxDuration;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long duration = 0;
            // A clock below the lock start means the device rebooted since the lock was saved.
            if (elapsedRealtime < sinceBootStart) {
                duration = maxDuration - elapsedRealtime;
            } else if (elapsedRealtime - sinceBootStart < maxDuration) {
                duration = maxDuration - (elapsedRealtime - sinceBootStart);
            }
            if (duration > 0) {
                startCountDown(duration);
            } else {
                this.stopTime = 0;
            }
        }
    }

    /**
     * stopTime is set before the timer starts because setCountDownTimer measures from it; zero or
     * negative lengths change nothing.
     */
    private synchronized void startCountDown(long millisInFuture) {
        Log.e("TimeKeeper", "trigerCountDown millisInFuture=" + millisInFuture);
        if (millisInFuture > 0) {
            this.stopTime = SystemClock.elapsedRealtime() + millisInFuture;
            int timeUnit = selectTimeUnit(millisInFuture);
            this.countingDown = true;
            setCountDownTimer(timeUnit);
        }
    }

    /**
     * Minute ticks only above 60 s plus one second: 61000 ms gives 60000/60000 = 1, minutes; 60000
     * ms gives 59000/60000 = 0, seconds.
     */
    private static int selectTimeUnit(long millisInFuture) {
        if ((millisInFuture - 1000) / 60000 > 0) {
            return 1;
        }
        return 0;
    }

    /**
     * userId -10000 reads for the default user; a null or empty value, as removeFromStorage
     * writes, or unparsable JSON yields null.
     */
    private static TimeKeeper loadFromSettings(Context context, String key, int userId) {
        String jsonString;
        if (-10000 == userId) {
            jsonString = Settings.Secure.getString(context.getContentResolver(), key);
        } else {
            jsonString = Settings.Secure.getStringForUser(context.getContentResolver(), key, userId);
        }
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return new TimeKeeper(context, key, 1, jsonString, userId);
            } catch (IllegalArgumentException e) {
                Log.e("TimeKeeper", "getFromSettingsSecure", e);
            }
        }
        return null;
    }

    private static Map loadAll(Context context) {
        Map<String, ?> keeperMap = context.getSharedPreferences("timekeeper", 0).getAll();
        Map resultMap = new HashMap();
        for (Map.Entry entry : keeperMap.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            if ((value instanceof String) && !((String) value).isEmpty()) {
                Log.i("TimeKeeper", "key:" + key + ", value:" + value);
                try {
                    resultMap.put(entry.getKey(), new TimeKeeper(context, key, 0, (String) value, -10000));
                } catch (IllegalArgumentException e) {
                    Log.e("TimeKeeper", "getTimeKeeperMapFromFile", e);
                }
            }
        }
        return resultMap;
    }

    /**
     * Starts a fresh timer for the time left before stopTime, cancelling the previous one;
     * KeeperTimer calls this with 0 for the last minute.
     */
    synchronized void setCountDownTimer(int timeUnit) {
        Log.d("TimeKeeper", "setCountDownTimer timeUnit=" + timeUnit);
        long duration = this.stopTime - SystemClock.elapsedRealtime();
        long interval = getTimeUnit(timeUnit);
        if (this.timer != null) {
            this.timer.cancel();
        }
        int offset = 0;
        if (timeUnit == 0) {
            // Pad the duration so second ticks land shortly after whole seconds.
            offset = (int) (((1200 - (duration % 1000)) % 1000));
        }
        // Example: 59450 ms left gives offset (1200 - 450) % 1000 = 750, so the timer runs 60200
        // ms with ticks near 60200, 59200 and so on.
        this.timer = new KeeperTimer(this, duration + ((long) offset), interval, interval, timeUnit);
        this.timer.start();
    }

    private synchronized JSONObject toJson() {
        JSONObject result;
        result = new JSONObject();
        try {
            result.put("security", this.security);
            result.put("error", this.errorCount);
            result.put("stop", this.stopTime);
        } catch (JSONException e) {
            Log.e("TimeKeeper", "toJson error");
        }
        return result;
    }

    /**
     * 1 plus the highest threshold the count strictly exceeds, else 0: with 6, 9, 12, 15 a count
     * of 6 gives 0, 7 gives 1, 16 gives 4.
     */
    private synchronized int getThresholdIndex() {
        for (int i = this.thresholds.length - 1; i >= 0; i--) {
            if (this.errorCount > this.thresholds[i]) {
                return i + 1;
            }
        }
        return 0;
    }

    final void save() {
        String jsonString = toJson().toString();
        if (this.storageType == 0) {
            SharedPreferences.Editor editor = this.context.getSharedPreferences("timekeeper", 0).edit();
            editor.putString(this.key, jsonString);
            editor.commit();
        } else if (-10000 == this.userId) {
            Settings.Secure.putString(this.context.getContentResolver(), this.key, jsonString);
        } else {
            Settings.Secure.putStringForUser(this.context.getContentResolver(), this.key, jsonString, this.userId);
        }
    }

    /**
     * Settings.Secure gets an empty string, which loadFromSettings reads as no saved keeper.
     */
    private void removeFromStorage() {
        if (this.storageType == 0) {
            SharedPreferences.Editor editor = this.context.getSharedPreferences("timekeeper", 0).edit();
            editor.remove(this.key);
            editor.commit();
        } else if (-10000 == this.userId) {
            Settings.Secure.putString(this.context.getContentResolver(), this.key, "");
        } else {
            Settings.Secure.putStringForUser(this.context.getContentResolver(), this.key, "", this.userId);
        }
    }

    /**
     * Returns chances left before the next lock, 0 meaning a lock has started. With default tiers,
     * counts 7 and 8 return 2 and 1, and 9 starts a 600000 ms lock; state is saved either way.
     */
    public synchronized int addError() {
        if (this.countingDown) {
            throw new IllegalStateException("It is counting donw, can not retry.");
        }
        int chance = 0;
        long toCountDown = 0;
        this.errorCount++;
        int thresholdIndex = getThresholdIndex();
        if (thresholdIndex < this.thresholds.length) {
            chance = this.thresholds[thresholdIndex] - this.errorCount;
            toCountDown = this.durations[thresholdIndex];
        } else {
            // With last threshold 15 and interval 3, counts 16 and 17 return 2 and 1, and 18 locks
            // for the last duration.
            int mod = (this.errorCount - this.thresholds[this.thresholds.length - 1]) % this.repeatInterval;
            if (mod != 0) {
                chance = this.repeatInterval - mod;
            }
            toCountDown = this.durations[this.durations.length - 1];
        }
        Log.i("TimeKeeper", "addErrorCount mErrorCount=" + this.errorCount + ", chance=" + chance);
        if (chance <= 0) {
            startCountDown(toCountDown);
        } else {
            this.stopTime = 0;
        }
        save();
        return chance;
    }

    public synchronized void reset(Context context) {
        Log.i("TimeKeeper", "reset");
        this.countingDown = false;
        this.stopTime = 0;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        this.errorCount = 0;
        this.observable.notifyFinish();
        removeFromStorage();
    }

    /**
     * A running lock's remaining time goes straight to the new observer, so it need not wait for
     * the next tick.
     */
    public void registerObserver(TimeKeeperObserver observer) {
        this.observable.registerObserver(observer);
        synchronized (this) {
            Log.i("TimeKeeper", "registerObserver isCountingDown:" + this.countingDown);
            if (this.countingDown) {
                long remainingDuration = this.stopTime - SystemClock.elapsedRealtime();
                observer.onRemainingTime(new RemainingTime(remainingDuration));
            }
        }
    }

    /**
     * Copies both arrays so later caller changes do not reach the keeper; thresholds must be
     * non-empty and repeatInterval non-zero, since the last threshold is read and used as a
     * modulus.
     */
    public synchronized void setConfig(int[] thresholds, long[] durations, int repeatInterval) {
        this.thresholds = (int[]) thresholds.clone();
        this.durations = (long[]) durations.clone();
        this.repeatInterval = repeatInterval;
    }

    /**
     * 0 while locked, else the gap to the first threshold above the count: after the lock at 6
     * ends, count 6 gives 9 - 6 = 3.
     */
    public synchronized int getChance() {
        int i;
        int i2 = 0;
        if (!this.countingDown) {
            for (i = 0; i < this.thresholds.length; i++) {
                if (this.errorCount < this.thresholds[i]) {
                    return this.thresholds[i] - this.errorCount;
                }
            }
            // Exactly on a multiple of repeatInterval past the last threshold, as after the lock
            // at 18 ends, the full interval is available.
            i = (this.errorCount - this.thresholds[this.thresholds.length - 1]) % this.repeatInterval;
            if (i > 0) {
                i2 = this.repeatInterval - i;
            } else {
                i2 = this.repeatInterval;
            }
        }
        return i2;
    }

    public void unregisterObserver(TimeKeeperObserver observer) {
        this.observable.unregisterObserver(observer);
    }

    public synchronized RemainingTime getRemainingTime() {
        long remainingDuration;
        remainingDuration = 0;
        if (this.countingDown) {
            remainingDuration = this.stopTime - SystemClock.elapsedRealtime();
        }
        return new RemainingTime(remainingDuration);
    }
}
