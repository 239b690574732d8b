/*
 * Welcome-screen click handler whose only effect is handing the clicked view to the parent
 * fragment's onViewReady.
 */
package app.backup.ui.callback;

import android.app.Fragment;
import android.view.View;

import app.ui.util.ViewCallback;

import com.huawei.android.backup.base.fragment.WelcomeFragment;

/**
 * Forwards the click to the parent fragment if it is a {@link ViewCallback}.
 */
public class WelcomeParentFragmentClickListener implements View.OnClickListener {
    public final WelcomeFragment fragment;

    public WelcomeParentFragmentClickListener(WelcomeFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Fragment parentFragment = fragment.getParentFragment();
        // A missing parent fails the instanceof test just like a parent of another type, and in
        // both cases the click has no effect.
        if (parentFragment instanceof ViewCallback) {
            ((ViewCallback) parentFragment).onViewReady(view);
        }
    }
}
