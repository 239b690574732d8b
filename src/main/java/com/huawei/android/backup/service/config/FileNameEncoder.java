package com.huawei.android.backup.service.config;

import android.net.Uri;

/**
 * Encodes a value for storage as one file-name-safe string.
 */
public final class FileNameEncoder {
    private FileNameEncoder() {
    }

    /**
     * @param value the value, may be null
     * @return the value with every reserved character percent-encoded, or null for null
     */
    public static String encode(String value) {
        return value == null ? null : Uri.encode(value);
    }
}
