/*
 * Handler that forwards message code 3 to the fragment's onOperationDone on this handler's looper
 * thread and ignores every other code.
 */
package app.fragment;

import android.os.Handler;
import android.os.Message;

import com.huawei.android.common.fragment.AbsAppModuleSelectFragment;

public class AppModuleHandler extends Handler {
    public final AbsAppModuleSelectFragment fragment;

    public AppModuleHandler(AbsAppModuleSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 3) {
            this.fragment.onOperationDone();
        }
    }
}
