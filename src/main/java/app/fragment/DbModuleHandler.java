/*
 * Handler that acts only on message code 3: it shows the fragment's list view, then stops the
 * contact loader.
 */
package app.fragment;

import android.os.Handler;
import android.os.Message;

import com.huawei.android.common.fragment.DbModuleSelectFragment;

public class DbModuleHandler extends Handler {
    public final DbModuleSelectFragment fragment;
    public DbModuleHandler(DbModuleSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 3) {
            fragment.showListView();
            // moduleProvider may be null, so the stop call is guarded.
            if (fragment.moduleProvider != null) {
                fragment.moduleProvider.stopContactLoader();
            }
        }
    }
}
