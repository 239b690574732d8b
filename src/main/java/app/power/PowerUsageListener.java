/*
 * Callback reporting a package's overuse with process count, duration, data size and tag.
 */
package app.power;

public interface PowerUsageListener {
    void onPowerOverUsing(String pkgName, int pidCount, long duration, long dataSize, String tag);
}
