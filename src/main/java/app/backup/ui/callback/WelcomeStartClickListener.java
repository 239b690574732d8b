/*
 * Start click on the welcome screen: reads the declaration span from the fragment without keeping
 * it, then shows the permission explanation dialog using the fragment's context.
 */
package app.backup.ui.callback;

import android.view.View;

import app.permission.ui.PermissionExplainSpan;

import com.huawei.android.backup.base.fragment.WelcomeFragment;

public class WelcomeStartClickListener implements View.OnClickListener {
    public final WelcomeFragment fragment;

    public WelcomeStartClickListener(WelcomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        WelcomeFragment.getDeclarationSpan(fragment);
        PermissionExplainSpan.showPermissionDialog(fragment.getContext());
    }
}
