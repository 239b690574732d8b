package compat.core.permission;

import android.app.Activity;

/**
 * Runtime permission checks shared by the screens.
 */
public final class PermissionCompat {
    private PermissionCompat() {
    }

    /**
     * True when the system would show a rationale for the permission, that is, when the user
     * denied it before without choosing not to be asked again.
     */
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
