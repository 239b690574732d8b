/*
 * Welcome-screen click handler; the parent receives the clicked view itself through onViewReady.
 */
package app.backup.ui.callback;

import android.app.Fragment;
import android.view.View;

import app.ui.util.ViewCallback;

import com.huawei.android.backup.base.fragment.WelcomeFragment;

/**
 * Forwards the click to the parent fragment if it is a {@link ViewCallback}.
 */
public class WelcomeParentCallbackClickListener implements View.OnClickListener {
    public final WelcomeFragment fragment;

    public WelcomeParentCallbackClickListener(WelcomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Fragment parentFragment = fragment.getParentFragment();
        // instanceof is false for null, so a fragment with no parent, or a parent of another type,
        // drops the click.
        if (parentFragment instanceof ViewCallback) {
            ((ViewCallback) parentFragment).onViewReady(view);
        }
    }
}
