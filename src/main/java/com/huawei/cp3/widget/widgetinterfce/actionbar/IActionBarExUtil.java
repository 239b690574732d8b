/*
 * Declares the action bar helpers that a builder hands out through WidgetBuilder.getActionBarUtil:
 * resolving the action bar for an activity, a progress spinner, a scroll indicator, a custom title
 * or search view, and icons at both ends.
 */
package com.huawei.cp3.widget.widgetinterfce.actionbar;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Action bar helpers that a builder provides.
 */
public interface IActionBarExUtil {
    ActionBar getActionBar(ActionBar actionBar, Activity activity);

    void setProgressBarIndeterminateVisibility(Activity activity, boolean visible);

    IActionBarScrollIndicator getScrollIndicator(ActionBar actionBar);

    void setCustomTitle(ActionBar actionBar, View view);

    void setSearchView(ActionBar actionBar, View view);

    void setStartIcon(ActionBar actionBar, boolean enable, Drawable icon, View.OnClickListener listener);

    void setEndIcon(ActionBar actionBar, boolean enable, Drawable icon, View.OnClickListener listener);
}
