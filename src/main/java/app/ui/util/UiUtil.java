/*
 * Static helpers for UI code: reading screen and bar sizes, sizing and spacing views, looking up
 * installed apps, and a few device and settings checks. Display metrics, status bar height and
 * action bar height come first and feed the layout helpers such as setRootViewPadding,
 * setTopLayoutHeight, setAdaptiveWidth and getGridLayout. Platform APIs that are not public are
 * reached by reflection; a failure is logged and replaced by a neutral default (0, false, "" or
 * 1.0) rather than thrown. Two pieces of mutable static state are shared:
 * lastClickTime/lastClickId, which every isRapidClick call reads and overwrites, and gridLayout,
 * which holds the last grid that getGridLayout built.
 */
package app.ui.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resource.drawable.ConfigIds;
import app.resource.drawable.DimenIds;
import app.resource.drawable.StringIds2;
import app.backup.file2.BackupFileHelper;
import app.common.ui.LocaleUtil;
import app.backup.storage.IoUtils;
import app.log.BackupLog;
import app.log.HuaweiRomFlags;
import app.log.StorageVolumeUtil;
import backup.prefs.BackupPrefs;
import backup.crypto.AesHandler;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.uihelp.HwCustomMenuItem;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.view.LayoutParamsEx;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.hwbutton.widget.HwButton;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Every member here is static and the class is abstract, so callers use it as a namespace;
 * GridLayout is the only nested type.
 */
public abstract class UiUtil {
    private static final String TAG = "UiUtil";

    /**
     * Computed once at class load; true on API level 24 (N) and above.
     */
    public static final boolean IS_SDK_AT_LEAST_24 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

    /**
     * Public and non-final, set once from WidgetBuilder.isEmui50() at class load; isNotEmui50
     * reads this field, so reassigning it changes that method's answer.
     */
    public static boolean isEmui50 = WidgetBuilder.isEmui50();

    /**
     * Threshold in milliseconds that isRapidClick uses when the click id differs from the previous
     * one.
     */
    private static final long MIN_CLICK_TIME = 300L;

    /**
     * Longer threshold in milliseconds that isRapidClick uses when the same id is clicked again.
     */
    private static final long MIN_VIEW_CLICK_TIME = 800L;

    /**
     * Starts at 0, so the first isRapidClick call sees a huge elapsed time and reports no rapid
     * click.
     */
    public static long lastClickTime = 0L;

    public static int lastClickId = 0;

    /**
     * Holds the last grid that getGridLayout built; when a later call measures a zero size, this
     * earlier value is returned as it is, and it is null if no grid has been built yet.
     */
    public static GridLayout gridLayout;

    /**
     * Pushes the first child of the content view down by the visible frame top plus action bar and
     * status bar heights; each missing piece (activity, window, decor view, content group) is
     * logged and ends the call.
     */
    public static void setRootViewPadding(Activity activity) {
        if (activity == null) {
            BackupLog.logError(TAG, "Activity is null, can not set root view height.");
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            BackupLog.logError(TAG, "getWindow is null, can not set root view height.");
            return;
        }

        View view = window.getDecorView();
        if (view == null) {
            BackupLog.logError(TAG, "view is null.");
            return;
        }

        // The content view is looked up under the decor view; a null result stops the method
        // before any measuring.
        ViewGroup group = ViewUtils.findViewOfType(view, android.R.id.content, ViewGroup.class);
        if (group == null) {
            BackupLog.logError(TAG, "group is null, can not set root view height.");
            return;
        }

        // Example: a frame top of 0, an action bar of 168 px and a status bar of 96 px give a top
        // padding of 264 px.
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        int actionBarHeight = getActionBarHeight(activity);
        int statusBarHeight = getStatusBarHeight(activity);
        // Only the first child gets padding; an empty content group is left untouched.
        if (group.getChildCount() > 0) {
            group.getChildAt(0).setPadding(0, rect.top + actionBarHeight + statusBarHeight, 0, 0);
        }
    }

    /**
     * Reads the full display height, first through Display.getRawHeight by reflection and then, if
     * that reflection throws, through Display.getRealSize; returns 0 for a null activity or when
     * both attempts fail.
     */
    public static int getScreenHeight(Activity activity) {
        int realHeight = 0;
        if (activity == null) {
            return 0;
        }

        Display display = activity.getWindowManager().getDefaultDisplay();

        boolean useRealSize = false;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        try {
            Method getRawHeightMethod = Display.class.getMethod("getRawHeight");
            Object height = getRawHeightMethod.invoke(display);
            // A non-Integer result leaves realHeight at 0 without setting useRealSize, so in that
            // case no fallback is tried.
            if (height instanceof Integer) {
                realHeight = (Integer) height;
            }
        } catch (IllegalAccessException e) {
            useRealSize = true;
            BackupLog.logError(TAG, " getScreenHeight IllegalAccessException");
        } catch (IllegalArgumentException e) {
            useRealSize = true;
            BackupLog.logError(TAG, " getScreenHeight IllegalArgumentException");
        } catch (InvocationTargetException e) {
            useRealSize = true;
            BackupLog.logError(TAG, " getScreenHeight InvocationTargetException");
        } catch (NoSuchMethodException e) {
            useRealSize = true;
            BackupLog.logError(TAG, " getScreenHeight NoSuchMethodException");
        }

        // Fall back to the real display size when the raw height is unavailable
        if (useRealSize) {
            try {
                Point realSize = new Point();
                Method getRealSizeMethod = Display.class.getMethod("getRealSize", Point.class);
                getRealSizeMethod.invoke(display, realSize);
                realHeight = realSize.y;
            } catch (IllegalAccessException e) {
                BackupLog.logError(TAG, " getScreenHeight IllegalAccessException");
            } catch (InvocationTargetException e) {
                BackupLog.logError(TAG, " getScreenHeight InvocationTargetException");
            } catch (NoSuchMethodException e) {
                BackupLog.logError(TAG, " getScreenHeight NoSuchMethodException");
            }

        }
        return realHeight;

    }

    /**
     * Width comes from getDisplayMetrics, so it is 0 when the window service is not a
     * WindowManager.
     */
    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * Looks up the platform dimen named "status_bar_height"; getIdentifier returns 0 when it is
     * absent, and the result then stays 0.
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Never returns null: a null context or a missing WindowManager yields empty metrics whose
     * sizes are 0, which callers then see as zero widths and heights.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (context == null) {
            return displayMetrics;
        }

        Object object = context.getSystemService(Context.WINDOW_SERVICE);
        if (!(object instanceof WindowManager)) {
            return displayMetrics;
        }

        WindowManager windowManager = (WindowManager) object;
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Reads the boolean resource ConfigIds.Ispad; a null context counts as not a pad.
     */
    public static boolean isPad(Context context) {
        return context != null && context.getResources().getBoolean(ConfigIds.Ispad);
    }

    /**
     * Returns "" for a null context, and also when getSystemProperty cannot read the key.
     */
    public static String getEmuiVersion(Context context) {
        if (context == null) {
            return "";
        }

        return getSystemProperty(context, "ro.build.version.emui");
    }

    public static boolean isNotEmui50() {
        return !isEmui50;
    }

    /**
     * Resolves the theme's actionBarSize attribute and converts its packed dimension to pixels
     * with the current display metrics; 0 when the attribute does not resolve.
     */
    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        if (context == null) {
            return actionBarHeight;
        }
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight =
                TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }

        return actionBarHeight;
    }

    /**
     * A null context is treated as portrait; square or undefined orientations return false.
     */
    public static boolean isPortrait(Context context) {
        if (context == null) {
            return true;
        }
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Asks UiModeManager for the current mode type and logs the outcome either way; false for a
     * null context or a missing service.
     */
    public static boolean isTvDevice(Context context) {
        boolean result = false;
        if (context == null) {
            return result;
        }
        if (!(context.getSystemService(Context.UI_MODE_SERVICE) instanceof UiModeManager)) {
            return result;
        }

        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            BackupLog.logInfo(TAG, "Running on a TV Device");
            result = true;
        } else {
            BackupLog.logInfo(TAG, "Running on a non-TV Device");
        }
        return result;
    }

    /**
     * True only when the "ro.build.characteristics" property equals "tv" exactly; an unset
     * property reads as "default". API 26 and above go through SystemPropertiesEx, older releases
     * through SystemProperties.
     */
    public static boolean isTvCharacteristics() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return SystemPropertiesEx.get("ro.build.characteristics", "default").equals("tv");
        }
        return SystemProperties.get("ro.build.characteristics", "default").equals("tv");
    }

    /**
     * The name most callers use for isTvCharacteristics.
     */
    public static boolean isTvCharacteristic() {
        return isTvCharacteristics();
    }

    /**
     * Uses the pattern "yyyy-MM-dd_HH-mm-ss-SSS" with an English locale, so the digits and
     * separators do not change with the user's locale and the text holds no spaces or colons.
     */
    public static String getCurrentTimeString() {
        return TimeFormatUtils.formatDate(new Date(System.currentTimeMillis()),
            new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.ENGLISH));
    }

    /**
     * Any package that the package manager can resolve counts as installed; a null context or an
     * empty name returns false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }

        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException exception) {
            info = null;
        }
        return info != null;
    }

    /**
     * Starts the wireless settings screen with the "use_emui_ui" extra on API 26 and above, and
     * the general settings screen on older releases. The app's sharedUserId is passed as the "uid"
     * extra; it stays "" if the lookup fails. A missing settings activity is logged, not thrown.
     */
    public static void jumpToNetSettings(Activity activity) {
        if (activity == null) {
            BackupLog.logError(TAG, "jumpToNetSettingPage: activity == null.");
            return;
        }
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction("android.settings.WIRELESS_SETTINGS");
            intent.putExtra("use_emui_ui", true);
        } else {
            intent.setAction("android.settings.SETTINGS");
        }
        String uid = "";
        try {
            uid = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 1).sharedUserId;
        } catch (PackageManager.NameNotFoundException e) {
            BackupLog.logError(TAG, "getPackageInfo NameNotFoundException");
        }
        intent.putExtra("uid", uid);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            BackupLog.logError(TAG, "jumpToNetSettingPage error");
        }
    }

    /**
     * Ratio = right / (left + right) of two dimen resources; for example, left 400 and right 600
     * give 0.6. A null activity gives 1.0.
     */
    public static float getSplitRatio(Activity activity) {
        float ratio = 1.0f;

        if (activity == null) {
            return ratio;
        }

        float splitModeLeft = activity.getResources().getDimension(DimenIds.spitmode_left);
        float splitModeRight = activity.getResources().getDimension(DimenIds.spitmode_right);
        ratio = splitModeRight / (splitModeLeft + splitModeRight);

        return ratio;
    }

    /**
     * Loads android.app.HwActivitySplitterImpl by name, calls its static getDefault(activity,
     * false), then reachSplitSize() on the result. A missing class or method, or any other
     * exception, is logged and yields false.
     */
    public static boolean isSplitSizeReached(Activity activity) {
        boolean result = false;

        if (activity == null) {
            return result;
        }
        try {
            ClassLoader loader = activity.getClassLoader();
            if (loader != null) {
                Class<?> activitySplitterClass = loader.loadClass("android.app.HwActivitySplitterImpl");
                Method getDefaultMethod =
                    activitySplitterClass.getMethod("getDefault", new Class[] {Activity.class, Boolean.TYPE});
                // The class object is passed as the receiver, which reflection ignores for a
                // static method.
                Object activitySplitterObj = getDefaultMethod.invoke(activitySplitterClass, new Object[] {
                    activity, false
                });
                Method reachSplitSizeMethod = activitySplitterObj.getClass().getMethod("reachSplitSize");
                Object reached = reachSplitSizeMethod.invoke(activitySplitterObj);
                if (reached instanceof Boolean) {
                    result = (boolean) reached;
                }
            }
        } catch (ClassNotFoundException e) {
            BackupLog.logError(TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            BackupLog.logError(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            BackupLog.logError(TAG, "IllegalAccessException");
        } catch (IllegalArgumentException e) {
            BackupLog.logError(TAG, "IllegalArgumentException");
        } catch (InvocationTargetException e) {
            BackupLog.logError(TAG, "InvocationTargetException");
        } catch (Exception e) {
            BackupLog.logError(TAG, "Unknow Exception");
        }
        return result;
    }

    /**
     * True when the third element of a copy of the array from StorageVolumeUtil.getStoragePaths is
     * non-null.
     */
    public static boolean isSignatureValid() {
        return (((String[]) (StorageVolumeUtil.getStoragePaths(
            HwBackupBaseApplication.getInstance()))
            .clone())[2]
            != null);
    }

    /**
     * False when any one of the four WidgetBuilder version checks matches (logged), true
     * otherwise.
     */
    public static boolean isUnsupportedEmui() {
        if (WidgetBuilder.isEmui30()
            || WidgetBuilder.isEmui305()
            || WidgetBuilder.isEmui40()
            || WidgetBuilder.isEmui50()) {
            BackupLog.logInfo(TAG, "EMUI version IS CORRECT");
            return false;
        }
        return true;
    }

    /**
     * Renders the drawable at its intrinsic size into a bitmap, ARGB_8888 unless the drawable is
     * opaque (then RGB_565), and returns the PNG encoding; a null drawable gives an empty array.
     */
    public static byte[] drawableToBytes(Drawable drawable) {
        Bitmap bitmap = null;
        ByteArrayOutputStream baos = null;
        if (drawable != null) {
            try {
                // Bitmap.createBitmap throws when a width or height is not positive, for example a
                // drawable with no intrinsic size; nothing here catches that, so it reaches the
                // caller.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                drawable.draw(canvas);
                // Four bytes per pixel only sets the stream's starting capacity; the PNG output
                // can be smaller or grow past it.
                int bufferSize = bitmap.getWidth() * bitmap.getHeight() * 4;
                baos = new ByteArrayOutputStream(bufferSize);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                return baos.toByteArray();
            } finally {
                // The finally block runs after the return value is built, so the bitmap is
                // recycled and the stream closed on success and on failure alike.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                IoUtils.closeQuietly(baos);
            }
        }
        return new byte[0];
    }

    /**
     * Reads the integer meta-data "agreement_version" from this app's manifest and falls back to 1
     * for a null context, a missing package manager or a lookup failure.
     */
    public static int getAgreementVersion(Context context) {
        if (context == null) {
            return 1;
        }

        int version = 1;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return version;
            }
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                // Bundle.getInt yields 0, not 1, when meta-data exists but has no such key.
                version = applicationInfo.metaData.getInt("agreement_version");
            }
        } catch (PackageManager.NameNotFoundException e) {
            BackupLog.logError(TAG, "getAgreementVersion error NameNotFound");
        }
        BackupLog.logInfo(TAG ,"getAgreementVersion version = ", version);
        return version;
    }

    /**
     * Returns the package's versionCode, or 0 for a null context, an empty name, or any exception
     * during the lookup.
     */
    public static int getAppVersionCode(Context context, String packageName) {
        int versionCode = 0;
        if (context == null || TextUtils.isEmpty(packageName)) {
            return versionCode;
        }

        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            BackupLog.logError(TAG, " getAppVersionCode NameNotFoundException");
        } catch (Exception e) {
            BackupLog.logError(TAG, " getAppVersionCode Exception");
        }
        return versionCode;
    }

    /**
     * Only the width changes, to MATCH_PARENT; the activity is checked for null but not otherwise
     * used.
     */
    public static void setViewFullWidth(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Replaces only the top margin and keeps left, right and bottom; the view's params must be
     * LinearLayout.LayoutParams, because the cast has no type check.
     */
    public static void setLinearLayoutTopMargin(View view, int topMargin) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
            linearParams.setMargins(linearParams.leftMargin, topMargin, linearParams.rightMargin,
                linearParams.bottomMargin);
            view.setLayoutParams(params);
        }
    }

    /**
     * Same margin change as setLinearLayoutTopMargin, but params of any other type are left alone.
     */
    public static void setViewTopMargin(View view, int topMargin) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).setMargins(((LinearLayout.LayoutParams) params).leftMargin,
                    topMargin,
                    ((LinearLayout.LayoutParams) params).rightMargin,
                    ((LinearLayout.LayoutParams) params).bottomMargin);
                view.setLayoutParams(params);
            }
        }
    }

    /**
     * Sets a top margin so the view starts at the given fraction of the screen height, measured
     * below the status bar and action bar; percent must be in [0, 1].
     */
    public static void setTopLayoutHeight(Context context, View view, float percent) {
        if (context == null || view == null) {
            BackupLog.logError(TAG, "context or imageLayoutView is null, can not set top layout.");
            return;
        }

        if (percent > 1.0f || percent < 0.0f) {
            BackupLog.logError(TAG, "percent input not right, it can only between 0 and 1.");
            return;
        }

        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        int statusBarHeight = getStatusBarHeight(context);
        int actionBarHeight = getActionBarHeight(context);
        // Example: 2000 px height at 0.4 gives 800, minus 96 status and 168 action bar, so 536 px;
        // a result of 0 or less is logged and nothing changes.
        int topMargin = (int) (displayMetrics.heightPixels * percent) - statusBarHeight - actionBarHeight;
        if (topMargin <= 0) {
            BackupLog.logError(TAG, "Calculate height error.");
            return;
        }
        setViewTopMargin(view, topMargin);
    }

    public static void setViewAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    /**
     * Sets the view's width to half the screen's short side in portrait; in landscape it uses a
     * third of the long side on a pad and half of it otherwise. Nothing changes when
     * HuaweiRomFlags.isFlagSet() is true.
     */
    public static void setAdaptiveWidth(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }

        if (HuaweiRomFlags.isFlagSet()) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        boolean isPortrait = isPortrait(activity);
        // Width comes from display metrics while height comes from getScreenHeight's raw or real
        // size, so the two may measure different areas. Example: 1080 by 2340 in portrait gives
        // 540 px.
        layoutParams.width = (getScreenWidth(activity) > getScreenHeight(activity)
            ? getScreenHeight(activity) : getScreenWidth(activity)) / 2;
        if (!isPortrait) {
            int longSide;
            if (getScreenWidth(activity) > getScreenHeight(activity)) {
                longSide = getScreenWidth(activity);
            } else {
                longSide = getScreenHeight(activity);
            }
            if (isPad(activity)) {
                // Example: a pad whose long side is 2560 px gets 853 px; a phone in landscape with
                // a long side of 2340 px gets 1170 px.
                layoutParams.width = longSide / 3;
            } else {
                layoutParams.width = longSide / 2;
            }
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Decodes the bytes as UTF-8; null or empty input and an encoding failure all give "".
     */
    public static String bytesToString(byte[] arrays) {
        if (arrays == null || arrays.length == 0) {
            return "";
        }

        try {
            return new String(arrays, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            BackupLog.logError(TAG, "Unsupported encoding");
        }
        return "";
    }

    /**
     * Divides by the font scale density and rounds half up; for example, 42 px at scaledDensity
     * 3.0 gives 14 sp. The context must not be null.
     */
    public static int pxToSp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scale + 0.5f);
    }

    // A click counts as rapid when it follows the previous one within the threshold for its id
    public static boolean isRapidClick(int id) {
        // lastClickTime is overwritten on every call, rapid or not, so a steady run of fast taps
        // keeps reporting rapid clicks.
        long currTime = System.currentTimeMillis();
        long elapsedTime = currTime - lastClickTime;
        lastClickTime = currTime;

        // A new id is stored and judged against 300 ms; a repeat of the same id is judged against
        // 800 ms. Example: the same id twice 500 ms apart is rapid, two different ids 500 ms apart
        // are not.
        if (id != lastClickId) {
            lastClickId = id;
            // The elapsedTime > 0 test means two clicks in the same millisecond, or a clock that
            // moved backwards, never count as rapid.
            return elapsedTime > 0 && elapsedTime < MIN_CLICK_TIME;
        }

        return (elapsedTime > 0 && elapsedTime < MIN_VIEW_CLICK_TIME);
    }

    /**
     * Starts from the system default app icon, which is returned as it is for an empty package
     * name; the "calendarSeting" entry of the package map is swapped for the "calendar" package
     * before lookup.
     */
    public static Drawable getAppIcon(String packageName, Drawable defaultDrawable) {
        Drawable icon = Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon);
        if (TextUtils.isEmpty(packageName)) {
            return icon;
        }
        PackageManager pm = HwBackupBaseApplication.getInstance().getPackageManager();
        PackageInfo packageInfo;

        String pkgName = packageName;

        if (BackupConstant.getPackageMap().get("calendarSeting").equals(packageName)) {
            pkgName = BackupConstant.getPackageMap().get("calendar");
        }

        try {
            packageInfo = pm.getPackageInfo(pkgName, 0);
            icon = packageInfo.applicationInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            BackupLog.logError(TAG, " getAppIcon NameNotFoundException");
        } catch (Exception e) {
            BackupLog.logError(TAG, " getAppIcon Exception");
        }

        // If the loaded icon renders the same as the system default, the caller's defaultDrawable
        // replaces it, which may itself be null.
        if (isDefaultIcon(icon)) {
            icon = defaultDrawable;
        }
        return icon;
    }

    // Compares the encoded PNG bytes of the icon with those of the system default app icon
    public static boolean isDefaultIcon(Drawable icon) {
        // A null icon is never treated as the default one.
        if (icon == null) {
            return false;
        }

        boolean isEquals = false;
        Drawable defaultIcon = Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon);
        // Each call renders and PNG-encodes both drawables, so this check does full bitmap work
        // every time.
        byte[] iconByte = drawableToBytes(icon);
        byte[] defaultIconByte = drawableToBytes(defaultIcon);

        String strOfIcon = bytesToString(iconByte);
        String strOfdefaultIcon = bytesToString(defaultIconByte);

        // Both encodings must be non-empty, so a pair of empty results never counts as equal.
        if (!TextUtils.isEmpty(strOfIcon) && !TextUtils.isEmpty(strOfdefaultIcon) && strOfdefaultIcon.equals(strOfIcon)) {
            isEquals = true;
        }

        return isEquals;
    }

    /**
     * Loads the application label through the package manager; "" for a null context, an empty
     * name or any failure.
     */
    public static String getAppLabel(Context context, String packageName) {
        String label = "";
        if (context == null || TextUtils.isEmpty(packageName)) {
            return label;
        }

        try {
            PackageManager pm = context.getPackageManager();
            label = pm.getPackageInfo(packageName, 0).applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            BackupLog.logError(TAG, " getAppLabel NameNotFoundException");
        } catch (Exception e) {
            BackupLog.logError(TAG, " getAppLabel Exception");
        }
        return label;
    }

    /**
     * Only modules listed in BackupConstant.getAppModules are mapped to a package and asked for a
     * label; unlisted modules, or an empty label, fall back to defaultLabel.
     */
    public static String getModuleAppLabel(String module, String defaultLabel) {
        if (module == null || !BackupConstant.getAppModules().contains(module)) {
            return defaultLabel;
        }

        String packageName = BackupConstant.getPackageMap().get(module);
        String label = getAppLabel(HwBackupBaseApplication.getInstance().getApplicationContext(), packageName);
        if (label.isEmpty()) {
            return defaultLabel;
        }
        return label;
    }

    /**
     * Calls android.os.SystemProperties.get(String) by reflection through the context's class
     * loader; "" for a null context, an empty key, a non-String result or a caught reflection
     * failure.
     */
    public static String getSystemProperty(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }

        String propertyValue = "";
        try {
            ClassLoader loader = context.getClassLoader();
            Class<?> systemProperties = loader.loadClass("android.os.SystemProperties");
            Method getString = systemProperties.getMethod("get", new Class[] {String.class});
            Object value = getString.invoke(systemProperties, new Object[] {key});
            if (value instanceof String) {
                propertyValue = (String) value;
            }
        } catch (IllegalArgumentException e) {
            BackupLog.logError(TAG, " getStringFromSystemProperties IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            BackupLog.logError(TAG, " getStringFromSystemProperties NoSuchMethodException");
        } catch (IllegalAccessException e) {
            BackupLog.logError(TAG, " getStringFromSystemProperties IllegalAccessException");
        } catch (InvocationTargetException e) {
            BackupLog.logError(TAG, " getStringFromSystemProperties InvocationTargetException");
        } catch (ClassNotFoundException e) {
            BackupLog.logError(TAG, " getStringFromSystemProperties ClassNotFoundException");
        }
        return propertyValue;
    }

    /**
     * On API 26 and above, looks up the drawable "btn_check_emui_ignore" in the "androidhwext"
     * package and uses it as the check box button; if it is not found, the check box is left
     * unchanged.
     */
    public static void setCheckBoxIcon(Context context, CheckBox checkBox) {
        if (context == null || checkBox == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Resources resources = context.getResources();
            int checkBoxId = resources.getIdentifier("btn_check_emui_ignore", "drawable", "androidhwext");
            if (checkBoxId != 0) {
                checkBox.setButtonDrawable(resources.getDrawable(checkBoxId, context.getTheme()));
            }
        }
    }

    /**
     * Example: layoutName "main" looks up "cp3_main" in this app's package.
     */
    public static int getCp3LayoutId(Context context, String layoutName, int defaultId) {
        // defaultId is returned for a null argument, for the two version checks, or when no
        // "cp3_" layout exists.
        if (context == null || layoutName == null || WidgetBuilder.isEmui30() || WidgetBuilder.isEmui40()) {
            return defaultId;
        }

        String name = "cp3_" + layoutName;
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier(name, "layout", context.getPackageName());
        // When no "cp3_" layout exists, getIdentifier returns 0, and defaultId is used instead.
        return identifier != 0 ? identifier : defaultId;
    }

    /**
     * Picks one of two string resources: StringIds2.hwmate_first_notify_title when getStorageFlag
     * is 0, the other one for any other value; "" for a null context.
     */
    public static String getFirstNotifyTitle(Context context) {
        if (context == null) {
            return "";
        }

        int storageFlag = getStorageFlag(context);
        String title = context.getString(StringIds2.hwmate_first_notify_title);

        if (storageFlag != 0) {
            title = context.getString(StringIds2.hwmate_first_notify_title_honor);
        }

        return title;
    }

    /**
     * Reads "huwei_or_honor_storage" from the "config_info" preferences; a null context gives 0.
     */
    public static int getStorageFlag(Context context) {
        int storageFlag = 0;
        if (context != null) {
            BackupPrefs sp = new BackupPrefs(context, "config_info");
            storageFlag = sp.getInt("huwei_or_honor_storage");
        }
        return storageFlag;
    }

    /**
     * Finds both buttons under the view and posts a ButtonLayoutAdjuster, so the adjustment runs
     * from the UI thread's queue after the current pass rather than during this call.
     */
    public static void adjustButtonLayout(Context context, View view, int buttonLayoutId, int firstButtonId,
        int secondButtonId) {
        if (context == null || view == null) {
            return;
        }

        // Both ids must resolve to HwButton instances, because the casts have no type check.
        HwButton firstButton = (HwButton) ViewUtils.findView(view, firstButtonId);
        HwButton secondButton = (HwButton) ViewUtils.findView(view, secondButtonId);
        view.post(new ButtonLayoutAdjuster(view, buttonLayoutId, firstButton, secondButton, context));
    }

    /**
     * enable false adds the hw flags 4096 and 8192 through LayoutParamsEx on the window's
     * attributes; enable true clears both.
     */
    public static void setWindowHwFlags(Window window, boolean enable) {
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams wmLayoutParams = window.getAttributes();
        LayoutParamsEx wmLayoutParamsEx = new LayoutParamsEx(wmLayoutParams);

        if (!enable) {
            wmLayoutParamsEx.addHwFlags(4096);
            wmLayoutParamsEx.addHwFlags(8192);
        } else {
            wmLayoutParamsEx.clearHwFlags(4096);
            wmLayoutParamsEx.clearHwFlags(8192);
        }
    }

    /**
     * Reads the stored password key and keystore IV from "config_info" and sets the IV before the
     * decryption attempt. If the key does not decrypt, it removes six encryption keys and resets
     * the user suffix. A failure to open the preferences is logged and rethrown.
     */
    public static void resetEncryptConfig() {
        BackupPrefs sp;
        try {
            sp = new BackupPrefs(HwBackupBaseApplication.getInstance(), "config_info");
        } catch (IllegalStateException e) {
            BackupLog.logError(TAG, "get sp error");
            throw e;
        }

        String pwKey = sp.getString("encrypt_pwkey");
        String ksIv = sp.getString("encrypt_keystore_iv");
        AesHandler.setGcmIv(ksIv);

        // Drop all encryption settings when the stored password key can no longer be decrypted
        if (AesHandler.decryptPasswordKey(pwKey) == null) {
            sp.remove("encrypt_enable");
            sp.remove("encrypt_pwkey");
            sp.remove("encrypt_keystore_iv");
            sp.remove("encrypt_salt");
            sp.remove("is_setted_mate_encrypt_media");
            sp.remove("is_mate_encrypt_media");
            BackupFileHelper.setUserSuffix(null);
        }
    }

    /**
     * With no activity it returns a fixed 4 by 6 grid with spacing 2 and 228 px cells. Otherwise
     * the short screen side sets the width and the long side sets the height, both scaled by
     * getSplitRatio on a pad in split mode, and the pic_req_width dimen sets the columns and rows.
     */
    @SuppressWarnings("CyclomaticComplexity")
    public static GridLayout getGridLayout(Activity activity) {
        float heightPix;
        float widthPix;

        if (activity == null) {
            gridLayout = new GridLayout();
            GridLayout.setColumns(gridLayout, 4);
            GridLayout.setRows(gridLayout, 6);
            GridLayout.setSpacing(gridLayout, 2);
            GridLayout.setCellWidth(gridLayout, Math.round(228f));
            GridLayout.setCellHeight(gridLayout, Math.round(228f));
            return gridLayout;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        if (UiUtil.isPad(activity)
            && UiUtil.isSplitSizeReached(activity)) {
            float ratio = UiUtil.getSplitRatio(activity);
            widthPix = (displayMetrics.widthPixels < displayMetrics.heightPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels)
                * ratio;
            heightPix = (displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels)
                * ratio;
        } else {
            widthPix = displayMetrics.widthPixels < displayMetrics.heightPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels;
            heightPix = displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels;
        }

        float reqPxWidth = activity.getResources().getDimensionPixelSize(DimenIds.pic_req_width);
        // Any zero measure returns the previous gridLayout without building a new one.
        if (widthPix == 0.0f || heightPix == 0.0f || reqPxWidth == 0.0f) {
            return gridLayout;
        }

        // Example: 1080 by 2340 with a 260 px requirement gives 4 columns and 9 rows; at density 3
        // the spacing is 12, so cells are (1080 - 36) / 4 = 261 wide and (2340 - 96) / 9 = 249
        // high.
        int columns = (int) (widthPix / reqPxWidth);
        int rows = (int) (heightPix / reqPxWidth);

        gridLayout = new GridLayout();
        GridLayout.setColumns(gridLayout, columns);
        GridLayout.setRows(gridLayout, (int) (heightPix / reqPxWidth));
        int spacing = dpToPx(activity, 4);
        GridLayout.setSpacing(gridLayout, spacing);

        // dpToPx of 0 is 0, so the padding term is always 0.
        float padding = dpToPx(activity, 0) * 2;
        GridLayout.setCellWidth(gridLayout, Math.round((widthPix - padding - ((columns - 1) * spacing)) / columns));
        GridLayout.setCellHeight(gridLayout, Math.round((heightPix - padding - ((rows - 1) * spacing)) / rows));
        return gridLayout;
    }

    /**
     * Codes 1 to 4 each map to their own string resource; any other code gets the generic
     * noEnoughSpace_reSelect message and a log line.
     */
    public static String getMemoryErrorMessage(int backupErrorCode) {
        String msg;
        switch (backupErrorCode) {
            case 3:
                msg = HwBackupBaseApplication.getInstance().getString(StringIds2.no_enough_memory);
                break;
            case 1:
                msg = HwBackupBaseApplication.getInstance().getString(StringIds2.error_reboot_alert);
                break;
            case 2:
                msg = HwBackupBaseApplication.getInstance().getString(StringIds2.no_enough_intra_memory);
                break;
            case 4:
                msg = HwBackupBaseApplication.getInstance().getString(StringIds2.no_enough_memory_otg);
                break;
            default:
                msg = HwBackupBaseApplication.getInstance().getString(StringIds2.noEnoughSpace_reSelect);
                BackupLog.logInfo(TAG, "getExecuteMemoryNotEnoughMsg");

                break;
        }
        return msg;
    }

    /**
     * The title, icon and checked state are set together; a null item or icon leaves the item
     * untouched.
     */
    public static void setMenuItem(MenuItem item, int titleId, Drawable iconDrawable, boolean isEnable) {
        if (item == null || iconDrawable == null) {
            return;
        }

        item.setTitle(titleId);
        item.setIcon(iconDrawable);
        item.setChecked(isEnable);
    }


    /**
     * The title color comes from the application's resources as a color state list for colorId; a
     * null item or icon leaves the item untouched.
     */
    public static void setCustomMenuItem(HwCustomMenuItem item, int titleId, Drawable iconDrawable, int colorId) {
        if (item == null || iconDrawable == null) {
            return;
        }

        item.setTitleText(titleId);
        item.setIcon(iconDrawable);
        item.setTitleColor(HwBackupBaseApplication.getInstance().getResources().getColorStateList(colorId));
    }

    /**
     * Reads the public static int field DISPLAY_HW_NO_SPLIT_LINE from the action bar's runtime
     * class and passes it to setDisplayOptions(int), which replaces all display options with that
     * value; returns false if the field cannot be read.
     */
    public static boolean setNoSplitLine(ActionBar actionBar) {
        if (actionBar == null) {
            return false;
        }

        boolean isRemoved = true;
        Class<?> clazz = actionBar.getClass();

        try {
            Field field = clazz.getField("DISPLAY_HW_NO_SPLIT_LINE");
            int displayNoSplitLine = field.getInt(null);
            actionBar.setDisplayOptions(displayNoSplitLine);
        } catch (IllegalAccessException e) {
            isRemoved = false;
            BackupLog.logError(TAG, "IllegalAccessException");
        } catch (IllegalArgumentException e) {
            isRemoved = false;
            BackupLog.logError(TAG, "IllegalArgumentException");
        } catch (NoSuchFieldException e) {
            isRemoved = false;
            BackupLog.logError(TAG, "NoSuchFieldException");
        }

        return isRemoved;
    }

    /**
     * Widens the button so that its text fits on one line, padding included.
     */
    public static void adjustButtonWidth(Context context, Button button) {
        if (context == null || button == null) {
            return;
        }
        // Example: text measuring 151.2 px rounds up to 152, and with 24 px of padding on each
        // side the minimum width becomes 200 px.
        int textWidth = (int) Math.ceil(button.getPaint().measureText(String.valueOf(button.getText())));
        button.setMinWidth(textWidth + button.getPaddingStart() + button.getPaddingEnd());
    }

    /**
     * Multiplies by the display density and rounds half up; for example, 4 dp at density 2.75
     * gives 11 px. A null context gives 0.
     */
    public static int dpToPx(Context context, float dp) {
        if (context == null) {
            return 0;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((dp * scale) + 0.5f);
    }

    /**
     * Only below API 26, shrinks the text one sp at a time, down to 9 sp, while it is wider than
     * the view's width less its side padding and two font spacings.
     */
    public static void autoFitTextSize(Context context, TextView textView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            || textView == null
            || context == null) {
            BackupLog.logInfo(TAG, "setTextSize size false");
            return;
        }

        int minTextSize = 9;
        int textSize = pxToSp(context, textView.getTextSize());
        if (textSize <= 0) {
            return;
        }
        for (int size = textSize; size >= minTextSize; size--) {
            // The available width is measured again each step; before layout getWidth is 0, so the
            // loop then shrinks the text all the way to 9 sp.
            float needWidth = textView.getWidth()
                - textView.getPaddingLeft()
                - textView.getPaddingRight()
                - textView.getPaint().getFontSpacing() * 2;
            if (textView.getPaint().measureText(textView.getText().toString()) > needWidth) {
                textView.setTextSize(size);
            } else {
                break;
            }
        }
    }

    public static void fixTextDirection(TextView textView) {
        if (textView == null) {
            return;
        }
        // Applies only on API 28 exactly; other releases keep the current text direction.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            textView.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        }
    }

    /**
     * The number is formatted through NumberFormatUtil and placed in the string resource; outside
     * right-to-left languages a trailing space is appended.
     */
    public static String getFormattedString(Context context, int resourceID, int number) {
        if (context == null) {
            return "";
        }

        if (LocaleUtil.isRtlLanguage()) {
            return context.getString(resourceID, NumberFormatUtil.formatNumber(number));
        }

        return context.getString(resourceID, NumberFormatUtil.formatNumber(number)) + " ";
    }

    /**
     * Hides the soft keyboard for the window that holds the view; nothing happens if the input
     * method service is not available.
     */
    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }

        Context context = view.getContext();
        Object manager = context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!(manager instanceof InputMethodManager)) {
            return;
        }

        InputMethodManager inputMethod = (InputMethodManager)  manager;
        IBinder token = view.getApplicationWindowToken();
        inputMethod.hideSoftInputFromWindow(token, 0);
    }


    /**
     * Plain holder for grid measures in pixels: public fields, static setters that take the target
     * instance and return the value they set, and instance getters.
     */
    public static final class GridLayout {
        public int spacing;
        public int rows;
        public int cellHeight;
        public int columns;
        public int cellWidth;

        public GridLayout() {
            super();
        }

        /**
         * Each static setter writes the field on the given layout and returns the same value; a
         * null layout throws.
         */
        public static int setRows(GridLayout layout, int value) {
            layout.rows = value;
            return value;
        }

        public static int setColumns(GridLayout layout, int value) {
            layout.columns = value;
            return value;
        }

        public static int setSpacing(GridLayout layout, int value) {
            layout.spacing = value;
            return value;
        }

        public static int setCellWidth(GridLayout layout, int value) {
            layout.cellWidth = value;
            return value;
        }

        public static int setCellHeight(GridLayout layout, int value) {
            layout.cellHeight = value;
            return value;
        }

        public int getRows() {
            return rows;
        }

        public int getColumns() {
            return columns;
        }

        public int getSpacing() {
            return spacing;
        }

        public int getCellHeight() {
            return cellHeight;
        }

        public int getCellWidth() {
            return cellWidth;
        }
    }

}
