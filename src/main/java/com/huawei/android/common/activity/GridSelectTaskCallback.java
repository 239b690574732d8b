/*
 * When the task completes, hands the client id and remote service to the activity's select manager
 * and asks it to query item counts and sizes.
 */
package com.huawei.android.common.activity;

import com.huawei.android.callback.CompletionListener;

class GridSelectTaskCallback implements CompletionListener {
    final GridSelectDataActivity activity;
    
    GridSelectTaskCallback(GridSelectDataActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void runTask() {
        // With no bound service it returns at once, leaving resultHandler set.
        if (activity.remoteService == null) {
            return;
        }
        
        if (activity.selectManager != null) {
            activity.selectManager.applyAccountInfo(activity.clientId, activity.remoteService);
            activity.selectManager.queryItemNumAndSize();
        }
        activity.resultHandler = null;
    }
}
