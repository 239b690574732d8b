/*
 * Welcome-screen click handler that shows the permission explanation dialog for the fragment's
 * current activity; the clicked view is not used.
 */
package app.backup.ui.callback;

import android.view.View;

import app.permission.ui.PermissionExplainSpan;

import com.huawei.android.backup.base.fragment.WelcomeFragment;

public class WelcomeActivityClickListener implements View.OnClickListener {
    public final WelcomeFragment fragment;

    public WelcomeActivityClickListener(WelcomeFragment fragment) {
        this.fragment = fragment;

    }
    @Override
    public void onClick(View view) {
        PermissionExplainSpan.showPermissionDialog(fragment.getActivity());
    }
}
