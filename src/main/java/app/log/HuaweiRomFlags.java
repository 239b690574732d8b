package app.log;

import android.os.Build;
import android.os.SystemProperties;

/**
 * Facts about the system's own UI layer, read from its API level property (0 when the system
 * has none).
 */
public final class HuaweiRomFlags {
    private static final int API_LEVEL = SystemProperties.getInt("ro.build.hw_emui_api_level", 0);

    private HuaweiRomFlags() {
    }

    /**
     * Whether the system carries its own UI layer.
     */
    public static boolean isEnabled() {
        return API_LEVEL > 0;
    }

    /**
     * Whether the system's UI layer sizes views itself, so the app leaves widths alone.
     */
    public static boolean isFlagSet() {
        return isEnabled();
    }

    /**
     * Whether the UI layer runs on Android 10 or later.
     */
    public static boolean isEmuiQOrLater() {
        return isEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
