/*
 * Dialog button that, whichever button index is passed, asks the fragment to launch the app
 * market.
 */
package app.backup.ui.callback;

import android.content.DialogInterface;

import com.huawei.android.backup.base.fragment.RestoreGridSelectFragment;

public class RestoreConfirmClickListener implements DialogInterface.OnClickListener {
    public final RestoreGridSelectFragment fragment;

    public RestoreConfirmClickListener(RestoreGridSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        fragment.launchAppMarket();
    }
}
