/*
 * Stand-in for the framework extension that reads an app's hidden fields: which split APKs
 * each split depends on, as the platform keeps it.
 */
package com.huawei.android.content.pm;

import android.content.pm.ApplicationInfo;
import android.util.SparseArray;

public final class ApplicationInfoEx {
    private ApplicationInfoEx() {
    }

    public static SparseArray<int[]> getSplitDependencies(ApplicationInfo info) {
        return info == null ? null : info.splitDependencies;
    }
}
