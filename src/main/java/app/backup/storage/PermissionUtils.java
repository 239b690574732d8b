/*
 * Builds the list of runtime permissions the backup flow needs and checks them against the running
 * app. getRequiredPermissions picks a TV or phone set, checkRuntimePermissions tests each entry
 * and refills the shared static deniedPermissions list, and getDeniedPermissions copies that list
 * out, so it reflects only the most recent check. hasStoragePermission and hasPermission each
 * answer a single question and leave the list alone. Every check that takes a context returns
 * false when that context is null.
 */
package app.backup.storage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemProperties;
import android.view.WindowManager;

import com.huawei.android.os.SystemPropertiesEx;

import java.util.ArrayList;
import java.util.List;

import app.log.BackupLog;

public class PermissionUtils {

    /**
     * Filled only by checkRuntimePermissions on API 23 and up; it is static, so all callers read
     * and overwrite the same list.
     */
    public final static ArrayList<String> deniedPermissions = new ArrayList<>();

    public static String[] getRequiredPermissions() {
        List<String> list = new ArrayList<>(11);
        // TV devices ask only for phone state, while other devices ask for contacts, calendar,
        // call log and SMS. Either way the location and storage entries follow, giving 4 entries
        // on TV and 10 elsewhere.
        if (isTvDevice()) {
            list.add(Manifest.permission.READ_PHONE_STATE);
        } else {
            list.add(Manifest.permission.READ_CONTACTS);
            list.add(Manifest.permission.WRITE_CONTACTS);
            list.add(Manifest.permission.READ_CALENDAR);
            list.add(Manifest.permission.WRITE_CALENDAR);
            list.add(Manifest.permission.READ_CALL_LOG);
            list.add(Manifest.permission.WRITE_CALL_LOG);
            list.add(Manifest.permission.READ_SMS);
        }
        list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        String[] ret = new String[list.size()];
        ret = list.toArray(ret);
        return ret;
    }

    public static boolean hasStoragePermission(Context context) {
        if (context == null) {
            return false;
        }

        boolean hasPermission = false;

        // Any SDK below M yields true without a runtime check; from M on, only
        // WRITE_EXTERNAL_STORAGE decides the result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true;
        }

        return hasPermission;
    }

    public static boolean hasInstallPermission(Context context) {
        return hasPermission(context, Manifest.permission.INSTALL_PACKAGES);
    }

    public static boolean isTvDevice() {
        // From API 26 the property is read through the extended accessor, earlier through the
        // platform SystemProperties. A missing property reads as "default", which is not "tv".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return SystemPropertiesEx.get("ro.build.characteristics", "default").equals("tv");
        } else {
            return SystemProperties.get("ro.build.characteristics", "default").equals("tv");
        }
    }

    public static String[] getDeniedPermissions() {
        String[] ret = new String[deniedPermissions.size()];
        ret = deniedPermissions.toArray(ret);
        return ret;
    }

    public static boolean checkRuntimePermissions(Context context) {
        if (context == null) {
            return false;
        }

        boolean hasReqPermissions = true;

        // Below API 23 no check runs, so the result stays true and deniedPermissions keeps
        // whatever an earlier call left in it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Cleared first so the list holds only this call's denials. Every denied entry is
            // logged and added, because the loop does not stop at the first one.
            deniedPermissions.clear();
            String[] requiredPermissions = getRequiredPermissions();
            for (String permission : requiredPermissions) {
                if (context.checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                    hasReqPermissions = false;
                    BackupLog.logError("RuntimePermissionUtils", permission + " was ungranted!");
                }
            }
        }
        return hasReqPermissions;
    }

    public static boolean hasPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }

        boolean hasPermission = false;
        try {
            // Uses the package manager with this context's package name, unlike the
            // checkSelfPermission call in hasStoragePermission. A BadTokenException thrown here is
            // logged and yields false.
            if (context.getPackageManager().checkPermission(permission, context.getPackageName())
                    == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
                BackupLog.logInfo("RuntimePermissionUtils", "get permission : "
                        + permission);
            }
        } catch (WindowManager.BadTokenException e) {
            BackupLog.logError("RuntimePermissionUtils", "can not get permission : " + permission);
        }

        return hasPermission;
    }
}
