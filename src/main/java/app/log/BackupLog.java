/*
 * Filters Android log output by level flags that are fixed once, when the class loads. A boolean
 * field named HWLog, read by reflection from android.util.Log, turns on all five levels; otherwise
 * Log.isLoggable decides each level for the tag "HwBackup". Every line is written under that
 * literal tag as "[tag]: message", with the caller's tag inside the text. Most varargs methods
 * join their arguments through a per-thread StringBuilder and turn tabs and line breaks into "-".
 * They then pass the text to the String overloads, which hold the null checks.
 */
package app.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Locale;

public abstract class BackupLog {
    /**
     * Declared first because the level flags below read it while the class initializes, and static
     * initialization runs in textual order. Declared after them, they would read its default
     * false.
     */
    public static final boolean hwLogEnabled = readHwLogFlag();
    public static final boolean infoEnabled = hwLogEnabled || Log.isLoggable("HwBackup", Log.INFO);
    /**
     * This blank final is set in the static block below, which runs after every field initializer
     * above it.
     */
    public static final boolean debugEnabled;
    public static final boolean errorEnabled = (hwLogEnabled || Log.isLoggable("HwBackup", Log.ERROR));
    /**
     * Output methods pass the literal "HwBackup" rather than this field. It is used only in
     * readHwLogFlag's Log.e calls and in appendVersionToTag's warning.
     */
    public static String logTag = "HwBackup";
    /**
     * Holds one builder per thread for joinArgs to reuse instead of allocating one per call.
     */
    public static final ThreadLocal<StringBuilder> sBuilderCache = new BuilderThreadLocal();
    public static final boolean verboseEnabled = hwLogEnabled || Log.isLoggable("HwBackup", Log.VERBOSE);
    public static final boolean warnEnabled = hwLogEnabled || Log.isLoggable("HwBackup", Log.WARN);
    public static Context mcontext = null;

    static {
        // Debug output follows the HWLog flag, or else the loggable level for the tag.
        boolean enabled = false;
        if (hwLogEnabled) {
            enabled = true;
        } else {
            enabled = Log.isLoggable("HwBackup", Log.DEBUG);
        }
        debugEnabled = enabled;
    }

    /**
     * getBoolean(null) reads a static field. Any failure, such as a missing field, returns false,
     * so the level flags fall back to Log.isLoggable.
     */
    public static boolean readHwLogFlag() {
        try {
            return Log.class.getDeclaredField("HWLog").getBoolean(null);
        } catch (NoSuchFieldException e) {
            Log.e(logTag, "[getHWLog]:  can not find HwLog!");
            return false;
        } catch (IllegalArgumentException e2) {
            Log.e(logTag, "[getHWLog]: ");
            return false;
        } catch (IllegalAccessException e3) {
            Log.e(logTag, "[getHWLog]: ");
            return false;
        } catch (Exception e4) {
            Log.e(logTag, "[getHWLog]: ");
            return false;
        }
    }

    /**
     * Only the first non-null context is kept, so init appends the version once. A null argument
     * leaves mcontext unset, and a later call can still set it.
     */
    public static void init(Context context) {
        if (mcontext == null) {
            mcontext = context;
            appendVersionToTag();
        }
    }

    /**
     * Appends the version name with no separator: "HwBackup" and "3.1" give "HwBackup3.1". A null
     * versionName appends "null", and each direct call appends again.
     */
    public static void appendVersionToTag() {
        if (mcontext != null) {
            try {
                PackageInfo pi = mcontext.getPackageManager().getPackageInfo(mcontext.getPackageName(), 0);
                StringBuilder stringBuilder = new StringBuilder(logTag);
                stringBuilder.append(pi.versionName);
                logTag = stringBuilder.toString();
            } catch (PackageManager.NameNotFoundException e) {
                logWarn(logTag, "TAG init fail !");
            }
        }
    }

    public static boolean isInfoEnabled() {
        return infoEnabled;
    }

    /**
     * Checks the flag before joining, so a disabled level skips the string work. A call with one
     * String argument resolves to the String overload instead.
     */
    public static void logInfo(String tag, Object... args) {
        if (infoEnabled) {
            logInfo(tag, joinArgs(args));
        }
    }

    /**
     * Empties and reuses the thread's builder. Its contents must be taken as a String before the
     * next obtainBuilder call on the same thread.
     */
    public static StringBuilder obtainBuilder() {
        StringBuilder builder = sBuilderCache.get();
        builder.setLength(0);
        return builder;
    }

    /**
     * A null element becomes "null". Example: ("size=", 3, "\tok\n") gives "size=3-ok-". No
     * arguments, or a null array, give "NULL".
     */
    public static String joinArgs(Object... args) {
        if (args == null || args.length == 0) {
            return "NULL";
        }
        StringBuilder builder = obtainBuilder();
        for (Object arg : args) {
            builder.append(arg);
        }
        return builder.toString().replaceAll("[\t\r\n]", "-");
    }

    /**
     * Unlike the error, warn and debug overloads, this has no null check, so a null tag or msg
     * prints as "null".
     */
    public static void logInfo(String tag, String msg) {
        if (infoEnabled) {
            Log.i("HwBackup", String.format(Locale.ROOT, "[%s]: %s", new Object[]{tag, msg}));
        }
    }

    /**
     * A null tag or msg drops the line silently.
     */
    public static void logError(String tag, String msg) {
        if (errorEnabled && tag != null && msg != null) {
            Log.e("HwBackup", String.format(Locale.ROOT, "[%s]: %s", new Object[]{tag, msg}));
        }
    }

    /**
     * Adds only the throwable's message, not its stack trace. A null error drops the whole line,
     * while a null message is appended as "null".
     */
    public static void logErrorWithCause(String tag, String msg, Throwable error) {
        if (errorEnabled && error != null && tag != null && msg != null) {
            StringBuilder stringBuilder = new StringBuilder(String.format(Locale.ROOT, "[%s]: %s", new Object[]{tag, msg}));
            stringBuilder.append(" error.getMessage = ");
            stringBuilder.append(error.getMessage());
            Log.e("HwBackup", stringBuilder.toString());
        }
    }

    public static boolean isErrorEnabled() {
        return errorEnabled;
    }

    public static void logError(String tag, Object... args) {
        if (errorEnabled) {
            logError(tag, joinArgs(args));
        }
    }

    public static void logWarn(String tag, Object... args) {
        if (warnEnabled) {
            logWarn(tag, joinArgs(args));
        }
    }

    public static void logWarn(String tag, String msg) {
        if (warnEnabled && tag != null && msg != null) {
            Log.w("HwBackup", String.format(Locale.ROOT, "[%s]: %s", new Object[]{tag, msg}));
        }
    }

    public static void logDebug(String tag, String msg) {
        if (debugEnabled && tag != null && msg != null) {
            Log.d("HwBackup", String.format(Locale.ROOT, "[%s]: %s", new Object[]{tag, msg}));
        }
    }

    public static void logDebug(String tag, Object... args) {
        if (debugEnabled) {
            logDebug(tag, joinArgs(args));
        }
    }

    /**
     * Short names that the callers use for the levels above; each joins its arguments as the
     * long form does.
     */
    public static void i(String tag, Object... args) {
        logInfo(tag, args);
    }

    public static void info(String tag, Object... args) {
        logInfo(tag, args);
    }

    public static void e(String tag, Object... args) {
        logError(tag, args);
    }

    public static void error(String tag, Object... args) {
        logError(tag, args);
    }

    public static void w(String tag, Object... args) {
        logWarn(tag, args);
    }

    public static void warn(String tag, Object... args) {
        logWarn(tag, args);
    }

    public static void d(String tag, Object... args) {
        logDebug(tag, args);
    }

    public static void debug(String tag, Object... args) {
        logDebug(tag, args);
    }

    /**
     * isLoggable, isDebug and isLogEnabled below return this same debug flag.
     */
    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isLoggable() {
        return debugEnabled;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static boolean isLogEnabled() {
        return debugEnabled;
    }

    /**
     * Formats directly rather than through a String overload. Only tag is null-checked, and null
     * or empty args log "NULL".
     */
    public static void verbose(String tag, Object... args) {
        if (verboseEnabled && tag != null) {
            Log.v("HwBackup", String.format(Locale.ROOT, "[%s]: %s", new Object[]{tag, joinArgs(args)}));
        }
    }

    public static void logVerbose(String tag, Object... args) {
        verbose(tag, args);
    }

    /**
     * loge, fe and errorParts all forward to the varargs logError.
     */
    public static void loge(String tag, Object... args) {
        logError(tag, args);
    }

    public static void fe(String tag, Object... args) {
        logError(tag, args);
    }

    public static void errorParts(String tag, Object... args) {
        logError(tag, args);
    }
}
