/*
 * Static helpers for an Android backup app, split into four groups. Package, service, process and
 * network checks query the platform's PackageManager, ActivityManager and ConnectivityManager.
 * Several methods mark repeated backup file hashes as not available. Others read the clone-verify
 * flags, password types and locked app list from the app lock content provider. Accessibility
 * checks combine AccessibilityManager with a spoken feedback lookup, and the remaining helpers
 * mirror views and bitmaps for right-to-left locales or read agreement preferences. No method
 * keeps state between calls, so they can be called in any order.
 */
package app.util;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import app.ui.util.UiUtil;
import backup.model.BackupFileInfo;
import backup.prefs.BackupPrefs;
import app.backup.file2.ArrayUtils;
import app.common.ui.LocaleUtil;
import app.log.BackupLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract and made only of static methods, so it is used through the class name and never
 * instantiated; isAndroidPOrLater comes from DeviceInfoUtils.
 */
public abstract class AppUtil extends DeviceInfoUtils {
    private static final String TAG = "Util";

    /**
     * whether check package is installed.
     * @param context context
     * @param packageName packageName
     * @return boolean
     */
    public static boolean isPackageInstalled(Context context,String packageName){
        // An empty name or a null context is treated as not installed rather than passed to the
        // PackageManager.
        if (TextUtils.isEmpty(packageName) || context == null)
        {
            return false;
        }

        try
        {
            // GET_UNINSTALLED_PACKAGES also matches apps that were uninstalled but kept their data
            // directory, so such a package reports true here; a missing package throws
            // NameNotFoundException, which becomes false.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            BackupLog.logInfo(TAG, "installed apk info :" + info.toString());
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            BackupLog.logInfo(TAG, "Hisuite is not installed");
            return false;
        }
    }

    /**
    * whether the app was started from a test
    * @param context context
    * @return boolean
    */
   public static Boolean isStartedFromTest(Context context) {
       boolean isFromTest = false;
       // Reads the "test_temp" preference file; when the "isFromTest" key was never written the
       // result stays false, so the boxed Boolean returned is never null.
       BackupPrefs prefs = new BackupPrefs(context, "test_temp");
       if(prefs.contains("isFromTest")){
            isFromTest = prefs.getBoolean("isFromTest");
       }

       BackupLog.logInfo(TAG, "Start From Test: "+isFromTest);
       return isFromTest;
   }


    /**
     * Marks entries of the second list as not available when their hash repeats
     * within the second list or appears in the first list.
     *
     * @param availableFiles file
     * @param notAvailableFilesLocal file
     */
    public static void clearDuplicateEntries(List<BackupFileInfo> availableFiles,
                                             List<BackupFileInfo> notAvailableFilesLocal) {
        // The second list is the one changed: its entries are marked unavailable, and the first
        // list is only read for comparison.
        if (null == availableFiles || null == notAvailableFilesLocal) {
            return;
        }
        int availableSize = availableFiles.size();
        int notAvailableSize = notAvailableFilesLocal.size();
        // Each entry i is compared against every other entry of the same list and then against
        // every entry of the first list; the check takes quadratic time in the list sizes.
        for (int i = 0; i < notAvailableSize; i++) {
            BackupFileInfo na = notAvailableFilesLocal.get(i);
            String firstHash = null;
            String secondHash = null;
            if (na != null) {
                firstHash = na.getSnHash();
            }
            // The i != j test stops an entry from matching itself, so both copies of a repeated
            // hash are marked, not just the later one: hashes [A, A, B] mark indices 0 and 1 and
            // leave 2 as it was.
            for (int j = 0; j < notAvailableSize; j++) {
                BackupFileInfo fa = notAvailableFilesLocal.get(j);
                if (fa != null) {
                    secondHash = fa.getSnHash();
                }
                // Two entries whose hashes are both null count as a repeat, just like two equal
                // non-null hashes.
                if (i != j
                        && firstHash == null && secondHash == null) {
                    notAvailableFilesLocal.get(i).setAvailable(false);
                }
                if (i != j
                        && firstHash != null && secondHash != null
                        && firstHash.equals(secondHash)) {
                    notAvailableFilesLocal.get(i).setAvailable(false);
                }
            }
            // No i != j test here, since the two lists are distinct; any equal hash in the first
            // list marks entry i.
            for (int j = 0; j < availableSize; j++) {
                BackupFileInfo fa = availableFiles.get(j);
                if (fa != null) {
                    secondHash = fa.getSnHash();
                }
                if (firstHash == null && secondHash == null) {
                    notAvailableFilesLocal.get(i).setAvailable(false);
                }
                if (firstHash != null && secondHash != null
                        && firstHash.equals(secondHash)) {
                    notAvailableFilesLocal.get(i).setAvailable(false);
                }
            }
        }
    }

    /**
     * Checks whether a service with the given class name is running.
     *
     * @param context context
     * @param serviceClassName serviceClassName
     * @return boolean
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        // Returns false when the context is null or when ArrayUtils.isAnyEmpty reports the class
        // name empty.
        if (null == context ||  ArrayUtils.isAnyEmpty(new String[]{serviceClassName})) {
            BackupLog.logError(TAG, "isServiceRunning: some Unknow error, pls check.");
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            BackupLog
                    .logError(TAG, "isServiceRunning: ActivityManager get null, pls check.");
            return false;
        }
        // Integer.MAX_VALUE asks for the whole list with no cap; on newer Android releases the
        // platform returns only the caller's own services here.
        List<ActivityManager.RunningServiceInfo> services = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        if (null == services) {
            BackupLog.logError(TAG, "isServiceRunning: RunningService lists is null.");
            return false;
        }
        // Matching is by exact, case-sensitive class name; the first hit ends the search.
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info != null && info.service != null &&
                    info.service.getClassName() != null
                    && info.service.getClassName().equals(serviceClassName)) {
                BackupLog.logInfo(TAG, "isServiceRunning: Service is running : " + serviceClassName);
                return true;
            }
        }
        BackupLog.logInfo(TAG, "isServiceRunning: Service is not running : " + serviceClassName);
        return false;
    }

    /**
     * Kills the process of the running service with the given class name.
     *
     * @param context context
     * @param serviceClassName serviceClassName
     */
    public static void stopRunningService(Context context, String serviceClassName) {
        // Same lookup as isServiceRunning, but after a match it kills the service's whole process
        // instead of reporting it.
        if (null == context || TextUtils.isEmpty(serviceClassName)) {
            BackupLog.logError(TAG, "stopRunningService: some Unknow error, pls check.");
            return;
        }
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            BackupLog
                    .logError(TAG, "stopRunningService: ActivityManager get null, pls check.");
            return;
        }
        List<ActivityManager.RunningServiceInfo> services = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        if (null == services) {
            BackupLog.logError(TAG, "stopRunningService: RunningService lists is null.");
            return;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info != null && info.service != null &&
                    info.service.getClassName() != null
                    && info.service.getClassName().equals(serviceClassName)) {
                BackupLog.logInfo(TAG, "stopRunningService: Service is running : " + serviceClassName);
                // killProcess takes down the entire process that hosts the service, and the
                // platform only lets it act on processes the caller is allowed to kill.
                android.os.Process.killProcess(info.pid);
                return;
            }
        }
        BackupLog.logInfo(TAG, "stopRunningService: Service is not running : " + serviceClassName);
    }

    /**
    * Checks whether this app's process is in the foreground.
    *
    * @param context context
    * @return boolean
    */
    public static boolean isAppOnForeground(Context context) {
        if (null == context) {
            BackupLog.logError(TAG,"isAppOnForeground, context is null.");
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            BackupLog.logError(TAG,"isAppOnForeground, activityManager is null.");
            return false;
        }
        // Only a process whose name equals the package name matches, so secondary processes named
        // with a suffix such as ":remote" never count as foreground.
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            BackupLog.logError(TAG,"isAppOnForeground, appProcesses is null.");
            return false;
        } else {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // IMPORTANCE_FOREGROUND must match exactly; a visible but not focused process has
                // another importance value and yields false.
                if (appProcess != null && appProcess.processName != null &&
                        appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Checks whether any network is connected.
     *
     * @param context context
     * @return boolean
     */
    public static boolean isNetworkAvailable(Context context) {
        // The reference is read at once, so ctx is null only when the passed context was null.
        WeakReference<Context> ctxReference = new WeakReference<>(context);
        boolean isAvailable = false;
        Context ctx =ctxReference.get();
        if(ctx==null) {
            return isAvailable;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager==null){
            BackupLog.logWarn(TAG,"couldn't get connectivity manager");
        }else {
            // Any network in the CONNECTED state is enough; states such as CONNECTING count as
            // unavailable.
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i] != null && networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        isAvailable = true;
                        return isAvailable;
                    }
                }
            }
        }
        BackupLog.logInfo(TAG, "Network is not available");
        return isAvailable;
    }


    /**
     * Checks whether a spoken feedback accessibility service is active.
     *
     * @param context context
     * @return boolean
     */
    public static boolean hasSpokenFeedbackService(Context context) {
        // Finds installed accessibility services that declare the spoken feedback category, then
        // uses a check that depends on the API level to see whether any is active.
        final Intent intent = new Intent("android.accessibilityservice.AccessibilityService");
        intent.addCategory("android.accessibilityservice.category.FEEDBACK_SPOKEN");
        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> accessibilityServices = pm.queryIntentServices(intent, 0);
        boolean isHasTalkback = false;
        if (null != accessibilityServices && accessibilityServices.size() > 0) {
            // On ICE_CREAM_SANDWICH_MR1 and earlier, each service's own status provider is asked
            // whether it is ready.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                ContentResolver cr = context.getContentResolver();
                isHasTalkback = isAnyProviderReady(accessibilityServices, cr);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                for (ResolveInfo info : accessibilityServices) {
                    String serviceId = info.serviceInfo.packageName + "/" + info.serviceInfo.name;
                    boolean hasTalkback = isServiceInEnabledSettings(context, serviceId);
                    isHasTalkback = isHasTalkback || hasTalkback;
                }
            } else {
                // Between those levels, a service counts as active when any running service
                // belongs to the same package, so an unrelated service of that package also
                // matches.
                List<String> accessibilityPackages = new ArrayList<>();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> runningServices =
                        activityManager.getRunningServices(Integer.MAX_VALUE);
                if (null == runningServices) {
                    return false;
                }
                for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
                    accessibilityPackages.add(runningServiceInfo.service.getPackageName());
                }
                for (ResolveInfo acs : accessibilityServices) {
                    if (accessibilityPackages.contains(acs.serviceInfo.packageName)) {
                        isHasTalkback = true;
                    }
                }
            }
        }
        return isHasTalkback;
    }

    /**
     * isCloneVerifySupported
     *
     * @param context context
     * @return boolean
     */
    public static boolean isCloneVerifySupported(Context context) {
        // TV devices are excluded here, while the lock screen variant below does not exclude them.
        if (!isAndroidPOrLater() || context == null || UiUtil.isTvCharacteristic()  ||
                UiUtil.isTvDevice(context)) {
            return false;
        }
        String uriString = "content://com.huawei.systemmanager.applockprovider";
        String METHOD_SUPPORT_CLONE_VERIFY = "support_clone_verify";
        String RETURN_RESULT_IS_SUPPORT = "isSupport";

        Uri uri = Uri.parse(uriString);
        ContentResolver contentResolver = context.getContentResolver();
        // The provider is asked through its call method; a null bundle, or a bundle without
        // "isSupport", gives false.
        Bundle bundle = contentResolver.call(uri, METHOD_SUPPORT_CLONE_VERIFY, null, null);
        if (bundle != null) {
            boolean isSupport = bundle.getBoolean(RETURN_RESULT_IS_SUPPORT, false);
            BackupLog.logInfo(TAG, "isSupport:", isSupport);
            return isSupport;
        }
        return false;
    }

    /**
     * isCloneVerifyLockScreenSupported
     *
     * @param context context
     * @return boolean
     */
    public static boolean isCloneVerifyLockScreenSupported(Context context) {
        // Same provider call as isCloneVerifySupported, with a different method name and without
        // the TV check.
        if (!isAndroidPOrLater() || context == null) {
            return false;
        }
        String uriString = "content://com.huawei.systemmanager.applockprovider";
        String METHOD_SUPPORT_CLONE_VERIFY = "support_clone_verify_lock_screen";
        String RETURN_RESULT_IS_SUPPORT = "isSupport";

        Uri uri = Uri.parse(uriString);
        ContentResolver contentResolver = context.getContentResolver();
        Bundle bundle = contentResolver.call(uri, METHOD_SUPPORT_CLONE_VERIFY, null, null);
        if (bundle != null) {
            boolean isSupport = bundle.getBoolean(RETURN_RESULT_IS_SUPPORT, false);
            BackupLog.logInfo(TAG, "isSupport:", isSupport);
            return isSupport;
        }
        return false;
    }

    /**
     * Checks whether the given activity can be resolved.
     *
     * @param context context
     * @param packageName packageName
     * @param activityName activityName
     * @return boolean
     */
    public static boolean canResolveActivity(Context context, String packageName, String activityName) {
        // Builds an explicit intent for the given component; the result is true when at least one
        // activity resolves for it.
        if (null == context || packageName == null || activityName == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(packageName, activityName);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        return list.size() != 0;
    }
    
    /**
     * Marks entries of the first list as not available when their hash repeats
     * within the first list or appears in the second list.
     *
     * @param firstFiles file
     * @param secondFiles file
     */
    public static void removeDuplicatesFromFirst(List<BackupFileInfo> firstFiles,
                                                 List<BackupFileInfo> secondFiles) {
        if (null == firstFiles || null == secondFiles) {
            return;
        }
        // m is the size of the list being marked and n the size of the list it is compared
        // against; entry i of the first list goes through the same two passes as in
        // clearDuplicateEntries.
        int m = firstFiles.size();
        int n = secondFiles.size();
        for (int i = 0; i < m; i++) {
            BackupFileInfo na = firstFiles.get(i);
            String firstHash = null;
            String secondHash = null;
            if (na != null) {
                firstHash = na.getSnHash();
            }
            // Within the first list, an entry is marked when another index holds the same hash, or
            // when both hashes are null.
            for (int j = 0; j < m; j++) {
                BackupFileInfo fa = firstFiles.get(j);
                if (fa != null) {
                    secondHash = fa.getSnHash();
                }
                if (i != j
                        && firstHash == null && secondHash == null) {
                    firstFiles.get(i).setAvailable(false);
                }
                if (i != j
                        && firstHash != null && secondHash != null
                        && firstHash.equals(secondHash)) {
                    firstFiles.get(i).setAvailable(false);
                }
            }
            // Any equal hash in the second list, or null on both sides, marks entry i of the first
            // list.
            for (int j = 0; j < n; j++) {
                BackupFileInfo fa = secondFiles.get(j);
                if (fa != null) {
                    secondHash = fa.getSnHash();
                }
                if (firstHash == null && secondHash == null) {
                    firstFiles.get(i).setAvailable(false);
                }
                if (firstHash != null && secondHash != null
                        && firstHash.equals(secondHash)) {
                    firstFiles.get(i).setAvailable(false);
                }
            }
        }
    }

    /**
     * removeDuplicates
     *
     * @param firstFiles list
     * @param secondFiles list
     */
    public static void removeDuplicates(List<BackupFileInfo> firstFiles,
                                            List<BackupFileInfo> secondFiles) {
        if (null == firstFiles || null == secondFiles) {
            return;
        }
        // Both lists end up marked: first by removeDuplicatesFromFirst, then the second by
        // clearDuplicateEntries. Matching reads only hashes and never the available flag, so the
        // order of the two calls does not change which entries are marked. Entries are only ever
        // set to false, never back to true.
        if (firstFiles.size() > 0) {
            removeDuplicatesFromFirst(firstFiles,
                    secondFiles);
        }
        if (secondFiles.size() > 0) {
            clearDuplicateEntries(firstFiles,
                    secondFiles);
        }
    }

    /**
     * getLockScreenPasswordType
     *
     * @param context context
     * @return int
     */
    public static int getLockScreenPasswordType(Context context) {
        if (!DeviceInfoUtils.isAndroidPOrLater() || context == null) {
            return -1;
        }
        // -1 is returned when the platform is older than P, the context is null, the query fails,
        // or the cursor has no rows.
        int lockScreenPasswordType = -1;
        Uri uri = Uri.parse("content://com.huawei.systemmanager.applockprovider/passwordtype");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null);
        } catch (SQLiteException e) {
            BackupLog.logError(TAG,"getLockScreenPasswordType SQLiteException");
        }
        try {
            // Only the first row is read; getCount() > 0 ensures moveToNext lands on a valid row.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                // Reads the "lockScreenPasswordType" column, while getAppLockPasswordType reads
                // "passwordType" from the same URI.
                lockScreenPasswordType = cursor.getInt(cursor.getColumnIndex("lockScreenPasswordType"));
                BackupLog.logInfo(TAG, "getLockScreenPasswordType=", lockScreenPasswordType);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lockScreenPasswordType;
    }

    /**
     * Checks whether accessibility is enabled and a spoken feedback service is active.
     *
     * @param context context
     * @return true or false
     */
    public static boolean isAccessibilityActive(Context context) throws RuntimeException {
        if (context == null) {
            return false;
        }
        boolean hasTalkBack = false;
        boolean isAccessibilityEnabled;
        // Both conditions are needed: the accessibility manager must be enabled and a spoken
        // feedback service must be active.
        final AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        isAccessibilityEnabled = am.isEnabled();
        // hasSpokenFeedbackService runs even when accessibility is disabled, so its package and
        // service queries always happen.
        hasTalkBack = hasSpokenFeedbackService(context);
        if (isAccessibilityEnabled && hasTalkBack) {
            return true;
        } else {
            return false;
        }
    }


    public static void flipViewHorizontally(View targetView) {
        // Only mirrors for RTL languages and never resets scaleX, so a view mirrored once stays
        // mirrored after a switch back to a left-to-right locale.
        if (LocaleUtil.isRtlLanguage() && targetView != null) {
            targetView.setScaleX(-1);
        }
    }

    public static void applyLayoutDirection(View target, int statusCode){
        if(target != null){
            // Status codes accepted by isLockedStatusCode mirror the view in RTL languages, and
            // all other codes restore normal scale. A locked code in a left-to-right locale leaves
            // the current scaleX unchanged.
            if(isLockedStatusCode(statusCode)){
                if(LocaleUtil.isRtlLanguage()){
                    target.setScaleX(-1);
                }
            } else {
                target.setScaleX(1);
            }
        }
    }

    // Status codes for which applyLayoutDirection mirrors the view in RTL layouts.
    public static boolean isLockedStatusCode(final int statusCode){
        // The accepted codes are exactly the seven values listed; any other value, including
        // nearby ones such as 502, returns false.
        return statusCode == 500 || statusCode == 501 || statusCode == 505 || statusCode == 506
                || statusCode == 514 || statusCode == 515 || statusCode == 520;
    }

    public static boolean canHandleAction(Context context, String actionString) {
        if (context == null) {
            return false;
        }

        final Intent intent = new Intent(actionString);
        // MATCH_DEFAULT_ONLY keeps only activities that declare the default category, which are
        // the ones an implicit startActivity with this action can resolve to.
        int flag = PackageManager.MATCH_DEFAULT_ONLY;
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, flag);
        return infos.size() > 0;
    }

    public static Bitmap loadMirroredBitmap(Context context, int resourceId) {
        if(context == null) {
            return null;
        }
        // In a left-to-right locale the decoded resource is returned as it is; otherwise a new
        // mirrored copy is drawn.
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), resourceId);

        if (LocaleUtil.isRtlLanguage()) {
            // The copy has the same size and pixel config as the source, so only the pixel
            // positions change.
            Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
            Canvas canvas = new Canvas(result);

            Paint paint = new Paint();
            Matrix mirrorMatrix = new Matrix();
            // Scaling x by -1 and then shifting by the width maps pixel column x to width - x: for
            // width 100, column 0 lands at 100 and column 99 at 1, so the image stays inside the
            // canvas.
            mirrorMatrix.setScale(-1.0f, 1.0f);
            mirrorMatrix.postTranslate(source.getWidth(), 0);

            canvas.drawBitmap(source, mirrorMatrix, paint);
            return result;
        } else {
            return source;
        }
    }

    /**
     * Reads the list of locked apps from the app lock provider.
     *
     * @param context context
     * @return the locked app list, or null
     */
    public static List<String> getLockedAppList(Context context) {
        // Null means the list could not be read: the platform is older than P, the context is
        // null, no bundle came back, or the bundle held no "locked_list" entry.
        if (!DeviceInfoUtils.isAndroidPOrLater() || context == null) {
            return null;
        }
        List<String> applockInfoList = null;
        String uriString = "content://com.huawei.systemmanager.applockprovider";
        String METHOD_GET_LOCKED_APP_LIST = "get_lockedapp_list";
        String RETURN_RESULT_LOCKED_LIST = "locked_list";
        Uri uri = Uri.parse(uriString);
        ContentResolver contentResolver = context.getContentResolver();
        // The string "0" is passed as the call argument, and logging the bundle records what the
        // provider answered.
        Bundle bundle = contentResolver.call(uri, METHOD_GET_LOCKED_APP_LIST, String.valueOf(0), null);
        BackupLog.logInfo(TAG, "getLockAppList bundle:", bundle);
        if (bundle != null) {
            try {
                applockInfoList = bundle.getStringArrayList(RETURN_RESULT_LOCKED_LIST);
            } catch (ArrayIndexOutOfBoundsException e) {
                BackupLog.logError(TAG, "getLockAppList ArrayIndexOutOfBoundsException");
            }
        }
        return applockInfoList;
    }

    public static boolean isServiceInEnabledSettings(Context context, String serviceId) {
        // The secure setting holds enabled accessibility services as a colon-separated list of
        // "package/class" ids, such as "a/b.C:d/e.F"; it is null when none were ever enabled.
        TextUtils.SimpleStringSplitter colonSplitter =
                new TextUtils.SimpleStringSplitter(':');
        String settingValue = Settings.Secure.getString(
                context.getApplicationContext().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (settingValue != null) {
            colonSplitter.setString(settingValue);
            while (colonSplitter.hasNext()) {
                String componentName = colonSplitter.next();
                // Ids are compared without regard to case, so "A/B.c" matches "a/b.C".
                if (componentName.equalsIgnoreCase(serviceId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * getAppLockPasswordType
     *
     * @param context context
     * @return int
     */
    public static int getAppLockPasswordType(Context context) {
        if (!DeviceInfoUtils.isAndroidPOrLater()|| context == null) {
            return -1;
        }
        int appLockPasswordType = -1;
        // Same URI and -1 fallback as getLockScreenPasswordType; only the column read differs.
        Uri uri = Uri.parse("content://com.huawei.systemmanager.applockprovider/passwordtype");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null);
        } catch (SQLiteException e) {
            BackupLog.logError(TAG,"getAppLockPasswordType SQLiteException");
        }
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                appLockPasswordType = cursor.getInt(cursor.getColumnIndex("passwordType"));
                BackupLog.logInfo(TAG, "getAppLockPasswordType=", appLockPasswordType);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return appLockPasswordType;
    }

    public static boolean isAnyProviderReady(List<ResolveInfo> accessibilityServices,
                                              ContentResolver cr) {
        Cursor cursor = null;
        for (ResolveInfo rInfo : accessibilityServices) {
            try {
                // Each service package is expected to expose a provider with the authority of its
                // package name plus ".providers.StatusProvider".
                Uri uri = Uri.parse("content://" + rInfo.serviceInfo.packageName + ".providers.StatusProvider");
                cursor = cr.query(uri, null, null, null, null);
                // A service counts as ready when the first column of the first row is 1; a null
                // cursor, an empty cursor or any other value moves on to the next service.
                if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) == 1) {
                    return true;
                }
            } catch (SQLiteException exception) {
                BackupLog.logError(TAG, "cursor query error");
            } finally {
                // The cursor is closed in every iteration, including the one that returns true, so
                // no cursor stays open after the method returns.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * True while the agreement has not been accepted, or a newer agreement version ships than the
     * one accepted.
     */
    public static boolean shouldShowAgreementDialog(Context context) {
        BackupPrefs prefs = new BackupPrefs(context, "config_info");
        // Returns true when the "show_agreement_dialog" flag is unset or true, or when the bundled
        // agreement version is newer than the stored one (default 1). For example, with a stored
        // version of 1 and a current version of 2, the dialog shows even after the flag was
        // cleared.
        return prefs.getBoolean("show_agreement_dialog", true)
                || UiUtil.getAgreementVersion(context) > prefs.getInt("agreement_version", 1);
    }
}
