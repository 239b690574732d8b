/*
 * Broadcast receiver that shows the activity's loading tip and then runs its normal back-press
 * handling, so any received intent acts like pressing back.
 */
package app.backup.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.common.activity.GridSelectDataActivity;

public class GridBackReceiver extends BroadcastReceiver {
    public final GridSelectDataActivity activity;

    public GridBackReceiver(GridSelectDataActivity gridSelectDataActivity) {
        this.activity = gridSelectDataActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.activity.showLoadingTip();
        this.activity.onBackPressed();
    }
}
