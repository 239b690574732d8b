/*
 * Static helpers for UI code: reading device system properties, choosing strings for a display,
 * building a version-aware message and calling static methods by reflection. isChinaRom and
 * isNonOwnerUser look platform values up by name through invokeStaticByName, invokeStaticMethod or
 * Class.forName, so any lookup failure is logged and becomes a false or null result instead of an
 * exception. The class is abstract and has only static members, so it is used without instances
 * and holds no shared state.
 */
package app.sharefolder;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.SystemProperties;
import android.widget.TextView;

import app.log.BackupLog;
import app.resource.drawable.StringIds2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class UiBaseUtils {
    public static boolean isHwOptbMode() {
        // Only the exact value "156" counts; an absent property reads as "", which gives false.
        if (SystemProperties.get("ro.config.hw_optb", "").equals("156")) {
            return true;
        }
        return false;
    }

    // Returns the first "major.minor" number found, or the input unchanged.
    public static String extractVersionNumber(String release) {
        // For example "10.0.1" yields "10.0", while "11" has no dot and is returned as "11".
        Matcher matchV = Pattern.compile("[0-9]+\\.[0-9]+").matcher(release);
        return matchV.find() ? matchV.group() : release;
    }

    /**
     * A null Resources gives "" instead of a message.
     */
    public static String getIncompatibleMessage(Resources res) {
        if (res == null) {
            return "";
        }
        String phoneNotSupportedMsg = res.getString(StringIds2.app_incompatible_with_system);
        String androidVString = "Android " + extractVersionNumber(Build.VERSION.RELEASE);
        // Every occurrence of the "Android x.x" placeholder is replaced; a string without it is
        // returned as stored.
        if (phoneNotSupportedMsg.indexOf("Android x.x") > -1) {
            phoneNotSupportedMsg = phoneNotSupportedMsg.replace("Android x.x", androidVString);
        }
        return phoneNotSupportedMsg;
    }

    /**
     * Shows resIdForOptb when isHwOptbMode is true and resIdForDefault otherwise; a null context
     * or view leaves everything untouched.
     */
    public static void setTextForRom(Context context, TextView textView, int resIdForOptb, int resIdForDefault) {
        if (context != null && textView != null) {
            String optbStr = context.getString(resIdForOptb);
            if (!isHwOptbMode()) {
                optbStr = context.getString(resIdForDefault);
            }
            textView.setText(optbStr);
        }
    }

    // A user id above 0 means the app runs in a secondary user or profile.
    public static boolean isNonOwnerUser(Context context) {
        try {
            Class<?> cls = Class.forName("android.os.UserHandle");
            // myUserId is static, so the receiver passed to invoke is ignored; user 0 returns
            // false.
            if (((Integer) cls.getMethod("myUserId", new Class[0]).invoke(cls, new Object[0])).intValue() > 0) {
                return true;
            }
            return false;
        } catch (RuntimeException e) {
            BackupLog.logError("UiBaseUtils", "Runtime getUserIdFailed");
            return false;
        } catch (Exception e) {
            BackupLog.logError("UiBaseUtils", "getUserIdFailed");
            return false;
        }
    }

    /**
     * Each call starts a separate unpooled thread and returns at once; results, if any, travel
     * through the given handler.
     */
    public static void startBackgroundTask(Context context, Handler handler) {
        new Thread(new ChildModeQueryTask(context, handler)).start();
    }

    public static boolean isChinaRom() {
        String language = "";
        String region = "";
        try {
            // A null result from a failed lookup becomes "", so a failure makes the method return
            // false.
            Object languageObj = invokeStaticByName("android.os.SystemProperties", "get", new Class[]{String.class}, new Object[]{"ro.product.locale.language"});
            Object regionObj = invokeStaticByName("android.os.SystemProperties", "get", new Class[]{String.class}, new Object[]{"ro.product.locale.region"});
            language = languageObj != null ? (String) languageObj : "";
            if (regionObj != null) {
                region = (String) regionObj;
            }
        } catch (Exception e) {
            BackupLog.logError("UiBaseUtils", "isChinaROM Exception!");
        }
        // Both parts must match case-insensitively, e.g. "ZH" with "cn" gives true, but "zh" with
        // "tw" gives false.
        return "zh".equalsIgnoreCase(language) && "cn".equalsIgnoreCase(region);
    }

    public static Object invokeStaticByName(String className, String methodName, Class<?>[] paramTypes, Object[] params) {
        Object result = null;
        // Mismatched or null argument arrays skip the call and return null.
        if (paramTypes == null || params == null || paramTypes.length != params.length) {
            BackupLog.logDebug("UiBaseUtils", "invokeFun params invalid");
        } else {
            Class<?> cls = null;
            try {
                cls = Class.forName(className);
            } catch (ClassNotFoundException e) {
                BackupLog.logDebug("UiBaseUtils", " staticFun ClassNotFoundException!");
            }
            if (cls != null) {
                result = invokeStaticMethod(cls, methodName, paramTypes, params);
            }
        }
        return result;
    }

    /**
     * getMethod finds only public methods, inherited ones included; a null receiver is passed
     * because the target is static.
     */
    public static Object invokeStaticMethod(Class<?> cls, String methodName, Class<?>[] paramTypes, Object[] params) {
        Method method = null;
        Object result = null;
        try {
            method = cls.getMethod(methodName, paramTypes);
        } catch (NoSuchMethodException e) {
            BackupLog.logDebug("UiBaseUtils", " staticFun NoSuchMethodException!");
        }
        if (method != null) {
            try {
                // A null result cannot be told apart from a failure, since every caught exception
                // also leaves it null.
                result = method.invoke(null, params);
            } catch (IllegalAccessException e) {
                BackupLog.logDebug("UiBaseUtils", " staticFun IllegalAccessException!");
            } catch (IllegalArgumentException e) {
                BackupLog.logDebug("UiBaseUtils", " staticFun IllegalArgumentException!");
            } catch (InvocationTargetException e) {
                BackupLog.logDebug("UiBaseUtils", " staticFun InvocationTargetException!");
            }
        }
        return result;
    }
}
