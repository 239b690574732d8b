/*
 * Declares the extra calls on a platform action bar: a progress spinner, a custom title or search
 * view, and an icon at each end with its click listener. Each call takes the action bar it acts
 * on.
 */
package com.huawei.cp3.widget.custom.actionbar;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The extra action bar calls that an ActionBarExImpl answers.
 */
public interface IActionBarEx {
    void setProgressBarIndeterminateVisibility(ActionBar actionBar, boolean visible);

    void setCustomTitle(ActionBar actionBar, View view);

    void setSearchView(ActionBar actionBar, View view);

    void setStartIcon(ActionBar actionBar, boolean visible, Drawable icon, View.OnClickListener listener);

    void setEndIcon(ActionBar actionBar, boolean visible, Drawable icon, View.OnClickListener listener);
}
