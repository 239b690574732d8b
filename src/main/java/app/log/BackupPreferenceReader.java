package app.log;

import android.os.Bundle;

/**
 * Reads a caller's option from the bundle it passed, with a default when it passed none.
 */
public final class BackupPreferenceReader {
    private BackupPreferenceReader() {
    }

    public static long getLong(Bundle bundle, String key, long defaultValue) {
        return bundle == null ? defaultValue : bundle.getLong(key, defaultValue);
    }
}
