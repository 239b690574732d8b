/*
 * Loads a properties resource from the classpath once, in the static initializer, and caches five
 * URL strings in static fields that the getters return unchanged. A key missing from the file
 * gives an empty string. An IOException during loading is logged and leaves every URL empty. Any
 * other throwable closes the stream and is rethrown, so class initialization fails.
 */
package com.huawei.android.backup.share;

import app.log.BackupLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class UrlConfigUtils {
    private static String analyticsUrl;
    private static String contactUrl;
    private static String privacyIssuesUrl;
    private static String privacyPolicyUrl;
    private static String updateUrl;

    static {
        Properties properties = new Properties();
        InputStream instream = null;
        try {
            // On Android File.separator is "/", so this reads "/assets/config/url.properties" from
            // the classpath root.
            instream = UrlConfigUtils.class.getResourceAsStream(File.separator + "assets" + File.separator + "config" + File.separator + "url.properties");
            properties.load(instream);
            // Each branch closes the stream itself; a failed close is only logged and does not
            // stop the fields below from being set.
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    BackupLog.logError("UrlConfigUtils", "close url.properties failed");
                }
            }
        } catch (IOException e) {
            BackupLog.logError("UrlConfigUtils", "IOException: get url.properties failed");
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e3) {
                    BackupLog.logError("UrlConfigUtils", "close url.properties failed");
                }
            }
        } catch (Throwable th) {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    BackupLog.logError("UrlConfigUtils", "close url.properties failed");
                }
            }
            throw th;
        }
        // This also runs after a caught IOException, so once the class has initialized no field is
        // null.
        privacyPolicyUrl = properties.getProperty("privacy.policy.url", "");
        contactUrl = properties.getProperty("contact.hw.url.new", "");
        privacyIssuesUrl = properties.getProperty("privacy.issues.url.new", "");
        analyticsUrl = properties.getProperty("hianalytics.collect.url", "");
        updateUrl = properties.getProperty("uniform.update.url", "");
    }

    /**
     * The private constructor blocks instances, so all access goes through the static getters.
     */
    private UrlConfigUtils() {
    }

    public static String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public static String getContactUrl() {
        return contactUrl;
    }

    public static String getPrivacyIssuesUrl() {
        return privacyIssuesUrl;
    }

    public static String getAnalyticsUrl() {
        return analyticsUrl;
    }

    public static String getUpdateUrl() {
        return updateUrl;
    }
}
