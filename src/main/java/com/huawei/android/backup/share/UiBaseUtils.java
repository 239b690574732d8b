/*
 * Reads device and build state for UI code (system properties, read directly or by reflection, the
 * platform release number, the current user id and rows from a content provider) and turns it into
 * booleans, strings or a handler message. The reflective helpers form a chain: isChinaRom calls
 * invokeStaticByName, which loads the class and passes it to invokeStaticMethod. Each step logs a
 * failure and returns null, so callers see null rather than an exception. checkChildMode is the
 * only asynchronous path and reports back only through the supplied handler. The methods share no
 * state.
 */
package com.huawei.android.backup.share;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemProperties;
import android.widget.TextView;

import com.huawei.android.backup.base.ResourceIds;
import app.log.BackupLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class UiBaseUtils {
    public static boolean isOptbRom() {
        // An unset property yields the empty default, so the comparison fails and the result is
        // false.
        if (SystemProperties.get("ro.config.hw_optb", "").equals("156")) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing when context or view is null. Otherwise it shows resIdForOptb on such ROMs and
     * resIdForDefault everywhere else.
     */
    public static void setOptbText(Context context, TextView view, int resIdForOptb, int resIdForDefault) {
        if (context != null && view != null) {
            // The optb string is resolved before the ROM check, so both resource ids must be valid
            // on every ROM.
            String text = context.getString(resIdForOptb);
            if (!isOptbRom()) {
                text = context.getString(resIdForDefault);
            }
            view.setText(text);
        }
    }

    private static String extractVersion(String version) {
        // Takes the first run of digits, a dot and digits: a release of "8.1.0" gives "8.1", while
        // "10", which has no dot, is kept whole.
        Matcher m = Pattern.compile("[0-9]+\\.[0-9]+").matcher(version);
        return m.find() ? m.group() : version;
    }

    public static String getIncompatibleAppMessage(Resources resources) {
        String message = "";
        // A null Resources gives the empty string, not an exception.
        if (resources == null) {
            return message;
        }
        message = resources.getString(ResourceIds.StringIds.app_incompatible_with_system);
        String version = "Android " + extractVersion(Build.VERSION.RELEASE);
        // Only the literal placeholder "Android x.x" is replaced; with release "9" it becomes
        // "Android 9", and a message without the placeholder is returned unchanged.
        if (message.indexOf("Android x.x") > -1) {
            return message.replace("Android x.x", version);
        }
        return message;
    }

    public static boolean isSecondaryUser(Context context) {
        try {
            Class<?> userHandle = Class.forName("android.os.UserHandle");
            // Passing the class as the receiver works because myUserId is static, and invoke
            // ignores the receiver for static methods; any id above 0 counts as a secondary user.
            return ((Integer) userHandle.getMethod("myUserId").invoke(userHandle)).intValue() > 0;
        } catch (RuntimeException e) {
            BackupLog.logError("UiBaseUtils", "Runtime getUserIdFailed");
            return false;
        } catch (Exception e) {
            BackupLog.logError("UiBaseUtils", "getUserIdFailed");
            return false;
        }
    }

    // Queries the parent control child mode status in the background and notifies the handler when it is on.
    public static void checkChildMode(final Context context, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Child mode counts as on if any row has a nonzero value column; a null or empty
                // cursor leaves it false.
                boolean childMode = false;
                Cursor cursor = null;
                Uri uri = Uri.parse("content://com.huawei.parentcontrol/childmode_status");
                try {
                    cursor = context.getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            if (cursor.getInt(cursor.getColumnIndex("value")) != 0) {
                                childMode = true;
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (RuntimeException e) {
                    BackupLog.logError("UiBaseUtils", "isStudentModel:query value fail");
                } catch (Exception e) {
                    BackupLog.logError("UiBaseUtils", "isStudentModel:query value fail");
                } finally {
                    // The cursor is closed whether the query succeeded or threw.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Message 0 is sent only on a positive result, so "off" and "query failed" both
                // produce no message.
                if (childMode) {
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    public static boolean isChinaRom() {
        String language = "";
        String region = "";
        try {
            Object languageObj = invokeStaticByName("android.os.SystemProperties", "get", new Class[]{String.class}, new Object[]{"ro.product.locale.language"});
            Object regionObj = invokeStaticByName("android.os.SystemProperties", "get", new Class[]{String.class}, new Object[]{"ro.product.locale.region"});
            if (languageObj != null) {
                language = (String) languageObj;
            }
            if (regionObj != null) {
                region = (String) regionObj;
            }
        } catch (Exception e) {
            BackupLog.logError("UiBaseUtils", "isChinaROM Exception!");
        }
        // A null property result or an exception leaves the empty defaults, so this is true only
        // for language zh and region cn, in any letter case.
        return "zh".equalsIgnoreCase(language) && "cn".equalsIgnoreCase(region);
    }

    private static Object invokeStaticByName(String className, String name, Class<?>[] paramTypes, Object[] params) {
        Class classType = null;
        // Both arrays must be non-null and equal in length; otherwise null is returned before any
        // reflection is done.
        if (paramTypes == null || params == null || paramTypes.length != params.length) {
            BackupLog.logDebug("UiBaseUtils", "invokeFun params invalid");
            return null;
        }
        try {
            classType = Class.forName(className);
        } catch (ClassNotFoundException e) {
            BackupLog.logDebug("UiBaseUtils", " staticFun ClassNotFoundException!");
        }
        if (classType != null) {
            return invokeStaticMethod(classType, name, paramTypes, params);
        }
        return null;
    }

    /**
     * getMethod finds public methods only, including inherited ones; a lookup or invoke failure is
     * logged at debug level and gives null.
     */
    private static Object invokeStaticMethod(Class<?> classType, String name, Class<?>[] paramTypes, Object[] params) {
        Method method = null;
        try {
            method = classType.getMethod(name, paramTypes);
        } catch (NoSuchMethodException e) {
            BackupLog.logDebug("UiBaseUtils", " staticFun NoSuchMethodException!");
        }
        if (method != null) {
            try {
                return method.invoke(null, params);
            } catch (IllegalAccessException e) {
                BackupLog.logDebug("UiBaseUtils", " staticFun IllegalAccessException!");
            } catch (IllegalArgumentException e) {
                BackupLog.logDebug("UiBaseUtils", " staticFun IllegalArgumentException!");
            } catch (InvocationTargetException e) {
                BackupLog.logDebug("UiBaseUtils", " staticFun InvocationTargetException!");
            }
        }
        return null;
    }
}
