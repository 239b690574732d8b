/*
 * Connects package-install events to ExecuteActivity: when PackageInstallHelper reports an added
 * package, the activity updates that item's state.
 */
package com.huawei.android.common.activity;

import android.content.Context;

import com.huawei.android.common.datagrid.PackageInstallHelper;

class ExecuteMessageHandler extends PackageInstallHelper {
    final ExecuteActivity activity;
    
    ExecuteMessageHandler(ExecuteActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
    
    @Override
    public void onPackageAdded(String packageName) {
        // A null package name is ignored, so updateItemState never receives null.
        if (packageName != null) {
            activity.updateItemState(packageName);
        }
    }
}
