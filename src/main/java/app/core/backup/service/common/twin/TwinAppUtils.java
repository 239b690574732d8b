package app.core.backup.service.common.twin;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import app.backup.file2.ArrayUtils;

/**
 * The user that runs the twin copies of apps.
 */
public final class TwinAppUtils {
    private TwinAppUtils() {
    }

    /**
     * The id of the profile user that holds the twin apps; -1 when the device runs none.
     */
    public static int getTwinUserId(Context context) {
        if (context == null || !ArrayUtils.isTwinAppSupported()) {
            return -1;
        }
        UserManager userManager = context.getSystemService(UserManager.class);
        if (userManager == null) {
            return -1;
        }
        for (UserHandle user : userManager.getUserProfiles()) {
            if (user.getIdentifier() != UserHandle.myUserId()) {
                return user.getIdentifier();
            }
        }
        return -1;
    }
}
