/*
 * Stand-in for the package installer's parcel that names an app to its risk check: the package
 * and its version.
 */
package com.android.packageinstaller.aidl;

public class AppInfo {
    public String packageName;

    public int versionCode;

    public AppInfo() {
    }

    public AppInfo(String packageName, int versionCode) {
        this.packageName = packageName;
        this.versionCode = versionCode;
    }
}
