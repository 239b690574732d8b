/*
 * Decides once, when the class loads, whether this build is a preset version by reading the key
 * is.preset.version from a bundled properties resource, and answers that through isPresetVersion.
 * A missing resource, a read failure or an absent key all leave the value "true".
 */
package com.huawei.android.backup.common.config;

import app.log.BackupLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * version.正式版和预置版的配置类
 */
public class VersionConfig {
    private VersionConfig() {

    }

    // 是否为预置版本
    private static String presetVersion = "true";

    static {
        Properties configProps = new Properties();
        InputStream is = null;
        try {
            is = VersionConfig.class.getResourceAsStream(File.separator + "assets" + File.separator + "configParam"
                + File.separator + "version_info.properties");
            // getResourceAsStream gives null when the resource is absent, so loading is skipped
            // and the empty properties make the lookup below fall back to "true".
            if (null != is) {
                configProps.load(is);
            }
        } catch (IOException e) {
            BackupLog.logError("UrlConfigUtils", "IOException: get version_info.properties failed");
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    BackupLog.logError("UrlConfigUtils", "close version_info.properties failed");
                }
            }
        }
        // Runs after the try block, so it still applies after an IOException.
        presetVersion = configProps.getProperty("is.preset.version", "true");
    }

    /**
     * isPresetVersion
     *
     * @return if preset version
     */
    public static boolean isPresetVersion() {
        // The match is exact and case-sensitive, so a value such as "True" or "yes" counts as not
        // preset.
        return "true".equals(presetVersion);
    }
}
