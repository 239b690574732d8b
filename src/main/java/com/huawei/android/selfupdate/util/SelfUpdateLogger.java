/*
 * Static log helpers that send messages to android.util.Log only when the fixed tag HwSelfUpdate
 * is loggable at that level. Each line is prefixed with the thread name and id and ends with the
 * calling source file and line, and an optional throwable's stack trace is added below it. Every
 * public method passes stack index 2 so the location points at its own caller.
 */
package com.huawei.android.selfupdate.util;

import android.util.Log;

public class SelfUpdateLogger {
    private static String logPrefix = "";

    public static void debug(String tag, String msg) {
        writeLog(Log.DEBUG, tag, msg, null, 2);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        writeLog(Log.DEBUG, tag, msg, tr, 2);
    }

    public static void info(String tag, String msg) {
        writeLog(Log.INFO, tag, msg, null, 2);
    }

    public static void error(String tag, String msg) {
        writeLog(Log.ERROR, tag, msg, null, 2);
    }

    public static void error(String tag, String msg, Throwable tr) {
        writeLog(Log.ERROR, tag, msg, tr, 2);
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    private static void writeLog(int level, String tag, String msg, Throwable tr, int stackIndex) {
        if (isLoggable(level)) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("[").append(Thread.currentThread().getName()).append("-").append(Thread.currentThread().getId()).append("]");
                sb.append(msg);

                StackTraceElement[] trace = new Throwable().getStackTrace();
                if (trace.length > stackIndex) {
                    sb.append("(").append(logPrefix).append("/").append(trace[stackIndex].getFileName()).append(":")
                            .append(trace[stackIndex].getLineNumber()).append(")");
                } else {
                    sb.append("(").append(logPrefix).append("/unknown source)");
                }
                if (tr != null) {
                    sb.append('\n').append(getStackTraceString(tr));
                }
                Log.println(level, tag, sb.toString());
            } catch (Exception ex) {
                // Failures while building the line are reported through error, which logs by this
                // same method.
                error("HwSelfUpdate", "call writeLog cause:" + ex.toString(), ex);
            }
        }
    }

    /**
     * The check ignores the caller's tag and always tests HwSelfUpdate, so one log-level setting
     * gates all output.
     */
    private static boolean isLoggable(int level) {
        return Log.isLoggable("HwSelfUpdate", level);
    }
}
