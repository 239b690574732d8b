/*
 * Adapts views and windows to display cutouts by calling vendor window APIs through reflection and
 * by keeping left and right safe-inset padding. A lazily created shared instance looks up two
 * reflective methods in its constructor; getSafeInsets and applySideMode return early when their
 * lookup failed. Callers run updateSafePadding with the current orientation to fill safeLeft and
 * safeRight, then use applyPadding or getSafePadding to scale their sum to the display density.
 * applyCutoutMode passes the window params to applySideMode, and dispatchWindowInsets pushes the
 * decor view's root insets down to a given view.
 */
package app.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemProperties;
import android.view.DisplayInfo;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import app.log.BackupLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotchHelper {
    /**
     * Prefers the real LCD density property, falls back to the plain one and then to 1;
     * getSafePadding divides the logical density by this value.
     */
    public static final int LOCAL_DENSITY =
        SystemProperties.getInt("ro.sf.real_lcd_density", SystemProperties.getInt("ro.sf.lcd_density", 1));

    public static NotchHelper instance;

    /**
     * Raw safe-inset widths set by updateSafePadding; both are 0 outside portrait or when insets
     * can't be read.
     */
    public int safeLeft = 0;

    public int safeRight = 0;

    public Method displaySafeInsetsMethod = null;

    public Method setSideModeMethod = null;

    public Class<?> layoutParamsExClass = null;

    /**
     * Each lookup sits in its own try, so a missing side-mode API still leaves the safe-insets
     * lookup usable and the other way round; failures are only logged and leave that Method null.
     */
    public NotchHelper() {
        try {
            if (setSideModeMethod == null) {
                layoutParamsExClass = Class.forName("com.huawei.android.view.WindowManagerEx$LayoutParamsEx");
                setSideModeMethod = layoutParamsExClass.getMethod("setDisplaySideMode", int.class);
            }
        } catch (ClassNotFoundException classException) {
            BackupLog.logError("RingUtils", "RingUtils init: class error");
        } catch (NoSuchMethodException methodException) {
            BackupLog.logError("RingUtils", "RingUtils init: method error");
        }

        try {
            if (displaySafeInsetsMethod == null) {
                Class<?> sizeUtilClass = Class.forName("com.huawei.android.view.ExtDisplaySizeUtilEx");
                displaySafeInsetsMethod = sizeUtilClass.getMethod("getDisplaySafeInsets");
            }
        } catch (ClassNotFoundException classException) {
            BackupLog.logError("RingUtils", "RingUtils init: class error");
        } catch (NoSuchMethodException methodException) {
            BackupLog.logError("RingUtils", "RingUtils init: method error");
        }
    }

    /**
     * 适配刘海屏/挖孔屏，确保WindowInsets能向上传递到最上层的View并分发给各个需要内边距的View
     *
     * @param activity 需要进行内边距适配的activity
     * @param topView 最上层的View
     */
    public static void dispatchWindowInsets(Activity activity, View topView) {
        // getRootWindowInsets needs API level M; null arguments are ignored.
        if (topView == null || activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // Root insets are null while the decor view is detached, and then nothing is dispatched.
        View activityBaseView = activity.getWindow().getDecorView();
        WindowInsets insets = activityBaseView.getRootWindowInsets();
        if (insets != null) {
            topView.dispatchApplyWindowInsets(insets);
        }
    }

    /**
     * Synchronized so that concurrent first calls build a single instance and run the reflective
     * lookups once.
     */
    public static synchronized NotchHelper getInstance() {
        if (instance == null) {
            instance = new NotchHelper();
        }
        return instance;
    }

    /**
     * 获取Display安全区域的内边距
     *
     * @return display的内边距；获取方法不可用时返回null
     */
    public final Rect getSafeInsets() {
        if (displaySafeInsetsMethod == null) {
            return null;
        }

        // Starts as an empty Rect, so a failed or non-Rect invocation yields zero insets, whereas
        // a missing method yields null.
        Rect safeInsets = new Rect();
        try {
            Object value = displaySafeInsetsMethod.invoke(null);
            if (value instanceof Rect) {
                safeInsets = (Rect) value;
            }
        } catch (IllegalAccessException illegalException) {
            BackupLog.logError("RingUtils", "getDisplaySafeInsetsSize: illegal error");
        } catch (InvocationTargetException invocationException) {
            BackupLog.logError("RingUtils", "getDisplaySafeInsetsSize: invocation error");
        }
        return safeInsets;
    }

    /**
     * 设置窗口模式为侧边模式
     *
     * @param layoutParams 窗口模式布局参数
     */
    public final void applySideMode(LayoutParams layoutParams) {
        if (setSideModeMethod == null) {
            return;
        }

        try {
            // Side mode is set on a LayoutParamsEx built around the given params, using the value
            // of its public constant; the invoke is skipped if that constant is not an Integer.
            Constructor<?> constructor = layoutParamsExClass.getDeclaredConstructor(LayoutParams.class);
            Object layoutParamsObj = constructor.newInstance(layoutParams);
            setSideModeMethod = layoutParamsExClass.getMethod("setDisplaySideMode", int.class);
            Field field = layoutParamsExClass.getField("LAYOUT_IN_DISPLAY_SIDE_MODE_ALWAYS");
            Object value = field.get(layoutParamsExClass);
            if (value instanceof Integer) {
                setSideModeMethod.invoke(layoutParamsObj, (int) value);
            }

            // Reached only when every reflective step above succeeded, since any exception jumps
            // straight to the catch blocks.
            setCutoutModeAlways(layoutParams);
        } catch (NoSuchMethodException methodException) {
            BackupLog.logError("RingUtils", "setDisplaySideMode method error");
        } catch (IllegalAccessException illegalException) {
            BackupLog.logError("RingUtils", "setDisplaySideMode illegal error");
        } catch (InstantiationException instantiationException) {
            BackupLog.logError("RingUtils", "setDisplaySideMode instantiation error");
        } catch (InvocationTargetException invocationException) {
            BackupLog.logError("RingUtils", "setDisplaySideMode Invocation error");
        } catch (NoSuchFieldException fieldException) {
            BackupLog.logError("RingUtils", "setDisplaySideMode field error");
        }
    }

    /**
     * 根据横竖屏状态更新安全区域的padding
     *
     * @param orientation 横竖屏状态
     */
    public void updateSafePadding(int orientation) {
        Rect safeInsets = getSafeInsets();
        // Landscape, undefined and square orientations all zero the padding, as does an
        // unavailable insets method.
        if (safeInsets == null || orientation != Configuration.ORIENTATION_PORTRAIT) {
            safeLeft = 0;
            safeRight = 0;
        } else {
            safeLeft = safeInsets.left;
            safeRight = safeInsets.right;
        }
        BackupLog.logInfo("RingUtils", "safeLeftPadding = ", safeLeft, " orientation = ", orientation);
    }

    /**
     * 适配刘海屏/挖孔屏，为视图设置内边距
     *
     * @param context View所在的context
     * @param view 需要适配刘海屏的View
     * @param left View左侧的内边距
     * @param right View右侧的内边距
     */
    public void applyPadding(Context context, View view, int left, int right) {
        if (context == null || view == null) {
            return;
        }

        // The same scaled value is added to both sides, so each side gets half the scaled sum of
        // both insets rather than its own inset.
        int paddingLeft = left + getSafePadding(context);
        int paddingTop = view.getPaddingTop();
        int paddingRight = right + getSafePadding(context);
        int paddingBottom = view.getPaddingBottom();
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * 设置为侧边模式
     *
     * @param activity activity
     */
    public void applyCutoutMode(Activity activity) {
        // Does nothing below API level P.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }

        if (activity != null) {
            LayoutParams lp = activity.getWindow().getAttributes();
            applySideMode(lp);
        }
    }

    /**
     * 将安全区域的内边距值转换成当前屏幕尺寸下的数值
     *
     * @param context activity
     * @return 当前屏幕尺寸下的安全区域内边距
     */
    public final int getSafePadding(Context context) {
        // Without a context, the raw sum is returned unscaled and not halved.
        int padding = safeLeft + safeRight;
        if (context == null) {
            return padding;
        }

        DisplayInfo info = new DisplayInfo();
        Object service = context.getSystemService(Context.WINDOW_SERVICE);
        if (service instanceof WindowManager) {
            WindowManager wm = (WindowManager) service;
            wm.getDefaultDisplay().getDisplayInfo(info);

            int logicalDensityDpi = info.logicalDensityDpi;
            // A zero density would be a divisor, so the padding drops to 0 instead.
            if (LOCAL_DENSITY == 0) {
                return 0;
            }

            BackupLog.logDebug("RingUtils", "logicalDensityDpi = ", logicalDensityDpi, " LOCAL_DENSITY ",
                LOCAL_DENSITY);
            // Scales, halves and rounds down. For example, insets of 80 and 0 give a sum of 80;
            // 480 dpi over a LOCAL_DENSITY of 640 gives 0.75, and 0.75 × 80 / 2 = 30.
            return (int) Math.floor((1.0f * logicalDensityDpi / LOCAL_DENSITY) * (1.0f * padding) / 2);
        }

        // If the window service is not a WindowManager, the raw sum is returned just as with a
        // null context.
        return padding;
    }

    /**
     * Looks up the class and the static method again on every call instead of using the cached
     * fields; any failure is only logged.
     */
    public static void setCutoutModeAlways(LayoutParams layoutParams) {
        try {
            Class<?> layoutParamsEx = Class.forName("com.huawei.android.view.WindowManagerEx$LayoutParamsEx");
            Method setDisplayCutoutModeAlways =
                layoutParamsEx.getDeclaredMethod("setDisplayCutoutModeAlways", LayoutParams.class);
            setDisplayCutoutModeAlways.invoke(null, layoutParams);
        } catch (ClassNotFoundException classException) {
            BackupLog.logError("RingUtils", "setDisplayCutoutModeAlways class error");
        } catch (NoSuchMethodException methodException) {
            BackupLog.logError("RingUtils", "setDisplayCutoutModeAlways method error");
        } catch (IllegalAccessException illegalException) {
            BackupLog.logError("RingUtils", "setDisplayCutoutModeAlways access error");
        } catch (InvocationTargetException invocationException) {
            BackupLog.logError("RingUtils", "setDisplayCutoutModeAlways invocation error");
        }
    }
}
