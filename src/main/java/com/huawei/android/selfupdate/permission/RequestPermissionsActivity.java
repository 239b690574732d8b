/*
 * Shows a transparent screen that asks for the permissions in PermissionConstants and reports the
 * outcome through the static PermissionRequestHandler, as message 2 for granted or 1 for not
 * granted. On a fresh start it asks the platform for each required permission not yet held. If the
 * platform's answer leaves a required one denied, it re-checks live state and opens a vendor
 * permission screen by explicit intent, then re-checks again when that screen returns. Request
 * code 1357 ties both the platform request and the vendor screen to their result callbacks. Every
 * path that sends a message also finishes the activity, and no message is sent while the handler
 * is null.
 */
package com.huawei.android.selfupdate.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.huawei.android.selfupdate.util.SelfUpdateLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RequestPermissionsActivity extends Activity {
    /**
     * Static, so one handler is shared by every instance of the activity; each send is guarded by
     * a null check.
     */
    private static PermissionRequestHandler permissionHandler = null;
    protected Context context = null;

    /**
     * Used only by isRequiredPermission to decide which denied results count, so a subclass can
     * override it apart from getRequiredPermissions.
     */
    protected String[] getAllPermissions() {
        return PermissionConstants.RequiredPermissions.permissions;
    }

    /**
     * The set that is actually checked and requested; each check calls this again, so a subclass
     * override applies on every path.
     */
    protected String[] getRequiredPermissions() {
        return PermissionConstants.RequiredPermissions.permissions;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SelfUpdateLogger.info("HwSelfUpdate", "RequestPermissionsActivity onCreate");
        // Transparent background, so only the permission dialogs are visible to the user.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = this;
        SelfUpdateLogger.debug("HwSelfUpdate", "RequestPermissionsActivity onCreate savedInstanceState is " + savedInstanceState);
        // Only a fresh launch requests permissions; a recreated instance, for example after a
        // configuration change, finishes without sending any message.
        if (savedInstanceState == null) {
            requestPermissionsReally();
        } else {
            SelfUpdateLogger.error("HwSelfUpdate", "RequestPermissionsActivity onCreate savedInstanceState is null finish self");
            finish();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SelfUpdateLogger.info("HwSelfUpdate", "RequestPermissionsActivity onRequestPermissionsResult");
        // Results with any other request code are ignored.
        if (1357 == requestCode) {
            // A null or empty result counts as a denial and goes to the vendor screen path, not
            // straight to message 1.
            if (permissions == null || permissions.length <= 0 || grantResults == null || grantResults.length <= 0 || !allPermissionsGranted(permissions, grantResults)) {
                SelfUpdateLogger.info("HwSelfUpdate", "RequestPermissionsActivity onRequestPermissionsResult not all permission granted, show dialog to open permission");
                showPermissionOpenDialog();
                return;
            }
            SelfUpdateLogger.info("HwSelfUpdate", "RequestPermissionsActivity onRequestPermissionsResult all permission granted");
            if (permissionHandler != null) {
                SelfUpdateLogger.info("HwSelfUpdate", "RequestPermissionsActivity onRequestPermissionsResult all permission granted PERMISSION_GRANTED");
                permissionHandler.sendEmptyMessage(2);
            }
            finish();
        }
    }

    /**
     * Walks the parallel arrays and expects grantResults to be at least as long as permissions. A
     * denial counts only for a permission listed by getAllPermissions; for example, permissions
     * {READ_PHONE_STATE} with grantResults {PERMISSION_DENIED} returns false at index 0, while a
     * denied permission not in that list is skipped.
     */
    private boolean allPermissionsGranted(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && isRequiredPermission(permissions[i])) {
                SelfUpdateLogger.info("HwSelfUpdate", "RequestPermissionsActivity isAllGranted false, " + permissions[i] + " not granted");
                return false;
            }
        }
        SelfUpdateLogger.info("HwSelfUpdate", "RequestPermissionsActivity isAllGranted true");
        return true;
    }

    private boolean isRequiredPermission(String permission) {
        return Arrays.asList(getAllPermissions()).contains(permission);
    }

    /**
     * Collects every required permission that checkSelfPermission reports as not granted and
     * passes them to the platform request. An empty list is logged but still passed on. Any
     * exception sends message 1 and finishes.
     */
    private void requestPermissionsReally() {
        try {
            List<String> unsatisfiedPermissions = new ArrayList();
            for (String permission : getRequiredPermissions()) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    unsatisfiedPermissions.add(permission);
                }
            }
            if (unsatisfiedPermissions.size() == 0) {
                SelfUpdateLogger.error("HwSelfUpdate", "RequestPermissionsActivity requestPermissionsReally unsatisfiedPermissions size is 0");
            }
            requestPermissions(unsatisfiedPermissions.toArray(new String[unsatisfiedPermissions.size()]), 1357);
        } catch (Exception e) {
            SelfUpdateLogger.error("HwSelfUpdate", "RequestPermissionsActivity requestPermissionsReally exception finish self");
            SelfUpdateLogger.error("HwSelfUpdate", "RequestPermissionsActivity requestPermissionsReally exception is " + e.getMessage(), e);
            if (permissionHandler != null) {
                SelfUpdateLogger.error("HwSelfUpdate", "RequestPermissionsActivity requestPermissionsReally exception send PERMISSION_NOT_GRANTED");
                permissionHandler.sendEmptyMessage(1);
            }
            finish();
        }
    }

    protected void onDestroy() {
        SelfUpdateLogger.info("HwSelfUpdate", "RequestPermissionsActivity onDestroy");
        super.onDestroy();
    }

    /**
     * Re-reads live permission state instead of trusting the grantResults it was reached from, so
     * a permission granted in the meantime is no longer counted as missing.
     */
    protected void showPermissionOpenDialog() {
        SelfUpdateLogger.info("HwSelfUpdate", "showPermissionOpenDialog");
        List<String> unsatisfiedPermissions = new ArrayList();
        for (String permission : getRequiredPermissions()) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                unsatisfiedPermissions.add(permission);
                SelfUpdateLogger.info("HwSelfUpdate", "RequestPermissionsActivity showPermissionOpenDialog permission " + permission + " not grant, add");
            }
        }
        SelfUpdateLogger.info("HwSelfUpdate", "RequestPermissionsActivity showPermissionOpenDialog unsatisfiedPermissions size is " + unsatisfiedPermissions.size());
        // If nothing is missing by now, the outcome is reported as granted (message 2) rather than
        // opening the vendor screen.
        if (unsatisfiedPermissions.size() == 0) {
            SelfUpdateLogger.error("HwSelfUpdate", "RequestPermissionsActivity showPermissionOpenDialog unsatisfiedPermissions size is 0");
            if (permissionHandler != null) {
                SelfUpdateLogger.info("HwSelfUpdate", "RequestPermissionsActivity showPermissionOpenDialog unsatisfiedPermissions size is 0 PERMISSION_GRANTED");
                permissionHandler.sendEmptyMessage(2);
                finish();
                return;
            }
            finish();
            return;
        }
        // Copied into a String array because the intent extra carries an array, not a List.
        String[] unsatisfiedPermissionsArray = new String[unsatisfiedPermissions.size()];
        for (int i = 0; i < unsatisfiedPermissions.size(); i++) {
            unsatisfiedPermissionsArray[i] = unsatisfiedPermissions.get(i);
        }
        SelfUpdateLogger.info("HwSelfUpdate", "RequestPermissionsActivity showPermissionOpenDialog unsatisfiedPermissionsArray is " + Arrays.toString(unsatisfiedPermissionsArray));
        // The explicit action and package target one vendor screen. The extras carry the missing
        // permissions and this app's package name. If no activity handles the intent,
        // startActivityForResult throws, and the catch reports message 1.
        Intent intent = new Intent("huawei.intent.action.REQUEST_PERMISSIONS");
        intent.setPackage("com.huawei.systemmanager");
        intent.putExtra("KEY_HW_PERMISSION_ARRAY", unsatisfiedPermissionsArray);
        intent.putExtra("KEY_HW_PERMISSION_PKG", getPackageName());
        try {
            startActivityForResult(intent, 1357);
        } catch (Exception e) {
            SelfUpdateLogger.error("HwSelfUpdate", "RequestPermissionsActivity showPermissionOpenDialog: Exception", e);
            if (permissionHandler != null) {
                permissionHandler.sendEmptyMessage(1);
            }
            finish();
        }
    }

    /**
     * Handles only request code 1357. RESULT_CANCELED reports not granted. RESULT_OK re-checks
     * live state rather than trusting the screen's answer. Other result codes are ignored and
     * leave the activity open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1357) {
            if (resultCode == RESULT_CANCELED) {
                SelfUpdateLogger.info("HwSelfUpdate", "RequestPermissionsActivity onActivityResult: RESULT_CANCELED finish activity");
                if (permissionHandler != null) {
                    SelfUpdateLogger.info("HwSelfUpdate", "RequestPermissionsActivity onActivityResult: RESULT_CANCELED PERMISSION_NOT_GRANTED");
                    permissionHandler.sendEmptyMessage(1);
                }
                finish();
            } else if (RESULT_OK == resultCode) {
                SelfUpdateLogger.info("HwSelfUpdate", "RequestPermissionsActivity onActivityResult: RESULT_OK");
                // The first required permission that is still not held ends the loop with message
                // 1; message 2 is sent only after every required permission passes.
                for (String permission : getRequiredPermissions()) {
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        SelfUpdateLogger.info("HwSelfUpdate", "RequestPermissionsActivity onActivityResult isAllGranted false, " + permission + " not granted finish activity");
                        if (permissionHandler != null) {
                            SelfUpdateLogger.info("HwSelfUpdate", "RequestPermissionsActivity onActivityResult permission not granted PERMISSION_NOT_GRANTED");
                            permissionHandler.sendEmptyMessage(1);
                        }
                        finish();
                        return;
                    }
                    SelfUpdateLogger.info("HwSelfUpdate", "RequestPermissionsActivity onActivityResult isAllGranted false, " + permission + " granted");
                }
                if (permissionHandler != null) {
                    SelfUpdateLogger.info("HwSelfUpdate", "RequestPermissionsActivity onRequestPermissionsResult all permission granted PERMISSION_GRANTED");
                    permissionHandler.sendEmptyMessage(2);
                }
                finish();
            }
        }
    }
}
