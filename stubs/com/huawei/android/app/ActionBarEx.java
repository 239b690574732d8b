/*
 * Stand-in for the system's action bar extension (the extra calls a phone's own framework adds to
 * ActionBar). It carries out each call with the plain framework ActionBar.
 */
package com.huawei.android.app;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

/**
 * Extra action bar calls, done with the framework ActionBar's own means.
 */
public final class ActionBarEx {
    private ActionBarEx() {
    }

    /**
     * Sets the bar's background.
     */
    public static void setAppbarBackground(ActionBar actionBar, Drawable background) {
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(background);
        }
    }

    /**
     * Shows or hides the icon at the start of the bar; it is the bar's up button.
     */
    public static void setStartIcon(ActionBar actionBar, boolean visible, Drawable icon,
        View.OnClickListener listener) {
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(visible);
        if (icon != null) {
            actionBar.setHomeAsUpIndicator(icon);
        }
    }

    /**
     * Shows or hides a clickable icon at the end of the bar, in the bar's custom view.
     */
    public static void setEndIcon(ActionBar actionBar, boolean visible, Drawable icon,
        View.OnClickListener listener) {
        if (actionBar == null) {
            return;
        }
        if (!visible) {
            actionBar.setDisplayShowCustomEnabled(false);
            return;
        }
        ImageView view = new ImageView(actionBar.getThemedContext());
        view.setImageDrawable(icon);
        view.setOnClickListener(listener);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
            ActionBar.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        actionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Shows the given view in place of the title, or the plain title again when it is null.
     */
    public static void setCustomTitle(ActionBar actionBar, View view) {
        if (actionBar == null) {
            return;
        }
        if (view != null) {
            actionBar.setCustomView(view);
        }
        actionBar.setDisplayShowCustomEnabled(view != null);
        actionBar.setDisplayShowTitleEnabled(view == null);
    }
}
