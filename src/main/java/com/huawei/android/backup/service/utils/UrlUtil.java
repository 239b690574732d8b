package com.huawei.android.backup.service.utils;

import app.log.BackupLog;

import java.net.InetAddress;
import java.net.URL;

/**
 * Address helpers for cloud URLs.
 */
public class UrlUtil {
    /**
     * Returns the IP address of the URL's host, or an empty string when it cannot be found.
     */
    public static String getServerIp(String url) {
        try {
            return InetAddress.getByName(new URL(url).getHost()).getHostAddress();
        } catch (Exception e) {
            BackupLog.logError("UrlUtil", "getServerIp Exception");
            return "";
        }
    }
}
