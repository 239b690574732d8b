package com.huawei.cp3.widget;

/**
 * Class for package version
 *
 */
public final class Version {
    /**
     * Version name
     */
    public static final String VERSION_NAME = "1.0.1";

    /**
     * Version code
     */
    public static final int VERSION_CODE = 10000000;

    /**
     * Get version name for current package
     *
     */
    public static String getVersionName() {
        // Callers that read the constant directly inline it at compile time; this returns the
        // loaded class's value.
        return VERSION_NAME;
    }

    /**
     * Get version code for current package
     */
    public static int getVersionCode() {
        return VERSION_CODE;
    }
}
