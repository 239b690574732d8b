package com.huawei.base.backup.wifi;

/**
 * Charsets that a hex-stored SSID may have been written in.
 */
public final class WifiCharsetUtils {
    private static final String[] CHARSETS = {"UTF-8", "GBK", "GB2312", "BIG5", "EUC-KR", "Shift_JIS"};

    private WifiCharsetUtils() {
    }

    public static String[] getCharsets() {
        return CHARSETS.clone();
    }
}
