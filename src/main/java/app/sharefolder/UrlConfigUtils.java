/*
 * Supplies a fixed set of URLs that are read once, when the class is first initialized, from a
 * properties resource on the classpath. The static block fills the public static fields, and the
 * getters simply return those fields. uniformUpdateUrl has no getter and is read from the field
 * directly. Because the fields are not final, any caller can overwrite them later.
 */
package app.sharefolder;

import app.log.BackupLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class UrlConfigUtils {
    public static String privacyPolicyUrl;
    public static String contactUrl;
    public static String privacyIssuesUrl;
    public static String hianalyticsCollectUrl;
    public static String uniformUpdateUrl;
    public static String privacyUrl;

    public static String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public static String getContactUrl() {
        return contactUrl;
    }

    public static String getPrivacyIssuesUrl() {
        return privacyIssuesUrl;
    }

    public static String getHianalyticsCollectUrl() {
        return hianalyticsCollectUrl;
    }

    public static String getPrivacyUrl() {
        return privacyUrl;
    }

    // Loads the URLs from the bundled assets/config/url.properties; missing keys become "".
    static {
        Properties props = new Properties();
        InputStream urlProperties = null;
        try {
            // The leading separator makes getResourceAsStream resolve the path from the classpath
            // root rather than relative to this class's package.
            urlProperties = UrlConfigUtils.class.getResourceAsStream(new StringBuilder(String.valueOf(File.separator)).append("assets").append(File.separator).append("config").append(File.separator).append("url.properties").toString());
            props.load(urlProperties);
            // On the success path the stream is closed right after loading, and a close failure is
            // only logged.
            if (urlProperties != null) {
                try {
                    urlProperties.close();
                } catch (IOException e) {
                    BackupLog.logError("UrlConfigUtils", "close url.properties failed");
                }
            }
        } catch (IOException e) {
            // A read failure is logged and execution falls through to the defaults below, so props
            // may be empty or only partly filled.
            BackupLog.logError("UrlConfigUtils", "IOException: get url.properties failed");
            if (urlProperties != null) {
                try {
                    urlProperties.close();
                } catch (IOException e3) {
                    BackupLog.logError("UrlConfigUtils", "close url.properties failed");
                }
            }
        } catch (Throwable th) {
            // Any other throwable closes the stream and is rethrown, so class initialization fails
            // and no field is set.
            if (urlProperties != null) {
                try {
                    urlProperties.close();
                } catch (IOException e) {
                    BackupLog.logError("UrlConfigUtils", "close url.properties failed");
                }
            }
            throw th;
        }
        // Each lookup falls back to "", so the getters return "" rather than null for an absent
        // key.
        privacyPolicyUrl = props.getProperty("privacy.policy.url", "");
        contactUrl = props.getProperty("contact.hw.url.new", "");
        privacyIssuesUrl = props.getProperty("privacy.issues.url.new", "");
        hianalyticsCollectUrl = props.getProperty("hianalytics.collect.url", "");
        uniformUpdateUrl = props.getProperty("uniform.update.url", "");
        privacyUrl = props.getProperty("privacy.url", "");
    }
}
