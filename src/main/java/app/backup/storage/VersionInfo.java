/*
 * Reads a preset flag from a properties resource once, when the class loads, and exposes it as a
 * boolean.
 */
package app.backup.storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import app.log.BackupLog;

public class VersionInfo {

    /**
     * Holds the raw text of is.preset.version. It is public and non-final, so later assignments
     * change what isPresetVersion reports.
     */
    public static String presetVersion = null;

    static {
        Properties prop = new Properties();
        InputStream in = null;
        try {
            in = VersionInfo.class.getResourceAsStream("/assets/configParam/version_info.properties");
            // A missing resource leaves prop empty without an error, so presetVersion falls back
            // to "true".
            if (in != null) {
                prop.load(in);
            }
        } catch (IOException e) {
            BackupLog.logError("UrlConfigUtils", "IOException: get version_info.properties failed");
        } finally {
            if (in != null) {
                try {
                    in.close();
                }catch (IOException e) {
                    BackupLog.logError("UrlConfigUtils", "close version_info.properties failed");
                }
            }
        }

        presetVersion = prop.getProperty("is.preset.version","true");
    }

    public static boolean isPresetVersion() {
        // Only the exact lowercase string "true" counts; values such as "TRUE" or "yes" give
        // false.
        return "true".equals(presetVersion);
    }
}
